/*
 * Runs the code-entry screen of a password reset. onCreate reads the account and flow extras,
 * limits the input to six digits and passes each edit to FindPasswordConfirmWatcher. Resend taps
 * go to FindPasswordConfirmClickListener, and a ResendCountdownTimer reports back through
 * onVoiceCodeAvailable. Resend and voice-code requests each keep their task in a field, so only
 * one of each runs at a time. The next step's outcome comes back through onActivityResult, which
 * either keeps this screen open on a wrong code or passes the result up and closes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.ResendCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.VoiceCodeListener;

/**
 * Second step of a password reset: the code sent to the account. Six digits open the last step;
 * "resend" asks for a captcha and sends the code again; after the countdown a voice code is offered.
 */
public class FindPasswordConfirmActivity extends BaseActivity implements View.OnClickListener, VoiceCodeListener {
    String account;
    String rid;
    String appPackageName;
    /**
     * Set only when the next step returns a wrong-code result; it then holds that result's "pwd"
     * extra.
     */
    String password;
    boolean isBinding;
    EditText codeInput;
    TextView resendView;
    TextView voiceCodeView;
    CaptchaDialog tipView;
    ResendCountdownTimer countDownTimer;
    FindPasswordCaptchaTask captchaTask;
    VoiceCodeTask voiceCodeTask;

    /** The captcha of a resend was entered: send the code again with it. */
    static void handleCaptchaResult(FindPasswordConfirmActivity activity, String key, String code) {
        // Static entry point that only forwards to the instance method, so the captcha dialog's
        // code needs nothing but the activity reference.
        activity.onCaptchaResult(key, code);
    }

    void onCaptchaResult(String key, String code) {
        // While captchaTask is non-null a resend is already running, and a second captcha answer
        // is dropped instead of sending the code twice.
        if (captchaTask == null) {
            captchaTask = new FindPasswordCaptchaTask(this);
            captchaTask.execute(key, code);
        }
    }

    boolean isBusy() {
        // True while a resend task exists or isDoubleClick reports a repeated tap.
        return isDoubleClick() || captchaTask != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        Intent intent = getIntent();
        account = intent.getStringExtra("current_account");
        rid = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");
        isBinding = intent.getBooleanExtra("isBinding", false);
        this.<TextView>view("tv_title").setText(stringId("findpwd_title"));
        // An "@" in the account picks the mail subtitle, otherwise the phone one. Either way the
        // account itself is appended, so a phone account shows the phone text followed by the
        // number.
        this.<TextView>view("tv_subtitle").setText(getString(stringId(account.contains("@")
                ? "findpwd_mail_subtitle" : "findpwd_phone_subtitle")) + account);
        view("iv_back").setOnClickListener(this);
        view("bt_common_button").setVisibility(View.GONE);
        codeInput = view("et_common_input");
        codeInput.setHint(stringId("login_smscode_hint"));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input at six characters, the code length the class comment
        // names, and the number input type keeps them digits.
        codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        codeInput.addTextChangedListener(new FindPasswordConfirmWatcher(this));
        resendView = view("tv_resend");
        resendView.setVisibility(View.VISIBLE);
        resendView.setOnClickListener(new FindPasswordConfirmClickListener(this));
        voiceCodeView = view("tv_voice_code");
        tipView = new CaptchaDialog(this);
        // The timer drives the resend view and, through the listener set next, calls
        // onVoiceCodeAvailable. Starting it here begins the wait before any resend is offered.
        countDownTimer = new ResendCountdownTimer(resendView, 60000L, 1000L, false, this);
        countDownTimer.setVoiceCodeListener(this);
        countDownTimer.start();
    }

    /** After the countdown, phone accounts at home may ask for the code by voice. */
    @Override
    public void onVoiceCodeAvailable(boolean available) {
        // Mail accounts and overseas regions get no voice code, so the view is never offered to
        // them.
        if (account.contains("@") || RegionUtil.isOverseas(this)) {
            return;
        }
        offerVoiceCode(voiceCodeView, tipView, new CaptchaCallback() {
            @Override
            public void onVerified(String key, String code) {
                // The task field guards against starting a second voice-code request while one
                // exists.
                if (voiceCodeTask == null) {
                    voiceCodeTask = new VoiceCodeTask(FindPasswordConfirmActivity.this);
                    voiceCodeTask.execute(key, code);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image uses this listener (resend has its own), so any click here just
        // closes the screen.
        finish();
    }

    /** The last step's outcome (2: give up, 3: reset, 140: wrong code) goes up to the caller. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On 140 the screen stays open for a new code. Any result code other than 2, 3 and 140 is
        // ignored.
        if (resultCode == 140) {
            password = data.getStringExtra("pwd");
            ResourceUtil.showToast(this, "string_wrong_captcha");
        } else if (resultCode == 2 || resultCode == 3) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops it from updating views or calling onVoiceCodeAvailable after
        // the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
