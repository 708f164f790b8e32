/*
 * Enables the login button only while both the watched field and the account field hold text.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class PsLoginTextWatcher implements TextWatcher {
    final PsLoginCommonActivity activity;

    PsLoginTextWatcher(PsLoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Neither text is trimmed, so a single space counts as input. Enabled means selected with
        // white text; disabled means unselected with translucent black text, given in #AARRGGBB
        // form.
        if (!"".equalsIgnoreCase(charsequence.toString())
                && !"".equals(activity.accountEdit.getText().toString())) {
            activity.loginButton.setEnabled(true);
            activity.loginButton.setSelected(true);
            activity.loginButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            activity.loginButton.setEnabled(false);
            activity.loginButton.setSelected(false);
            activity.loginButton.setTextColor(Color.parseColor("#42000000"));
        }
    }
}
