/*
 * Enables the password change submit button with white text whenever the changed text is
 * non-empty. It disables the button with a translucent dark text color when the text becomes
 * empty, and unlike the binding watcher it looks at no other field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class ChangePasswordTextWatcher implements TextWatcher {
    
    final ChangePasswordCompleteActivity activity;
    
    ChangePasswordTextWatcher(final ChangePasswordCompleteActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void afterTextChanged(final Editable editable) {
    }
    
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // A case-insensitive comparison with empty text is the same as a plain emptiness test.
        if (!"".equalsIgnoreCase(charSequence.toString())) {
            this.activity.submitButton.setEnabled(true);
            this.activity.submitButton.setTextColor(Color.parseColor("#ffffff"));
        }
        else {
            this.activity.submitButton.setEnabled(false);
            this.activity.submitButton.setTextColor(Color.parseColor("#42000000"));
        }
    }
}
