/*
 * Enables or disables the login button, changes its text color and toggles the clear button as the
 * password text changes, with overseas regions also requiring a non-blank account field before the
 * button is enabled.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.lenovo.lsf.lenovoid.utility.RegionUtil;

class PsLoginPasswordWatcher implements TextWatcher {
    final PsLoginActivity activity;

    PsLoginPasswordWatcher(PsLoginActivity psLoginActivity) {
        this.activity = psLoginActivity;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // For a non-empty password in an overseas region with a blank trimmed account field
        // nothing changes; in every other case the button is enabled and the clear button shown.
        if (!"".equals(charSequence.toString())) {
            if (RegionUtil.isOverseas(this.activity) && "".equals(this.activity.accountEdit.getText().toString().trim())) {
                return;
            }
            this.activity.loginButton.setEnabled(true);
            this.activity.loginButton.setTextColor(Color.parseColor("#ffffff"));
            this.activity.clearButton.setVisibility(View.VISIBLE);
        } else if (RegionUtil.isOverseas(this.activity)) {
            this.activity.loginButton.setEnabled(false);
            this.activity.loginButton.setTextColor(Color.parseColor("#42000000"));
        } else {
            this.activity.loginButton.setEnabled(false);
            this.activity.loginButton.setTextColor(Color.parseColor("#42000000"));
            this.activity.clearButton.setVisibility(View.INVISIBLE);
        }
    }
}
