/*
 * On each edit it reads codeInput itself rather than the changed text and calls checkCaptcha when
 * the trimmed value is exactly six characters. An edit that keeps six characters, such as
 * replacing one, triggers another check.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Checks the code as soon as six characters are entered. */
class VerifyCodeWatcher implements TextWatcher {
    final UpdateAccountNameActivityStepThird activity;

    VerifyCodeWatcher(UpdateAccountNameActivityStepThird activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.codeInput.getText().toString().trim().length() == 6) {
            UpdateAccountNameActivityStepThird.checkCaptcha(activity);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
