/*
 * Text watcher that enables the submit button with white text while the field holds any text, and
 * disables it with translucent dark text when the field is empty.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class ChangePasswordFirstWatcher implements TextWatcher {
	final ChangePasswordFirstActivity activity;

	ChangePasswordFirstWatcher(ChangePasswordFirstActivity paramChangePasswordFirstActivity) {
		this.activity = paramChangePasswordFirstActivity;
	}

	public void afterTextChanged(Editable paramEditable) {
	}

	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// Only the empty string disables the button; whitespace alone still enables it.
		if (!"".equalsIgnoreCase(text.toString())) {
			activity.submitButton.setEnabled(true);
			this.activity.submitButton.setTextColor(Color.parseColor("#ffffff"));
		}else {
			activity.submitButton.setEnabled(false);
			this.activity.submitButton.setTextColor(Color.parseColor("#42000000"));
		}
	}
}
