/*
 * Routes a voice-code captcha answer to one of two screens. Each constructor sets exactly one
 * activity and nulls the other, and both methods test registActivity to choose. Cancel dismisses
 * that screen's dialog, and a verified key and code start that screen's voice-code task.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;

/** The captcha answer of a voice-code tip: requests the voice code with it. */
class VoiceCodeTipListener implements CaptchaCallback {
    private final AccountBindingRegistActivity registActivity;
    private final SetSafemailOrBindPhoneNumConfirmActivity safemailActivity;

    VoiceCodeTipListener(AccountBindingRegistActivity activity) {
        registActivity = activity;
        safemailActivity = null;
    }

    VoiceCodeTipListener(SetSafemailOrBindPhoneNumConfirmActivity activity) {
        registActivity = null;
        safemailActivity = activity;
    }

    @Override
    public void onCancel() {
        if (registActivity != null) {
            registActivity.tipView.dismiss();
        } else {
            safemailActivity.resourceHelper.dismiss();
        }
    }

    @Override
    public void onVerified(String key, String code) {
        if (registActivity != null) {
            AccountBindingRegistActivity.startVoiceCodeTask(registActivity, key, code);
        } else {
            safemailActivity.startSafemailVoiceCodeTask(key, code);
        }
    }
}
