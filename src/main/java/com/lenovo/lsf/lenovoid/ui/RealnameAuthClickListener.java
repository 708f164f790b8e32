/*
 * Handles the submit click on the real-name second step, ignoring double clicks and showing a
 * network error instead of submitting when offline.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class RealnameAuthClickListener implements View.OnClickListener {
	final RealnameAuthSecondActivity activity;

	RealnameAuthClickListener(RealnameAuthSecondActivity realnameauthsecondactivity) {
		activity = realnameauthsecondactivity;
	}

	@Override
	public void onClick(View view) {
		// Checked first, so a double click returns before the network check and the submit.
		if (activity.isDoubleClick())
			return;

		if (!ResourceUtil.isNetworkAvailable(activity)) {
			ResourceUtil.showNetworkError(activity);
		} else {
			RealnameAuthSecondActivity.submitRealname(activity);
		}
	}
}
