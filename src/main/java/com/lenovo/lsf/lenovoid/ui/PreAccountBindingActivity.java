/*
 * Entry screen for binding a third-party login to an account: the user types a phone number or
 * email, and the next button validates it and starts an AccountBindCheckTask. onCreate first needs
 * a signed-in account name (from SsoUserAuth or SingleUserAuth, depending on the package) and a
 * non-overseas region, otherwise it finishes at once. It then reads the third-party details from
 * the intent and fills the titles and hints. Other links open AccountBindingActivity or start a
 * LogoutTask to switch accounts, and any child screen that returns RESULT_OK closes this one. Both
 * tasks are held in fields so repeat taps start nothing and onDestroy can cancel them.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

public class PreAccountBindingActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView subtitleView;//绑定第三方
    private ImageView backView;
    private TextView  resendView ;
    private TextView changeAccountView;//绑定到别的账户
    
    AutoCompleteTextView inputView;
    Button    nextButton;
    ImageView clearView;
    
    /**
     * Held once started so repeat taps do not start a second logout; cancelled and cleared in
     * onDestroy.
     */
    LogoutTask                changeAccountTask;
    /**
     * Held once started so repeat next taps do not start a second check; cancelled and cleared in
     * onDestroy.
     */
    AccountBindCheckTask    bindTask;
    
    /**
     * Like halfName, thirdPartyName and requestId, read from the launching intent and forwarded
     * unchanged to AccountBindingActivity.
     */
    String   appKey;
    String   halfName;
    String   thirdPartyName;
    String   requestId;
    
    /**
     * Loaded in onCreate from the emails array resource.
     */
    String[] emails;
    /**
     * Trimmed input from the last next tap that passed the debounce.
     */
    String  inputAccount;
    
    private long    lastClickTime;
    /**
     * Name of the signed-in account; when it is null, onCreate closes the screen before setting
     * anything up.
     */
    String curAccountName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored, so an OK from AccountBindingActivity (request 8) or any
        // other child ends this screen as well.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
       // Default back handling sets no result, so the caller sees RESULT_CANCELED, unlike the
       // iv_back button which reports RESULT_OK.
       super.onBackPressed();
    }

    @Override
     public void onClick(View v) {
    	// One-second debounce: only an accepted click moves lastClickTime, and abs also rejects
    	// clicks if the clock moved backwards, e.g. accepted at 3000 ms, then 3500 dropped and
    	// 4100 accepted.
    	long currentTime = System.currentTimeMillis();
        boolean repeatClick = false;
        if (Math.abs(currentTime - lastClickTime) < 1000L) {
            repeatClick = true;
        } else {
            lastClickTime = currentTime;
        }
        if (repeatClick || isFinishing()) {
            return;
        }
        
        int vId = v.getId();
        if (vId == com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "iv_back")) {
            // The back arrow reports RESULT_OK rather than a cancel before closing.
            setResult(Activity.RESULT_OK);
            finish();
            
        }else  if (vId ==com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "bt_common_button")) {        //下一步
        	 inputAccount = inputView.getText().toString().trim();
        	if(!com.lenovo.lsf.lenovoid.resource.ResourceUtil.isNetworkAvailable(this)){
 	        	com.lenovo.lsf.lenovoid.resource.ResourceUtil.showNetworkError(
 	        			PreAccountBindingActivity.this);
 	        	 return;
 	         }
           boolean isValid = false;
           if (inputAccount.contains("@")) {
               isValid = com.lenovo.lsf.lenovoid.resource.ResourceUtil.isValidEmail(inputAccount);
            }else {
        	   isValid = com.lenovo.lsf.lenovoid.resource.ResourceUtil.isValidPhone(inputAccount);
        }
        if (!isValid) {
          com.lenovo.lsf.lenovoid.resource.ResourceUtil.showErrorMessage(PreAccountBindingActivity.this, "lenovouser_login_error7");
            return;
            }
            // Checked only after the input is valid, so a held task is what blocks a second check,
            // not a bad entry.
            if (bindTask != null) {
                return;
            }
            bindTask = new AccountBindCheckTask(this);
            bindTask.execute();
            
	        }else if (vId ==com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
	                "iv_common_img")) { //清除输入框
	           inputView.setText("");
	           
	           
	        }else if (vId ==com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
	                "tv_resend")) { //已绑定该平台
	         // Request code 8; only a RESULT_OK outcome is acted on, in onActivityResult.
	         Intent intent =new Intent(this, AccountBindingActivity.class);
	         intent. putExtra("rid", requestId) ;
	         intent.putExtra("thirdPartyName",  thirdPartyName) ;
	         intent.putExtra("halfName", halfName) ;
		     intent.putExtra("appkey",  appKey) ;
		     startActivityForResult(intent, 8);
		     
	           
	        }else if (vId ==com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
	                "tv_change_account")) { 
	        	  // Switching accounts needs the network; after the check, a held task makes
	        	  // further taps do nothing.
	        	  if(!com.lenovo.lsf.lenovoid.resource.ResourceUtil.isNetworkAvailable(this)){
	  	        	com.lenovo.lsf.lenovoid.resource.ResourceUtil.showNetworkError(PreAccountBindingActivity.this);
	  	        	 return;
	  	         }
	        	 if (changeAccountTask != null) {
	                 return;
	             }
	        	 changeAccountTask = new LogoutTask(this);
	        	 changeAccountTask.execute();
	        	 
	           
	        }
	        
	    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(this,
                "layout", "common_layout"));
        
        // In the com.lenovo.lsf.user package the account name comes from SsoUserAuth,
        // otherwise from SingleUserAuth.
        curAccountName = "com.lenovo.lsf.user".equals(getPackageName()) ? SsoUserAuth.getAccountName
      			(this) : SingleUserAuth.getAccountName(this);
        // With no signed-in account the screen closes and returns before the intent or views are
        // read, so no listener is registered.
        if (curAccountName == null) {
  			Logger.debug("RealnameAuthActivity", "curAccountName == null");

  			finish();
  			return;
  		}
        
        // Overseas regions get a short toast and the screen closes, so the rest of onCreate runs
        // only outside them.
        if (RegionUtil.isOversea(this)) {
  			Logger.debug("RealnameAuthActivity", "oversea ");
  			Toast.makeText(this, "oversea", Toast.LENGTH_SHORT).show();
  			finish();
  			return;
  		}
      
        Intent outerIntent = this.getIntent();
        requestId = outerIntent.getStringExtra("rid");
        thirdPartyName = outerIntent.getStringExtra("thirdPartyName") ;
        halfName = outerIntent.getStringExtra("halfName") ;
        appKey = outerIntent.getStringExtra("appkey");	
        
        titleView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "tv_title"));
        subtitleView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "tv_subtitle"));
        backView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "iv_back"));
        backView.setOnClickListener(this);
        resendView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "tv_resend"));
        resendView.setOnClickListener(this);        
    
       
        inputView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "et_common_input"));
        
        nextButton = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "bt_common_button"));
        nextButton.setOnClickListener(this);
        
        clearView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "iv_common_img"));
        clearView.setOnClickListener(this);
        
        changeAccountView = findViewById(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "id",
                "tv_change_account"));
        changeAccountView.setOnClickListener(this);
        // Forced visible so the switch-account option is always offered on this screen.
        changeAccountView.setVisibility(View.VISIBLE);
        
        // The clear icon is looked up by drawable name through the base activity.
        clearView.setBackgroundResource(getDrawableId("clear_edittext"));

        emails = this.getResources().getStringArray(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(
        		PreAccountBindingActivity.this, "array", "emails"));

        titleView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
        		PreAccountBindingActivity.this, "string", "thirdbind_phone_email"));
        // Picks the subtitle by platform key; any other value keeps the layout's own subtitle
        // text.
        switch (thirdPartyName) {
		case "qqsns":
			subtitleView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
            		PreAccountBindingActivity.this, "string", "thirdbind_bind_qq"));
			break;
		case "weixin":
			subtitleView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
            		PreAccountBindingActivity.this, "string", "thirdbind_bind_wechat"));
			break;
		case "sina":
			subtitleView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
            		PreAccountBindingActivity.this, "string", "thirdbind_bind_sina"));
			break;
		default:
			break;
		}
        
        inputView.setHint(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
        		PreAccountBindingActivity.this, "string", "login_common_at_hint_account"));

        nextButton.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
        		PreAccountBindingActivity.this, "string", "login_entrance_next_text"));

        resendView.setText(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getResourceId(
        		PreAccountBindingActivity.this, "string", "thirdbind_had_bind"));
        // The resend view is reused here as the already-bound link, which opens
        // AccountBindingActivity.
        resendView.setVisibility(View.VISIBLE);
        
        // The watcher gets the activity itself, so it can reach the fields it needs.
        inputView.addTextChangedListener(new AccountTextWatcher(PreAccountBindingActivity.this));

    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled with interruption and cleared before super.onDestroy runs.
        if (bindTask != null) {
        	bindTask.cancel(true);
        	bindTask = null;
        }
        
        if (changeAccountTask != null) {
        	changeAccountTask.cancel(true);
        	changeAccountTask = null;
        }
        super.onDestroy();
    }

    
 
}
