/*
 * Verifies the real-name captcha automatically as soon as the code field holds six trimmed
 * characters, passing the activity's userInfo along with the code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class RealnameCaptchaWatcher implements TextWatcher {
	final RealnameAuthSecondActivity activity;

	RealnameCaptchaWatcher(RealnameAuthSecondActivity realnameauthsecondactivity) {
		activity = realnameauthsecondactivity;
	}

	public void afterTextChanged(Editable editable) {
	}

	public void beforeTextChanged(CharSequence charsequence,
								  int i, int j, int k) {
	}

	public void onTextChanged(CharSequence charsequence,
							  int i, int j, int k) {
		// Fires at exactly 6 characters; any other length does nothing, and each return to 6
		// triggers another verify.
		if (!"".equals(charsequence.toString().trim()) && activity.codeInput.getText().toString().trim().length() == 6) {
			if (ResourceUtil.isNetworkAvailable(activity)) {
				RealnameAuthSecondActivity.verifyCaptcha(activity, activity.userInfo, activity.codeInput.getText().toString().trim());
				return;
			} else {
				// When offline only the error is shown, so the user must edit the code again to
				// retry.
				ResourceUtil.showNetworkError(activity);
				return;
			}
		}
	}
}
