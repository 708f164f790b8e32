/*
 * Presents a password login form for either a phone number or an email address, chosen by the
 * "type" extra, and returns a service ticket to the caller. onCreate reads the launch extras, sets
 * this activity as the click handler for each button, and changes the labels and the account field
 * to suit the chosen type. onClick checks the input and starts a PsLoginTask, or opens the
 * find-password screen (request 6) or the SMS-code login screen (request 9). onActivityResult
 * turns the replies from those screens into this screen's own result through finishWithResult. A
 * CloseSdkReceiver is registered on the first onResume and unregistered in onDestroy, which also
 * cancels any running login task.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

public class PsLoginCommonActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = "PsLoginCommonActivity";

	private Button showPasswordButton;
	Button clearAccountButton;
	Button loginButton;
	private TextView phoneCodeView;
	private TextView findPasswordButton;
	/**
	 * Either "phone" or any other value, which is treated as email; onCreate sets it to "mail"
	 * when the extra is missing or empty.
	 */
	private String loginType;
	private RelativeLayout accountLayout;
	private RelativeLayout passwordLayout;
	private TextView titleView;
	private TextView accountLabel;
	private ImageView titleBackView;

	String relyingPartyId;
	String callPackageName = null;
	String appPackageName;
	String appSign;

	String[] emailSuffixes;
	/**
	 * The login in progress; while it is non-null, further login taps are ignored, and onDestroy
	 * cancels and clears it.
	 */
	PsLoginTask loginTask;
	private CloseSdkReceiver closeSdkReceiver;

	EditText passwordEdit;
	AutoCompleteTextView accountEdit;
	private String userName;
	/**
	 * Trimmed account text stored on login or find-password taps, or replaced from a child
	 * screen's reply; it becomes the "name" extra of the result.
	 */
	private String accountName;

	private String password;
	/**
	 * Records which of the two input types the password field uses now, so each tap of the
	 * show-password button switches to the other.
	 */
	private boolean passwordVisible;

	/**
	 * Always reports RESULT_OK; success or failure goes in the boolean "ret" extra, the ticket in
	 * "st", its lifetime in "ttl" and accountName in "name". stinfo must not be null, since its
	 * getters are called first.
	 */
	final void finishWithResult(boolean flag, STInfo stinfo) {
		String s = stinfo.getSt();
		String s1 = stinfo.getStTTL();
		Intent intent = new Intent();
		intent.putExtra("ret", flag);
		intent.putExtra("st", s);
		intent.putExtra("ttl", s1);
		intent.putExtra("name", accountName);
		setResult(RESULT_OK, intent);
		finish();
	}

	private long lastClickTime;  

	/**
	 * Returns true when less than 1000 ms have passed since the last accepted click; only accepted
	 * clicks move lastClickTime. For example, clicks at T, T+500 and T+1200 give false, true,
	 * false, because the rejected click at T+500 does not restart the window.
	 */
	private boolean isRapidClick() {  
		long currentTime = System.currentTimeMillis();
		/** If click the button within 1000 millis once time, then is rapid click.*/
		if (Math.abs(currentTime - lastClickTime) < 1000) {
			return true;
		} else {
			lastClickTime = currentTime;
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(tag, "requestCode = " + requestCode 
				+ ",resultCode = " + resultCode + ",data = " + data);
		if (resultCode == RESULT_OK) {
			if (9 == requestCode) {
				// An OK reply from the SMS-code screen that carries no data leaves this screen
				// open.
				if(data == null) {
					return;
				}
				String st = data.getStringExtra("st");
				String ttl = data.getStringExtra("ttl");
				// The child's "name" replaces the account only when the ticket starts with
				// "USS-0701" or no account was typed here.
				if((st != null && st.startsWith("USS-0701")) || TextUtils.isEmpty(accountName)){
					accountName = data.getStringExtra("name");
				}
				// The child's "ret" goes into the ticket info, while this screen always reports
				// true to its own caller.
				STInfo stInfo = SsoUserAuth.makeStInfo(
						data.getBooleanExtra("ret", false), st, ttl);
				finishWithResult(true, stInfo);
			} else if (6 == requestCode) {
				// An OK reply from find-password carries a user name, which is written back into
				// the account field.
				String userName = data
						.getStringExtra("username");
				accountEdit.setText(userName);
			}
		} else {
			if (6 == requestCode) {
				// Result code 8 from find-password carries a ticket, so this screen finishes with
				// it just as after a successful login.
				if (resultCode == 8) {
					String st = data.getStringExtra("st");
					Logger.log(tag, "st = " + st);
					STInfo stinfo = SsoUserAuth.makeStInfo(true, st,
							data.getStringExtra("ttl"));
					finishWithResult(true, stinfo);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	public void onClick(View v) {
		int id = v.getId();

		// Back on the title bar is throttled and ignored while the activity is already finishing,
		// so repeated taps cannot pop more than one screen.
		if (id == ResourceUtil.getResourceId(this, "id", "title_back")) {
			if (isRapidClick() || isFinishing()) {
				return;
			}
			try{
				super.onBackPressed();
			}catch(Exception e){

			}
		} else if (id == ResourceUtil.getResourceId(this, "id", "b_showPW")) {
			// 129 is a text field with password masking and 144 a text field with the
			// visible-password variation; the button icon is swapped along with the input type.
			if (passwordVisible) {
				passwordEdit.setInputType(129);
				showPasswordButton.setBackgroundResource(ResourceUtil.getResource(this, "drawable", "password_visible_icon"));
				passwordVisible = false;
			} else {
				passwordEdit.setInputType(144);
				showPasswordButton.setBackgroundResource(ResourceUtil.getResource(this, "drawable", "password_invisible_icon"));
				passwordVisible = true;
			}
			// Changing the input type moves the cursor, so it is put back at the end of the
			// password.
			passwordEdit.setSelection(passwordEdit.getText().length());
		} else if (id == ResourceUtil.getResourceId(this, "id",
				"b_clearAccountName")) {
			accountEdit.setText("");
		} else if (id == ResourceUtil.getResourceId(this, "id", "b_findPW")) {
			if (isRapidClick()) {
				return;
			}
			Intent intent = new Intent(this, FindPasswordActivity.class);
			// The typed account is stored in accountName so that a later reply can fall back to
			// it.
			String currentAccount = accountEdit.getText().toString().trim();
			this.accountName = currentAccount;
			// For phone logins the number is passed on with the country code added.
			if ("phone".equalsIgnoreCase(loginType)) {
				currentAccount = StringUtil
						.addCountryCode(currentAccount);
			}
			intent.putExtra("current_account", currentAccount);
			intent.putExtra("rid", relyingPartyId);
			intent.putExtra("appPackageName", appPackageName);
			startActivityForResult(intent,
					6);
		} else if (id == ResourceUtil.getResourceId(this, "id", "tv_login_phonecode")) {
			// Only a phone login outside the overseas region opens the SMS-code screen. In email
			// mode, or overseas where onCreate labels this view as email login, the tap just goes
			// back.
			if (!RegionUtil.isOverseas(this) 
					&& "phone".equalsIgnoreCase(loginType)) {
				Intent intent = new Intent(this, PsLoginPhoneCodeActivity.class);
				String currentAccount = accountEdit.getText().toString().trim();
				intent.putExtra("current_account", currentAccount);
				intent.putExtra("rid", relyingPartyId);
				intent.putExtra("CallPackageName", callPackageName);
				intent.putExtra("appPackageName", appPackageName);
				intent.putExtra("appSign", appSign);
				startActivityForResult(intent, 9);
			} else {
				// Otherwise this entry leaves the screen.
				try{
					super.onBackPressed();
				}catch(Exception e){

				}
			}
		} 
		else if (id == ResourceUtil.getResourceId(this, "id", "b_login")) {
			if (isRapidClick()) {
				return;
			}
			accountName = accountEdit.getText().toString().trim();
			password = passwordEdit.getText().toString();
			// The phone branch checks userName, taken from the launch extras, while the email
			// branch checks the typed accountName.
			if ("phone"
					.equalsIgnoreCase(loginType)) {
				if (!ResourceUtil.isValidPhone(userName)) {
					ResourceUtil.showPhoneError(this);
					return;
				}
			} else if (!ResourceUtil.isValidEmail(accountName)) {
				ResourceUtil.showEmailError(this);
				return;
			}
			if (!ResourceUtil.isValidPassword(password)) {
				ResourceUtil.showToast(this, ResourceUtil.getResource(this, "string", "error_uname_psw"));
				return;
			}
			// Only one login task runs at a time; the task is given this activity and an empty
			// argument array.
			if (loginTask != null) {
				return;
			} else {                
				loginTask = new PsLoginTask(this);
				loginTask.execute(new String[0]);
			}

		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResource(this, "layout", "activity_ps_login_common"));
		Intent intent = getIntent();
		relyingPartyId = intent.getStringExtra("rid");
		loginType = intent.getStringExtra("type");
		// A launch without a type falls back to email mode.
		if(TextUtils.isEmpty(loginType)){
			loginType = "mail";
		}
		callPackageName = intent.getStringExtra("CallPackageName");
		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");
		userName = intent.getStringExtra("uName");

		accountLayout = findViewById(ResourceUtil.getResourceId(this, "id", "re_accountname"));
		titleView = findViewById(ResourceUtil.getResourceId(this, "id", "tv_title"));
		titleBackView = findViewById(ResourceUtil.getResourceId(this, "id", "title_back"));
		titleBackView.setOnClickListener(this);
		showPasswordButton = findViewById(ResourceUtil.getResourceId(this, "id", "b_showPW"));
		showPasswordButton.setOnClickListener(this);
		passwordEdit = findViewById(ResourceUtil.getResourceId(this, "id", "et_password"));
		passwordLayout = findViewById(ResourceUtil.getResourceId(this, "id", "re_password"));
		RelativeLayout titleLayout = findViewById(ResourceUtil.getResourceId(this, "id", "title_layout"));
		accountEdit = findViewById(ResourceUtil.getResourceId(this, "id", "et_account"));
		findPasswordButton = findViewById(ResourceUtil.getResourceId(this, "id", "b_findPW"));
		findPasswordButton.setOnClickListener(this);
		clearAccountButton = findViewById(ResourceUtil.getResourceId(this, "id", "b_clearAccountName"));
		clearAccountButton.setOnClickListener(this);
		loginButton = findViewById(ResourceUtil.getResourceId(this, "id", "b_login"));
		loginButton.setOnClickListener(this);
		phoneCodeView = findViewById(ResourceUtil.getResourceId(this, "id", 
				"tv_login_phonecode"));
		accountLabel = findViewById(ResourceUtil.getResourceId(this, "id", "tv_account"));
		phoneCodeView.setOnClickListener(this);
		emailSuffixes = getResources().getStringArray(ResourceUtil.getResourceId(this, "array", "emails"));
		
		accountEdit.setOnFocusChangeListener(new PsLoginFocusListener(this,accountLayout));
		passwordEdit.setOnFocusChangeListener(new PsLoginFocusListener(this,passwordLayout));
		// A prefilled account moves the focus straight to the password field.
		if (userName != null) {
			accountEdit.setText(userName);
			clearAccountButton.setVisibility(View.VISIBLE);
			passwordEdit.requestFocus();
		}

		// The phone branch runs after the prefill above and overrides it: the account field is
		// locked, shows the country code followed by userName, and the clear button is hidden.
		if ("phone"
				.equalsIgnoreCase(loginType)) {
			titleView.setText(ResourceUtil.getResource(this, "string", 
					"login_entrance_phonelogin_text"));
			accountLabel.setText(ResourceUtil.getResource(this, "string",
					"login_phone_number"));
			accountEdit.setHint(ResourceUtil.getResource(this, "string",
					"login_common_et_hint_phone"));
			accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			// The SMS-code entry is relabelled as email login overseas. At home it is shown only
			// for the +86 country code and hidden otherwise.
			if (RegionUtil.isOverseas(this)) {
				phoneCodeView.setText(ResourceUtil.getResource(this, "string",
						"login_entrance_emaillogin_text"));
			} else {
				String countryCode = StringUtil.getCountryCode();
				if (!countryCode.equals("+86")) {
					phoneCodeView.setVisibility(View.INVISIBLE);
				}else{
					phoneCodeView.setText(ResourceUtil.getResource(this, "string", "login_smscode"));
				}
			}
			// Accepts digits and a decimal point but no sign.
			accountEdit.setKeyListener(new DigitsKeyListener(false, true));
			accountEdit.setFocusable(false);
			accountEdit.setEnabled(false);
			clearAccountButton.setVisibility(View.INVISIBLE);
			accountEdit.setText(StringUtil.getCountryCode() + userName);

		}else {
			titleView.setText(ResourceUtil.getResource(this, "string", 
					"login_entrance_emaillogin_text"));
			accountEdit.setHint(ResourceUtil.getResource(this, "string", 
					"login_common_et_hint_email"));
			accountLabel.setText(ResourceUtil.getResource(this, "string", "login_mail"));
		}

		// The watchers are added last, so the text set above does not trigger them.
		accountEdit.addTextChangedListener(new AccountAutoCompleteWatcher(this));
		passwordEdit.addTextChangedListener(new PsLoginTextWatcher(this));

	}

	@Override
	protected void onDestroy() {
		Logger.log(tag, "onDestroy");
		// The running login is cancelled, with interruption allowed, and cleared before the screen
		// goes away.
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
		// Unregisters the receiver added in onResume; the field is null if onResume never ran.
		if(closeSdkReceiver != null){
			unregisterReceiver(closeSdkReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(tag, "onResume");
		// Registered only once per instance, even though onResume runs every time the screen comes
		// back; it listens for the CLOSE_SDK_ALL_ACTIVITIES broadcast.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, filter);
		}
	}

}
