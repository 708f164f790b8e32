/*
 * Logs a user in with a phone number and a six-digit SMS code, and returns the resulting ticket to
 * the caller. onCreate reuses the common login layout: it turns the password field into a numeric
 * code field and hides the show-password and find-password controls. onClick starts either a
 * SendPhoneCodeTask to request a code or a PhoneLoginTask to log in. Each task is held in a field
 * that blocks a second start while it is set, and static helpers let other classes start further
 * tasks or finish through finishWithResult. The activity registers itself as the resend timer's
 * VoiceCodeListener, and onDestroy cancels the timer, all three tasks and the close receiver.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.ResendCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.VoiceCodeListener;

import java.util.regex.Pattern;

public class PsLoginPhoneCodeActivity extends BaseActivity implements
        View.OnClickListener, VoiceCodeListener {
    private final static String tag = "PsLoginPhoneCodeActivity";

    private long lastClickTime;
    /**
     * Accepts a click only if at least 1000 ms have passed since the last accepted one. Every
     * click in onClick goes through this check, so a rejected tap does nothing at all. Taps at T,
     * T+400 and T+1000 give false, true, false.
     */
    final boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) < 1000) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    String appPackageName;
    String appSign;
    String callPackageName;
    /**
     * Number handed over by the caller; when it is non-empty, onCreate locks the account field to
     * it.
     */
    String currentAccount;
    EditText accountEdit;
    /**
     * Holds the typed number: with the country code added after a send-code tap, without it after
     * a login tap. It becomes the "name" extra of the result.
     */
    private String account;
    EditText smsCodeEdit;
    private String smsCode;
    private Button clearAccountButton;
    Button loginButton;
    String pendingAccount;
    String pendingSmsCode;
    private RelativeLayout accountLayout;
    private RelativeLayout passwordLayout;
    private TextView titleView;
    private ImageView titleBackView;
    private TextView getSmsCodeView;
    private TextView findPasswordView;
    private Button showPasswordButton;
    private TextView smsTipsView;                               /*短信验证码提示*/
    private TextView smsCodeLabel;

    TextView voiceCodeView;
    String relyingPartyId;
    /**
     * Dialog shown by showVoiceCodeTip; onDestroy only drops the reference to it.
     */
    CaptchaDialog voiceCodeHelper;
    PhoneLoginTask phoneLoginTask;
    ResendCountdownTimer voiceCodeTimer;
    SendPhoneCodeTask smsCodeTask;
	private CloseSdkReceiver closeSdkReceiver;
    PsLoginVoiceCodeTask voiceCodeTask;

    /**
     * Starts a voice-code request with the two given strings as its arguments, unless one is
     * already held in voiceCodeTask.
     */
    static void startVoiceCodeTask(PsLoginPhoneCodeActivity activity, String first, String second) {
        if (activity.voiceCodeTask == null) {
            activity.voiceCodeTask = new PsLoginVoiceCodeTask(activity);
            activity.voiceCodeTask.execute(new String[]{first, second});
        }
    }

    /**
     * Lets a task end the screen; success becomes the "ret" extra.
     */
    static void finishFromTask(PsLoginPhoneCodeActivity activity, boolean flag, boolean success, STInfo stInfo) {
        activity.finishWithResult(success, stInfo);
    }

    /**
     * Always reports RESULT_OK, with success in "ret", the ticket and its lifetime in "st" and
     * "ttl", and the last value stored in account in "name".
     */
    final void finishWithResult(boolean flag, STInfo stInfo) {
        String st = stInfo.getSt();
        String stTTL = stInfo.getStTTL();
        Intent intent = new Intent();
        intent.putExtra("ret", flag);
        intent.putExtra("st", st);
        intent.putExtra("ttl", stTTL);
        intent.putExtra("name", account);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Works like the send-code tap in onClick but without its checks; does nothing while a send
     * task is already held.
     */
    static void startSmsCodeTask(PsLoginPhoneCodeActivity activity) {
        if (activity.smsCodeTask == null) {
            activity.smsCodeTask = new SendPhoneCodeTask(activity);
            activity.smsCodeTask.execute(new String[0]);
        }
    }

    /**
     * The dialog is shown first and then given a PhoneCodeVoiceCallback bound to this activity.
     */
    static void showVoiceCodeTip(PsLoginPhoneCodeActivity activity) {
        activity.voiceCodeHelper.show();
        activity.voiceCodeHelper.setCallback(new PhoneCodeVoiceCallback(activity));
    }

    @Override
    public void showVoiceCode(boolean flag) {
        // The voice-code link is offered only at home with the +86 country code; otherwise nothing
        // changes.
        if(RegionUtil.isOverseas(this) || !StringUtil.getCountryCode().equals("+86")){            
            return ;
        }else{
            voiceCodeView.setVisibility(View.VISIBLE);
            // LinkMovementMethod is needed for the clickable span to receive taps.
            voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
            PhoneCodeSendClickListener clickListener = new PhoneCodeSendClickListener(this);
            String noCodeText = getString(ResourceUtil.getResource(this, "string", "no_getverifycode"));
            String voiceCodeText = getString(ResourceUtil.getResource(this, "string", "common_msg_voicecode"));
            // The span runs from the end of noCodeText to the end of the string, so a 10-character
            // prompt followed by a 4-character link gives a span from 10 to 14. Flag 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not part of the span.
            SpannableString styled = new SpannableString(noCodeText + voiceCodeText);
            // Only the voice code part is coloured and clickable.
            styled.setSpan(new ClickableColorSpan(clickListener, "#2196F3"), noCodeText.length(),
                    styled.length(), 33);
            voiceCodeView.setText(styled);
        }
    }

    @Override
    protected void onActivityResult(int resquestCode, int resultCode, Intent data) {
        Logger.log(tag, "requestCode = "+resquestCode+",resultCode = "+resultCode+",data = "+data);
        if (resultCode == RESULT_OK) {
            if (6 == resquestCode) {
                String userName = data
                        .getStringExtra("username");
                accountEdit.setText(userName);
            }
        } else {
            if (6 == resquestCode) {
                if (resultCode == 8) {
                    String st = data.getStringExtra("st");
                    Logger.log(tag, "st = "+st);
                    STInfo stInfo = SsoUserAuth.makeStInfo(true, st, data.getStringExtra("ttl"));
                    finishWithResult(true, stInfo);
                }
            }
        }
        super.onActivityResult(resquestCode, resultCode, data);
    }

    /**
     * Ignores exceptions thrown by the default back handling.
     */
    @Override
    public void onBackPressed() {
    	try{
    		super.onBackPressed();
    	}catch(Exception e){
    		
    	}


    }
    @Override
    public void onClick(View view) {
        if (isRapidClick()) {
            return;
        }
        int id = view.getId();
        // Back on the title bar is wrapped so that an exception from the default handling does not
        // escape.
        if (id == ResourceUtil.getResourceId(this, "id", "title_back")) {
            try{
        		super.onBackPressed();
        	}catch(Exception e){
        		
        	}
        }else if (id == ResourceUtil.getResourceId(this, "id", "b_clearAccountName")) {
            accountEdit.setText("");
        }else if(id == ResourceUtil.getResourceId(this, "id", "b_login")){
            // Both fields are read and stored before the network check, so account holds the raw
            // number even when the login is refused.
            account = accountEdit.getText().toString().trim();
            smsCode = smsCodeEdit.getText().toString().trim();
            if (!ResourceUtil.isNetworkAvailable(this)) {
                ResourceUtil.showNetworkError(this);
                return;
            }
            // The check uses the number with its country code added, while account keeps the typed
            // form.
            String lgName = StringUtil.addCountryCode(account);
            if (!ResourceUtil.isValidPhone(lgName)) {
                ResourceUtil.showPhoneError(this);
                return;
            }
            String psw = smsCode;
            // The code must be exactly six digits: "123456" passes, while "12345" and "12a456" are
            // rejected. The length filter set in onCreate keeps longer input out.
            if (!Pattern.compile("^\\d{6}$").matcher(psw).matches()) {
                ResourceUtil.showToastByName(this, "error_smscode_format");
                return;
            }
        	// While a login is held in phoneLoginTask, repeated taps are ignored.
        	if (phoneLoginTask != null) {
                return;
            }
        	phoneLoginTask = new PhoneLoginTask(this);
            phoneLoginTask.execute(new String[0]);
        }else if(id == ResourceUtil.getResourceId(this, "id", "tv_login_phonecode")) {
            // Here account is overwritten with the country-code form before it is checked, so a
            // later result reports that form until the next login tap.
            account = accountEdit.getText().toString().trim();
            account = StringUtil.addCountryCode(account);
            if (!ResourceUtil.isNetworkAvailable(this)) {
                ResourceUtil.showNetworkError(this);
                return;
            }
            if (!ResourceUtil.isValidPhone(account)) {
                ResourceUtil.showPhoneError(this);
                return;
            }
            // Only one send request runs at a time; the task is given this activity and an empty
            // argument array.
            if (smsCodeTask != null) {
                return;
            }
            smsCodeTask = new SendPhoneCodeTask(this);
            smsCodeTask.execute(new String[0]);
        }
        
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reuses the common login layout; the password views become the code field.
        setContentView(ResourceUtil.getResource(this, "layout", "activity_ps_login_common"));
        RelativeLayout titleLayout = findViewById(ResourceUtil.getResourceId(this, "id", "title_layout"));

        Intent intent = getIntent();
        relyingPartyId = intent.getStringExtra("rid");
        callPackageName = intent.getStringExtra("CallPackageName");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        currentAccount = intent.getStringExtra("current_account");
        titleView = findViewById(ResourceUtil.getResourceId(this, "id", "tv_title"));
        titleBackView = findViewById(ResourceUtil.getResourceId(this, "id", "title_back"));
        titleBackView.setOnClickListener(this);
        accountLayout = findViewById(ResourceUtil.getResourceId(this, "id", "re_accountname"));
        TextView tvAccount = findViewById(ResourceUtil.getResourceId(this, "id", "tv_account"));
        accountEdit = findViewById(ResourceUtil.getResourceId(this, "id", "et_account"));
        clearAccountButton = findViewById(ResourceUtil.getResourceId(this, "id", "b_clearAccountName"));
        clearAccountButton.setOnClickListener(this);
        passwordLayout = findViewById(ResourceUtil.getResourceId(this, "id", "re_password"));
        smsCodeLabel = findViewById(ResourceUtil.getResourceId(this, "id", "tv_psw"));
        smsCodeEdit = findViewById(ResourceUtil.getResourceId(this, "id", "et_password"));
        showPasswordButton = findViewById(ResourceUtil.getResourceId(this, "id", "b_showPW"));
        showPasswordButton.setOnClickListener(this);
        getSmsCodeView = findViewById(ResourceUtil.getResourceId(this, "id", "tv_login_phonecode"));
        getSmsCodeView.setOnClickListener(this);
        findPasswordView = findViewById(ResourceUtil.getResourceId(this, "id", "b_findPW"));
        findPasswordView.setVisibility(View.INVISIBLE);
        loginButton = findViewById(ResourceUtil.getResourceId(this, "id", "b_login"));
        loginButton.setOnClickListener(this);
        smsTipsView = findViewById(ResourceUtil.getResourceId(this, "id", "tv_smscode_tips"));
        voiceCodeView = findViewById(ResourceUtil.getResourceId(this, "id", "tv_voice_code"));
        voiceCodeHelper = new CaptchaDialog(this);
        // The countdown is tied to the send-code view and gets 60000 and 1000 as its timing
        // arguments.
        voiceCodeTimer = new ResendCountdownTimer(getSmsCodeView, 60000L, 1000L, false, this);
        voiceCodeTimer.setVoiceCodeListener(this);
        titleView.setText(ResourceUtil.getResource(this, "string", "login_entrance_phonelogin_text"));
        findPasswordView.setVisibility(View.INVISIBLE);
        getSmsCodeView.setText(ResourceUtil.getResource(this, "string", "string_get_smscode"));
        smsTipsView.setVisibility(View.VISIBLE);
        // The show-password button is removed from the layout because the code field is never
        // masked.
        showPasswordButton.setVisibility(View.GONE);
        // Numeric input limited to six characters matches the six-digit check in onClick.
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        smsCodeEdit.setFilters(filters);
        smsCodeLabel.setText(ResourceUtil.getResource(this, "string", "login_smscode_text"));
        smsCodeEdit.setHint(ResourceUtil.getResource(this, "string", "login_smscode_hint"));
        accountEdit.setOnFocusChangeListener(new PhoneCodeFocusListener(this,accountLayout));
        smsCodeEdit.setOnFocusChangeListener(new PhoneCodeFocusListener(this,passwordLayout));
        // A number passed by the caller is locked in place and the focus moves to the code field;
        // the clear button is hidden in both cases.
        if (currentAccount != null && !"".equals(currentAccount)) {
            accountEdit.setText(currentAccount);
            smsCodeEdit.requestFocus();
            accountEdit.setFocusable(false);
            accountEdit.setEnabled(false);
            clearAccountButton.setVisibility(View.INVISIBLE);
        } else {
            clearAccountButton.setVisibility(View.INVISIBLE);
            accountEdit.requestFocus();
        }
        // The watchers are attached after the prefill, so the prefill does not trigger them.
        accountEdit.addTextChangedListener(new PhoneTextWatcher(this));
        smsCodeEdit.addTextChangedListener(new SmsCodeTextWatcher(this));
    }

    @Override
    protected void onDestroy() {
		// Unregisters the receiver added in onResume, if any, then stops the countdown, drops the
		// dialog and cancels each of the three tasks with interruption allowed.
		if(closeSdkReceiver != null){
			unregisterReceiver(closeSdkReceiver);
		}
        ResendCountdownTimer countdowntimer = voiceCodeTimer;
        if(countdowntimer != null) {
            countdowntimer.cancel();
            voiceCodeTimer = null;
        }
        CaptchaDialog voiceHelper = voiceCodeHelper;
        if(voiceHelper != null) {
            voiceCodeHelper = null;
        }
        PsLoginVoiceCodeTask codeTask2 = voiceCodeTask;
        if(codeTask2 != null) {
            voiceCodeTask.cancel(true);
            voiceCodeTask = null;
        }
        SendPhoneCodeTask sendTask = smsCodeTask;
        if(sendTask != null) {
            smsCodeTask.cancel(true);
            smsCodeTask = null;
        }
        PhoneLoginTask loginTask = phoneLoginTask;
        if(loginTask != null) {
            phoneLoginTask.cancel(true);
            phoneLoginTask = null;
        }
        super.onDestroy();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the CLOSE_SDK_ALL_ACTIVITIES receiver once per instance, however often the
		// screen resumes.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, filter);
		}
	}

}
