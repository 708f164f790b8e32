package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

/** The captcha answer of a safe-mail code request: asks for the code again with it. */
class SafemailCaptchaCallback implements CaptchaCallback {
    final SafemailGetCodeTask owner;

    SafemailCaptchaCallback(SafemailGetCodeTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        owner.activity.pendingAccount = null;
        owner.activity.subtitleKey = null;
        owner.activity.resourceHelper.reset();
    }

    @Override
    public void onVerified(String key, String code) {
        owner.activity.pendingAccount = key;
        owner.activity.subtitleKey = code;
        owner.activity.requestVerifyCode();
    }
}
