/*
 * Enables and selects the login button on the third registration step only when both the changed
 * text and the password field are non-empty, and disables and deselects it otherwise.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class RegistByPhoneThirdStepWatcher implements TextWatcher {
	final RegistByPhoneActivityThirdStep step;

	RegistByPhoneThirdStepWatcher(RegistByPhoneActivityThirdStep thirdStep) {

		step = thirdStep;
	}

	public void afterTextChanged(Editable editable) {
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public void onTextChanged(CharSequence charsequence,
			int i, int j, int k) {
		if (!"".equals(charsequence.toString())
				&& !"".equals(step.passwordInput.getText().toString())) {
			step.loginButton.setEnabled(true);
			step.loginButton.setSelected(true);
			// White text marks the enabled button, and translucent black ARGB text marks it
			// disabled in the else branch.
			step.loginButton.setTextColor(Color.parseColor("#ffffff"));
		} else {
			step.loginButton.setEnabled(false);
			step.loginButton.setSelected(false);
			step.loginButton.setTextColor(Color.parseColor("#42000000"));
		}
	}
}
