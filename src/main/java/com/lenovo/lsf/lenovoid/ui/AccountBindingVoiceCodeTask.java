/*
 * Requests a voice verification code for activity.account on a worker thread, using the captcha id
 * and value passed as the two execute arguments, then updates activity.tipView. Result 1 shows the
 * voice code subtitle, starts the resend countdown and hides voiceCodeView. 20020 opens a captcha,
 * 0 shows avatartoo_often, and any other code shows string_voice_code_fail_msg.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;

class AccountBindingVoiceCodeTask extends AsyncTask<String, Void, Integer> {

	final AccountBindingRegistActivity activity;

	AccountBindingVoiceCodeTask(
			AccountBindingRegistActivity accountbindingregistactivity) {
		super();
		activity = accountbindingregistactivity;
	}

	protected void onPreExecute() {
	}

	protected Integer doInBackground(String aString[]) {
		String account = activity.account;
		// execute must be given at least two strings, captcha id first and value second; fewer
		// throws ArrayIndexOutOfBoundsException.
		String captchaId = aString[0];
		String captchaValue = aString[1];
		return AccountRequest.requestVoiceCode(activity, account, captchaId,
				captchaValue, 12);
	}

	protected void onPostExecute(Integer resultCode) {
		String key;
		// The field cleared here is mAccountCheckTask, on every outcome.
		activity.mAccountCheckTask = null;
		Logger.info("AccountBindingRegistActivity", "voicecode:" + resultCode);
		int result = resultCode.intValue();
		switch (result) {
		case 0:
			activity.tipView.dismiss();
			key = "avatartoo_often";
			activity.tipView.setTip(2, key);
			activity.tipView.show();
			break;
		case 1:
			activity.tipView.dismiss();
			activity.tipView.setTip(2,
					"string_voice_code_subtitle");
			activity.tipView.show();
			activity.resendCountdown.start();
			activity.voiceCodeView.setVisibility(View.INVISIBLE);
			break;
		case 20020:
			activity.tipView.showCaptcha(140);
			break;
		default:
			activity.tipView.dismiss();
			key = "string_voice_code_fail_msg";
			activity.tipView.setTip(2, key);
			activity.tipView.show();
			break;
		}
	}

}
