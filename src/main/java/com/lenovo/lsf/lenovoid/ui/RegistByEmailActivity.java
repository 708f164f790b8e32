/*
 * Collects an e-mail address and password, checks them on click, and runs one RegisterTask at a
 * time. That task registers, signs in for the intent's rid and builds the ticket.
 * RegistEmailWatcher supplies domain suggestions and calls updateRegisterButton on every
 * keystroke. The task clears registerTask when it ends, so the button works again. The terms and
 * privacy spans open ServiceProtocolActivity through their click listeners.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/**
 * Registering by e-mail: address and password, with the terms and the privacy policy linked. A
 * registered account signs in at once; the dialog that says so hands its ticket to the caller.
 */
public class RegistByEmailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * RegistEmailWatcher attaches its suggestion adapter here, and RegisterTask reads the trimmed
     * address from it.
     */
    AutoCompleteTextView emailInput;
    /**
     * RegistEmailWatcher shows or hides this as the field fills or empties; clicking it empties
     * the field.
     */
    View clearButton;
    /**
     * Domain endings from the "emails" array resource, which RegistEmailWatcher appends to the
     * typed local part.
     */
    String[] emailSuffixes;
    private EditText passwordInput;
    private Button registerButton;
    /**
     * Non-null while a registration runs. onClick starts no new task while it is set and
     * onPostExecute resets it, so taps during a request are dropped.
     */
    private RegisterTask registerTask;

    /** Registers, then signs in for the caller's realm. */
    private static final class RegisterTask extends AsyncTask<Void, Void, ApiResult> {
        private final RegistByEmailActivity activity;
        private final String email;
        private final String password;
        private STInfo stInfo;

        /**
         * Both fields are read here on the UI thread, so the background step never touches views;
         * the address is trimmed but the password is not.
         */
        RegisterTask(RegistByEmailActivity activity) {
            this.activity = activity;
            email = activity.emailInput.getText().toString().trim();
            password = activity.passwordInput.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.show(activity, activity.stringId("string_is_registing"));
        }

        @Override
        protected ApiResult doInBackground(Void... params) {
            String rid = activity.getIntent().getStringExtra("rid");
            // Registration passes the address as the account, no code, the client id and region
            // "cn". The sign-in runs only if registration did not fail, using the e-mail sign-in
            // type, so stInfo stays null after a failed registration.
            ApiResult result = LoginManager.registerByPhone(activity, email, null, StringUtil.getClientId(), "cn", password);
            if (!result.failed) {
                ApiResult login = LoginManager.login(activity, email, password, StringUtil.TYPE_EMAIL, false, rid);
                // A failed sign-in still yields an STInfo carrying its error code. A good one
                // takes the realm's ticket through getStInfo, which finds the TGT the sign-in just
                // stored. The registration result, not the sign-in result, decides what
                // onPostExecute shows.
                stInfo = login.failed ? SsoUserAuth.makeStInfo(false, login.getErrorCode(), null)
                        : LoginManager.getStInfo(activity, rid, email, null, null, null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            activity.registerTask = null;
            ProgressDialogUtil.dismiss();
            if (result.failed) {
                // Error codes map to string names, so "A-1" gives "error_a_1". A name with no
                // resource (id 0 or less) falls back to the network-error text.
                int id = activity.stringId("error_" + result.getErrorCode().replace("-", "_").toLowerCase());
                ResourceUtil.showToast(activity, id > 0 ? id : activity.stringId("error_net_exception"));
            } else {
                // The dialog's callback receives the stInfo built in the background step.
                DialogUtil.showCustomDialog(activity, null, activity.stringId("regist_email_sent"), null,
                        activity.stringId("lenovouser_btn_ok"), -1, false,
                        new RegistEmailResultCallback(activity, stInfo), true);
            }
        }
    }

    /**
     * The extra uses the type as both key and value, and the view argument is not read. SINGLE_TOP
     * keeps a second tap from stacking another copy when the page is already on top.
     */
    static void openProtocolPage(RegistByEmailActivity activity, View view, String type) {
        Intent intent = new Intent(activity, ServiceProtocolActivity.class);
        intent.putExtra(type, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    void updateRegisterButton() {
        // Only the address length counts here; the password is checked on click instead.
        registerButton.setEnabled(emailInput.length() > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "activity_ps_login_common"));
        emailSuffixes = getResources().getStringArray(ResourceUtil.getIdentifier(this, "array", "emails"));
        this.<TextView>view("tv_title").setText(stringId("regist"));
        view("title_back").setOnClickListener(this);
        this.<TextView>view("tv_account").setText(stringId("login_mail"));
        this.<TextView>view("tv_psw").setText(stringId("login_psw"));
        emailInput = view("et_account");
        emailInput.setHint(stringId("login_mail_hint_input"));
        emailInput.addTextChangedListener(new RegistEmailWatcher(this));
        emailInput.setOnFocusChangeListener(new FocusBackgroundListener(this, this.<ViewGroup>view("re_accountname")));
        passwordInput = view("et_password");
        passwordInput.setHint(stringId("findpwd_pwd_hint"));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setOnFocusChangeListener(new FocusBackgroundListener(this, this.<ViewGroup>view("re_password")));
        clearButton = view("b_clearAccountName");
        clearButton.setOnClickListener(this);
        view("b_showPW").setVisibility(View.GONE);
        view("b_findPW").setVisibility(View.GONE);
        // The link text is tip + terms + and + privacy. With lengths 5, 4 and 3, the terms span
        // covers 5..9 and the privacy span runs from 12 to the end, so the pieces must be joined
        // in this order.
        String tip = getString(stringId("string_login_provicy_tip"));
        String terms = getString(stringId("lenovouser_userinfo_registerlegalt"));
        String and = getString(stringId("lenovouser_userinfo_and"));
        SpannableString text = new SpannableString(tip + terms + and + getString(stringId("lenovouser_userinfo_privacy")));
        text.setSpan(new ClickableColorSpan(new RegistProtocolClickListener(this), "#2196F3"),
                tip.length(), tip.length() + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableColorSpan(new RegistPrivacyClickListener(this), "#2196F3"),
                tip.length() + terms.length() + and.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView terms2 = view("tv_login_phonecode");
        // LinkMovementMethod is what makes the clickable spans respond to taps.
        terms2.setMovementMethod(LinkMovementMethod.getInstance());
        terms2.setText(text);
        registerButton = view("b_login");
        registerButton.setText(stringId("regist"));
        registerButton.setOnClickListener(this);
        // Sets the initial state before any edit, since the watcher only runs on later changes.
        updateRegisterButton();
    }

    @Override
    public void onClick(View v) {
        // A click that is neither clear nor register comes from the back view and closes the
        // screen. Register then checks network, trimmed address and raw password in that order,
        // showing only the first error.
        if (v == clearButton) {
            emailInput.setText("");
        } else if (v != registerButton) {
            finish();
        } else if (!ResourceUtil.isNetworkAvailable(this)) {
            ResourceUtil.showNetworkError(this);
        } else if (!ResourceUtil.isValidEmail(emailInput.getText().toString().trim())) {
            ResourceUtil.showEmailError(this);
        } else if (!ResourceUtil.isValidPassword(passwordInput.getText().toString())) {
            ResourceUtil.showInvalidPasswordError(this);
        } else if (registerTask == null) {
            registerTask = new RegisterTask(this);
            registerTask.execute();
        }
    }
}
