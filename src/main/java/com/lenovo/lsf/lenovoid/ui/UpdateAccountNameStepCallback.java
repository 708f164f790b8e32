/*
 * On captcha verification stores the two values as the activity's captchaKey and captchaCode and
 * then calls requestCaptcha; on cancel clears both fields and resets the loading helper, so no
 * earlier values remain on the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class UpdateAccountNameStepCallback implements CaptchaCallback {
    final UpdateAccountCaptchaTask task;

    UpdateAccountNameStepCallback(UpdateAccountCaptchaTask updateAccountCaptchaTask) {
        this.task = updateAccountCaptchaTask;
    }

    @Override
    public void onCancel() {
        this.task.activity.captchaKey = null;
        this.task.activity.captchaCode = null;
        this.task.activity.loadingHelper.reset();
    }

    @Override
    public void onVerified(String str, String str2) {
        this.task.activity.captchaKey = str;
        this.task.activity.captchaCode = str2;
        this.task.activity.requestCaptcha();
    }
}
