/*
 * Keeps the submit button of the account binding screen in step with two inputs. On each text
 * change it enables the button with white text only when both the changed text and the activity's
 * inputEdit field are non-empty. Otherwise it disables the button and gives it a translucent dark
 * text color.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class AccountBindingTextWatcher implements TextWatcher {
    
    final AccountBindingRegistFinalActivity activity;
    
    AccountBindingTextWatcher(final AccountBindingRegistFinalActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void afterTextChanged(final Editable editable) {
    }
    
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        if (!"".equals(String.valueOf(charSequence)) && !"".equals(this.activity.inputEdit.getText().toString())) {
            this.activity.submitButton.setEnabled(true);
            this.activity.submitButton.setTextColor(Color.parseColor("#ffffff"));
        }
        else {
            this.activity.submitButton.setEnabled(false);
            this.activity.submitButton.setTextColor(Color.parseColor("#42000000"));
        }
    }
}
