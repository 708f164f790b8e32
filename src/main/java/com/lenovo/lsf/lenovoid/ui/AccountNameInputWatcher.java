/*
 * Updates the new account name screen on each edit. It toggles the clear icon and offers e-mail
 * completions through AccountTextWatcher.suggestEmails.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** New account name field: the clear icon, and e-mail completions after "@". */
class AccountNameInputWatcher implements TextWatcher {
    final UpdateAccountNameActivityStepSecond activity;

    AccountNameInputWatcher(UpdateAccountNameActivityStepSecond activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text made only of spaces still shows the icon, because the length is not trimmed here.
        activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        AccountTextWatcher.suggestEmails(activity, activity.inputView, activity.emailSuffixes, s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
