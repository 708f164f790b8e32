/*
 * Negative-button handler for dialogs from showDialog: it dismisses the shared dialog, then calls
 * onCancel.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
	final DialogCallback callback;

	NegativeClickListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		DialogUtil.dismissDialog();
		if (callback != null)
			callback.onCancel();
	}
}
