/*
 * Feeds an image-captcha prompt outcome into the real-name activity reached through a
 * CheckImgCodeTask: verification stores the two values as imgCodeKey and imgCode and then calls
 * submitRealname, while cancelling clears both fields and resets the loading helper.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class RealnameImgCodeCallback implements CaptchaCallback {
    final CheckImgCodeTask task;

    RealnameImgCodeCallback(CheckImgCodeTask checkImgCodeTask) {
        this.task = checkImgCodeTask;
    }

    @Override
    public void onCancel() {
        this.task.activity.imgCodeKey = null;
        this.task.activity.imgCode = null;
        this.task.activity.loadingHelper.reset();
    }

    @Override
    public void onVerified(String str, String str2) {
        this.task.activity.imgCodeKey = str;
        this.task.activity.imgCode = str2;
        RealnameAuthSecondActivity.submitRealname(this.task.activity);
    }
}
