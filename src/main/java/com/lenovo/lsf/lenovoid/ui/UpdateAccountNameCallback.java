/*
 * Connects a captcha prompt on the third update-account-name step to its voice-code request:
 * verification passes the activity and both values to requestVoiceCode, and cancelling resets the
 * loading helper.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class UpdateAccountNameCallback implements CaptchaCallback {
    final UpdateAccountNameActivityStepThird activity;

    UpdateAccountNameCallback(UpdateAccountNameActivityStepThird updateAccountNameActivityStepThird) {
        this.activity = updateAccountNameActivityStepThird;
    }

    @Override
    public void onCancel() {
        this.activity.loadingHelper.reset();
    }

    @Override
    public void onVerified(String str, String str2) {
        UpdateAccountNameActivityStepThird.requestVoiceCode(this.activity, str, str2);
    }
}
