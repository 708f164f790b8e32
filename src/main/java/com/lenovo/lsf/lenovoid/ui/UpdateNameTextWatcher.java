/*
 * Enables the confirm button of the account name update step with white text while the changed
 * text is non-empty. Once the text is empty it disables the button with a translucent dark text
 * color, and it checks no other field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class UpdateNameTextWatcher implements TextWatcher {
    
    final UpdateAccountNameActivityStepForth activity;
    
    UpdateNameTextWatcher(final UpdateAccountNameActivityStepForth activity) {
        super();
        this.activity = activity;
    }
    
    public void afterTextChanged(final Editable editable) {
    }
    
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        if (!"".equalsIgnoreCase(charSequence.toString())) {
            this.activity.confirmButton.setEnabled(true);
            this.activity.confirmButton.setTextColor(Color.parseColor("#ffffff"));
        }
        else {
            this.activity.confirmButton.setEnabled(false);
            this.activity.confirmButton.setTextColor(Color.parseColor("#42000000"));
        }
    }
}
