/*
 * Negative-button handler for custom dialogs: it closes the shared dialog first, then calls
 * onCancel when a callback exists.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final DialogCallback callback;

	CancelClickListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		DialogUtil.dismissDialog();
		if (callback != null)
			callback.onCancel();
	}
}
