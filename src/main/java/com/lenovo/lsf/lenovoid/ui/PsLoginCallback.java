/*
 * Receives the captcha dialog outcome for SendPhoneCodeTask and writes it into that task's
 * activity. Cancelling clears the pending account and SMS code and resets the voice code helper. A
 * result stores both values and restarts the SMS code task.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class PsLoginCallback implements CaptchaCallback {
    
    final SendPhoneCodeTask presenter;

    PsLoginCallback(final SendPhoneCodeTask presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void onCancel() {
        this.presenter.activity.pendingAccount = null;
        this.presenter.activity.pendingSmsCode = null;
        this.presenter.activity.voiceCodeHelper.reset();
    }
    
    @Override
    public void onResult(final String pendingAccount, final String pendingSmsCode) {
        // Both values are stored before the code is requested again.
        this.presenter.activity.pendingAccount = pendingAccount;
        this.presenter.activity.pendingSmsCode = pendingSmsCode;
        PsLoginPhoneCodeActivity.startSmsCodeTask(this.presenter.activity);
    }
}
