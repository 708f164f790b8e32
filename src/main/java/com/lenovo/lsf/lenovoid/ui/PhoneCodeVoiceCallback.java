package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.Logger;

/**
 * Forwards the entered values to a voice code request. Cancel only dismisses the dialog and clears
 * no state.
 */
class PhoneCodeVoiceCallback implements CaptchaCallback {

	final PsLoginPhoneCodeActivity activity;
  	
	PhoneCodeVoiceCallback(
			PsLoginPhoneCodeActivity pshwithphonecodeactivity) {
		super();
		activity = pshwithphonecodeactivity;
	}

	public void onCancel()
    {
		activity.voiceCodeHelper.dismiss();
    }

    public void onCaptchaEntered(String s, String s1)
    {
    	// The log line includes both entered values exactly as given.
    	Logger.info("PsLoginPhoneCodeActivity", (new StringBuilder()).append("\u8BED\u97F3\u52A8\u6001\u7801\u83B7\u53D6\u56DE\u8C03:").append(s).append("---").append(s1).toString());
    	PsLoginPhoneCodeActivity.startVoiceCodeTask(activity, s, s1);
    }

    
}
