/*
 * Confirm-button handler for custom dialogs: it leaves the dialog open while forceShow is set.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
	final DialogCallback callback;

	OkClickListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// DialogUtil.class is the monitor of DialogUtil's static synchronized methods, so this
		// check and dismissal cannot interleave with a show call.
		synchronized (DialogUtil.class) {
			if (!DialogUtil.forceShow) {
				DialogUtil.dismissDialog();
			}
		}
		if (callback != null)
			callback.onConfirm();
	}
}
