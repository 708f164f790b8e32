/*
 * Collects an existing account name and password so that a third-party login can be bound to that
 * account. onCreate only copies the Intent extras (token, names, app identity, rid) into fields.
 * onResume then finds the views, registers this activity as their click listener and attaches the
 * focus listeners and text watchers. Tapping OK validates the input and starts an
 * AccountBindingTask. A result from the forgotten-password screen skips that validation and calls
 * showBindingProgress directly, which runs an AccountBindingThread behind a progress dialog;
 * onDestroy interrupts that thread and cancels the task so neither outlives the screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

public class AccountBindingActivity extends BaseActivity implements OnClickListener {
	AutoCompleteTextView accountInput;
	Button clearAccountButton;
	EditText passwordInput;
	private Button showPasswordButton;
	Button okButton;
	String thirdPartyName;
	String halfName;
	String accountName;
	String displayName;
	String password;
	String accessToken;
	String appPackageName;
	String appSign;
	String appKey;
	/**
	 * Time of the last click that onClick accepted; a rejected click leaves it unchanged.
	 */
	private long lastClickTime;
	String[] emailSuffixes;
	AccountBindingTask bindTask;
	String rid = null;
	/**
	 * Volatile, so a write on one thread is seen by reads on another thread without locking.
	 */
	volatile boolean bindingCancelled = false;
	
	private TextView forgetPwd;
	private TextView titlelText;
	private ImageView back;
	private TextView tv_subtitle;
	private RelativeLayout re_binding_accountname;
	private RelativeLayout re_binding_password;
	private boolean isShowPassword = false;
	/**
	 * The binding worker currently referenced; showBindingProgress and onDestroy interrupt it
	 * before dropping the reference.
	 */
	private Thread mBindingAccountThread = null;

	/**
	 * These static helpers are package-level and take the activity explicitly, so other classes
	 * can show a toast on it or start its binding progress.
	 */
	static void showToast(AccountBindingActivity activity, int resId) {
		ResourceUtil.showToast(activity, resId);
	}

	static void startBinding(AccountBindingActivity activity, boolean flag) {
		activity.showBindingProgress();
	}

	/**
	 * Views are not looked up here but in onResume, so the view fields stay null until the first
	 * resume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "account_binding"));
		Intent localIntent =  getIntent();
		accessToken = localIntent.getStringExtra("accesstoken");
		accountName = localIntent.getStringExtra("email");
		displayName = localIntent.getStringExtra("name");
		appPackageName = localIntent.getStringExtra("appPackageName");
		appSign = localIntent.getStringExtra("appSign");
		appKey = localIntent.getStringExtra("appkey");
		rid = localIntent.getStringExtra("rid");
		thirdPartyName = localIntent.getStringExtra("thirdPartyName");
		halfName = localIntent.getStringExtra("halfName");
	}
	/**
	 * Each resume looks the views up by name through ResourceUtil, then sets the account field's
	 * hint and input type from the lenovoSetBean flags.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		titlelText=(TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "accountbinding_title_text"));
		back=(ImageView) findViewById(ResourceUtil.getIdentifier(this, "id", "accountbinding_title_back"));
		titlelText.setOnClickListener(this);
		back.setOnClickListener(this);
		LinearLayout titleLayout=(LinearLayout) findViewById(ResourceUtil.getIdentifier(this, "id", "accountbinding_title_layout"));
		ScrollView mScrollView=(ScrollView) findViewById(ResourceUtil.getIdentifier(this, "id", "account_bingding_scrollview"));
		LinearLayout mInputLayout=(LinearLayout) findViewById(ResourceUtil.getIdentifier(this, "id", "account_binging_input_layout"));
		forgetPwd=(TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "binding_text_forgetpwd"));
		tv_subtitle=(TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "tv_subtitle"));
		forgetPwd.setOnClickListener(this);
		accountInput = findViewById(ResourceUtil.getIdentifier(this, "id", "account_binging_edit_account"));
		passwordInput = findViewById(ResourceUtil.getIdentifier(this, "id", "account_binging_edit_password"));
		passwordInput.setTypeface(Typeface.SANS_SERIF);

		showPasswordButton = findViewById(ResourceUtil.getIdentifier(this, "id", "b_account_bindingshowPW"));
		showPasswordButton.setOnClickListener(this);

		clearAccountButton = findViewById(ResourceUtil.getIdentifier(this, "id", "b_account_bindingclearAccountName"));
		clearAccountButton.setOnClickListener(this);
		
		re_binding_accountname=(RelativeLayout) findViewById(ResourceUtil.getIdentifier(this, "id", "re_binding_accountname"));
		re_binding_password=(RelativeLayout) findViewById(ResourceUtil.getIdentifier(this, "id", "re_binding_password"));
		ImageView account_binging_account=(ImageView) findViewById(ResourceUtil.getIdentifier(this, "id", "account_binging_account"));
		ImageView account_binging_password=(ImageView) findViewById(ResourceUtil.getIdentifier(this, "id", "account_binging_password"));
		okButton = findViewById(ResourceUtil.getIdentifier(this, "id", "account_binding_ok"));
		okButton.setOnClickListener(this);
		emailSuffixes = this.getResources().getStringArray(
				ResourceUtil.getIdentifier(this, "array", "emails"));
		// Phone-only mode gets the phone hint and a numeric keyboard. Because && binds tighter
		// than ||, the next test reads (mail-only) || overseas, so overseas users get the email
		// hint unless phone-only matched first. With both flags on, or both off and not overseas,
		// the layout's own hint stays.
		if(!lenovoSetBean.login_coo_mail && lenovoSetBean.login_coo_phone) {
			accountInput.setHint(ResourceUtil.getResId(this, "string",
					"login_common_et_hint_phone"));
			accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if(lenovoSetBean.login_coo_mail && !lenovoSetBean.login_coo_phone || RegionUtil.isOverseas(this)) {
			accountInput.setHint(ResourceUtil.getResId(this, "string",
					"login_common_et_hint_email"));
			accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		if (RegionUtil.isOverseas(this)) {
			tv_subtitle.setText(ResourceUtil.getResId(this, "string",  "account_binding_input_description"));
		}
		
		RegionUtil.isOverseas(this);
		accountInput.setOnFocusChangeListener(new AccountBindingFocusListener(this,re_binding_accountname));
		passwordInput.setOnFocusChangeListener(new AccountBindingFocusListener(this, re_binding_password));
		accountInput.addTextChangedListener(new AccountEmailSuggestWatcher(this));
		passwordInput.addTextChangedListener(new AccountBindingButtonWatcher(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/*** 两次点击按钮之间的点击间隔不能少于1000毫秒 */
	private static final int MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * Dispatches on the tapped view's id after a 1000 ms debounce. Example: taps at 0, 600 and
	 * 1100 ms; the 600 ms tap is dropped without moving lastClickTime, so the 1100 ms tap is
	 * accepted because it comes 1100 ms after the last accepted one. Math.abs also drops a tap
	 * when the clock has moved back by less than a second.
	 */
	@Override
	public void onClick(View v) {
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if(Math.abs(curClickTime - lastClickTime) <MIN_CLICK_DELAY_TIME){
			flag = true;
		} else {
			lastClickTime = curClickTime;
		}
		if (flag) {
			return;
		}
		if (v.getId() == ResourceUtil.getIdentifier(this, "id", "account_binding_ok")) {
			accountName = accountInput.getText().toString().trim();
			password = passwordInput.getText().toString();
			String mErrorMsg = null;
			if (accountName.length() == 0) {
				mErrorMsg = "lenovouser_login_error5";
			} else if (password.length() == 0) {
				mErrorMsg = "lenovouser_login_error4";
			} else if ((!lenovoSetBean.login_coo_mail && lenovoSetBean.login_coo_phone)
					&& !ResourceUtil.isPhoneNumber(accountName)) {
				// 禁用邮箱登录！
				mErrorMsg = "lenovouser_login_error7";
			} else if (!(!lenovoSetBean.login_coo_mail && lenovoSetBean.login_coo_phone)
					&& (lenovoSetBean.login_coo_mail && !lenovoSetBean.login_coo_phone || RegionUtil.isOverseas(this))
					&& !ResourceUtil.isEmail(accountName)) {
				// 禁用手机登录
				mErrorMsg = "lenovouser_login_error7";
			} else if (accountName.contains("@") && !ResourceUtil.isEmail(accountName)) {
				mErrorMsg = "lenovouser_login_error7";
			} else if (!ResourceUtil.isPhoneNumber(accountName)
					&& !accountName.contains("@")) {
				// In mixed mode, an account with no @ that is not a phone number is rejected, so
				// only phone numbers or emails get through.
				mErrorMsg = "lenovouser_login_error7";
			} else if(!ResourceUtil.isValidPassword(password)) {
				// Reached only when every account check has passed; a weak password shows the
				// register-error string instead.
				mErrorMsg = "lenovouser_register_error3";
			}

			// mErrorMsg holds a string resource name, which is resolved to an id only here.
			if (mErrorMsg != null) {
				int id = ResourceUtil.getResId(this, "string", mErrorMsg);
				ResourceUtil.showToast(this, id);
				return;
			}
			// A task is created only while bindTask is null, so repeated OK taps do not start a
			// second one while the field is set.
			if (bindTask == null) {
				bindTask = new AccountBindingTask(this);
				bindTask.execute(accountName);
			}
		} else if(v.getId() == ResourceUtil.getIdentifier(this, "id", "binding_text_forgetpwd")) {
			// Request code 7 is the one onActivityResult matches when this screen returns.
			Intent i = new Intent(this, FindPasswordActivity.class);
			i.putExtra("current_account", accountInput.getText().toString());
			i.putExtra("isBinding", true);
			this.startActivityForResult(i,7);
		} else if(v.getId() == ResourceUtil.getIdentifier(this, "id", "accountbinding_title_back")) {
			// Hides the focused view's keyboard before going back; any exception is swallowed so
			// the back navigation still happens.
			try {
				View view = getCurrentFocus();  
				if (view != null) {  
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				}
			} catch(Exception e) {
				
			}
			super.onBackPressed();
		} else if(v.getId() == ResourceUtil.getIdentifier(this, "id", "b_account_bindingshowPW")) {
			// isShowPassword true means the password is shown as plain text: a tap masks it again
			// and swaps the icon, otherwise the tap reveals it.
			if(isShowPassword) {
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				showPasswordButton.setBackgroundResource(ResourceUtil.getResId(this, "drawable", 
		                            "password_visible_icon"));
				isShowPassword = false;
			} else {
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPasswordButton.setBackgroundResource(ResourceUtil.getResId(this, "drawable",
								"password_invisible_icon"));
				isShowPassword = true;
			}
			// Moves the cursor to the end of the text, since changing the input type can reset the
			// selection.
			passwordInput.setSelection(passwordInput.getText().length());
		} else if(v.getId() == ResourceUtil.getIdentifier(this, "id", "b_account_bindingclearAccountName")) {
			accountInput.setText("");
		}
	}

	/**
	 * Only request 7 with result 8 is handled. The returned UserName and Password replace the
	 * fields and binding starts directly, without the checks that onClick applies.
	 */
	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
		if(i == 7 && j == 8) {
			accountName = intent.getStringExtra("UserName");
			password = intent.getStringExtra("Password");
			showBindingProgress();
		}
	}

	/**
	 * Shows the progress dialog, then replaces any earlier AccountBindingThread with a new one
	 * that is given an empty long toast to report through. interrupt only signals the old thread,
	 * which stops only if it checks its interrupt status.
	 */
	final void showBindingProgress() {
		ProgressDialogUtil.show(this, ResourceUtil.getResId(this, "string", "account_binding_progress_description"));
		final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		if(mBindingAccountThread != null) {
			try {
				mBindingAccountThread.interrupt();
			} catch (Exception e) {
			}
			mBindingAccountThread = null;
		}
		mBindingAccountThread = new AccountBindingThread(this, toast);
		mBindingAccountThread.start();
	}
	
	/**
	 * Interrupts the worker and cancels the task before super.onDestroy, clearing both fields.
	 */
	@Override
	protected void onDestroy() {
		if(mBindingAccountThread != null) {
			try {
				mBindingAccountThread.interrupt();
			} catch (Exception e) {
			}
			mBindingAccountThread = null;
		}
		if(bindTask != null) {
			bindTask.cancel(true);
			bindTask = null;
		}
		super.onDestroy();
	}
}
