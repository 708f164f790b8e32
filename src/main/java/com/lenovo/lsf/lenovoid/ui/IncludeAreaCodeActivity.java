/*
 * Screen for entering a phone number with a selectable country area code or, in the find-password
 * flow, a phone or email account. onCreate reads the caller's extras and shapes the layout from
 * the fromFindPwd flag and whether the passed account contains "@". onClick then either validates
 * the input and starts a CaptchaTask (find-password) or opens PsLoginCommonActivity for phone
 * login. Child screens report back through onActivityResult with request codes 9 (login), 1 (reset
 * confirmation) and 12 (country picker). The picked area code and country name go through
 * StringUtil's setters, and onCreate reads them back through its getters; both background tasks
 * sit in fields so onDestroy can cancel them.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IncludeAreaCodeActivity extends BaseActivity implements View.OnClickListener{
	RelativeLayout accountOrPswLayout ;
    private TextView 		countryCityView;
	/**
	 * Shows the country name; together with areaNumView it is the tap target that opens the
	 * country picker, but only in overseas regions where onCreate leaves both clickable.
	 */
	private TextView 		accountView;
	private  TextView       areaNumView ;
	private TextView        titleView;
	private ImageView       titleBackView;
	private TextView        subtitleView;
	private RelativeLayout cityOrEmailLayout;
	private TextView loginEmailView;

	/**
	 * Created in onCreate; showCaptcha displays it and turns a verified code into an account
	 * lookup.
	 */
	com.lenovo.lsf.lenovoid.utility.CaptchaDialog  utilHelper;
	
	EditText phoneInput;
	ImageView clearView;
	Button commonButton;
	
	/**
	 * Time of the last accepted click in milliseconds; it starts at 0, so the first tap always
	 * passes isRepeatClick.
	 */
	private long    lastClickTime;
	String  requestId;
	private String   callPackageName;
	String   appPackageName;
	private String   appSign;
	
	/**
	 * Read from the launching intent and only passed on to FindPasswordConfirmActivity.
	 */
	boolean  isBinding;
	
	/**
	 * True when launched for password recovery; it switches the main button from opening phone
	 * login to validating and starting a CaptchaTask.
	 */
	private boolean fromFindPwd;
	
	String              pendingAccount;
	/**
	 * Seeded from the current_account extra, replaced by the trimmed input on each find-password
	 * submit, and used by showCaptcha as the lookup account.
	 */
	String              currentAccount;	
	String          pendingValue;

	/**
	 * While non-null, startAccountLookup starts nothing new; onDestroy cancels and clears it.
	 */
	AccountLookupTask lookupTask;
    /**
     * While non-null, further find-password submits start no new task; onDestroy cancels and
     * clears it.
     */
    CaptchaTask        sendCodeTask;
    /**
     * Set in onCreate only in the find-password flow when the passed account contains "@"; it
     * picks email rather than phone validation on submit.
     */
    private boolean isEmailAccount;

	void openFindPasswordConfirm(String account) {
		// Request code 1: in onActivityResult the confirm screen's result 2 just closes this
		// screen, and result 3 is forwarded to the caller as result code 8.
		Intent intent = new Intent(this, FindPasswordConfirmActivity.class);
		intent.putExtra("current_account", account);
		intent.putExtra("rid", requestId);
		intent.putExtra("appPackageName", appPackageName);
		intent.putExtra("isBinding", isBinding);
		startActivityForResult(intent, 1);
	}

	void startAccountLookup(String account, String value) {
		if (lookupTask == null) {
			// The account and value become the task's two execute parameters.
			lookupTask = new AccountLookupTask(this);
			lookupTask.execute(account, value);
		}
	}

	// 一秒内的重复点击视为无效
	private boolean isRepeatClick() {
		long currentTime = System.currentTimeMillis();
        boolean ret = false;
        // abs makes a clock set backwards count as a repeat too. Example: accepted click at 5000
        // ms, then taps at 5600 and 6200; 5600 is dropped, and 6200 passes because only accepted
        // clicks move lastClickTime.
        if (Math.abs(currentTime - lastClickTime) < 1000L) {
            ret = true;
        } else {
            lastClickTime = currentTime;
        }
        return ret;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		com.lenovo.lsf.lenovoid.utility.Logger.debug("IncludeAreaCodeActivity", "protected void onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		// Request 9 is phone login; on success its data becomes this activity's result, so the
		// caller gets the login outcome directly.
		if(resultCode == RESULT_OK && requestCode == 9){
			setResult(RESULT_OK, data);
			finish();
		}else if(requestCode == 1
				&& resultCode == 2){
			finish();
		}else if(requestCode == 1
				&& resultCode == 3){
			setResult(8, data);
			finish();
		}else if(requestCode == 12
				&& resultCode == RESULT_OK){
			// Request 12 is the country picker; the pair is stored through StringUtil, where
			// onCreate reads it back, and shown at once.
			String countryName = data.getStringExtra("countryName");
			String areacode = data.getStringExtra("areacode");
			com.lenovo.lsf.lenovoid.utility.StringUtil.setAreaCode(areacode);
			com.lenovo.lsf.lenovoid.utility.StringUtil.setCountryName(countryName);
			accountView.setText(countryName);
			areaNumView.setText(areacode);
			
			
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
	            this, "id", "title_back")) {			
			// Debounced and skipped while finishing, so a quick second tap does not call
			// onBackPressed again.
			if (isRepeatClick() ||isFinishing()) {
	            return;
	        }
			onBackPressed();
		}else if (v.getId() ==  com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				this, "id", "tv_account")||v.getId() ==  com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
						this, "id", "tv_area_num") ){
		
			 // Reached only while these views are clickable, which onCreate limits to overseas
			 // regions.
			 Intent intent =new Intent(this, CountryCodeH5Activity.class);
					
			 intent. putExtra("rid", requestId) ;
			intent.putExtra("appPackageName", appPackageName) ;
			 startActivityForResult(intent, 12);

		}else if (v.getId() == com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
	            this, "id", "iv_clear")) {
			phoneInput.setText("");
		}else if (v.getId() == com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
	            this, "id", "bt_common")) {
			if (fromFindPwd) {        
				// Stored before validation so a later showCaptcha lookup uses exactly what the
				// user typed.
				currentAccount = phoneInput.getText().toString().trim();
				if (!com.lenovo.lsf.lenovoid.resource.ResourceUtil.isNetworkAvailable(IncludeAreaCodeActivity.this)) {
					com.lenovo.lsf.lenovoid.resource.ResourceUtil.showNetworkError(IncludeAreaCodeActivity.this);
					return;
				}
					// The input format checked follows how the passed account looked in onCreate,
					// not what is typed now.
					if (isEmailAccount) {
						if (!com.lenovo.lsf.lenovoid.resource.ResourceUtil.isValidEmail(currentAccount)) {
							com.lenovo.lsf.lenovoid.resource.ResourceUtil.showEmailError(IncludeAreaCodeActivity.this);
							return;
						}
					} else {
						if (!com.lenovo.lsf.lenovoid.resource.ResourceUtil.isValidPhone(currentAccount)) {
							com.lenovo.lsf.lenovoid.resource.ResourceUtil.showPhoneError(IncludeAreaCodeActivity.this);
							return;
						}
					}

					// A tap while a task is held starts nothing.
					if (sendCodeTask == null) {
						sendCodeTask = new CaptchaTask(this);
						sendCodeTask.execute();
					}
			} else {
				// Outside find-password only phone numbers pass; the trimmed number goes to the
				// login screen as uName, and request code 9 lets its success close this screen
				// too.
				if (com.lenovo.lsf.lenovoid.resource.ResourceUtil.isValidPhone(phoneInput.getText().toString().trim())) {
					Intent intent = new Intent(this, PsLoginCommonActivity.class);
					intent.putExtra("type", "phone");
					intent.putExtra("rid", requestId);
					intent.putExtra("CallPackageName", callPackageName);
					intent.putExtra("appPackageName", appPackageName);
					intent.putExtra("appSign", appSign);
					intent.putExtra("uName", phoneInput.getText().toString().trim());
					startActivityForResult(intent, 9);
				} else com.lenovo.lsf.lenovoid.resource.ResourceUtil.showPhoneError(IncludeAreaCodeActivity.this);
			}
			
		}else if (v.getId() ==  com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				this, "id", "tv_login_email")) {
			if (isRepeatClick() ||isFinishing()) {
	            return;
	        }
			onBackPressed();

		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The layout is looked up by resource name at runtime rather than through a generated R
		 // constant.
		 this.setContentView(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this,
	                "layout", "com_lenovo_lsf_common_areacode_layout"));
		 
		 Intent intent =getIntent();
		 
		 this.requestId = intent.getStringExtra("rid");
		 this.appPackageName = intent.getStringExtra("appPackageName");
		 this.callPackageName = intent.getStringExtra("CallPackageName");
		 this.appSign = intent.getStringExtra("appSign");
		 this.isBinding = intent.getBooleanExtra("isBinding",false);
		 this.fromFindPwd = intent.getBooleanExtra("fromFindPwd", false);
		 this.currentAccount =  intent.getStringExtra("current_account");
		 
		 com.lenovo.lsf.lenovoid.utility.Logger.info("IncludeAreaCodeActivity", "isBinding:" + isBinding+
					"--fromFindPwd--"+fromFindPwd+"--account--"+currentAccount);
		 
		 titleView =(TextView) findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "tv_title"));
		 titleBackView =(ImageView) findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "title_back"));
		 titleBackView.setOnClickListener(this);
		 subtitleView =(TextView)findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "tv_subtitle"));
		 
		 // Hidden here for every flow; the find-password branches below hide it again.
		 cityOrEmailLayout = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "re_city_or_email"));
		 cityOrEmailLayout.setVisibility(View.GONE);
		 accountOrPswLayout = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "re_accountname_or_psw"));
		 countryCityView =(TextView) findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "tv_countrycity"));
		 TextView   countryView=(TextView) findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "tv_country"));
		
		 countryCityView.setOnClickListener(this);
		 accountView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "tv_account"));
		 areaNumView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "tv_area_num"));
	 
		 accountView.setOnClickListener(this);
		 phoneInput = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
				 this, "id", "et_phonenum"));
		
	     clearView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
	                this, "id", "iv_clear"));
	     clearView.setOnClickListener(this);
		
	     loginEmailView =(TextView) findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
	    		 this, "id", "tv_login_email"));
	     loginEmailView.setOnClickListener(this);

	     commonButton =(Button) findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
	    		 this, "id", "bt_common"));
	     commonButton.setOnClickListener(this);
	     
	     
	    utilHelper   = new com.lenovo.lsf.lenovoid.utility.CaptchaDialog(this);
		 // 注册输入框监听
		 phoneInput.addTextChangedListener(new AreaCodeTextWatcher(this));
		 phoneInput.setOnFocusChangeListener(new IncludeAreaCodeFocusListener(this));
		 // Restore the last area code and country name stored through StringUtil, for example by
		 // an earlier pick in the country picker.
		 String	countryCode = com.lenovo.lsf.lenovoid.utility.StringUtil.getAreaCode();
		 String	countryName = com.lenovo.lsf.lenovoid.utility.StringUtil.getCountryName();
         accountView.setText(countryName);
         areaNumView.setText(countryCode);
         accountView.setOnClickListener(this);
         areaNumView.setOnClickListener(this);
         
         if(com.lenovo.lsf.lenovoid.utility.RegionUtil.isOversea(this)){
    		 accountView.setFocusable(true);
    		 accountView.setClickable(true);
    		 areaNumView.setFocusable(true);
    		 areaNumView.setClickable(true);
    	 }else{
    		 
    		 // These calls must come after setOnClickListener, because Android's
    		 // setOnClickListener makes a view clickable again; here both views are disabled and
    		 // areaNumView loses its compound drawables.
    		 accountView.setFocusable(false);
    		 accountView.setClickable(false);
    		 areaNumView.setFocusable(false);
    		 areaNumView.setClickable(false);
    		 areaNumView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    	 }

         
         if (fromFindPwd) {
        	 titleView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
	                		IncludeAreaCodeActivity.this, "string", "findpwd_title"));
        	 commonButton.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
 	                		IncludeAreaCodeActivity.this, "string", "login_get_smscode"));
        	 // Prefills the passed account and puts the cursor at its end, so this branch relies
        	 // on current_account being in the intent.
        	 phoneInput.setText(currentAccount);
        	 phoneInput.setSelection(currentAccount.length());
        	 subtitleView.setVisibility(View.VISIBLE);
        	 // The email link's branch in onClick cannot be tapped while it is invisible in this
        	 // flow.
        	 loginEmailView.setVisibility(View.INVISIBLE);;
        	 if (currentAccount.contains("@")) {
        		 subtitleView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
 	                		IncludeAreaCodeActivity.this, "string", "findpwd_mail_subtitle"));
        		
        		 cityOrEmailLayout.setVisibility(View.GONE);
        		 accountView.setVisibility(View.GONE);
        		 areaNumView.setVisibility(View.GONE);
        		 phoneInput.setHint(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
 	                		IncludeAreaCodeActivity.this, "string", "login_mail_hint_input"));
        		 phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);

        		 isEmailAccount = true;
        	 }else {
        		 cityOrEmailLayout.setVisibility(View.GONE);
        		 subtitleView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
 	                		IncludeAreaCodeActivity.this, "string", "findpwd_phone_subtitle"));
        	 }

         }
		
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Both tasks are cancelled with interruption and their fields cleared once the screen is
		 // destroyed.
		 if (sendCodeTask != null) {
	            sendCodeTask.cancel(true);
	            sendCodeTask = null;
	        }
		 if (lookupTask != null) {
	            lookupTask.cancel(true);
	            lookupTask = null;
	        }
	}


	/** The account exists: asks for the captcha, then sends the reset code with it. */
	static void showCaptcha(final IncludeAreaCodeActivity activity, String captcha, String account) {
		// Each call shows the shared dialog with a new callback bound to this activity.
		activity.utilHelper.show(new com.lenovo.lsf.lenovoid.utility.CaptchaCallback() {
			@Override
			public void onVerified(String key, String code) {
				// The verified code becomes the lookup's second argument, paired with
				// currentAccount as entered at submit time; the key is not used.
				activity.startAccountLookup(activity.currentAccount, code);
			}
		});
	}
}
