/*
 * Shows the number from the first step read-only and takes a six-digit code. onCreate sends the
 * code at once through CodeTask, whose success starts a 60-second ResendCountdownTimer with
 * one-second ticks. When the timer reports voice code, a captcha dialog leads to
 * RegistVoiceCodeTask. CaptchaTextWatcher and the resend click listener act on these shared
 * fields. Results from the password screen either finish the chain with RESULT_OK or bring back
 * the password after a wrong code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.ResendCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.VoiceCodeListener;

/**
 * Second step of registering by phone: the code sent to the number. Six digits open the password
 * step; "get code" sends it (again); after the countdown a voice code is offered.
 */
public class RegistByPhoneActivitySecondStep extends BaseActivity implements View.OnClickListener, VoiceCodeListener {
    String rid;
    String appPackageName;
    /**
     * Set from the "pwd" extra when the next screen returns 140.
     */
    String password;
    EditText accountEdit;
    EditText captchaEdit;
    TextView resendView;
    /**
     * Captcha and message dialog shared with RegistVoiceCodeTask, which resets and shows it for
     * each result.
     */
    CaptchaDialog tipView;
    ResendCountdownTimer resendTimer;
    /**
     * Non-null while a voice-code request runs; no new one starts while it is set, and the task
     * clears it when done.
     */
    RegistVoiceCodeTask voiceCodeTask;
    private CodeTask codeTask;

    /** Sends the registration code to the number. */
    private static final class CodeTask extends AsyncTask<Void, Void, Integer> {
        private final RegistByPhoneActivitySecondStep activity;
        private final String phone;

        CodeTask(RegistByPhoneActivitySecondStep activity) {
            this.activity = activity;
            // The number is normalized on the UI thread at construction, before execute.
            phone = StringUtil.normalizePhoneNumber(activity.accountEdit.getText().toString().trim());
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Request type 1 with the area code, leaving the last three arguments null; 0 means
            // the code was sent.
            return AccountRequest.requestVerifyCode(activity, phone, 1, StringUtil.getAreaCode(), null, null, null);
        }

        @Override
        protected void onPostExecute(Integer result) {
            activity.codeTask = null;
            if (result == 0) {
                activity.resendTimer.start();
            } else {
                ResourceUtil.showToast(activity, "string_failed_get_captcha");
            }
        }
    }

    /**
     * Overwrites codeTask without checking whether one is running; isProcessing is what reports a
     * pending send.
     */
    static void submitRegistration(RegistByPhoneActivitySecondStep activity) {
        activity.codeTask = new CodeTask(activity);
        activity.codeTask.execute();
    }

    /**
     * True for a double tap or while a send is pending, so listeners can skip a second send.
     */
    boolean isProcessing() {
        return isDoubleClick() || codeTask != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "activity_ps_login_common"));
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        this.<TextView>view("tv_title").setText(stringId("regist"));
        view("title_back").setOnClickListener(this);
        this.<TextView>view("tv_account").setText(stringId("login_phone_number"));
        this.<TextView>view("tv_psw").setText(stringId("login_smscode_text"));
        accountEdit = view("et_account");
        accountEdit.setText(getIntent().getStringExtra("current_account"));
        accountEdit.setEnabled(false);
        captchaEdit = view("et_password");
        captchaEdit.setHint(stringId("login_smscode_hint"));
        captchaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at six characters.
        captchaEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        captchaEdit.addTextChangedListener(new CaptchaTextWatcher(this));
        // Controls of the shared layout that this step does not use are hidden.
        for (String unused : new String[] {"b_clearAccountName", "b_showPW", "b_findPW", "b_login"}) {
            view(unused).setVisibility(View.GONE);
        }
        resendView = view("tv_login_phonecode");
        resendView.setText(stringId("string_get_smscode"));
        resendView.setOnClickListener(new RegistByPhoneSecondStepClickListener(this));
        tipView = new CaptchaDialog(this);
        // 60000 ms in total with 1000 ms ticks; the timer updates resendView and reports to this
        // activity through setVoiceCodeListener.
        resendTimer = new ResendCountdownTimer(resendView, 60000L, 1000L, false, this);
        resendTimer.setVoiceCodeListener(this);
        // The first code goes out as soon as the screen opens.
        submitRegistration(this);
    }

    /** After the countdown, numbers at home may ask for the code by voice. */
    @Override
    public void onVoiceCodeAvailable(boolean available) {
        // The available flag is not read; overseas regions get no voice option at all.
        if (RegionUtil.isOverseas(this)) {
            return;
        }
        TextView voiceView = view("tv_voice_code");
        offerVoiceCode(voiceView, tipView, new CaptchaCallback() {
            @Override
            public void onVerified(String key, String code) {
                // Key and captcha code go to the task as its two string arguments.
                if (voiceCodeTask == null) {
                    voiceCodeTask = new RegistVoiceCodeTask(RegistByPhoneActivitySecondStep.this);
                    voiceCodeTask.execute(new String[] {key, code});
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only title_back uses this activity as its listener, so any click here closes the step.
        finish();
    }

    /** A finished registration goes up; a wrong code (140) comes back with the password kept. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == 140) {
            password = data.getStringExtra("pwd");
            ResourceUtil.showToast(this, "string_wrong_captcha");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer ticks into the views of a destroyed screen.
        resendTimer.cancel();
        super.onDestroy();
    }
}
