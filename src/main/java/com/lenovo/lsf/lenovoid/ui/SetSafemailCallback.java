/*
 * Relays a captcha outcome to the owner task's activity. onError clears pendingAccount and
 * subtitleKey and resets its resourceHelper; onSuccess stores both values and then starts the
 * safemail captcha task.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

class SetSafemailCallback implements CaptchaCallback {
    final SafemailCaptchaTask owner;

    SetSafemailCallback(SafemailCaptchaTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError() {
        this.owner.activity.pendingAccount = null;
        this.owner.activity.subtitleKey = null;
        this.owner.activity.resourceHelper.reset();
    }

    @Override
    public void onSuccess(String account, String subtitleKey) {
        this.owner.activity.pendingAccount = account;
        this.owner.activity.subtitleKey = subtitleKey;
        // The values are set before the captcha task starts.
        this.owner.activity.startSafemailCaptchaTask();
    }
}
