/*
 * Every keystroke in the watched field reruns updateLoginButton, which enables login only when
 * both the number and the SMS code have text left after trimming.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/** SMS code field of the phone-code screen: login needs both the number and the code. */
class SmsCodeTextWatcher implements TextWatcher {
    final PsLoginPhoneCodeActivity activity;

    SmsCodeTextWatcher(PsLoginPhoneCodeActivity activity) {
        this.activity = activity;
    }

    /**
     * Static, so it can also run for the number field. The text is white when enabled and
     * #42000000 (black at alpha 0x42) when disabled.
     */
    static void updateLoginButton(PsLoginPhoneCodeActivity activity) {
        boolean filled = activity.accountEdit.getText().toString().trim().length() > 0
                && activity.smsCodeEdit.getText().toString().trim().length() > 0;
        activity.loginButton.setEnabled(filled);
        activity.loginButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateLoginButton(activity);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
