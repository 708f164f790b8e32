/*
 * Switches the signed-in account to a new account name. onPreExecute shows a progress dialog and
 * stores the application's lenovoid:realm meta-data in the activity's pendingAccount.
 * doInBackground logs out the current account and logs in with the new name and password, passing
 * that value along. onPostExecute re-enables the confirm button, dismisses the dialog, and either
 * broadcasts a close request or shows a login failure toast.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class UpdateAccountNameTask extends
		AsyncTask<Void, Void, Object> {
	final UpdateAccountNameActivityStepForth activity;

	UpdateAccountNameTask(UpdateAccountNameActivityStepForth paramUpdateAccountNameActivityStepForth){
		this.activity=paramUpdateAccountNameActivityStepForth;
	}

	protected Object doInBackground(Void[] params) {
		Logger.logInfo(activity.TAG,
				"user use different account transfer account logout");
		LoginManager.logoutAccount(activity, activity.currentAccount,
				false);
		// The account type passed to login is parsed from the new account name itself.
		int accountType = StringUtil
				.parseInt(activity.newAccountName);
		return  (ApiResult) LoginManager
				.loginWithAccount(activity, activity.newAccountName,
						activity.inputPassword, accountType,
						false, activity.pendingAccount);
	}

	protected void onPostExecute(Object data) {
		ApiResult apiResult = (ApiResult) data;
		activity.confirmButton.setClickable(true);
		ProgressDialogUtil.dismiss();
		if (!apiResult.failed) {
			// Ask all SDK activities of this package to close.
			Intent intent = new Intent();
			String packageName = activity.getPackageName();
			if (packageName != null) {
				// Restricting the broadcast to this package keeps it inside the app.
				intent.setPackage(packageName);
			}
			intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
			activity.sendBroadcast(intent);
		} else {
			int resId = ResourceUtil.getStringResourceId(activity,
					"string",
					"com_lenovo_lsf_string_login_failuer");
			Toast.makeText(activity, resId,	Toast.LENGTH_SHORT).show();
		}
	}

	protected void onPreExecute() {
		int progressStringId = ResourceUtil.getStringResourceId(activity,
				"string",
				"com_lenovo_lsf_login_common_logining");
		ProgressDialogUtil.show(activity, progressStringId);
		// Read the realm from the application's meta-data.
		String realm;
		try {
			Bundle metaData = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.get("lenovoid:realm") != null) {
				// The meta-data value may be of any type; toString turns it into the realm string.
				realm = metaData.get("lenovoid:realm").toString();
			} else {
				realm = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logWarn("Utility", "meta-data : DataName is not Found !");
			realm = null;
		} catch (Exception e) {
			realm = null;
		}
		// Any failure above leaves null here. doInBackground reads this field only after
		// onPreExecute returns.
		activity.pendingAccount = realm;
	}
}
