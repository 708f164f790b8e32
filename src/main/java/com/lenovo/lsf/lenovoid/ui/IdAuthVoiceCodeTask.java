/*
 * Requests a voice code for IdAuthActivtySecond's account, with the captcha id and value given as
 * the two execute arguments, then clears activity.voiceCodeTask and reports through
 * captchaManager. Result 1 shows the voice code subtitle, starts the resend countdown and hides
 * voiceCodeView. 20020 opens a captcha, and 0 or any other code shows a tip text.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;

class IdAuthVoiceCodeTask extends AsyncTask<String, Void, Integer> {

	final IdAuthActivtySecond activity;

	IdAuthVoiceCodeTask(IdAuthActivtySecond idauthactivitysecond) {
		super();
		activity = idauthactivitysecond;
	}

	protected void onPreExecute() {

	}

	protected Integer doInBackground(String aString[]) {
		String account = activity.account;
		// At least two arguments are required; index 0 is the captcha id and index 1 the value.
		String captchaId = aString[0];
		String captchaValue = aString[1];
		return AccountRequest.requestVoiceCode(activity, account, captchaId, captchaValue, 12);
	}

	protected void onPostExecute(Integer resultCode) {
		String key;
		activity.voiceCodeTask = null;
		Logger.info("IdAuthActivtySecond", "voicecode:" + resultCode);
		int result = resultCode.intValue();
		switch (result) {
		// 0 shows the avatartoo_often tip, while codes not listed show string_voice_code_fail_msg;
		// only 1 starts the countdown.
		case 0:
			activity.captchaManager.dismiss();
			key = "avatartoo_often";
			activity.captchaManager.setTip(2, key);
			activity.captchaManager.show();
			break;
		case 1:
			activity.captchaManager.dismiss();
			activity.captchaManager.setTip(2, "string_voice_code_subtitle");
			activity.captchaManager.show();
			activity.resendCountdown.start();
			activity.voiceCodeView.setVisibility(View.INVISIBLE);
			break;
		case 20020:
			activity.captchaManager.showCaptcha(140);
			break;
		default:
			activity.captchaManager.dismiss();
			key = "string_voice_code_fail_msg";
			activity.captchaManager.setTip(2, key);
			activity.captchaManager.show();
			break;
		}
	}

}
