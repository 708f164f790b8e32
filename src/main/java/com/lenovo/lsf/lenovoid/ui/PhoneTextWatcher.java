package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Phone number field of the phone-code screen: login needs both the number and the code. */
class PhoneTextWatcher implements TextWatcher {
    final PsLoginPhoneCodeActivity activity;

    PhoneTextWatcher(PsLoginPhoneCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        SmsCodeTextWatcher.updateLoginButton(activity);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
