/*
 * Requests a voice code for SetSafemailOrBindPhoneNumConfirmActivity's subAccount, with the
 * captcha id and value passed as the two execute arguments, then clears activity.resendTask and
 * reports through resourceHelper. Result 1 shows the voice code subtitle, starts countDownTimer
 * and hides voiceCodeView. 20020 opens the captcha with 140, 0 shows avatartoo_often, and any
 * other code shows string_voice_code_fail_msg.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.os.AsyncTask;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;

class SafemailVoiceCodeTask extends AsyncTask<String, Void, Integer> {

	final SetSafemailOrBindPhoneNumConfirmActivity activity;

	SafemailVoiceCodeTask(
			SetSafemailOrBindPhoneNumConfirmActivity setsafemailorbindphonenumconfirmactivity) {
		super();
		activity = setsafemailorbindphonenumconfirmactivity;
	}

    protected void onPreExecute()
    {
    }

    protected Integer doInBackground(String obj[])
    {
    	String account = activity.subAccount;
        String captchaId = obj[0];
        // At least two arguments are required: obj[0] is the captcha id and obj[1] the value.
        String captchaValue = obj[1];
        // The last argument is 5 here, the same value SafemailGetCodeTask passes to
        // requestVerifyCode, while the IdAuth and binding voice tasks pass 12.
        return AccountRequest.requestVoiceCode(activity, account, captchaId, captchaValue, 5);
    }

    protected void onPostExecute(Integer resultCode)
    {
        String key;
        // Cleared before the switch, so resendTask is null on every outcome, including 20020.
        activity.resendTask = null;
        Logger.info("SetSafemailOrBindPhoneNumConfirmActivity", (new StringBuilder()).append("voicecode:").append(resultCode).toString());
        int result = resultCode.intValue();
        switch(result)
        {
        case 0:
            activity.resourceHelper.dismiss();
            key = "avatartoo_often";
            activity.resourceHelper.setTip(2, key);
            activity.resourceHelper.show();
            break;
        case 1:
        	 activity.resourceHelper.dismiss();
             activity.resourceHelper.setTip(2, "string_voice_code_subtitle");
             activity.resourceHelper.show();
             activity.countDownTimer.start();
             activity.voiceCodeView.setVisibility(View.INVISIBLE);
             break;
        case 20020:
            activity.resourceHelper.showCaptcha(140);
            break;
        default:
        	activity.resourceHelper.dismiss();
            key = "string_voice_code_fail_msg";
            activity.resourceHelper.setTip(2, key);
            activity.resourceHelper.show();
            break;
        }
    }

}
