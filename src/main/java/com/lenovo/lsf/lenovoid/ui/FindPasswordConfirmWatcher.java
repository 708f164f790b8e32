/*
 * Watches the verification code field on the password-reset confirmation screen. Once the field
 * holds a six-character code, it opens the final reset screen with the account, rid, code,
 * password, package name and binding flag.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

class FindPasswordConfirmWatcher implements TextWatcher {
	final FindPasswordConfirmActivity activity;

	FindPasswordConfirmWatcher(FindPasswordConfirmActivity findpasswordconfirmactivity1) {
		activity = findpasswordconfirmactivity1;
	}

	public void afterTextChanged(Editable editable) {
	}

	public void beforeTextChanged(CharSequence charsequence,
			int i, int j, int k) {
	}

	public void onTextChanged(CharSequence charsequence,
			int i, int j, int k) {
		// Both the changed text and codeInput are trimmed. The screen advances only at exactly 6
		// characters, so typing past 6 or deleting below does nothing, and each return to 6
		// launches again.
		if ("".equals(charsequence.toString().trim()) || activity.codeInput.getText().toString().trim().length() != 6) {
			return;
		} else {
			Intent intent = new Intent(activity, FindPasswordFinalActivity.class);
			intent.putExtra("current_account", activity.account);
			intent.putExtra("rid", activity.rid);
			intent.putExtra("captcha", activity.codeInput.getText().toString().trim());
			intent.putExtra("pwd", activity.password);
			intent.putExtra("appPackageName", activity.appPackageName);
			intent.putExtra("isBinding", activity.isBinding);
			// Request code 1 identifies the final screen's result.
			activity.startActivityForResult(intent, 1);
			return;
		}
	}
}
