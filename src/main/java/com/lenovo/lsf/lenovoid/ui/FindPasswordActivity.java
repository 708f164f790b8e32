/*
 * First step of a password reset. It takes an e-mail or phone account, with e-mail completions and
 * a clear icon. A well-formed account is passed with the rid and appPackageName extras to
 * IncludeAreaCodeActivity, which sends the code. A result of 8 or RESULT_OK from there is passed
 * up with its data and closes this screen; any other result keeps it open.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/**
 * First step of a password reset: the account (e-mail or phone). The code is sent from the
 * area-code screen; a reset that ends in a sign-in comes back with result 8 and goes up as is.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    AutoCompleteTextView emailAutoComplete;
    ImageView clearView;
    Button submitButton;
    String[] emailSuffixes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        // The e-mail domain suffixes used by the field's completions.
        emailSuffixes = getResources().getStringArray(ResourceUtil.getIdentifier(this, "array", "emails"));
        this.<android.widget.TextView>view("tv_title").setText(stringId("findpwd_title"));
        this.<android.widget.TextView>view("tv_subtitle").setText(stringId("findpwd_subtitle1"));
        view("iv_back").setOnClickListener(this);
        emailAutoComplete = view("et_common_input");
        emailAutoComplete.setHint(stringId("login_common_at_hint_account"));
        clearView = view("iv_common_img");
        clearView.setOnClickListener(this);
        submitButton = view("bt_common_button");
        submitButton.setText(stringId("login_entrance_next_text"));
        submitButton.setOnClickListener(this);
        // Added before setText, so a prefilled account updates the clear icon and button as if it
        // were typed.
        emailAutoComplete.addTextChangedListener(new FindPasswordWatcher(this));
        // Prefills the account from the caller; a null extra leaves the field empty.
        emailAutoComplete.setText(getIntent().getStringExtra("current_account"));
    }

    @Override
    public void onClick(View v) {
        if (v == clearView) {
            emailAutoComplete.setText("");
        } else if (v == submitButton) {
            // Trimmed, so surrounding spaces do not fail the format checks.
            String account = emailAutoComplete.getText().toString().trim();
            // The network check comes first, so a bad account goes unreported while offline.
            if (!ResourceUtil.isNetworkAvailable(this)) {
                ResourceUtil.showNetworkError(this);
            } else if (!ResourceUtil.isEmail(account) && !ResourceUtil.isPhoneNumber(account)) {
                ResourceUtil.showEmailError(this);
            } else {
                Intent intent = new Intent(this, IncludeAreaCodeActivity.class);
                // Marks the area-code screen as part of a password reset.
                intent.putExtra("fromFindPwd", true);
                intent.putExtra("current_account", account);
                intent.putExtra("rid", getIntent().getStringExtra("rid"));
                intent.putExtra("appPackageName", getIntent().getStringExtra("appPackageName"));
                // Request code 1; only the result code matters in onActivityResult.
                startActivityForResult(intent, 1);
            }
        } else {
            // Back and any other view routed here close the screen.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results are passed to the caller unchanged, with the child's data.
        if (resultCode == 8 || resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
