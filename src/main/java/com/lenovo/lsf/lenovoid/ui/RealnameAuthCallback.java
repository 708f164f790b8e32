/*
 * Forwards captcha dialog events to the real-name second step: refresh reloads through the
 * activity's loading helper, and submit passes the rid and captcha to its static onAuthResult.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class RealnameAuthCallback implements CaptchaCallback {
    final RealnameAuthSecondActivity activity;

    RealnameAuthCallback(RealnameAuthSecondActivity realnameauthsecondactivity) {
        activity = realnameauthsecondactivity;
    }

    @Override
    public void onRefresh() {
        activity.loadingHelper.refresh();
    }

    @Override
    public void onSubmit(String rid, String captcha) {
        RealnameAuthSecondActivity.onAuthResult(activity, rid, captcha);
    }
}
