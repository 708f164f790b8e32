/*
 * Handles the buttons of a confirmation dialog on the account info screen: cancel and close only
 * dismiss it, while confirm dismisses it and starts a logout task when the network is up.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.DialogCallback;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;

class AccountInfoCallback implements DialogCallback {
	final AccountInfoActivity activity;

	AccountInfoCallback(AccountInfoActivity accountinfoactivity1) {
		activity = accountinfoactivity1;
	}

	@Override
	public void onCancel() {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onClose() {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onConfirm() {
		if (!ResourceUtil.isNetworkAvailable(activity)) {
			ResourceUtil.showToastByName(activity, "string_no_net_work");
			DialogUtil.dismissDialog();
		} else {
			DialogUtil.dismissDialog();
			// The task field acts as a running flag, so repeated confirms cannot start a second
			// logout task while one exists.
			if (activity.logoutTask == null) {
				activity.logoutTask = new AccountInfoLogoutTask(activity);
				activity.logoutTask.execute(new Void[0]);
			}
		}
	}
}
