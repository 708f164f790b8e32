/*
 * Lets the user enter a phone number or an email address for the current account and check it
 * before going further. If the current_account extra contains "@", the screen asks for a phone
 * number; otherwise it asks for an email address. toSet chooses between the set_ and modify_
 * wording. When online, a confirm tap checks the input format and starts a UsernameCheckTask with
 * the trimmed text. startSafemailCaptchaTask loads the account's TgtData from AccountDataCache and
 * starts a SafemailCaptchaTask. Each task field stops a second start while it is set, and
 * onDestroy cancels both tasks.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;

/**
 * Activity to set bind phonenumber or safemail
 */
public class SetSafemailOrBindPhoneNumActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView backButton;
    AutoCompleteTextView inputView;
    Button confirmButton;
    ImageView clearButton;
    String subtitleKey;
    String[] emailSuffixes;
    /**
     * Time of the last accepted click in onClick. Rejected taps leave it unchanged, so the
     * one-second window counts from the last tap that went through.
     */
    private long lastClickTime;
    /**
     * Only chooses between the set_ and modify_ title and subtitle strings in onCreate.
     */
    boolean toSet;
    //current account
    String accountName;
    // bindAccountName to bind
    String bindAccountName;
    String pendingAccount;
    String inputText;
    /**
     * Non-null once a check has started. While it is set, onClick starts no second check, and
     * onDestroy cancels it.
     */
    UsernameCheckTask checkAccountTask;
    
    SafemailCaptchaTask tgtDataTask;
    String tgtData;
    CaptchaDialog resourceHelper;
    
    // Loads the TGT data of the current account and starts the captcha task once.
    void startSafemailCaptchaTask() {
        // A second call does nothing while tgtDataTask is set, so tgtData is read from the cache
        // only when a new task is created.
        if (tgtDataTask == null) {
            tgtData = AccountDataCache.getInstance().getData(this, "TgtData", accountName);
            tgtDataTask = new SafemailCaptchaTask(this);
            tgtDataTask.execute();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "common_layout"));
        
        accountName = getIntent().getStringExtra("current_account");
        getIntent().getBooleanExtra("isBindDeputyAccount", false);
        bindAccountName = getIntent().getStringExtra("bindAccountName");
        toSet = getIntent().getBooleanExtra("toSet", false);
        // current_account is required because later code calls accountName.contains. Without it,
        // the activity finishes before any view is bound.
        if (accountName == null) {
            finish();
            return;
        }

        titleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_title"));
        subtitleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_subtitle"));

        backButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_back"));
        backButton.setOnClickListener(this);

        inputView = findViewById(ResourceUtil.getIdentifier(this, "id", "et_common_input"));
        confirmButton = findViewById(ResourceUtil.getIdentifier(this, "id", "bt_common_button"));
        confirmButton.setOnClickListener(this);
        confirmButton.setText(ResourceUtil.getResourceId(this, "string",
                "modify_verify_rightnow"));
        
        resourceHelper = new CaptchaDialog(this);
        clearButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_common_img"));
        clearButton.setOnClickListener(this);
        clearButton.setBackgroundResource(getDrawableId("clear_edittext"));
        
        emailSuffixes = getResources().getStringArray(ResourceUtil.getIdentifier(this, "array", "emails"));
        
        // An account name containing "@" gets a phone-number prompt with a numeric input type. Any
        // other account gets an email prompt as plain text. onClick uses the same test to choose
        // the validator.
        if (accountName.contains("@")) {
            if (toSet){
                titleView.setText(ResourceUtil.getResourceId(this, "string", "set_phone_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "set_phone_subtitle"));
            } else {
                titleView.setText(ResourceUtil.getResourceId(this, "string", "modify_phone_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "modify_phone_subtitle"));
            }
            inputView.setHint(ResourceUtil.getResourceId(this, "string",
                    "modify_newphone_hint"));
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                       
        } else{
            if (toSet){
                titleView.setText(ResourceUtil.getResourceId(this, "string", "set_mail_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "set_mail_subtitle"));
            } else {
                titleView.setText(ResourceUtil.getResourceId(this, "string", "modify_mail_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "modify_mail_subtitle"));
            }            
            inputView.setHint(ResourceUtil.getResourceId(this, "string",
                    "modify_newmail_hint"));
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        inputView.addTextChangedListener(new EmailAutoCompleteWatcher(this));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 answered with result code 6 closes this screen; any other result
        // leaves it open.
        if (5 == requestCode
                && 6 == resultCode) {
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Both tasks are cancelled with interruption and their fields cleared. Any exception is
        // swallowed so that super.onDestroy still runs.
        try {
            if (checkAccountTask != null) {
                checkAccountTask.cancel(true);
                checkAccountTask = null;
            }
            if (tgtDataTask != null) {
                tgtDataTask.cancel(true);
                tgtDataTask = null;
            }
        } catch (Exception e) {
            
        }
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean rapidClick;
        // Example: after an accepted tap at 10000 ms, a tap at 10600 ms gives 600 < 1000 and is
        // ignored. A tap at 11000 ms is accepted and becomes the new reference. Because of
        // Math.abs, a clock that moved back by under a second also rejects the tap. The throttle
        // applies to every button, back included.
        if (Math.abs(currentTimeMillis - lastClickTime) < 1000) {
            rapidClick = true;
        } else {
            lastClickTime = currentTimeMillis;
            rapidClick = false;
        }
        if (rapidClick || isFinishing()) {
            return;
        }
        int i = v.getId();
        if (i == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if (i == ResourceUtil.getIdentifier(this, "id", "bt_common_button")) {
            // The text is trimmed before validation, so leading or trailing spaces neither fail
            // the check nor reach the task.
            inputText = inputView.getText().toString().trim();
            boolean ableAction = true;
            // Network is checked first and the format check runs only when online, so a tap shows
            // at most one error.
            if (!ResourceUtil.isNetworkAvailable(SetSafemailOrBindPhoneNumActivity.this)) {
                ableAction = false;
                ResourceUtil.showNetworkError(SetSafemailOrBindPhoneNumActivity.this);
            } else {
                if (accountName.contains("@")){
                    if(!ResourceUtil.isValidPhone(inputText)) {
                        ableAction = false;
                        ResourceUtil.showInvalidPhone(SetSafemailOrBindPhoneNumActivity.this);
                    }
                } else {
                    if(!ResourceUtil.isValidEmail(inputText)) {
                        ableAction = false;
                        ResourceUtil.showInvalidEmail(SetSafemailOrBindPhoneNumActivity.this);
                    }
                }
            }
            if(ableAction) {
                String tempAccountName = inputText;
                // The task is created only if none is held, so repeat taps while a check is
                // pending start nothing new.
                if (checkAccountTask == null) {
                    checkAccountTask = new UsernameCheckTask(this);
                    checkAccountTask.execute(tempAccountName);
                }
            }
        } else if (i == ResourceUtil.getIdentifier(this, "id", "iv_common_img")) {
            inputView.setText("");
        }
    }
    
}
