/*
 * Sends a verification code request for IdAuthActivtySecond's account, with the cached TgtData and
 * the activity's current captcha id and value, and handles the reply on the main thread.
 * onPreExecute reads TgtData for activity.halfName before doInBackground uses it. onPostExecute
 * clears activity.checkImgCodeTask, then branches on the returned code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

class IdAuthCheckImgCodeTask extends AsyncTask<String, Void, Integer> {

	private String tgtData;
	final IdAuthActivtySecond activity;

	IdAuthCheckImgCodeTask(IdAuthActivtySecond idauthactivtysecond) {
		super();
		activity = idauthactivtysecond;
	}

	protected Integer doInBackground(String... params) {
		// The execute arguments are ignored; every input comes from the activity's fields and
		// tgtData.
		return AccountRequest.requestVerifyCode(this.activity, this.activity.account, 12, "+86",
				this.tgtData, this.activity.captchaId, this.activity.captchaValue);
	}

	protected void onPostExecute(Integer resultCode) {
		this.activity.checkImgCodeTask = null;
		Logger.debug("IdAuthActivtySecond", "checkImgCode result:"+resultCode);
		// On 0, the captcha fields are cleared, so a later request made from these fields carries
		// no stale captcha, and the resend countdown starts.
		if (resultCode.intValue() == 0) {
			this.activity.captchaId = null;
			this.activity.captchaValue = null;
			this.activity.captchaManager.dismiss();
			this.activity.resendCountdown.start();
			this.activity.voiceCodeView.setVisibility(View.INVISIBLE);
		} else if (resultCode.intValue() == 140) {
			this.activity.captchaManager.showCaptcha(140);
		} else if (resultCode.intValue() == 160) {
			this.activity.captchaManager.show();
			this.activity.captchaManager.setCallback(new IdAuthCaptchaCallback(this));
		} else {
			ResourceUtil.showNetworkError(this.activity);
		}
	}

	protected void onPreExecute() {
		this.tgtData = AccountDataCache.getInstance().getData(activity, "TgtData", activity.halfName);
	}
}
