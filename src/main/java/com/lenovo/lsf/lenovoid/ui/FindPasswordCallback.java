/*
 * Routes a captcha prompt outcome on the find-password confirm screen: cancelling resets the
 * activity's tip view, and verification hands the activity and both returned values to the static
 * handleCaptchaResult.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class FindPasswordCallback implements CaptchaCallback {
    final FindPasswordConfirmActivity activity;

    FindPasswordCallback(FindPasswordConfirmActivity findPasswordConfirmActivity) {
        this.activity = findPasswordConfirmActivity;
    }

    @Override
    public void onCancel() {
        this.activity.tipView.reset();
    }

    @Override
    public void onVerified(String str, String str2) {
        FindPasswordConfirmActivity.handleCaptchaResult(activity, str, str2);
    }
}
