/*
 * Runs a step of the third-party account binding flow, choosing its mode by whether the
 * current_account extra contains @. For an email it asks for a password (masked, at most 20
 * characters) and submits an AccountBindingRegistTask. For a phone it asks for a 6-digit SMS code:
 * ResendCodeTask sends the code, and a 60 s ResendCountdownTimer on the resend button has this
 * activity as its VoiceCodeListener. startRegistFinal opens AccountBindingRegistFinalActivity
 * under request 8, and onActivityResult passes RESULT_OK back up and finishes. Each task field
 * blocks a second start while it is set, and onDestroy cancels every task and the timer.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;
import com.lenovo.lsf.lenovoid.utility.ResendCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.VoiceCodeListener;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;

public class AccountBindingRegistActivity extends BaseActivity implements
		OnClickListener,VoiceCodeListener{

	private TextView titleView;
	private TextView subtitleView;
	EditText accountInput;
	private TextView resendBtn;
	private ImageView backView;
	private ImageView clearBtn;
	String account;
	Button submitBtn;

	AccountBindingRegistTask registNewTask;
	ResendCodeTask resendCodeTask;
	ResendCountdownTimer resendCountdown;
	String rid;
	String thirdPartyName;
	String halfName;
	String appKey;
	private long lastClickTime;
	TextView voiceCodeView;
	CaptchaDialog tipView;
	AccountBindingVoiceCodeTask mAccountCheckTask;
	String mExtraInfo;
	STInfo mSTInfo;

	static void showToast(AccountBindingRegistActivity activity, int resId) {
		ResourceUtil.showToast(activity, resId);
	}

	/**
	 * Starts the voice-code task with the two strings as its arguments, but only while no such
	 * task is held, so repeated calls do not stack requests.
	 */
	static void startVoiceCodeTask(AccountBindingRegistActivity activity, String first, String second) {
		if (activity.mAccountCheckTask == null) {
			activity.mAccountCheckTask = new AccountBindingVoiceCodeTask(activity);
			activity.mAccountCheckTask.execute(first, second);
		}
	}

	/**
	 * verifyCode is the trimmed input, and pwd is returnedPassword, which stays null until a
	 * result 140 sets it. onActivityResult handles the reply by result code alone, whatever the
	 * request code.
	 */
	static void startRegistFinal(AccountBindingRegistActivity activity) {
		Intent intent = new Intent(activity, AccountBindingRegistFinalActivity.class);
		intent.putExtra("current_account", activity.account);
		intent.putExtra("verifyCode", activity.accountInput.getText().toString().trim());
		intent.putExtra("rid", activity.rid);
		intent.putExtra("thirdPartyName", activity.thirdPartyName);
		intent.putExtra("halfName", activity.halfName);
		intent.putExtra("pwd", activity.returnedPassword);
		intent.putExtra("appkey", activity.appKey);
		activity.startActivityForResult(intent, 8);
	}

	/**
	 * Uses the same single-task guard as the tv_resend tap, so across both paths at most one
	 * ResendCodeTask is held at a time.
	 */
	static void startResendTask(AccountBindingRegistActivity activity) {
		if (activity.resendCodeTask == null) {
			activity.resendCodeTask = new ResendCodeTask(activity);
			activity.resendCodeTask.execute();
		}
	}

	static void showVoiceCodeTip(AccountBindingRegistActivity activity) {
		activity.tipView.dismiss();
		activity.tipView.show(new VoiceCodeTipListener(activity));
	}

	/**
	 * Finishes early when no account is signed in or the device is in the overseas region; only
	 * after both checks pass are the extras read and the views wired.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(ResourceUtil.getResId(this, "layout", "common_layout"));
		final String curPkgName = AccountBindingRegistActivity.this.getPackageName();
		// Inside the SSO package the account name comes from SsoUserAuth; in any other host app it
		// comes from SingleUserAuth.
		if ("com.lenovo.lsf.user".equals(curPkgName)) {
		    curAccountName = SsoUserAuth.getAccountName(AccountBindingRegistActivity.this);
		} else {
		    curAccountName = SingleUserAuth.getAccountName(AccountBindingRegistActivity.this);
		}
		if (curAccountName == null) {
			Logger.info("AccountBindingRegistActivity","curAccountName == null");
			finish();
			return;
		}
		
		if (RegionUtil.isOverseas(this)) {
			Logger.info("AccountBindingRegistActivity","oversea ");
			Toast.makeText(this, "oversea", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		Intent i = getIntent();
		account = i.getStringExtra("current_account");
		rid = i.getStringExtra("rid");
		thirdPartyName = i.getStringExtra("thirdPartyName");
		halfName = i.getStringExtra("halfName");
		appKey = i.getStringExtra("appkey");

		titleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_title"));
		subtitleView = findViewById(ResourceUtil.getIdentifier(this,"id", "tv_subtitle"));
		backView = findViewById(ResourceUtil.getIdentifier(this,"id", "iv_back"));
		backView.setOnClickListener(this);

		resendBtn = findViewById(ResourceUtil.getIdentifier(this,"id", "tv_resend"));
		resendBtn.setOnClickListener(this);

		accountInput = findViewById(ResourceUtil.getIdentifier(this, "id","et_common_input"));
		submitBtn = findViewById(ResourceUtil.getIdentifier(this, "id","bt_common_button"));
		submitBtn.setOnClickListener(this);

		clearBtn = findViewById(ResourceUtil.getIdentifier(this, "id","iv_common_img"));
		clearBtn.setOnClickListener(this);
		voiceCodeView = findViewById(ResourceUtil.getIdentifier(this,"id", "tv_voice_code"));
		tipView = new CaptchaDialog(this);//new 对象

		titleView.setText(ResourceUtil.getResId(this, "string","thirdbind_phone_email"));
		// Counts down 60 000 ms in 1000 ms ticks on the resend button and reports to this activity
		// through VoiceCodeListener.
		resendCountdown = new ResendCountdownTimer(resendBtn,
				60000L,
				1000L, false, this);
		resendCountdown.setListener(this);

	    // Email mode turns the input into a masked password field of at most 20 characters with a
	    // visible submit button, and clearBtn toggles the masking. Phone mode below uses a numeric
	    // 6-digit code with no submit button, shows the resend button, and clearBtn clears the
	    // text.
	    if (account.contains("@")) {
			subtitleView.setText(ResourceUtil.getResId(this, "string", "thirdbind_sub_mail"));
			accountInput.setHint(ResourceUtil.getResId(this, "string","findpwd_subtitle3"));
			submitBtn.setVisibility(View.VISIBLE);
			submitBtn.setText(ResourceUtil.getResId(this, "string", "thirdbind_bind_reg"));
			resendBtn.setVisibility(View.INVISIBLE);
			clearBtn.setVisibility(View.VISIBLE);
			accountInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			InputFilter[] filters = { new InputFilter.LengthFilter(20) };
			accountInput.setFilters(filters);
			accountInput.addTextChangedListener(new RegistTextWatcher(this));
		} else {
			subtitleView.setText(ResourceUtil.getResId(this, "string", "thirdbind_sub_phone"));
			accountInput.setHint(ResourceUtil.getResId(this, "string","login_smscode_hint"));
			submitBtn.setVisibility(View.GONE);

			resendBtn.setText(ResourceUtil.getResId(this, "string", "string_get_smscode"));
			resendBtn.setVisibility(View.VISIBLE);
			accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters2 = { new InputFilter.LengthFilter(6) };
			accountInput.setFilters(filters2);
			clearBtn.setBackgroundResource(getDrawableId("clear_edittext"));
			accountInput.addTextChangedListener(new RegistCodeTextWatcher(this));
		}
	}

	/**
	 * 两次点击按钮之间的点击间隔不能少于1000毫秒
	 */
	private static final int MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * Returns true for a tap less than 1000 ms after the last accepted one, and a rejected tap
	 * does not move lastClickTime. Example: for taps at 0, 700 and 1000 ms, the 700 ms tap is
	 * rejected and the 1000 ms tap is accepted, because 1000 is not under 1000.
	 */
	final boolean isFastClick() {
		long curClickTime = System.currentTimeMillis();
		if (Math.abs(curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = curClickTime;
		return false;
	}

	@Override
	public void onClick(View v) {
		// Taps are also ignored once the activity is finishing.
		if(isFastClick() || this.isFinishing()){
			return ;
		}
		
		if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
			super.onBackPressed();
		} else if (v.getId() == ResourceUtil.getIdentifier(this, "id", "bt_common_button")) {
			// The network is checked before the password pattern, so an offline user sees the
			// network error even for an invalid password. The single-task guard comes last.
			inputPassword = accountInput.getText().toString();
			if (!ResourceUtil.isNetworkAvailable(this)) {
				ResourceUtil.showNetworkError(this);
				return;
			}
			if (!ResourceUtil.matchesPasswordPattern(inputPassword)) {
				ResourceUtil.showToast(this, ResourceUtil.getIdentifier(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
				return;
			}
			
			if (registNewTask != null) {
				return;
			}
			registNewTask = new AccountBindingRegistTask(this);
			registNewTask.execute();
		} else if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_common_img")) {
			// hideType is false while the field is masked. The first tap switches to
			// HideReturnsTransformationMethod (plain text), sets hideType true and shows the
			// invisible icon; the next tap reverses this. The cursor moves to the end after each
			// switch.
			if (account.contains("@")) {
				if (!hideType) {
					accountInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					accountInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
					
				hideType = !hideType;
				clearBtn.setBackgroundResource(ResourceUtil.getIdentifier(this,"drawable", hideType ? "com_lenovo_lsf_password_invisible_icon"
										: "com_lenovo_lsf_password_visible_icon"));
				accountInput.setSelection(accountInput.length());
			} else {
				// In phone mode the same button only clears the code.
				accountInput.setText("");
			}
		} else if (v.getId() == ResourceUtil.getIdentifier(this, "id", "tv_resend")) {
			if (!ResourceUtil.isNetworkAvailable(this)) {
				ResourceUtil.showNetworkError(this);
				return;
			}
			if (resendCodeTask != null) {
				return;
			}
			resendCodeTask = new ResendCodeTask(this);
			resendCodeTask.execute();
		}
	}
	
	/**
	 * True while the email-mode password is shown as plain text.
	 */
	private boolean hideType = false;
	String pendingAccount;
	String curAccountName;
	String inputPassword;
	/**
	 * Password returned with a result 140 from the final step, and sent again as pwd on the next
	 * startRegistFinal.
	 */
	String returnedPassword;

	/**
	 * RESULT_OK is passed up with the same intent and this screen finishes. Result 140 keeps the
	 * returned pwd and shows the wrong-captcha toast so the code can be entered again. Any other
	 * result, including cancellation, does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, intent);
			finish();
		} else if (resultCode == 140) {
			returnedPassword = intent.getStringExtra("pwd");
			ResourceUtil.showToast(this, ResourceUtil.getResId(this, "string", "string_wrong_captcha"));
		}
	}
	
	@Override
	public void onVoiceCodeAvailable(boolean flag) {
		// The voice-code link appears only outside the overseas region, and only when the country
		// code is +86.
		if(!RegionUtil.isOverseas(this) && StringUtil.getCountryCode().equals("+86")) {  //暂时只有+86的手机支持语音验证码
			voiceCodeView.setVisibility(View.VISIBLE);
			voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
			RegistClickListener listener = new RegistClickListener(this);
			String str = getString(ResourceUtil.getResId(this, "string", "no_getverifycode"));
			String str2 = getString(ResourceUtil.getResId(this, "string", "common_msg_voicecode"));
			// Only the second string is clickable: with a first string of 10 characters and a
			// second of 4, the span covers indices 10 to 14.
			SpannableString span = new SpannableString(str + str2);
			int start = str.length();
			int end = span.length();
			span.setSpan(new ClickableColorSpan(listener, "#2196F3"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			voiceCodeView.setText(span);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Cancels every task still held and the countdown before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if(registNewTask != null) {
			registNewTask.cancel(true);
			registNewTask = null;
		}
		if(resendCodeTask != null) {
			resendCodeTask.cancel(true);
			resendCodeTask = null;
		}
		if(mAccountCheckTask != null) {
			mAccountCheckTask.cancel(true);
			mAccountCheckTask = null;
		}
		if(resendCountdown != null) {
			resendCountdown.cancel();
		}
		super.onDestroy();
	}
}
