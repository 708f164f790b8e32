/*
 * Runs the new-password step of a reset on the shared login layout, relabelling its two rows as
 * password and confirmation. onCreate takes the account, code and flow extras and prefills the
 * first field. A submit tap checks the password rule, then that both fields match, then starts a
 * single RealNameAuthTask. loginWithNewPassword is the follow-up that starts
 * FindPasswordLoginTask, again at most one at a time.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/**
 * Last step of a password reset: the new password, twice. The reset is sent with the code; then
 * the account signs in with the new password, unless a binding flow only wants it handed back.
 */
public class FindPasswordFinalActivity extends BaseActivity implements View.OnClickListener {
    String accountName;
    String captcha;
    String password;
    String ticket;
    String ticketKey;
    boolean returnResult;
    EditText passwordInput;
    EditText confirmEdit;
    Button submitButton;
    ProgressDialog progressDialog;
    RealNameAuthTask captchaTask;
    FindPasswordLoginTask loginTask;

    /**
     * Thin public wrapper over stringId so the tasks can resolve string resources through the
     * activity.
     */
    int getStringByKey(String key) {
        return stringId(key);
    }

    /** The password is reset: sign in with it. */
    void loginWithNewPassword() {
        // A non-null loginTask means a sign-in is already under way, so repeated calls start
        // nothing.
        if (loginTask == null) {
            loginTask = new FindPasswordLoginTask(this);
            loginTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "activity_ps_login_common"));
        Intent intent = getIntent();
        accountName = intent.getStringExtra("current_account");
        ticket = intent.getStringExtra("rid");
        ticketKey = intent.getStringExtra("appPackageName");
        captcha = intent.getStringExtra("captcha");
        // The "isBinding" extra sets returnResult.
        returnResult = intent.getBooleanExtra("isBinding", false);
        progressDialog = new ProgressDialog(this);
        this.<TextView>view("tv_title").setText(stringId("findpwd_title"));
        view("title_back").setOnClickListener(this);
        this.<TextView>view("tv_account").setText(stringId("login_psw"));
        this.<TextView>view("tv_psw").setText(stringId("findpwd_confirm_psw"));
        passwordInput = view("et_account");
        confirmEdit = view("et_password");
        for (EditText field : new EditText[] {passwordInput, confirmEdit}) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            field.setHint(stringId("findpwd_pwd_hint"));
        }
        // The text is set before the watcher is attached, so the prefilled password does not fire
        // PasswordTextWatcher.
        passwordInput.setText(intent.getStringExtra("pwd"));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        // These views from the login layout are hidden because this step has no account clearing,
        // password toggle, phone-code login or forgot-password link.
        for (String unused : new String[] {"b_clearAccountName", "b_showPW", "tv_login_phonecode", "b_findPW"}) {
            view(unused).setVisibility(View.GONE);
        }
        submitButton = view("b_login");
        submitButton.setText(stringId("findpwd_submit"));
        // Submit starts disabled. Nothing in this class enables it, so enabling is left to the
        // PasswordTextWatcher attached above.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Anything but the submit button (only title_back also uses this listener) closes the
        // screen. Checks then run in order: the password rule first, then equality. So "abc123"
        // against "abc124" passes the rule but stops at the mismatch toast.
        if (v != submitButton) {
            finish();
        } else if (!ResourceUtil.isValidPassword(passwordInput.getText().toString())) {
            ResourceUtil.showInvalidPasswordError(this);
        } else if (!passwordInput.getText().toString().equals(confirmEdit.getText().toString())) {
            ResourceUtil.showToast(this, "findpwd_psw_not_same");
        } else if (captchaTask == null) {
            captchaTask = new RealNameAuthTask(this);
            captchaTask.execute();
        }
    }
}
