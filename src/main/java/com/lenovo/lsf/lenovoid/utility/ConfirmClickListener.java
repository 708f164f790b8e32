/*
 * Confirm-button handler for dialogs from showDialog: it closes the shared dialog, then runs
 * onConfirm.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.view.View;

/**
 * 点击确定时执行回调
 */
final class ConfirmClickListener implements View.OnClickListener {
	final DialogCallback callback;// callback是对话框的回调函数

	ConfirmClickListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the callback means a new dialog opened by the callback is not closed
		// right afterwards.
		DialogUtil.dismissDialog();// 关闭对话框
		if (callback != null)
			callback.onConfirm();// 执行回调函数callback
	}
}
