/*
 * Handles the back key for a dialog: it runs the callback's onBack, then closes the shared dialog
 * through DialogUtil.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final DialogCallback callback;

	BackKeyListener(DialogCallback callback) {
		this.callback = callback;
	}

	/**
	 * 处理返回键事件
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 只处理BACK键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (callback != null) {
				callback.onBack();// 执行callback中onBack函数
			}
			DialogUtil.dismissDialog();// 关闭对话框
			// Returning true consumes the key, so the dialog does not cancel itself or fire its
			// cancel listener.
			return true;
		}
		return false;
	}
}
