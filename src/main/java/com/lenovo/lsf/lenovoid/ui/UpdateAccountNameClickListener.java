/*
 * Handles a click on the third account-name update step: rapid repeat clicks are ignored, offline
 * shows a network error, and otherwise the step's verify-often dialog is shown.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class UpdateAccountNameClickListener implements View.OnClickListener {
	final UpdateAccountNameActivityStepThird third;

	UpdateAccountNameClickListener(UpdateAccountNameActivityStepThird updateaccountnameactivitystepthird) {
		third = updateaccountnameactivitystepthird;
	}

	@Override
	public void onClick(View view) {
		// Checked first, so rapid taps return before the network check and the dialog.
		if (third.isRapidClick())
			return;

		if (!ResourceUtil.isNetworkAvailable(third)) {
			ResourceUtil.showNetworkError(third);
		} else {
			UpdateAccountNameActivityStepThird.showVerifyOftenDialog(third);
		}
	}
}
