/*
 * Second screen of the account-name change flow. It asks for a new e-mail or phone number,
 * matching the kind of the current account given in the 'current_account' extra; an '@' means
 * e-mail. Submitting checks network, emptiness and format, then shows a progress dialog and starts
 * an AccountNameCheckTask. Static helpers take the activity as argument to start an
 * AccountNameCaptchaTask or open the third step. Each task field is checked for null before a task
 * starts, which keeps one task of each kind at a time, and onDestroy cancels both tasks and
 * dismisses the dialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

/**
 * 更新账号，输入手机号、邮箱界面
 */

public class UpdateAccountNameActivityStepSecond extends BaseActivity implements
        OnClickListener {

    private ImageView backButton;
    /**
     * Its tap empties the input.
     */
    ImageView clearButton;
    /**
     * Single input for the new account; onCreate switches its input type and hint between e-mail
     * and phone.
     */
    AutoCompleteTextView inputView;
    Button submitButton;

    /**
     * Trimmed input captured on submit; passed to the captcha task and to the third step.
     */
    String newAccountName;
    /**
     * Read from the launching intent; onCreate and onClick call contains on it, so the extra must
     * be present.
     */
    String currentAccount;
    String verifyCode;

    /**
     * Loaded in onCreate from the 'emails' array resource.
     */
    String[] emailSuffixes;

    private TextView subtitleView;
    private TextView titleView;

    /**
     * Created on the first valid submit and reused by later submits.
     */
    ProgressDialog progressDialog;

    String pendingAccount;

    // task
    AccountNameCheckTask submitTask;
    /**
     * executeCaptchaTask starts a task only while this is null, so a non-null value blocks further
     * captcha requests.
     */
    AccountNameCaptchaTask captchaTask;
    CaptchaDialog loadingHelper;

    // Opens the verification code step for the new account name.
    static void startStepThird(UpdateAccountNameActivityStepSecond second) {
        // Passes the new name and current account under the keys the third step reads in its
        // onCreate.
        Intent intent = new Intent(second, UpdateAccountNameActivityStepThird.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("newAccountname", second.newAccountName);
        intent.putExtra("current_account", second.currentAccount);
        second.startActivity(intent);
    }

    static void executeCaptchaTask(UpdateAccountNameActivityStepSecond second) {
        // Prevents a second concurrent captcha request.
        if (second.captchaTask == null) {
            second.captchaTask = new AccountNameCaptchaTask(second);
            // The task receives the new account name as its only parameter.
            second.captchaTask.execute(new String[] { second.newAccountName });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResId(UpdateAccountNameActivityStepSecond.this, "layout", "common_layout"));
        currentAccount = getIntent().getStringExtra(
                "current_account");
        backButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_back"));
        backButton.setOnClickListener(this);
        inputView = findViewById(ResourceUtil.getIdentifier(this, "id", "et_common_input"));
        submitButton = findViewById(ResourceUtil.getIdentifier(this, "id", "bt_common_button"));
        submitButton.setOnClickListener(this);
        titleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_title"));
        subtitleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_subtitle"));
        subtitleView.setVisibility(View.VISIBLE);
        clearButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_common_img"));
        clearButton.setOnClickListener(this);
        clearButton.setBackgroundResource(getDrawableId("clear_edittext"));

        emailSuffixes = UpdateAccountNameActivityStepSecond.this.getResources()
                .getStringArray(ResourceUtil.getIdentifier(UpdateAccountNameActivityStepSecond.this, "array", "emails"));

        // An '@' in the current account selects the e-mail variant, otherwise the phone variant,
        // so the new account must be of the same kind.
        if (currentAccount.contains("@")) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputView.setHint(ResourceUtil.getResId(UpdateAccountNameActivityStepSecond.this, "string", "new_email_number"));
            submitButton.setText(ResourceUtil.getResId(this, "string", "modify_verify_rightnow"));
            titleView.setText(ResourceUtil.getResId(this, "string", "modify_mail_title"));
            // The overseas region gets its own subtitle string; the same split is repeated for
            // phone below.
            if(RegionUtil.isOversea(this)) {
                subtitleView.setText(ResourceUtil.getResId(this, "string", "modify_oversea_mail_subtitle"));
            } else subtitleView.setText(ResourceUtil.getResId(this, "string", "modify_mail_subtitle"));
        } else {
            inputView.setInputType(InputType.TYPE_CLASS_PHONE);
            inputView.setHint(ResourceUtil.getResId(UpdateAccountNameActivityStepSecond.this, "string", "new_phone_number"));
            submitButton.setText(ResourceUtil.getResId(this, "string", "modify_verify_rightnow"));
            titleView.setText(ResourceUtil.getResId(this, "string", "modify_phone_title"));
            if(RegionUtil.isOversea(this)) {
                subtitleView.setText(ResourceUtil.getResId(this, "string", "modify_oversea_phone_subtitle"));
            } else subtitleView.setText(ResourceUtil.getResId(this, "string", "modify_phone_subtitle"));
        }
        // Gives the input focus and asks for the soft keyboard as soon as the screen is built.
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) inputView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputView, 0);

        loadingHelper = new CaptchaDialog(UpdateAccountNameActivityStepSecond.this);
        // The watcher receives this activity so it can reach its package fields.
        inputView.addTextChangedListener(new AccountNameInputWatcher(
                UpdateAccountNameActivityStepSecond.this));
    }

    @Override
    public void onClick(View view) {
        // Set to true only when every check below passes.
        boolean checkResult = false;

        if (view.getId() == ResourceUtil.getIdentifier(UpdateAccountNameActivityStepSecond.this, "id", "bt_common_button")) {
            // Stored before validation, so the field is updated even when a check then fails.
            newAccountName = inputView.getText().toString().trim();

            // Checks run in order: network, empty, then format by the current account's kind. The
            // first failure shows its message and nothing is started.
            if (!ResourceUtil.isNetworkAvailable(UpdateAccountNameActivityStepSecond.this)) {
                ResourceUtil.showNetworkError(UpdateAccountNameActivityStepSecond.this);
            } else if (TextUtils.isEmpty(newAccountName)) {
                ResourceUtil.showToastByName(UpdateAccountNameActivityStepSecond.this, "string_account_is_empty");
            } else if (currentAccount.contains("@")) {
                if (!ResourceUtil.isEmail(newAccountName)) {
                    ResourceUtil.showInvalidEmail(UpdateAccountNameActivityStepSecond.this);
                } else
                    checkResult = true;
            } else {
                if (!ResourceUtil.isPhoneNumber(newAccountName)) {
                    ResourceUtil.showInvalidPhone(UpdateAccountNameActivityStepSecond.this);
                } else
                    checkResult = true;
            }

            if (checkResult) {
                // Reuses the existing dialog; on the first pass, DialogUtil gets a new one along
                // with the base context and the loading message.
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    progressDialog = new ProgressDialog(UpdateAccountNameActivityStepSecond.this);
                    DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
                            getString(ResourceUtil.getIdentifier(UpdateAccountNameActivityStepSecond.this, "string",
                                    "com_lenovo_lsf_string_getting_captcha_with_point")));
                }
                // If a check task is still running, no new one starts, though the dialog is still
                // shown.
                if (submitTask == null) {
                    submitTask = new AccountNameCheckTask(UpdateAccountNameActivityStepSecond.this);
                    submitTask.execute(new Void[0]);
                }
            }

        } else if (view.getId() == ResourceUtil.getIdentifier(UpdateAccountNameActivityStepSecond.this, "id", "iv_back")) {
            finish();
        } else if (view.getId() == ResourceUtil.getIdentifier(UpdateAccountNameActivityStepSecond.this, "id", "iv_common_img")) {
            inputView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so pending results do
        // not reach this destroyed activity.
        if (captchaTask != null) {
            captchaTask.cancel(true);
            captchaTask = null;
        }
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        // Only a dialog that is showing is dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
