/*
 * Binds an account in the background and turns the server's answer into feedback for
 * AccountBindingRegistFinalActivity. onPreExecute reads the cached TgtData for the activity's
 * userId and shows a progress dialog. doInBackground first fetches an STInfo for the realm, then
 * calls LoginManager.performBinding with the activity's credentials, flags and that TGT.
 * onPostExecute clears the activity's task reference, dismisses the dialog and reads the code
 * before the first colon. A USS code picks an error message and leaves the activity open; anything
 * else counts as success, sets a result and finishes the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class AccountBindingFinalTask extends
		AsyncTask<Void, Void, Object> {
	/**
	 * Host activity: it supplies the user name, password, login type, client type and user id, and
	 * it receives the result and the finish call.
	 */
	final AccountBindingRegistFinalActivity activity;
	/**
	 * Written in doInBackground and read in onPostExecute on the success path, which AsyncTask
	 * runs only after the background step returns.
	 */
	private STInfo stInfo;
	/**
	 * Filled in onPreExecute on the UI thread and passed to performBinding in doInBackground.
	 */
	private String tgtData;

	AccountBindingFinalTask(AccountBindingRegistFinalActivity paramAccountBindingRegistFinalActivity) {
		this.activity = paramAccountBindingRegistFinalActivity;
	}

	protected Object doInBackground(Void[] ts) {
		// The ST is fetched before binding and kept for onPostExecute, where it becomes the token
		// handed back through the result intent.
		this.stInfo = SingleUserAuth.fetchSTInfoForAccount(this.activity,
				"accountrealm.example", false);
		return LoginManager.performBinding(this.activity,
				this.activity.userName, this.activity.password,this.activity.loginType,
				this.activity.isBindingFlow, this.tgtData,
				"accountrealm.example",this.activity.clientType,this.activity.userId);
	}

	protected void onPostExecute(Object data) {
		// Cleared first so the activity can start a new binding task once this one ends, whatever
		// the outcome.
		this.activity.bindingTask = null;
		ProgressDialogUtil.dismiss();
		// Keeps only the text before the first colon: for "USS-0100:details" the code is
		// "USS-0100". A result with no colon is used whole.
		String localObject = ((String) data).split(":")[0];
		Logger.logDebug("AccountBindingRegistFinalActivity", "data :" + localObject);
		// Only the first three characters decide failure, and they are compared ignoring case. So
		// "uss-0105" is treated as an error, and any other prefix is treated as success.
		if (localObject.substring(0, 3).equalsIgnoreCase("USS")) {
			// Each known code selects a string resource by name. Codes are compared ignoring case,
			// except USS-0191 below.
			if (localObject.equalsIgnoreCase("USS-0100"))
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error7"));
			else if(localObject.equalsIgnoreCase("USS-0101"))
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error2"));
			else if(localObject.equalsIgnoreCase("USS-0103"))
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error1"));
			else if(localObject.equalsIgnoreCase("USS-0151"))
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error6"));
			else if(localObject.equalsIgnoreCase("USS-0111"))
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error8"));
			else if(localObject.equalsIgnoreCase("USS-0105"))
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error3"));
			else if(localObject.equalsIgnoreCase("USS-0135"))
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error10"));
			else if (localObject.equalsIgnoreCase("USS-0110"))
				Toast.makeText(this.activity,
						this.activity.getResources().getString(ResourceUtil.getResourceId(this.activity,"string", "lenovouser_onekey_imeiinvalid")),
									Toast.LENGTH_SHORT).show();
			else if (localObject.equalsIgnoreCase("USS-0999"))
				Toast.makeText(this.activity,
							this.activity.getResources().getString(ResourceUtil.getResourceId(this.activity,"string", "psauthen_text20")),
									Toast.LENGTH_SHORT).show();
			else if(localObject.contains("USS-0191"))
			{
				// Reached through contains, so any code holding "USS-0191" in that exact case
				// lands here.
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"account_link_third_accout_timeout"));
			}else if(localObject.equalsIgnoreCase("USS-0193")){
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"account_binding_error"));
			}else if (localObject.equalsIgnoreCase("USS-0194"))
			{
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"account_has_binding_antheor"));
			}else if(localObject.equalsIgnoreCase("USS-0195")) {
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"thirdaccount_has_binding_antheor_lenovoid"));
			}else if(localObject.equalsIgnoreCase("USS-0170")) {
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_register_error3"));
			}else if(localObject.equalsIgnoreCase("USS-0210")) {
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error11"));
			}else if(localObject.equalsIgnoreCase("USS-0220")) {
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error12"));
			} else if(localObject.equalsIgnoreCase("USS-0140")){
				// Instead of showing a message, this code returns the typed password to the caller
				// under result code 140 and closes the activity.
				Intent rebindIntent = new Intent();
				rebindIntent.putExtra("pwd", activity.password);
				activity.setResult(140, rebindIntent);
				activity.finish();
			} else if (localObject.equalsIgnoreCase("USS-0126")) {
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"error_hadbind"));
			}
			else if(localObject.equalsIgnoreCase("USS-0128")) {
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error23"));
			}
			else {
				// Fallback for any USS code not listed above.
				AccountBindingRegistFinalActivity.showErrorMessage(
						this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"lenovouser_login_error20"));
			}
			// Returning here skips the finish call at the end, so after an error message the
			// activity stays open for another attempt.
			return;
		} else {
			// With a callback waiting, the caller gets the user name plus a token in the result
			// intent. Otherwise it gets only the user name, and a short toast is shown.
			if (this.activity.resultCallback != null) {
				String accessToken;
				Intent localIntent = new Intent();
				localIntent.putExtra("username", this.activity.userName);
				// Uses the ST when the fetch produced one, else its error code, so a failed fetch
				// still goes through the same checks below.
				if(stInfo.isStinfo()) {
					accessToken = stInfo.getSt();
				} else {
					accessToken = stInfo.getErrorCode();
				}
				// This code is passed back as the st extra as it is, without caching the user name
				// or adding a ttl.
				if("USS-0195".equalsIgnoreCase(accessToken)) {
					localIntent.putExtra("st", accessToken);
				} else if (!accessToken.substring(0, 3).equalsIgnoreCase("USS")){
					AccountDataCache.getInstance().putValue(
							this.activity, "UserName",
							this.activity.userName);
					localIntent.putExtra("st", accessToken);
					localIntent.putExtra("ttl", stInfo.getStTTL());
				} else {
					// Drops the first five characters, so "USS-0123" becomes "123", and
					// ErrorManager turns that into the toast text.
					String errorMsg = accessToken.substring(5);
					errorMsg = ErrorManager.getInstance()
							.resolveErrorMessage(activity, errorMsg);
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).
							show();
					// The activity still ends with RESULT_OK, but without an intent, so the caller
					// receives no st.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					// Returns early because the result is already set and the activity has
					// finished.
					return;
				}
				// Both token branches above fall through to the shared finish call below.
				activity.setResult(Activity.RESULT_OK, localIntent);
			} else {
				// Without a callback, the user name is cached for any non-USS result.
				AccountDataCache.getInstance().putValue(
						this.activity, "UserName",
						this.activity.userName);
				Intent localIntent = new Intent();
				localIntent.putExtra("username", this.activity.userName);
				this.activity.setResult(Activity.RESULT_OK, localIntent);
				Toast.makeText(this.activity, "success", Toast.LENGTH_SHORT).show();
			}
		}
		// Reached only on success; every error branch returned earlier.
		activity.finish();
	}

	protected void onPreExecute() {
		AccountDataCache tmpAccountDataCache = AccountDataCache
				.getInstance();
		// Read on the UI thread before doInBackground runs, so the background step only uses the
		// stored field.
		this.tgtData = tmpAccountDataCache.getValue(this.activity,
				"TgtData", this.activity.userId);
				ProgressDialogUtil
				.show(this.activity,
						ResourceUtil.getResourceId(
								this.activity,
								"string",
								"account_binding_progress_description"));
	}
}
