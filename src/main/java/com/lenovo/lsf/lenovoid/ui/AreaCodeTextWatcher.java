/*
 * Updates the phone login form as the area code text changes. When that text and the trimmed phone
 * input are both non-empty, it enables the common button with white text, shows the clear view and
 * switches the layout to its focused background. When the text is empty, it reverses all four.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class AreaCodeTextWatcher implements TextWatcher {
    
    final IncludeAreaCodeActivity activity;
    
    AreaCodeTextWatcher(final IncludeAreaCodeActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void afterTextChanged(final Editable editable) {
    }
    
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        if (!"".equals(charSequence.toString())) {
            // Non-empty text with an empty phone number returns early, leaving the button, clear
            // view and background as they were.
            if ("".equals(this.activity.phoneInput.getText().toString().trim())) {
                return;
            }
            this.activity.commonButton.setEnabled(true);
            this.activity.commonButton.setTextColor(Color.parseColor("#ffffff"));
            this.activity.clearView.setVisibility(View.VISIBLE);
            this.activity.accountOrPswLayout.setBackgroundResource(ResourceUtil.getIdentifier(this.activity, "drawable", "edite_background_focus"));
        }
        else {
            this.activity.commonButton.setEnabled(false);
            this.activity.commonButton.setTextColor(Color.parseColor("#42000000"));
            // INVISIBLE keeps the clear view's layout space, so the row does not shift.
            this.activity.clearView.setVisibility(View.INVISIBLE);
            this.activity.accountOrPswLayout.setBackgroundResource(ResourceUtil.getIdentifier(this.activity, "drawable", "edite_background"));
        }
    }
}
