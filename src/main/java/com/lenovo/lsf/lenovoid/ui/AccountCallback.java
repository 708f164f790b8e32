/*
 * Relays the outcome of a captcha prompt started by a find-password captcha task back to that
 * task's activity: cancelling resets the activity's tip view, and a successful verification passes
 * both returned values to the activity's onCaptchaResult.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class AccountCallback implements CaptchaCallback {
    final FindPasswordCaptchaTask task;

    AccountCallback(FindPasswordCaptchaTask findPasswordCaptchaTask) {
        this.task = findPasswordCaptchaTask;
    }

    @Override
    public void onCancel() {
        this.task.activity.tipView.reset();
    }

    @Override
    public void onVerified(String str, String str2) {
        this.task.activity.onCaptchaResult(str, str2);
    }
}
