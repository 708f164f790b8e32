/*
 * Starts code confirmation as soon as six characters are entered, after a network check.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class ConfirmCodeTextWatcher implements TextWatcher {
    final SetSafemailOrBindPhoneNumConfirmActivity activity;

    ConfirmCodeTextWatcher(SetSafemailOrBindPhoneNumConfirmActivity setsafemailorbindphonenumconfirmactivity) {
        activity = setsafemailorbindphonenumconfirmactivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Acts only on changes that leave non-blank text, then needs codeInput's trimmed length to
        // be exactly 6. Typing the sixth digit starts the task, a seventh does not, and replacing
        // one digit of six starts it again.
        if (!"".equals(charsequence.toString().trim())) {
            if (activity.codeInput.getText().toString().trim().length() == 6) {
                if (!ResourceUtil.isNetworkAvailable(activity)) {
                    ResourceUtil.showNetworkError(activity);
                    return;
                }
                activity.startConfirmCodeTask();
            }
        }
    }
}
