/*
 * Logs the current account out in the background, then opens the login screen with the activity's
 * request id and closes the pre-binding activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.utility.Logger;

class LogoutTask extends AsyncTask {
	final PreAccountBindingActivity activity;

	LogoutTask(PreAccountBindingActivity realnameauthactivity) {

		super();
		activity = realnameauthactivity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Logger.info("RealnameAuthActivity", "user choosed logout");
		LoginManager.logout(activity, activity.curAccountName, true);
		// The returned value is not read by onPostExecute.
		return 0;

	}

	@Override
	protected void onPostExecute(Object result) {
		// The activity tracks this task in changeAccountTask, so clearing it lets a new logout
		// start.
		activity.changeAccountTask = null;
		Intent intent = new Intent(activity, PsLoginActivity.class);
		intent.putExtra("rid", activity.requestId);
		activity.startActivity(intent);
		activity.finish();

	}

	@Override
	protected void onPreExecute() {
	}
}
