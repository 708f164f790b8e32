/*
 * Starts the final registration step once accountInput holds six characters, after a network
 * check.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class RegistCodeTextWatcher implements TextWatcher {
    final AccountBindingRegistActivity activity;

    RegistCodeTextWatcher(AccountBindingRegistActivity accountbindingregistactivity) {
        activity = accountbindingregistactivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Only changes that leave non-blank text count, and accountInput's trimmed length must be
        // exactly 6. "12345" waits, the sixth character triggers startRegistFinal, a seventh does
        // not, and an offline device gets the network error instead.
        if (!"".equals(charsequence.toString().trim()))
            if (activity.accountInput.getText().toString().trim().length()
                    == 6) {
                if (!ResourceUtil.isNetworkAvailable(activity)) {
                    ResourceUtil.showNetworkError(activity);
                    return;
                }
                AccountBindingRegistActivity.startRegistFinal(activity);
            }
    }
}
