/*
 * Requests a voice verification code for the phone account and updates the activity's voice code
 * dialog from the answer. onPreExecute normalizes the trimmed input into currentAccount, and
 * doInBackground sends it with the two strings passed to execute. onPostExecute clears the task
 * reference and picks a dialog message by the returned Integer.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class PsLoginVoiceCodeTask extends AsyncTask<String, Void, Object > {
	final PsLoginPhoneCodeActivity activity;

    PsLoginVoiceCodeTask(PsLoginPhoneCodeActivity activity) {
        this.activity=activity;
    }

    /**
     * execute must be given at least two strings; params[0] and params[1] are forwarded in that
     * order.
     */
    protected Object doInBackground(String[] params) {
    	Logger.logDebug("PsLoginPhoneCodeActivity", "传入图形校验码"+params[0]);
        return AccountRequest.sendVoiceCode(this.activity, this.activity.currentAccount,params[0],params[1], 14);
    }

    protected void onPostExecute(Object obj) {
        this.activity.voiceCodeTask=null;
        Logger.logDebug("PsLoginPhoneCodeActivity", "voicecode:"+obj);
        switch((Integer)obj){
	        // On 1, the dialog shows the subtitle, the countdown timer starts and the voice code
	        // view is hidden.
	        case 1:
	        	this.activity.voiceCodeHelper.dismiss();
	        	this.activity.voiceCodeHelper.showMessage(2, "string_voice_code_subtitle");
	        	this.activity.voiceCodeHelper.show();
	        	this.activity.voiceCodeTimer.start();
				this.activity.voiceCodeView.setVisibility(View.INVISIBLE);
	        	break;
	        case 0:
	        	this.activity.voiceCodeHelper.dismiss();
	        	this.activity.voiceCodeHelper.showMessage(2, "avatartoo_often");
	        	this.activity.voiceCodeHelper.show();
	        	break;
	        case 20020:
	        	// This code goes to showErrorCode without the dismiss and show calls that the
	        	// other cases make.
	        	this.activity.voiceCodeHelper.showErrorCode(140);
	        	break;
	        default:
	        	this.activity.voiceCodeHelper.dismiss();
	        	this.activity.voiceCodeHelper.showMessage(2, "string_voice_code_fail_msg");
	        	this.activity.voiceCodeHelper.show();
        }
        
        
    }

    @Override
    protected void onPreExecute(){
        this.activity.currentAccount=StringUtil.normalize(this.activity.accountEdit
                .getText().toString().trim());
    }
}
