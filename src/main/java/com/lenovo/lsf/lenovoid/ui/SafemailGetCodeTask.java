/*
 * Requests a verification code for SetSafemailOrBindPhoneNumConfirmActivity's subAccount, passing
 * tgtData plus pendingAccount and subtitleKey as the last two arguments, and handles the reply on
 * the main thread. onPostExecute dismisses the progress dialog and clears activity.verifyCodeTask.
 * It then branches on the code: 0 clears both fields, closes resourceHelper and starts the
 * countdown; 140 and 160 open a captcha; 135 and all other codes show a toast.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.os.AsyncTask;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class SafemailGetCodeTask extends AsyncTask<Void, Void, Integer> {

	final SetSafemailOrBindPhoneNumConfirmActivity activity;

	SafemailGetCodeTask(
			SetSafemailOrBindPhoneNumConfirmActivity setsafemailorbindphonenumconfirmactivity) {
		super();
		activity = setsafemailorbindphonenumconfirmactivity;
	}

    protected Integer doInBackground(Void avoid[])
    {
        String s = "+86";
        return AccountRequest.requestVerifyCode(activity, 
        		this.activity.subAccount, 
                5, 
                s, 
                this.activity.tgtData, 
                this.activity.pendingAccount, 
                this.activity.subtitleKey);
    }

    protected void onPostExecute(Integer integer)
    {
        // Dismissed first, for every result.
        ProgressDialogUtil.dismiss();
        this.activity.verifyCodeTask = null;
        int i = integer.intValue();
        if(i == 0)
        {
        	// Both fields are cleared on success, so the next request passes null in those two
        	// positions.
        	this.activity.pendingAccount = null;
        	this.activity.subtitleKey = null;
            this.activity.resourceHelper.dismiss();
            this.activity.countDownTimer.start();
            this.activity.voiceCodeView.setVisibility(View.INVISIBLE);
        } else{
        	String string;
        	// 135 gets "string_invalid_param_request", 140 and 160 return before any toast, and
        	// every other code gets "string_failed_get_captcha".
        	if (i == 135)
        		string = "string_invalid_param_request";
        	else{
            	if (i == 140){
            		this.activity.resourceHelper.showCaptcha(i);
            		return;
            	} else if (i == 160) {
            		this.activity.resourceHelper.show();
            		// The callback is installed after show(), and it is installed only for 160.
            		this.activity.resourceHelper.setCallback(new SafemailCaptchaCallback(this));
            		return;
            	}else{
            		string = "string_failed_get_captcha";
            	}
        	}
        	ResourceUtil.showToast(activity, string);
        }
    }

}
