/*
 * Third step of the account-name change. It shows where the code was sent, takes a numeric code of
 * up to six digits, and runs a 60-second resend countdown that starts as the screen opens. Tapping
 * resend starts an UpdateAccountCaptchaTask. When the countdown ends for a phone account, outside
 * the overseas region and with country code '+86', a clickable voice-code link appears. Tasks hold
 * this activity and use its package fields and static helpers. Each task field is checked for null
 * before starting, which blocks duplicates, and onDestroy cancels the timer and all three tasks.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.OnCountDownFinishListener;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.ResendCountdownTimer;

/**
 * 更新账号输入验证码界面
 */

public class UpdateAccountNameActivityStepThird extends BaseActivity implements
        OnClickListener, OnCountDownFinishListener {

    private ImageView backButton;
    private TextView subtitleView;
    private TextView titleView;
    private TextView resendView;
    private Button submitButton;
    /**
     * Numeric and capped at 6 characters; watched by VerifyCodeWatcher.
     */
    EditText codeInput;
    /**
     * Made visible in onCountDownFinish; UpdateAccountNameVoiceCodeTask sets it INVISIBLE after a
     * successful request.
     */
    TextView voiceCodeView;

    /**
     * Both come from the intent extras written by the second step.
     */
    String newAccountName;
    String currentAccount;
    /**
     * Forwarded to the fourth step under the 'verifyCode' key.
     */
    String verifyCode;

    /**
     * Counts 60000 ms in 1000 ms ticks on the resend view; restarted by successful code requests.
     */
    ResendCountdownTimer countDownTimer;
    CaptchaDialog loadingHelper;

    /**
     * Each task field is checked for null before a new task of that kind is started.
     */
    UpdateAccountCaptchaTask captchaTask;
    UpdateAccountNameVoiceCodeTask voiceCodeTask;
    CaptchaCheckTask verifyTask;


    /**
     * Time in ms of the last accepted click; it starts at 0, so the first click always passes.
     */
    private long lastClickTime; // 设置按钮重复点击判断
    String captchaKey;
    String captchaCode;

    static void requestVoiceCode(UpdateAccountNameActivityStepThird third, String first, String second) {
        // first and second become the task's two params, in that order.
        if (third.voiceCodeTask == null) {
            third.voiceCodeTask = new UpdateAccountNameVoiceCodeTask(third);
            third.voiceCodeTask.execute(new String[] { first, second });
        }
    }

    static void checkCaptcha(UpdateAccountNameActivityStepThird third) {
        // Network is checked before the duplicate guard; offline shows an error and starts
        // nothing.
        if (!ResourceUtil.isNetworkAvailable(third)) {
            ResourceUtil.showNetworkError(third);
        } else if (third.verifyTask == null) {
            third.verifyTask = new CaptchaCheckTask(third);
            third.verifyTask.execute(new Void[0]);
        }
    }

    // Opens the last step with the new account name and the entered code.
    static void startStepForth(UpdateAccountNameActivityStepThird third) {
        // Carries the entered code along with both account strings.
        Intent intent = new Intent(third, UpdateAccountNameActivityStepForth.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("newAccountname", third.newAccountName);
        intent.putExtra("current_account", third.currentAccount);
        intent.putExtra("verifyCode", third.verifyCode);
        third.startActivity(intent);
    }

    static void showVerifyOftenDialog(UpdateAccountNameActivityStepThird third) {
        third.loadingHelper.show();
        // The listener is an UpdateAccountNameCallback holding this activity.
        third.loadingHelper.setListener(new UpdateAccountNameCallback(third));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "common_layout"));
        // Both extras must be present: currentAccount is used with contains, and newAccountName is
        // shown in the subtitle.
        currentAccount = getIntent().getStringExtra(
                "current_account");
        newAccountName = getIntent().getStringExtra(
                "newAccountname");

        titleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_title"));
        subtitleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_subtitle"));
        backButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_back"));
        backButton.setOnClickListener(this);

        resendView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_resend"));
        resendView.setOnClickListener(this);

        voiceCodeView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_voice_code"));
        codeInput = findViewById(ResourceUtil.getIdentifier(this, "id", "et_common_input"));
        submitButton = findViewById(ResourceUtil.getIdentifier(this, "id", "bt_common_button"));
        // This screen has no submit button.
        submitButton.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        codeInput.setHint(ResourceUtil.getResId(this, "string",
                "login_smscode_hint"));
        resendView.setVisibility(View.VISIBLE);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits the code to 6 characters.
        codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

        countDownTimer = new ResendCountdownTimer(resendView, 60000L, 1000L, false,
                UpdateAccountNameActivityStepThird.this);
        // The countdown starts here, and the finish listener is attached straight after in the
        // same onCreate.
        countDownTimer.start();
        countDownTimer.setOnFinishListener(this);

        loadingHelper = new CaptchaDialog(UpdateAccountNameActivityStepThird.this);
        TextView textView = subtitleView;

        // Title and subtitle follow the current account's kind; the subtitle appends the new
        // account to the localized prefix.
        if (currentAccount.contains("@")) {

            titleView.setText(ResourceUtil.getResId(UpdateAccountNameActivityStepThird.this, "string", "modify_mail_title"));
            textView.setText(getString(ResourceUtil.getResId(UpdateAccountNameActivityStepThird.this, "string", "modify_verifycode_mail"))
                    + newAccountName);
        } else {
            titleView.setText(ResourceUtil.getResId(UpdateAccountNameActivityStepThird.this, "string", "modify_phone_title"));
            textView.setText(getString(ResourceUtil.getResId(UpdateAccountNameActivityStepThird.this, "string", "modify_verifycode_phone"))
                    + newAccountName);
        }

        codeInput.addTextChangedListener(new VerifyCodeWatcher(
                UpdateAccountNameActivityStepThird.this));
    }

    /**
     * 自定义某个事件是否是快速点击（连续点击）
     *
     * @return 是快速点击返回true 否则返回false
     */
    final boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timD = time - lastClickTime;
        // Math.abs also treats a clock set back by less than 1 s as rapid. Example: a click at
        // 5000 ms after one at 4400 gives 600, which is rapid, and lastClickTime stays 4400. A
        // click at 5500 gives 1100 and is accepted.
        if (Math.abs(timD) < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every click, including back, passes through the rapid-click filter first.
        if (isRapidClick() || isFinishing()) {
            return;
        }

        if (view.getId() == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if(view.getId() == ResourceUtil.getIdentifier(this, "id", "tv_resend")) {
            // Resend needs network; offline shows an error and leaves the countdown alone.
            if (!ResourceUtil.isNetworkAvailable(UpdateAccountNameActivityStepThird.this)) {
                ResourceUtil.showNetworkError(UpdateAccountNameActivityStepThird.this);
                return;
            }
            requestCaptcha();
        }
    }

    final void requestCaptcha() {
        // Only one resend request at a time; the new account name is its only param.
        if (captchaTask == null) {
            captchaTask = new UpdateAccountCaptchaTask(
                    UpdateAccountNameActivityStepThird.this);
            captchaTask.execute(new String[] { newAccountName });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and drops the timer first, then cancels each pending task.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (voiceCodeTask != null) {
            voiceCodeTask.cancel(true);
            voiceCodeTask = null;
        }

        if (captchaTask != null) {
            captchaTask.cancel(true);
            captchaTask = null;
        }

        if (verifyTask != null) {
            verifyTask.cancel(true);
            verifyTask = null;
        }
    }

    @Override
    public void onCountDownFinish(boolean isFinish) {
        // E-mail accounts never get the voice-code option.
        if (currentAccount.contains("@")) {
            return;
        }
        // Voice code is offered only when not in the overseas region and the country code is
        // '+86'.
        if(!RegionUtil.isOversea(
                UpdateAccountNameActivityStepThird.this) &&
                    StringUtil.getCountryCode().equals("+86")) {
            voiceCodeView.setVisibility(View.VISIBLE);
            voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
            TextView textView = voiceCodeView;
            // A tap on the span goes to an UpdateAccountNameClickListener holding this activity.
            UpdateAccountNameClickListener callback = new UpdateAccountNameClickListener(this);
            String string = getString(ResourceUtil.getResId(this, "string", "no_getverifycode"));
            String common_msg_voicecode = getString(ResourceUtil.getResId(this, "string", "common_msg_voicecode"));
            SpannableString spannableString = new SpannableString(string+common_msg_voicecode);
            // Only the appended voice-code text is clickable. For example, a 10-character prefix
            // plus a 6-character link gives a span from 10 to 16.
            int start = string.length();
            int end = spannableString.length();
            spannableString.setSpan(new ClickableColorSpan(callback,
                    "#2196F3"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }
}
