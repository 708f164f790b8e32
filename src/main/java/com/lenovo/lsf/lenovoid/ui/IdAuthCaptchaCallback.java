/*
 * Handles the captcha dialog that IdAuthCheckImgCodeTask opens. Entering values stores them as the
 * activity's captchaId and captchaValue and calls retryCaptchaCheck. Cancel clears both fields and
 * dismisses the captcha manager.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class IdAuthCaptchaCallback implements CaptchaCallback {

    public void onCancel()
    {
    	task.activity.captchaId = null;
        task.activity.captchaValue = null;
        task.activity.captchaManager.dismiss();
    }

    public void onCaptchaEntered(String s, String s1)
    {
    	task.activity.captchaId = s;
        task.activity.captchaValue = s1;
        task.activity.retryCaptchaCheck();
    }

    final IdAuthCheckImgCodeTask task;

	IdAuthCaptchaCallback(IdAuthCheckImgCodeTask idauthcheckimgcodetask) {
		super();
		task = idauthcheckimgcodetask;
	}
}
