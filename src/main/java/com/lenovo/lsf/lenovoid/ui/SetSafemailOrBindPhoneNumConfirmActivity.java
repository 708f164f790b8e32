/*
 * This is the code-entry step of the same flow. It needs the current account and subAccount from
 * the intent, shows a numeric code field limited to 6 characters, and starts a
 * ResendCountdownTimer on the resend link as soon as it is created. An online resend tap reloads
 * TgtData from AccountDataCache and starts a SafemailGetCodeTask. startSafemailVoiceCodeTask and
 * startConfirmCodeTask start the other two tasks. Each task field blocks a second start of the
 * same task while set, and onDestroy cancels the timer and all three tasks. The activity registers
 * itself as the timer's VoiceCodeListener and may add a clickable voice-code link below the field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.ResendCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.VoiceCodeListener;

public class SetSafemailOrBindPhoneNumConfirmActivity extends BaseActivity implements
View.OnClickListener , VoiceCodeListener {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView backButton;
    EditText codeInput;
    private Button hiddenButton;
    String accountName;
    // bindAccountName to bind
    String bindAccountName;
    /**
     * A required extra; onVoiceCodeAvailable treats it as a phone number when it contains no "@".
     */
    String subAccount;
    private boolean toSet;
    String pendingAccount;
    String subtitleKey;
    private long lastClickTime;
    
    /**
     * Loaded in onCreate and reloaded by requestVerifyCode each time a new code task is created.
     */
    String tgtData;
    private TextView resendView;
    TextView voiceCodeView;
    CaptchaDialog resourceHelper;
    ResendCountdownTimer countDownTimer;
    SafemailGetCodeTask verifyCodeTask;
    SafemailVoiceCodeTask resendTask;
    SafemailConfirmCodeTask confirmCodeTask;
    
    /**
     * Starts only when no voice-code task is held. The account and code are passed as the task's
     * execute arguments.
     */
    void startSafemailVoiceCodeTask(String account, String code) {
        if (resendTask == null) {
            resendTask = new SafemailVoiceCodeTask(this);
            resendTask.execute(account, code);
        }
    }
    
    void startConfirmCodeTask() {
        if (confirmCodeTask == null) {
            confirmCodeTask = new SafemailConfirmCodeTask(this);
            confirmCodeTask.execute();
        }
    }
    
    /**
     * Shared throttle for onClick. A tap less than 1000 ms from the last accepted one, in either
     * clock direction because of Math.abs, returns true without moving lastClickTime. Otherwise
     * the tap is recorded and false is returned. Example: after a tap accepted at 5000 ms, a tap
     * at 5900 ms is rejected and a tap at 6000 ms is accepted.
     */
    final boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }
    
    final void requestVerifyCode() {
        // Guarded by the task field, so a resend tap while a code task is held does nothing.
        if (verifyCodeTask == null) {
            tgtData = AccountDataCache.getInstance().getData(SetSafemailOrBindPhoneNumConfirmActivity.this,
                    "TgtData", accountName);
            verifyCodeTask = new SafemailGetCodeTask(
                    SetSafemailOrBindPhoneNumConfirmActivity.this);
            verifyCodeTask.execute();
        }
    }
    
    void showVoiceCodeTip() {
        // The helper is dismissed before the voice-code tip is shown through it.
        resourceHelper.dismiss();
        resourceHelper.show(new VoiceCodeTipListener(this));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "common_layout"));
        
        accountName = getIntent().getStringExtra("currentAccount");
        subAccount = getIntent().getStringExtra("subAccount");
        bindAccountName = getIntent().getStringExtra("bindAccountName");
        toSet = getIntent().getBooleanExtra("toSet", false);
        // Both the current account and subAccount are needed. Missing either ends the screen
        // before any view or timer is set up.
        if (accountName == null ||subAccount  == null) {
            finish();
            return;
        }
        
        tgtData = AccountDataCache.getInstance().getData(SetSafemailOrBindPhoneNumConfirmActivity.this,
                "TgtData", accountName);


        titleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_title"));
        subtitleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_subtitle"));

        backButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_back"));
        backButton.setOnClickListener(this);
        resendView = findViewById(ResourceUtil
                .getIdentifier(this, "id", "tv_resend"));
        resendView.setOnClickListener(this);
        
        voiceCodeView = findViewById(ResourceUtil
                .getIdentifier(this, "id", "tv_voice_code"));
        
        codeInput = findViewById(ResourceUtil.getIdentifier(this, "id", "et_common_input"));
        hiddenButton = findViewById(ResourceUtil.getIdentifier(this, "id", "bt_common_button"));
        // The shared layout's action button is hidden, leaving the code field, its watcher and the
        // resend link as the inputs.
        hiddenButton.setVisibility(View.GONE);
        resourceHelper = new CaptchaDialog(this);
        
        // Same rule as the first step: an account containing "@" gets the phone strings and any
        // other account the mail strings, with toSet choosing set or modify.
        if (accountName.contains("@")) {
            if (toSet){
                titleView.setText(ResourceUtil.getResourceId(this, "string", "set_phone_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "set_phone_subtitle"));
            } else {
                titleView.setText(ResourceUtil.getResourceId(this, "string", "modify_phone_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "modify_phone_subtitle"));
            }
       
        } else{
            if (toSet){
                titleView.setText(ResourceUtil.getResourceId(this, "string", "set_mail_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "set_mail_subtitle"));
            } else {
                titleView.setText(ResourceUtil.getResourceId(this, "string", "modify_mail_title"));
                subtitleView.setText(ResourceUtil.getResourceId(this,"string", "modify_mail_subtitle"));
            }    
        }
        
        codeInput.setHint(ResourceUtil.getResourceId(this, "string",
                "login_smscode_hint"));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the field's filters with one 6-character limit.
        codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                6) });
        
        resendView.setVisibility(View.VISIBLE);
        // Started at once with 60000L and 1000L on the resend view, so the countdown begins as
        // soon as the screen opens. The activity is then registered as the timer's voice-code
        // listener.
        countDownTimer = new ResendCountdownTimer(resendView,
                60000L,
                1000L, false, this);
        countDownTimer.setVoiceCodeListener(this);
        countDownTimer.start();
        codeInput.addTextChangedListener(new ConfirmCodeTextWatcher(this));
    }
    
    @Override
    protected void onDestroy() {
        // Cancels the countdown and the three tasks with interruption. Exceptions are swallowed so
        // super.onDestroy always runs.
        Logger.info("SetSafemailOrBindPhoneNumConfirmActivity",
                        "void onDestroy()");
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (verifyCodeTask != null) {
                verifyCodeTask.cancel(true);
                verifyCodeTask = null;
            }
            if (resendTask != null) {
                resendTask.cancel(true);
                resendTask = null;
            }
            if (confirmCodeTask != null) {
                confirmCodeTask.cancel(true);
                confirmCodeTask = null;
            }
        } catch (Exception e) {
            
        }
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        if (isRapidClick() || isFinishing()) {
            return;
        }
        int i = v.getId();
        // Back goes through onBackPressed, so it follows the same path as the system back key.
        if (i == ResourceUtil.getIdentifier(this, "id", "iv_back")
                ) {
            onBackPressed();
        } else if (i == ResourceUtil.getIdentifier(this, "id", "tv_resend")) {
            // An offline tap only shows the network error; no task is created and tgtData is not
            // reloaded.
            if (!ResourceUtil
                    .isNetworkAvailable(SetSafemailOrBindPhoneNumConfirmActivity.this)) {
                ResourceUtil
                        .showNetworkError(SetSafemailOrBindPhoneNumConfirmActivity.this);
                return;
            } else {
                requestVerifyCode();
            }
        }
    }
    
    @Override
    public void onVoiceCodeAvailable(boolean isAvailable) {
        // The choice rests only on subAccount, the region and the country code. The link appears
        // when subAccount has no "@", RegionUtil does not report overseas, and the country code is
        // exactly "+86". Otherwise the view keeps its layout visibility.
        if (!subAccount.contains("@") && !RegionUtil
                .isOverseas(SetSafemailOrBindPhoneNumConfirmActivity.this)
                && StringUtil.getCountryCode().equals("+86")) {
                voiceCodeView.setVisibility(View.VISIBLE);
                // LinkMovementMethod is needed for taps on the clickable span to reach its
                // listener.
                voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
    
                ClickableColorSpan span = new ClickableColorSpan(new ConfirmClickListener(
                        SetSafemailOrBindPhoneNumConfirmActivity.this),
                        "#2196F3");
                String start = getString(ResourceUtil.getResourceId(this, "string",
                                "no_getverifycode"));
                String end = getString(ResourceUtil.getResourceId(this, "string",
                        "common_msg_voicecode"));
                SpannableString spannableString = new SpannableString(start + end);
                // The span covers only the appended voice-code text. For example, with a
                // 10-character start and a 4-character end, s = 10 and e = 14, so the first 10
                // characters stay plain.
                int s = start.length();
                int e = spannableString.length();
                spannableString.setSpan(span, s, e,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                voiceCodeView.setText(spannableString);
            }
    }
}
