/*
 * Last step of changing the account name: the user re-enters a password, which is checked for
 * network and pattern before a ChangeAccountTask is started behind a progress dialog. The new
 * name, current account and verify code are read from the intent into package-visible fields next
 * to inputPassword. Within this class only currentAccount is read again. The icon beside the field
 * toggles the password between masked and plain text. onDestroy cancels the task and dismisses the
 * dialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;

/**
 * Activity for input Password to modify the account name.
 */
public class UpdateAccountNameActivityStepForth extends BaseActivity implements View.OnClickListener {
    String newAccountName;
    String currentAccount;
    String pendingAccount;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView backButton;
    private EditText passwordInput;
    Button confirmButton;
    private long lastClickTime;
    String inputPassword;
    String verifyCode;
    String oldAccountName;
    /**
     * False means the password is masked, which matches the transformation set in onCreate.
     */
    private boolean passwordVisible;
    /**
     * Created on the first accepted confirm tap and reused with show() after that.
     */
    ProgressDialog progressDialog;
    ChangeAccountTask updateTask;
    private ImageView visibilityIcon;
    String TAG="UpdateAccountNameActivityStepForth";
    
    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean result = false;
        // One-second throttle: after an accepted tap at 2000 ms, taps up to 2999 ms return early.
        // Only accepted taps move lastClickTime.
        if (Math.abs(currentTimeMillis - lastClickTime) < 1000) {
            result = true;
        }else {
            lastClickTime = currentTimeMillis;
        }
        if (result || isFinishing()) {
            return;
        }
        int i = v.getId();
        boolean ableAction = true;
        if (i == ResourceUtil.getIdentifier(this, "id", "bt_common_button")) {
            // confirm button
            inputPassword = passwordInput.getText().toString();
            // Network is checked before the pattern, so an offline tap shows only the network
            // error.
            if (!ResourceUtil.isNetworkAvailable(UpdateAccountNameActivityStepForth.this)){
               ableAction = false;
               ResourceUtil.showNetworkError(UpdateAccountNameActivityStepForth.this);
            } else {
                if(!ResourceUtil.isValidPassword(inputPassword)) {
                    ableAction = false;
                    ResourceUtil.showToast(this, "string_password_pattern_is_wrong");
                }
            }
            if (ableAction){
                // Shown on every valid tap, including taps while updateTask is still held.
                if(progressDialog != null) {
                    progressDialog.show();
                } else {
                    // On first use, the dialog is created here and passed to
                    // DialogUtil.showLoadingDialog with the base context and the modify_setting
                    // message.
                    progressDialog = new ProgressDialog(this);
                    DialogUtil.showLoadingDialog(
                            UpdateAccountNameActivityStepForth.this
                                    .getBaseContext(),
                                    progressDialog,
                            getString(ResourceUtil.getResourceId(this, "string",
                                            "modify_setting")));
                }

                // No second ChangeAccountTask starts while the field is set; onDestroy cancels it.
                if (updateTask == null) {
                    updateTask = new ChangeAccountTask(
                            UpdateAccountNameActivityStepForth.this);
                    updateTask.execute();
                }
            }
         
        } else if (i == ResourceUtil.getIdentifier(this, "id", "iv_common_img")) {
            // HideReturnsTransformationMethod shows the text unmasked, and the icon switches to
            // the opposite state on each toggle.
            if (passwordVisible) {
                passwordInput.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                visibilityIcon
                        .setBackgroundResource(ResourceUtil.getResourceId(
                                this, "drawable", "password_visible_icon"));
                passwordVisible = false;
            } else {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                visibilityIcon
                        .setBackgroundResource(ResourceUtil.getResourceId(
                                this, "drawable", "password_invisible_icon"));
                passwordVisible = true;
            }
            // Puts the cursor back at the end of the password after the transformation change.
            passwordInput.setSelection(passwordInput.getText()
                    .length());
        } else if (i == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "common_layout"));
        newAccountName = getIntent().getStringExtra("newAccountname");
        currentAccount = getIntent().getStringExtra(
                "current_account");
        verifyCode = getIntent().getStringExtra("verifyCode");
        
        titleView = findViewById(ResourceUtil
                .getIdentifier(this, "id", "tv_title"));
        subtitleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_subtitle"));

        backButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_back"));
        backButton.setOnClickListener(this);

        passwordInput = findViewById(ResourceUtil.getIdentifier(this, "id", "et_common_input"));
        confirmButton = findViewById(ResourceUtil.getIdentifier(this, "id", "bt_common_button"));
        confirmButton.setOnClickListener(this);
        visibilityIcon = findViewById(ResourceUtil
                .getIdentifier(this, "id", "iv_common_img"));
        visibilityIcon.setVisibility(View.VISIBLE);
        visibilityIcon.setOnClickListener(this);
        // Asks the input method to show the keyboard for the password field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordInput, 0);
        subtitleView.setText(ResourceUtil.getResourceId(this,
                "string",
                "string_change_account_last_step_function_description"));
        passwordInput.setHint(ResourceUtil.getResourceId(this, "string", 
                        "string_change_account_last_step_please_input_password"));
        confirmButton.setText(ResourceUtil.getResourceId(this, "string",
                        "string_set_safemail_ok"));
        passwordInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        // Caps input at 20 characters and replaces any filters already on the field.
        passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                20) });
        // Here an account with "@" gets the mail title, the reverse of the set and bind screens,
        // where "@" leads to a phone-number prompt.
        if (currentAccount.contains("@")) {
            titleView.setText(ResourceUtil.getResourceId(this, "string",
                    "modify_mail_title"));
        } else {
            titleView.setText(ResourceUtil.getResourceId(this, "string",
                    "modify_phone_title"));
        }
        passwordInput.addTextChangedListener(new UpdateNameTextWatcher(this));
    }
    
    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. Then the task is cancelled with interruption, and the dialog
        // is dismissed if still showing.
        super.onDestroy();
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
}
