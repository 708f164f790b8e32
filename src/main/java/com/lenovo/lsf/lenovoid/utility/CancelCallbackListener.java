/*
 * Forwards a dialog's cancel event to the callback's onCancel; DialogUtil registers it only on
 * cancelable dialogs, and a null callback makes it do nothing.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.DialogInterface;

/**
 * 点击取消时执行的回调，实现了OnCancelListener接口
 */
final class CancelCallbackListener implements DialogInterface.OnCancelListener {
	final DialogCallback callback;

	CancelCallbackListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (callback != null)
			callback.onCancel();
	}
}
