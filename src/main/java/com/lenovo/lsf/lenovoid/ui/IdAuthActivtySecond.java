/*
 * Runs the second identity step. The first six-digit entry opens SafeQuestionActivity with the
 * code, and a RESULT_OK from there is passed up and closes this screen. "Resend" checks the
 * network and starts one IdAuthCheckImgCodeTask. A ResendCountdownTimer calls
 * onVoiceCodeAvailable, which offers a voice code through CaptchaDialog for phone targets at home.
 * The timer is cancelled in onDestroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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
 * The identity code: six digits open the security questions with it. "Resend" sends the code
 * again; after the countdown a voice code is offered.
 */
public class IdAuthActivtySecond extends BaseActivity implements View.OnClickListener, VoiceCodeListener {
    String account;
    /**
     * The signed-in account ("current_account"). account holds where the code was sent, which may
     * be a sub-account.
     */
    String halfName;
    String captchaId;
    String captchaValue;
    CaptchaDialog captchaManager;
    TextView voiceCodeView;
    ResendCountdownTimer resendCountdown;
    IdAuthCheckImgCodeTask checkImgCodeTask;
    IdAuthVoiceCodeTask voiceCodeTask;
    private EditText codeInput;

    void retryCaptchaCheck() {
        // While checkImgCodeTask is set a resend is running, and further resend taps start
        // nothing.
        if (checkImgCodeTask == null) {
            checkImgCodeTask = new IdAuthCheckImgCodeTask(this);
            checkImgCodeTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        halfName = getIntent().getStringExtra("current_account");
        account = getIntent().getStringExtra("account");
        captchaManager = new CaptchaDialog(this);
        this.<TextView>view("tv_title").setText(stringId("idauth_title"));
        this.<TextView>view("tv_subtitle").setText(getString(stringId("idauth_subtitle")) + account);
        view("iv_back").setOnClickListener(this);
        view("iv_common_img").setVisibility(View.GONE);
        view("bt_common_button").setVisibility(View.GONE);
        codeInput = view("et_common_input");
        codeInput.setHint(stringId("login_smscode_hint"));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the trimmed text, so a full "123456" launches the next step on
                // the sixth digit. Deleting a digit and typing it again launches it once more.
                if (s.toString().trim().length() == 6) {
                    Intent intent = new Intent(IdAuthActivtySecond.this, SafeQuestionActivity.class);
                    intent.putExtra("current_account", halfName);
                    intent.putExtra("verifyCode", s.toString().trim());
                    // isSubuser is true when the code went somewhere other than the signed-in
                    // account. For example, a passed "subUname" makes account differ from
                    // halfName.
                    intent.putExtra("isSubuser", !account.equals(halfName));
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView resendView = view("tv_resend");
        resendView.setVisibility(View.VISIBLE);
        resendView.setOnClickListener(this);
        voiceCodeView = view("tv_voice_code");
        // The timer owns the resend view's countdown and, through the listener set next, triggers
        // onVoiceCodeAvailable. It starts as soon as the screen opens, because the code was
        // already sent by the previous step.
        resendCountdown = new ResendCountdownTimer(resendView, 60000L, 1000L, false, this);
        resendCountdown.setVoiceCodeListener(this);
        resendCountdown.start();
    }

    @Override
    public void onVoiceCodeAvailable(boolean available) {
        // Mail targets and overseas regions never get the voice-code offer.
        if (account.contains("@") || RegionUtil.isOverseas(this)) {
            return;
        }
        offerVoiceCode(voiceCodeView, captchaManager, new CaptchaCallback() {
            @Override
            public void onVerified(String key, String code) {
                // One voice-code task at a time, so a second confirmed captcha is dropped while
                // the first is pending.
                if (voiceCodeTask == null) {
                    voiceCodeTask = new IdAuthVoiceCodeTask(IdAuthActivtySecond.this);
                    voiceCodeTask.execute(key, code);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and resend share this listener and are told apart by resource id. Resend first
        // requires a network connection.
        if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if (!ResourceUtil.isNetworkAvailable(this)) {
            ResourceUtil.showNetworkError(this);
        } else {
            retryCaptchaCheck();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK up lets IdAuthActivty close as well, unwinding the identity flow.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot touch views or call back after destruction.
        resendCountdown.cancel();
        super.onDestroy();
    }
}
