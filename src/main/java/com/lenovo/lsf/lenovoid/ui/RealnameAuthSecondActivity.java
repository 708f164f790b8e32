/*
 * Runs the second real-name step. The get-code button goes to RealnameAuthClickListener, and the
 * static submitRealname starts a single CheckImgCodeTask to send the code. Six digits typed into
 * the input reach RealnameCaptchaWatcher, and verifyCaptcha submits number and code through one
 * RealnameAuthSubmitTask. When the timer reports in, onVoiceCodeAvailable shows the button again
 * and offers a voice code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ResendCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.VoiceCodeListener;

/**
 * Second step of the real-name check: a code goes to the mobile number, and six digits submit
 * the number with it. After the countdown a voice code is offered.
 */
public class RealnameAuthSecondActivity extends BaseActivity implements View.OnClickListener, VoiceCodeListener {
    String currentAccount;
    /** The mobile number being checked; the code goes to it. */
    String account;
    /**
     * Set to the same "phone" extra as account.
     */
    String userInfo;
    String imgCodeKey;
    String imgCode;
    EditText codeInput;
    TextView resendView;
    View imgCodeLayout;
    CaptchaDialog loadingHelper;
    ResendCountdownTimer countDownTimer;
    CheckImgCodeTask checkImgCodeTask;
    RealnameVoiceCodeTask voiceCodeTask;
    RealnameAuthSubmitTask realNameTask;

    /** Sends the code to the number. */
    static void submitRealname(RealnameAuthSecondActivity activity) {
        // Each static helper checks its own task field first, so only one task of each kind runs
        // and repeated triggers are ignored.
        if (activity.checkImgCodeTask == null) {
            activity.checkImgCodeTask = new CheckImgCodeTask(activity);
            activity.checkImgCodeTask.execute();
        }
    }

    /** The voice-code tip was answered: request the voice code. */
    static void onAuthResult(RealnameAuthSecondActivity activity, String key, String code) {
        if (activity.voiceCodeTask == null) {
            activity.voiceCodeTask = new RealnameVoiceCodeTask(activity);
            activity.voiceCodeTask.execute(key, code);
        }
    }

    /** Submits the number with the code it received. */
    static void verifyCaptcha(RealnameAuthSecondActivity activity, String phone, String code) {
        if (activity.realNameTask == null) {
            activity.realNameTask = new RealnameAuthSubmitTask(activity);
            activity.realNameTask.execute(phone, code);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        currentAccount = getIntent().getStringExtra("current_account");
        account = userInfo = getIntent().getStringExtra("phone");
        loadingHelper = new CaptchaDialog(this);
        this.<TextView>view("tv_title").setText(stringId("realname_title"));
        this.<TextView>view("tv_subtitle").setText(getString(stringId("modify_verifycode_phone")) + account);
        view("iv_back").setOnClickListener(this);
        view("iv_common_img").setVisibility(View.GONE);
        codeInput = view("et_common_input");
        codeInput.setHint(stringId("login_smscode_hint"));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        codeInput.addTextChangedListener(new RealnameCaptchaWatcher(this));
        imgCodeLayout = view("bt_common_button");
        this.<TextView>view("bt_common_button").setText(stringId("string_get_smscode"));
        imgCodeLayout.setOnClickListener(new RealnameAuthClickListener(this));
        resendView = view("tv_resend");
        // The timer is only built and wired here. Nothing in this class starts it, so
        // onVoiceCodeAvailable fires only once something else has started it.
        countDownTimer = new ResendCountdownTimer(resendView, 60000L, 1000L, false, this);
        countDownTimer.setVoiceCodeListener(this);
    }

    /** After the countdown: send again, or by voice. */
    @Override
    public void onVoiceCodeAvailable(boolean available) {
        // Showing the button again lets a new code be requested after the countdown. Unlike the
        // other code screens, there is no mail or overseas check before the voice offer.
        imgCodeLayout.setVisibility(View.VISIBLE);
        offerVoiceCode(this.<TextView>view("tv_voice_code"), loadingHelper, new RealnameAuthCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Only the back image uses this listener, so any click here closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from calling onVoiceCodeAvailable on a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
