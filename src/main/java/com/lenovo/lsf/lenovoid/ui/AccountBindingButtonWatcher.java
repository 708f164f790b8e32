/*
 * Keeps the activity's OK button in step with a watched text field and the account input. The
 * button is enabled with white text only when the watched text is non-empty and the trimmed
 * account input is also non-empty. Clearing the watched text disables the button.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Observer event when we input account name or password
 *
 */
 class AccountBindingButtonWatcher implements TextWatcher {

    final AccountBindingActivity activity;

    AccountBindingButtonWatcher(final AccountBindingActivity activity) {
        this.activity = activity;

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {

        // Uses the raw, untrimmed text, so whitespace alone counts as content here, unlike the
        // trimmed account check below.
        if (!"".equalsIgnoreCase(s.toString())) {
            if ("".equals(activity.accountInput.getText().toString().trim())) {
                // Leaves the button in whatever state it already has; it is not disabled on this
                // path.
                return;
            }
            activity.okButton.setEnabled(true);
            activity.okButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            activity.okButton.setEnabled(false);
            // ARGB colour with a low alpha, giving a faded label while the button is disabled.
            activity.okButton.setTextColor(Color.parseColor("#42000000"));
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }
}
