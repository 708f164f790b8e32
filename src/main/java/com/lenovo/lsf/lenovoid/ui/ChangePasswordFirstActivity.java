/*
 * First step of a password change. Its static setUp configures the shared one-field layout for
 * both steps. The typed current password is sent unchecked as an extra to
 * ChangePasswordCompleteActivity. A result of 4 from that step closes this one too and passes the
 * result up.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/** First step of changing the password: the current one. The next step sets the new one. */
public class ChangePasswordFirstActivity extends BaseActivity implements View.OnClickListener {
    Button submitButton;
    private EditText passwordInput;

    /** Sets up a one-password screen of the change (current or new password). */
    static EditText setUp(BaseActivity activity, String subtitle, View.OnClickListener listener) {
        // The title is the same on both steps; only the subtitle differs.
        activity.<TextView>view("tv_title").setText(activity.stringId("change_password_title"));
        activity.<TextView>view("tv_subtitle").setText(activity.stringId(subtitle));
        activity.view("iv_back").setOnClickListener(listener);
        // The clear image is hidden on password screens.
        activity.view("iv_common_img").setVisibility(View.GONE);
        EditText input = activity.view("et_common_input");
        // The variation flag masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(activity.stringId("findpwd_pwd_hint"));
        Button button = activity.view("bt_common_button");
        button.setText(activity.stringId("login_entrance_next_text"));
        // Starts disabled; each step's text watcher enables it.
        button.setEnabled(false);
        // Back and the button share one listener, so onClick tells them apart by view.
        button.setOnClickListener(listener);
        return input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        passwordInput = setUp(this, "change_password_current", this);
        submitButton = view("bt_common_button");
        passwordInput.addTextChangedListener(new ChangePasswordFirstWatcher(this));
    }

    @Override
    public void onClick(View v) {
        // Anything but the submit button (the back arrow) closes the step.
        if (v != submitButton) {
            finish();
            return;
        }
        Intent intent = new Intent(this, ChangePasswordCompleteActivity.class);
        intent.putExtra("current_account", getIntent().getStringExtra("current_account"));
        // No validity check here; the next step sends this as the old password.
        intent.putExtra("old_password", passwordInput.getText().toString());
        // Request code 1, but onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
    }

    /** A finished change (4) closes this step too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results keep this step open so the user can try again.
        if (resultCode == 4) {
            setResult(resultCode);
            finish();
        }
    }
}
