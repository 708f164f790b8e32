/*
 * Turns the submit button on or off from the watched field's text and accountInput.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class RegistTextWatcher implements TextWatcher {
    final AccountBindingRegistActivity activity;

    RegistTextWatcher(AccountBindingRegistActivity accountbindingregistactivity) {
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
        // Non-empty watched text enables the button with white text only when accountInput's
        // trimmed text is non-blank. When accountInput is blank, the button keeps its current
        // state.
        if (!"".equals(charsequence.toString()))
        {
            // leave the button unchanged while the code field is still empty
            if ("".equals(activity.accountInput.getText().toString().trim()))
            {
                return;
            }
            activity.submitBtn.setEnabled(true);
            activity.submitBtn.setTextColor(Color.parseColor("#ffffff"));
        }
        else
        {
            // Empty watched text always disables the button and turns its text translucent black.
            activity.submitBtn.setEnabled(false);
            activity.submitBtn.setTextColor(Color.parseColor("#42000000"));
        }
    }
}
