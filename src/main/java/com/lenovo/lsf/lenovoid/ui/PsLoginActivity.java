/*
 * Runs the account login screen and sets it up for one of two layouts: an overseas
 * email-and-password form or a domestic phone form, chosen by RegionUtil.isOverseas and the login
 * flags in lenovoSetBean. Each button either starts a child activity with one of the REQUEST_*
 * codes or hands a platform name to the SDK's third-party listener. Child results return through
 * onActivityResult, and every login outcome goes through handleLoginResult, which reports to the
 * static sTInfoListener, sets the AccountManager result and finishes. Third-party callbacks reach
 * onCreate or onNewIntent as appkey/accesstoken/lpsutgt extras and lead to autoLogin, the binding
 * screen or ThirdPartyLoginTask. The static requestId and listeners are shared by every instance.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIdSdk;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;

public class PsLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes tell onActivityResult which child activity returned, so each must stay
	 * distinct from the others in this group.
	 */
	private static final int REQUEST_REGISTER_CODE = 7;
	private static final int REQUEST_BINDING_CODE = 8;
	private static final int REQUEST_PLOGIN_CODE = 9;
	private static final int REQUEST_LOGINCONFIRM_CODE = 10;
	private static final int REQUEST_RESETPWD_CODE = 11;
	private static final int REQUEST_AREACODE = 12;
	// result code of the password reset flow carrying a login token
	private static final int RESULT_RESET_CODE = 8;

	/**
	 * Overseas this field holds the password; in the domestic phone branch of onClick the phone
	 * number is read from it.
	 */
	EditText passwordEdit;
	/**
	 * Overseas it takes the email; domestically onCreate makes it non-focusable and uses its hint
	 * to show the country name.
	 */
	AutoCompleteTextView accountEdit;
	private RelativeLayout cityOrEmailLayout,accountPasswordLayout;
	private TextView registerView,emailLoginView,provicyView,areaCodeLabel,areaCodeView;
	private TextView countryView,accountLabel;
	private TextView findPasswordView;
	Button loginButton,showPasswordButton;
	ImageView clearButton;
	private ImageView wechatIcon,qqIcon,sinaIcon,googleIcon,facebookIcon,titleBackIcon;
	private LinearLayout otherLoginLayout,thirdLoginLayout;
	/**
	 * Filled in onCreate from the "emails" string array resource.
	 */
	String[] emails;
	/**
	 * A non-null value means an email login task has been started; onClick returns early instead
	 * of starting a second one, and onDestroy cancels it.
	 */
	LoginTask loginCheckTask;
	/**
	 * Created only when null, so at most one account-info task runs until onDestroy cancels it and
	 * clears the field.
	 */
	ThirdPartyLoginTask accountInfoTask;
	/**
	 * Filled from the third-party extras of the launching or new intent and used by autoLogin, the
	 * binding screen and the account-info task.
	 */
	private String appKey,userName,thirdName, accessToken, email, ttl, isBd, psUtgt;
	private String accountName;
	String userId,appPackageName,appSign;
	private CloseSdkReceiver closeSdkReceiver;
	String callPackageName = null;
	/**
	 * Static, so every instance shares it; onCreate and onNewIntent overwrite it, and it goes out
	 * as "rid" to each child. When it is empty, autoLogin and handleLoginResult open the
	 * account-info screen rather than finishing a caller's request.
	 */
	static String requestId = null;
	/**
	 * Called once with a cancel code on back press and then cleared, so it cannot fire twice.
	 */
	private static OnAuthenListener authenListener = null;
	
    /**
     * Static so a caller can install it through setSTInfoListener before this activity exists;
     * handleLoginResult and onBackPressed clear it after one callback.
     */
    private static OnSTInfoListener sTInfoListener = null;
    /**
     * SDK singleton whose onThirdLoginListener receives the platform name chosen by the user.
     */
    private LenovoIdSdk thirdLoginHolder;
	/**
	 * The null check lets only the first call start a task; later calls do nothing while the field
	 * is set.
	 */
	private void startAccountInfoTask(final String appKey, final String accessToken, final String thirdName) {
		if (accountInfoTask == null) {
			accountInfoTask = new ThirdPartyLoginTask(this, appKey, accessToken, thirdName);
			accountInfoTask.execute();
		}
	}

	/**
	 * Time of the last click that passed isDoubleClick, in milliseconds.
	 */
	private long lastClickTime;
	/**
	 * Rejects clicks closer than 500 ms to the last accepted one. A rejected click does not move
	 * lastClickTime. Example: accepted at 1000, click at 1300 gives 300 < 500 and is rejected,
	 * click at 1600 gives 600 and is accepted. Math.abs also rejects a click when the clock has
	 * moved back by less than 500 ms.
	 */
	final boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		if (Math.abs(currentTime - lastClickTime) < 500) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}
	
	private void openAccountInfo() {
		Intent intent = new Intent(PsLoginActivity.this, AccountInfoActivity.class);
		intent.putExtra("rid", requestId);
		// current_account is added only for a non-empty email, so the account screen gets no
		// account name otherwise.
		if (!TextUtils.isEmpty(email)) {
			intent.putExtra("current_account", email);
		}
		// REORDER_TO_FRONT brings an existing account-info activity forward instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/**
	 * Tracks the overseas show-password toggle; it starts false, which matches the password input
	 * type set in onCreate.
	 */
	private boolean passwordVisible;
	
	/**
	 * Saves the already-authenticated third-party session (psUtgt, ttl, userId) as login and
	 * account info before continuing. With a requestId, AutoLoginTask finishes the caller's
	 * request and the progress dialog is still showing when this method returns. Without one, the
	 * dialog is dismissed and the account-info screen replaces this activity.
	 */
	private void autoLogin() {
		ProgressDialogUtil.show(this,ResourceUtil.getResId(this, "string", "lenovouser_login_progess"));
		String userName = this.userName;
		LoginManager.saveLoginInfo(this, requestId, userId, userName, null,psUtgt ,ttl);
		// The account type stored with the account comes from the third-party name through
		// StringUtil.getThirdType.
		int thirdType = StringUtil.getThirdType(thirdName);
		LoginManager.saveAccountInfo(this, userName, psUtgt, ttl, userId, thirdType, true);
		AccountDataCache.getInstance().putString(PsLoginActivity.this,"UserName", userName);
		if (!TextUtils.isEmpty(requestId)) {
			new AutoLoginTask(PsLoginActivity.this, userName).execute(requestId);
		} else {
			ProgressDialogUtil.dismiss();
			openAccountInfo();
			finish();
		}
	}
	
	/**
	 * Final step for every login path. data is the service ticket on success and the error code
	 * otherwise; it is used only as the AccountManager auth token. The listener receives the whole
	 * stInfo whatever ret is.
	 */
	public void handleLoginResult(boolean ret, STInfo stInfo){
	    String data = null;
	    if(stInfo.isStinfo()){
		data = stInfo.getSt();
	    }else{
		data = stInfo.getErrorCode();
		}
	    if(sTInfoListener!=null){
		sTInfoListener.onFinished(stInfo);
	    }
	    Logger.debug("PsLoginActivity", "show account info apk:  " +"com.lenovo.lsf.user".equals(this.getPackageName()));
		// Only inside the account package does the activity act as an AccountManager authenticator
		// and return account name, type and token. On failure it returns an empty bundle with
		// RESULT_CANCELED.
		if( "com.lenovo.lsf.user".equals(this.getPackageName())){
	            // When no email arrived from a child or an intent, the stored single-user account
	            // name is used for the account lookup.
	            if (TextUtils.isEmpty(email)) {
	                email = SingleUserAuth.getAccountName(this);
	            }
	            final Intent intent = new Intent();
	            if (ret) {
	                // A matching system account supplies its own name; otherwise the email string
	                // is returned as the account name.
	                Account account = SsoUserAuth.getAccountByName(this, email);
	                if (account != null) {
	                    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
	                } else {
	                    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
	                }
	                intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, StringUtil.getAccountType(this));
	                intent.putExtra(AccountManager.KEY_AUTHTOKEN, data);
	                setAccountAuthenticatorResult(intent.getExtras());
	                setResult(RESULT_OK, intent);
	            } else {
	                setAccountAuthenticatorResult(intent.getExtras());
	                setResult(RESULT_CANCELED, intent);
	            }
	    }
	    Logger.debug("PsLoginActivity", "show account info callbackinfo == null :  " + (sTInfoListener == null));
		Logger.debug("PsLoginActivity", "show account info ret :  " + ret + "   rid: " +TextUtils.isEmpty(requestId));
		// The account-info screen opens only when all four hold: no listener was waiting, login
		// succeeded, the code runs in the account package, and no caller request id exists. This
		// is a direct login inside the account app.
		if (sTInfoListener == null && ret && "com.lenovo.lsf.user".equals(this.getPackageName()) && TextUtils.isEmpty(requestId)) {
			this.openAccountInfo();
			Logger.debug("PsLoginActivity", "start account info");
		}
		// Clearing the static listener stops a later result from reaching a caller that has
		// already been answered.
		sTInfoListener = null;
		finish();
	}

	/**
	 * Forwards the caller context (rid, calling package, app package, signature) to the shared
	 * login screen. "uName" is sent only for "phone" and carries the number onClick stored in
	 * accountName.
	 */
	protected void startCommonLogin(String type){
		Intent intent = new Intent(this, PsLoginCommonActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("rid", requestId);
		intent.putExtra("CallPackageName", callPackageName);
		intent.putExtra("appPackageName", appPackageName);
		intent.putExtra("appSign", appSign);
	    if(type.equals("phone")){
	    	intent.putExtra("uName", accountName);
	    }
		startActivityForResult(intent, REQUEST_PLOGIN_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("PsLoginActivity", "protected void onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			String st;
			if (REQUEST_BINDING_CODE == requestCode) {
				st = data.getStringExtra("st");
				String errcode = "USS-0195";
				// A binding result equal to this error code, ignoring case, is reported as a
				// failure with no ttl; any other value is taken as a ticket.
				if(errcode.equalsIgnoreCase(st)){
					handleLoginResult(false, SsoUserAuth.makeStInfo(false,st,null));
				}else{
					handleLoginResult(true, SsoUserAuth.makeStInfo(true,st,data.getStringExtra("ttl")));
				}
			} else if (REQUEST_REGISTER_CODE == requestCode) {
				// With no result data the registration counts as failed, using the same code as a
				// plain cancel.
				if (data != null) {
					handleLoginResult(data.getBooleanExtra("ret", false), SsoUserAuth.makeStInfo(data.getBooleanExtra("ret", false),data.getStringExtra("st"),data.getStringExtra("ttl")));
				} else {
					handleLoginResult(false, SsoUserAuth.makeStInfo(false, "USS-C1000", null));
				}
			} else if (REQUEST_PLOGIN_CODE == requestCode) {
			    st = data.getStringExtra("st");
			    String ttl = data.getStringExtra("ttl");
			    // && binds tighter than ||, so this reads (st starts with "USS-0701") || email is
			    // empty. Example: st "USS-0701..." with email "a@b" still replaces email with the
			    // child's "name" extra.
			    if (st != null && st.startsWith("USS-0701") || TextUtils.isEmpty(email)) {
			        email = data.getStringExtra("name");
			    }
			    handleLoginResult(data.getBooleanExtra("ret", false), SsoUserAuth.makeStInfo(data.getBooleanExtra("ret", false),st,ttl));
			} else if (REQUEST_RESETPWD_CODE == requestCode) {
			    // A reset returning RESULT_OK just closes the screen; neither listener is told
			    // anything on this path.
			    finish();
			} else if (REQUEST_LOGINCONFIRM_CODE == requestCode) {
				st = data.getStringExtra("authtoken");
				handleLoginResult(true, SsoUserAuth.makeStInfo(true,st,data.getStringExtra("ttl")));
			} else if (REQUEST_AREACODE == requestCode) {
				String countryName = data.getStringExtra("countryName");
				String areacode = data.getStringExtra("areacode");
				StringUtil.setAreaCode(areacode);
				StringUtil.setCountryName(countryName);
				accountLabel.setText(countryName);
				areaCodeLabel.setText(areacode);
			}
		} else if (RESULT_CANCELED == resultCode) {
			// The default cancel code; only the login-confirm child can replace it with its own
			// "errorCode" extra.
			String code = "USS-C1000";
			if (REQUEST_LOGINCONFIRM_CODE == requestCode) {
				if (data != null) {
					code = data.getStringExtra("errorCode");
				}
				Logger.debug("PsLoginActivity", "REQUEST_LOGINCONFIRM_CODE RESULT_CANCELED code = " + code);
				handleLoginResult(false, SsoUserAuth.makeStInfo(false, code, null));
			} else if (REQUEST_REGISTER_CODE == requestCode || REQUEST_PLOGIN_CODE == requestCode) {
				// Domestically the hint and area code are read back from StringUtil, so the fields
				// match whatever country is stored now.
				if (!RegionUtil.isOverseas(this)) {
					String country = StringUtil.getCountryName();
					String areaCode = StringUtil.getAreaCode();
					accountEdit.setHint(country);
					countryView.setText(areaCode);
				}
			}
		} else if (RESULT_RESET_CODE == resultCode) {
			if (REQUEST_RESETPWD_CODE == requestCode) {
				String st = data.getStringExtra("st");
				handleLoginResult(true, SsoUserAuth.makeStInfo(true, st,  data.getStringExtra("ttl")));
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (authenListener != null) {
			authenListener.onFinished(false, "USS-C0001");
			authenListener = null;
		}
		if(sTInfoListener!=null){
		    sTInfoListener.onFinished(SsoUserAuth.makeStInfo(false,  "USS-C0001",null));
		    sTInfoListener = null;
		}
		finish();
	}

    
	@Override
	public void onClick(View v) {
		// The guard runs before any branch, so every button on the screen shares the 500 ms
		// window.
		if(isDoubleClick()){
			return;
		}
		if (v.getId() == ResourceUtil.getId(this, "id", "title_back")) {
			// The back arrow goes through handleLoginResult as a failure, which also clears
			// sTInfoListener and finishes.
			handleLoginResult(false, SsoUserAuth.makeStInfo(false, "USS-C0001", null));
		} else if(v.getId() == ResourceUtil.getId(this, "id", "bt_login_next_or_login")){
			// Three login paths: overseas email with a network check, domestic mail-only
			// configuration, and otherwise the domestic phone login.
			if(RegionUtil.isOverseas(this)){
				accountName = accountEdit.getText().toString().trim();
				passwordEdit.getText().toString();
				if(! ResourceUtil.isNetworkAvailable(this)){
					ResourceUtil.showNetworkError(this);
				}
				else {
					if(ResourceUtil.isValidEmail(accountName)){
						// Returns early while a login task is already set, so repeated taps cannot
						// start parallel logins.
						if (loginCheckTask != null) {
							return;
						}
						loginCheckTask = new LoginTask(this);
						loginCheckTask.execute();
					}
					else {
						ResourceUtil.showEmailError(this);
					}
				}
			}
			else if(lenovoSetBean.login_coo_mail && !lenovoSetBean.login_coo_phone){
				accountName = accountEdit.getText().toString().trim();
				passwordEdit.getText().toString();
				if(ResourceUtil.isValidEmail(accountName)){
					if (loginCheckTask != null) {
						return;
					}
					loginCheckTask = new LoginTask(this);
					loginCheckTask.execute();
				}
				else {
					ResourceUtil.showEmailError(this);
				}
			}
			else{
				// The phone number comes from passwordEdit and is checked before the shared login
				// screen opens with type "phone".
				accountName = passwordEdit.getText().toString().trim();
				if(!ResourceUtil.isValidPhone(accountName)){
					ResourceUtil.showPhoneError(this);
				}
				else {
					startCommonLogin("phone");
				}
			}
		}else if(v.getId() == ResourceUtil.getId(this, "id", "tv_login_register")){
		    Intent intent = null;
		    
		    int requestCode = REQUEST_REGISTER_CODE;
			// Registration uses the phone screen unless mail is enabled and phone is not. Example:
			// phone=false, mail=true opens email registration; every other combination opens phone
			// registration.
			if(lenovoSetBean.login_coo_phone || !lenovoSetBean.login_coo_mail){
				intent = new Intent(this, RegistByPhoneActivity.class);
			}
			else {
				intent = new Intent(this, RegistByEmailActivity.class);
			}
			intent.putExtra("rid", requestId);
			intent.putExtra("appPackageName", appPackageName);
			startActivityForResult(intent, requestCode);
			
		}else  if(v.getId() == ResourceUtil.getId(this, "id", "iv_ringt_arrow")){
			// This icon clears the account field only overseas; domestically a click on it does
			// nothing.
			if(RegionUtil.isOverseas(this)){
				accountEdit.setText("");
			}
		}else  if(v.getId() == ResourceUtil.getId(this, "id", "bt_showPW")){
			if(RegionUtil.isOverseas(this)){
				if(passwordVisible){
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
		                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
					showPasswordButton.setBackgroundResource(ResourceUtil.getResId(this, "drawable", "password_visible_icon"));
					passwordVisible = false;
				}
				else {
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPasswordButton.setBackgroundResource(ResourceUtil.getResId(this, "drawable", "password_invisible_icon"));
					passwordVisible = true;
				}
				// The cursor is moved to the end of the text after the input type changes.
				passwordEdit.setSelection(passwordEdit.getText().length());
			}
			else{
				// outside the overseas region this button clears the input
				passwordEdit.setText("");
			}
		} else if (v.getId() == ResourceUtil.getId(this, "id", "tv_login_email")) {
			// Overseas this entry opens the area-code login (its label is set to the phone-login
			// text in onCreate), with results handled as REQUEST_PLOGIN_CODE. Domestically it
			// opens the shared screen in email mode.
			if(RegionUtil.isOverseas(this)){
				Intent intent = new Intent(this, IncludeAreaCodeActivity.class);
				intent.putExtra("rid", requestId);
		        intent.putExtra("CallPackageName", callPackageName);
		        intent.putExtra("appPackageName", appPackageName);
		        intent.putExtra("appSign", appSign);
				startActivityForResult(intent, REQUEST_PLOGIN_CODE);
			}
			else {
				startCommonLogin("email");
			}
		} else if (v.getId() == ResourceUtil.getId(this, "id", "iv_login_wechat")) {
			// Each third-party icon checks the network, then passes a fixed platform name to the
			// SDK listener; a toast appears when no listener is registered.
			if(!ResourceUtil.isNetworkAvailable(this)){
				ResourceUtil.showNetworkError(this);
			}else{
				OnThirdLoginListener onThirdLogin=thirdLoginHolder.onThirdLoginListener;
					if(onThirdLogin!=null){
					    onThirdLogin.chooseThridPlatform("wechat");
					} else {
						Toast.makeText(this, "onThirdLogin is null", Toast.LENGTH_SHORT).show();
					}
			}
			
		} else if (v.getId() == ResourceUtil.getId(this, "id", "iv_login_qq")) {
			if(!ResourceUtil.isNetworkAvailable(this)){
				ResourceUtil.showNetworkError(this);
			} else{
				OnThirdLoginListener onThirdLogin=thirdLoginHolder.onThirdLoginListener;
					if(onThirdLogin!=null){
					    onThirdLogin.chooseThridPlatform("qq");
					} else {
						Toast.makeText(this, "onThirdLogin is null", Toast.LENGTH_SHORT).show();
					}
			}
		} else if (v.getId() == ResourceUtil.getId(this, "id", "iv_login_sina")) {
			if(!ResourceUtil.isNetworkAvailable(this)){
				ResourceUtil.showNetworkError(this);
			} else{
				OnThirdLoginListener onThirdLogin=thirdLoginHolder.onThirdLoginListener;
				if(onThirdLogin!=null){
				    // The sina icon sends the name "weibo".
				    onThirdLogin.chooseThridPlatform("weibo");
				} else {
					Toast.makeText(this, "onThirdLogin is null", Toast.LENGTH_SHORT).show();
				}
			}
		} else if(v.getId() == ResourceUtil.getId(this, "id", "iv_login_google")) {
			if(!ResourceUtil.isNetworkAvailable(this)){
				ResourceUtil.showNetworkError(this);
			} else{
				OnThirdLoginListener onThirdLogin=thirdLoginHolder.onThirdLoginListener;
				if(onThirdLogin!=null){
				    onThirdLogin.chooseThridPlatform("google");
				} else {
					Toast.makeText(this, "onThirdLogin is null", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == ResourceUtil.getId(this, "id", "iv_login_facebook")) {
			if(!ResourceUtil.isNetworkAvailable(this)){
				ResourceUtil.showNetworkError(this);
			} else{
				OnThirdLoginListener onThirdLogin=thirdLoginHolder.onThirdLoginListener;
				if(onThirdLogin!=null){
				    onThirdLogin.chooseThridPlatform("facebook");
				} else {
					Toast.makeText(this, "onThirdLogin is null", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(v.getId() == ResourceUtil.getId(this, "id", "b_findPW")){
			Intent intent = new Intent(this, FindPasswordActivity.class);
			intent.putExtra("rid", requestId);
			intent.putExtra("appPackageName", appPackageName);
			// The typed account goes along so the reset screen can start from it; results come
			// back as REQUEST_RESETPWD_CODE.
			intent.putExtra("current_account", accountEdit.getText().toString().trim());
			startActivityForResult(intent, REQUEST_RESETPWD_CODE);
		}else if(v.getId() == ResourceUtil.getId(this, "id", "view_areacode")){
			// The area-code view and the account label open the same country picker, whose result
			// fills StringUtil and both labels.
			Intent intent = new Intent(this, CountryCodeH5Activity.class);
			intent.putExtra("rid", requestId);
			intent.putExtra("appPackageName", appPackageName);
			startActivityForResult(intent, REQUEST_AREACODE);
		}else if(v.getId() == ResourceUtil.getId(this, "id", "tv_account")){
			Intent intent = new Intent(this, CountryCodeH5Activity.class);
			intent.putExtra("rid", requestId);
			intent.putExtra("appPackageName", appPackageName);
			startActivityForResult(intent, REQUEST_AREACODE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("PsLoginActivity", "protected void onCreate()");
		// Layouts, ids, strings and drawables are looked up by name through ResourceUtil at run
		// time, not through generated constants.
		setContentView(ResourceUtil.getResId(this, "layout", "activity_ps_login"));
		Resources resource = this.getResources();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Extras are read only when present; with none, requestId keeps its static value from an
		// earlier instance.
		if(bundle != null) {
			requestId = bundle.getString("rid");
		    callPackageName = bundle.getString("CallPackageName");
	    	DeviceIdentifier.setUserAgent(bundle.getString("source"));
		}
		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");
		thirdLoginHolder=LenovoIdSdk.getInstance();
		titleBackIcon = findViewById(ResourceUtil.getId(this, "id", "title_back"));
		titleBackIcon.setOnClickListener(this);
		loginButton = findViewById(ResourceUtil.getId(this, "id", "bt_login_next_or_login"));
		loginButton.setOnClickListener(this);
		accountEdit = findViewById(ResourceUtil.getId(this, "id", "et_countrycity"));
		countryView =(TextView)findViewById(ResourceUtil.getId(this, "id", "tv_country"));
		clearButton =(ImageView)findViewById(ResourceUtil.getId(this, "id", "iv_ringt_arrow"));
		clearButton.setOnClickListener(this);
		cityOrEmailLayout =(RelativeLayout)findViewById(ResourceUtil.getId(this, "id", "re_city_or_email"));
		areaCodeView =(TextView)findViewById(ResourceUtil.getId(this, "id", "view_areacode"));
		areaCodeView.setOnClickListener(this);
		passwordEdit =(EditText)findViewById(ResourceUtil.getId(this, "id", "et_login_or_psw_edit"));
		accountLabel=(TextView)findViewById(ResourceUtil.getId(this, "id", "tv_account"));
		areaCodeLabel=(TextView)findViewById(ResourceUtil.getId(this, "id", "tv_area_num"));
		accountPasswordLayout = findViewById(ResourceUtil.getId(this, "id", "re_accountname_or_psw"));
		showPasswordButton = findViewById(ResourceUtil.getId(this, "id", "bt_showPW"));
		showPasswordButton.setOnClickListener(this);
		registerView = findViewById(ResourceUtil.getId(this, "id", "tv_login_register"));
		registerView.setOnClickListener(this);
		emailLoginView = findViewById(ResourceUtil.getId(this, "id", "tv_login_email"));
		emailLoginView.setOnClickListener(this);
		provicyView = findViewById(ResourceUtil.getId(this, "id", "tv_provicy"));
		provicyView.setMovementMethod(LinkMovementMethod.getInstance());
		findPasswordView = findViewById(ResourceUtil.getId(this, "id", "b_findPW"));
		findPasswordView.setOnClickListener(this);
		wechatIcon = findViewById(ResourceUtil.getId(this, "id", "iv_login_wechat"));
		qqIcon = findViewById(ResourceUtil.getId(this, "id", "iv_login_qq"));
		sinaIcon = findViewById(ResourceUtil.getId(this, "id", "iv_login_sina"));
		googleIcon = findViewById(ResourceUtil.getId(this, "id", "iv_login_google"));
		facebookIcon = findViewById(ResourceUtil.getId(this, "id", "iv_login_facebook"));
		otherLoginLayout = findViewById(ResourceUtil.getId(this, "id", "ll_other_login"));
		thirdLoginLayout = findViewById(ResourceUtil.getId(this, "id", "ll_third_login"));
		wechatIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		googleIcon.setOnClickListener(this);
		facebookIcon.setOnClickListener(this);
		emails = resource.getStringArray(ResourceUtil.getId(this, "array", "emails"));
		// The configuration can hide the back arrow on this first page.
		if(lenovoSetBean.hide_firstpage_backimg){
			titleBackIcon.setVisibility(View.INVISIBLE);
		}
		// Overseas defaults: "+1" and the US country name go into StringUtil. The "+1" shown in
		// countryView is overwritten a few lines below by the mail label, so only StringUtil keeps
		// it.
		if(RegionUtil.isOverseas(this)){
			StringUtil.setAreaCode("+1");
			StringUtil.setCountryName(this.getString(ResourceUtil.getResId(this, "string", "string_country_code_us")));
			countryView.setText("+1");
			
			cityOrEmailLayout.setVisibility(View.VISIBLE);
			areaCodeLabel.setVisibility(View.GONE);
			RelativeLayout.LayoutParams accountLabelParameter = (RelativeLayout.LayoutParams) accountLabel.getLayoutParams();
			// The label width is 65 dp, converted to pixels for this display.
			accountLabelParameter.width = StringUtil.dip2px(this, 65);
			accountLabel.setLayoutParams(accountLabelParameter);
			
			countryView.setText(ResourceUtil.getResId(this,"string","login_mail"));
			accountLabel.setText(ResourceUtil.getResId(this,"string","login_psw"));
			emailLoginView.setText(ResourceUtil.getResId(this,"string","login_entrance_phonelogin_text"));
			accountEdit.setHint(ResourceUtil.getResId(this,"string","login_mail_hint_input"));
			passwordEdit.setHint(ResourceUtil.getResId(this,"string","login_psw_hint_input"));
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Passwords are capped at 20 characters.
			passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			loginButton.setText(ResourceUtil.getResId(this,"string","login_common_button_login"));
			clearButton.setImageResource(ResourceUtil.getResId(this, "drawable", "clear_edittext"));
			clearButton.setVisibility(View.INVISIBLE);
			wechatIcon.setVisibility(View.GONE);
			qqIcon.setVisibility(View.GONE);
			sinaIcon.setVisibility(View.GONE);
			googleIcon.setVisibility(View.VISIBLE);
			facebookIcon.setVisibility(View.VISIBLE);
			findPasswordView.setVisibility(View.VISIBLE);
			showPasswordButton.setBackgroundResource(getDrawableId("password_visible_icon"));
		}
		else{
			// Domestic defaults: "+86" and the domestic country name in StringUtil and both
			// labels.
			StringUtil.setAreaCode("+86");
			StringUtil.setCountryName(this.getString(ResourceUtil.getResId(this, "string", "string_country_code")));
			accountLabel.setText(this.getString(ResourceUtil.getResId(this, "string", "string_country_code")));
			areaCodeLabel.setText("+86");
			
			cityOrEmailLayout.setVisibility(View.GONE);
			accountLabel.setFocusable(false);
			accountLabel.setClickable(false);
			
			areaCodeLabel.setVisibility(View.VISIBLE);
			areaCodeLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			
			clearButton.setImageResource(ResourceUtil.getResId(this, "drawable", "go"));
			accountEdit.setHint(StringUtil.getCountryName());
			countryView.setText(StringUtil.getAreaCode());
			areaCodeView.setFocusable(false);
			areaCodeView.setClickable(false);
			
			accountEdit.setHintTextColor(Color.parseColor("#262626"));
			// All four combinations of the phone and mail flags lead to the same result:
			// accountEdit cannot be focused or clicked and areaCodeView is shown.
			if(!lenovoSetBean.login_coo_mail&&lenovoSetBean.login_coo_phone){
				accountEdit.setFocusable(false);
				accountEdit.setClickable(false);
				areaCodeView.setVisibility(View.VISIBLE);
			}
			else if(!lenovoSetBean.login_coo_phone&&!lenovoSetBean.login_coo_mail){
				accountEdit.setFocusable(false);
				accountEdit.setClickable(false);
				areaCodeView.setVisibility(View.VISIBLE);
			}
			else if(lenovoSetBean.login_coo_phone&&lenovoSetBean.login_coo_mail){
				accountEdit.setFocusable(false);
				accountEdit.setClickable(false);
				areaCodeView.setVisibility(View.VISIBLE);
			}
			else if(!lenovoSetBean.login_coo_phone&&lenovoSetBean.login_coo_mail){
				accountEdit.setFocusable(false);
				accountEdit.setClickable(false);
				areaCodeView.setVisibility(View.VISIBLE);
			}
			// The show-password button is hidden domestically; onClick would use it to clear the
			// field.
			showPasswordButton.setVisibility(View.GONE);
			showPasswordButton.setBackgroundResource(getDrawableId("clear_edittext"));
			wechatIcon.setVisibility(View.VISIBLE);
			qqIcon.setVisibility(View.VISIBLE);
			sinaIcon.setVisibility(View.VISIBLE);
			googleIcon.setVisibility(View.GONE);
			facebookIcon.setVisibility(View.GONE);
			findPasswordView.setVisibility(View.GONE);
		}
		// This second pass overrides the icon visibility set above with the per-platform flags.
		// INVISIBLE hides the third-party area but keeps its space.
		if(RegionUtil.isOverseas(this)){
			if(lenovoSetBean.login_coo_facebook){
				facebookIcon.setVisibility(View.VISIBLE);
			}
			else {
				facebookIcon.setVisibility(View.GONE);
			}
			if(lenovoSetBean.login_coo_google){
				googleIcon.setVisibility(View.VISIBLE);
			}
			else {
				googleIcon.setVisibility(View.GONE);
			}
			if(!lenovoSetBean.login_coo_facebook&&!lenovoSetBean.login_coo_google){
				otherLoginLayout.setVisibility(View.INVISIBLE);
				thirdLoginLayout.setVisibility(View.INVISIBLE);
			}
			// The entry that switches login type is hidden when only one type is enabled: overseas
			// when only mail is on, domestically when only phone is on.
			if(lenovoSetBean.login_coo_mail&&!lenovoSetBean.login_coo_phone){
				emailLoginView.setVisibility(View.INVISIBLE);
			}
		}
		else{
			if(lenovoSetBean.login_coo_qq){
				qqIcon.setVisibility(View.VISIBLE);
			}
			else {
				qqIcon.setVisibility(View.GONE);
			}
			if(lenovoSetBean.login_coo_sina){
				sinaIcon.setVisibility(View.VISIBLE);
			}
			else {
				sinaIcon.setVisibility(View.GONE);
			}
			if(lenovoSetBean.login_coo_wechat){
				wechatIcon.setVisibility(View.VISIBLE);
			}
			else {
				wechatIcon.setVisibility(View.GONE);
			}
			if(!lenovoSetBean.login_coo_qq&&!lenovoSetBean.login_coo_sina&&!lenovoSetBean.login_coo_wechat){
				otherLoginLayout.setVisibility(View.INVISIBLE);
				thirdLoginLayout.setVisibility(View.INVISIBLE);
			}
			if(!lenovoSetBean.login_coo_mail&&lenovoSetBean.login_coo_phone){
				emailLoginView.setVisibility(View.INVISIBLE);
			}
		}

		// Focus listeners take the surrounding layouts; the text watchers react to edits in the
		// two fields.
		accountEdit.setOnFocusChangeListener(new EditFocusChangeListener(this, cityOrEmailLayout));
		passwordEdit.setOnFocusChangeListener(new EditFocusChangeListener(this, accountPasswordLayout));
		accountEdit.addTextChangedListener(new PsLoginWatcher(this));
		passwordEdit.addTextChangedListener(new PsLoginPasswordWatcher(this));
		
		TextView tvProvicy = this.provicyView;
        PsLoginProtocolClickListener mTeamsofserviceListener = new PsLoginProtocolClickListener(this);
        PrivacyClickListener mPrivacyListener = new PrivacyClickListener(this);

        // The tip is made of four strings, and spans cover the second and fourth. Example: lengths
        // 10, 8, 3 and 6 give terms [10,18) and privacy [21,27), with end indices exclusive.
        String s = this.getString(ResourceUtil.getResId(this, "string", "string_login_provicy_tip"));
        String s1 = this.getString(ResourceUtil.getResId(this, "string", "lenovouser_userinfo_registerlegalt"));
        String s2 = this.getString(ResourceUtil.getResId(this, "string", "lenovouser_userinfo_and"));
        String s3 = this.getString(ResourceUtil.getResId(this, "string", "lenovouser_userinfo_privacy"));
        SpannableString ss = new SpannableString(s+s1+s2+s3);
        
        int TeamsofserviceStart = s.length();
        int TeamsofserviceEnd = (s+s1).length();
        int PrivacyStart = (s+s1+s2).length();
        int PrivacyEnd = ss.length();

        ClickableColorSpan mTeamsofserviceclickableColorSpan =
                new ClickableColorSpan(mTeamsofserviceListener, "#2196F3");

        ss.setSpan(mTeamsofserviceclickableColorSpan, TeamsofserviceStart, TeamsofserviceEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableColorSpan mPrivacyclickableColorSpan =
                new ClickableColorSpan(mPrivacyListener, "#2196F3");

        ss.setSpan(mPrivacyclickableColorSpan, PrivacyStart, PrivacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvProvicy.setText(ss);
		appKey = intent.getStringExtra("appkey");
		accessToken = intent.getStringExtra("accesstoken");
		psUtgt = intent.getStringExtra("lpsutgt");
		// A third-party login is handled when any one of the three extras is present; a normal
		// launch skips this whole block.
		if(!(appKey == null && accessToken == null && psUtgt == null)){
			email = intent.getStringExtra("email");
			ttl= intent.getStringExtra("ttl");
			intent.getBooleanExtra("sso", false);
			requestId = intent.getStringExtra("rid");
			appPackageName = intent.getStringExtra("appPackageName");
			isBd = intent.getStringExtra("isbd");
			userName = intent.getStringExtra("un");
			userId = intent.getStringExtra("userid");
	    	// The platform name comes from "name" overseas and from "thirdname" domestically.
	    	thirdName = intent.getStringExtra(RegionUtil.isOverseas(this)?"name":"thirdname");
	    	Logger.info("PsLoginActivity", "appkey:"+appKey
					+"--type:"+thirdName+"---userid:"+userId);

			// isbd decides the route: any non-"0" value means the account is bound and logs in
			// directly. "0" sends facebook to the binding screen and other platforms to the
			// account-info task. With no isbd the task always runs. On the "0" path thirdName must
			// not be null, because equals is called on it.
			if (isBd != null) {
				if (!"0".equals(isBd)) {
					autoLogin();
				} else {
					if(thirdName.equals("facebook")){
						Intent it=new Intent(this, AccountBindingActivity.class);
						it.putExtra("appkey", appKey);
						it.putExtra("accesstoken", accessToken);
						it.putExtra("email", email);
						it.putExtra("name", thirdName);
						it.putExtra("rid", requestId);
						it.putExtra("appPackageName", appPackageName);
						it.putExtra("appSign", appSign);
						startActivityForResult(it, REQUEST_BINDING_CODE);
					}else{
					    startAccountInfoTask(appKey, accessToken, thirdName);
					}
				}
			} else {
				startAccountInfoTask(appKey, accessToken, thirdName);			
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (this.closeSdkReceiver != null) {
			unregisterReceiver(this.closeSdkReceiver);
		}
		Logger.debug("PsLoginActivity", "protected void onDestroy()");
		
		if (accountInfoTask != null) {
			accountInfoTask.cancel(true);
			accountInfoTask = null;
			ProgressDialogUtil.dismiss();
		} 
		if (loginCheckTask != null) {
			loginCheckTask.cancel(true);
			loginCheckTask = null;
			ProgressDialogUtil.dismiss();
		} 
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug("PsLoginActivity", "protected void onNewIntent()");
		super.onNewIntent(intent);
		if (intent.getStringExtra("appkey") == null && intent.getStringExtra("accesstoken") == null
				&& intent.getStringExtra("lpsutgt") == null) {
			return;
		}
		appKey = intent.getStringExtra("appkey");
		accessToken = intent.getStringExtra("accesstoken");
    	// Unlike onCreate, the region is ignored: "thirdname" is tried first, then "name".
    	thirdName = intent.getStringExtra("thirdname");
		if(thirdName == null){
			thirdName = intent.getStringExtra("name");
		}
		email = intent.getStringExtra("email");
		psUtgt = intent.getStringExtra("lpsutgt");
		ttl= intent.getStringExtra("ttl");
		intent.getBooleanExtra("sso", false);
		requestId = intent.getStringExtra("rid");
		appPackageName = intent.getStringExtra("appPackageName");
		isBd = intent.getStringExtra("isbd");
		userName = intent.getStringExtra("un");
		userId = intent.getStringExtra("userid");
		Logger.info("PsLoginActivity", "appkey:"+appKey
				+"--type:"+thirdName+"---userid:"+userId);

		// Same routing as in onCreate; appSign keeps the value from the first launch.
		if (isBd != null) {
			if (!"0".equals(isBd)) {
				autoLogin();
			} else {
				if(thirdName.equals("facebook")){
					Intent it=new Intent(this, AccountBindingActivity.class);
					it.putExtra("appkey", appKey);
					it.putExtra("accesstoken", accessToken);
					it.putExtra("email", email);
					it.putExtra("name", thirdName);
					it.putExtra("rid", requestId);
					it.putExtra("appPackageName", appPackageName);
					it.putExtra("appSign", appSign);
					startActivityForResult(it, REQUEST_BINDING_CODE);
				}else{
					startAccountInfoTask(appKey, accessToken, thirdName);
				}
			}
		} else {
			startAccountInfoTask(appKey, accessToken, thirdName);			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("PsLoginActivity", "protected void onResume()");
		// Finishes when the base class reports this screen should close. The method still goes on
		// to register the receiver, which onDestroy then removes.
		if (shouldFinish()) {
			finish();
		}
		// The close-all receiver is registered once per instance, for the
		// "CLOSE_SDK_ALL_ACTIVITIES" action.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, intentFilter);
		}
		
	}

	/**
	 * Static, so it must be called before the screen opens; the listener then receives exactly one
	 * result.
	 */
	public static void setSTInfoListener(OnSTInfoListener tInfoListener) {
		sTInfoListener = tInfoListener;
    } 
	
}
