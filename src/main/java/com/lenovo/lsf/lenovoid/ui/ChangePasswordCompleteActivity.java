/*
 * Last step of the password change. It reads the account and the old password from the first
 * step's extras and reuses that step's layout setup. After a password check it starts
 * ChangePasswordTask.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/** Last step of changing the password: the new one; the account then signs in with it. */
public class ChangePasswordCompleteActivity extends BaseActivity implements View.OnClickListener {
    String accountName;
    String oldPassword;
    EditText passwordInput;
    Button submitButton;
    ChangePasswordTask changeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        // Both values come from ChangePasswordFirstActivity's intent.
        accountName = getIntent().getStringExtra("current_account");
        oldPassword = getIntent().getStringExtra("old_password");
        // The shared setup leaves the button disabled, and the watcher enables it once text is
        // typed.
        passwordInput = ChangePasswordFirstActivity.setUp(this, "change_password_new", this);
        submitButton = view("bt_common_button");
        passwordInput.addTextChangedListener(new ChangePasswordTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        if (v != submitButton) {
            finish();
        } else if (!ResourceUtil.isValidPassword(passwordInput.getText().toString())) {
            ResourceUtil.showInvalidPasswordError(this);
        } else if (changeTask == null) {
            changeTask = new ChangePasswordTask(this);
            changeTask.execute();
        }
    }
}
