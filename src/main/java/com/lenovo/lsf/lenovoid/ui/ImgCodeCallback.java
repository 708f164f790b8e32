/*
 * Feeds captcha input back into the code request of its IdAuthCaptchaTask.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class ImgCodeCallback implements CaptchaCallback {
    final IdAuthCaptchaTask owner;

    ImgCodeCallback(IdAuthCaptchaTask captchatask) {
        owner = captchatask;
    }

    @Override
    public void onSubmit(String s, String s1) {
        // Set before sendCode, because IdAuthCaptchaTask reads captchaKey and captchaValue from
        // the activity when it sends.
        owner.activity.captchaKey = s;
        owner.activity.captchaValue = s1;
        owner.activity.sendCode(owner.account);
    }

    @Override
    public void onCancel() {
        owner.activity.captchaKey = null;
        owner.activity.captchaValue = null;
        owner.activity.captchaHelper.reset();
    }
}
