/*
 * Runs the account binding request for AccountBindingRegistActivity on a worker thread and turns
 * the reply into a toast or an activity result. onPreExecute shows a progress dialog and reads the
 * cached TgtData for activity.halfName. doInBackground stores a ticket lookup in activity.mSTInfo,
 * then calls LoginManager.bindAccount with the activity's account fields and that TgtData.
 * onPostExecute clears activity.registNewTask, dismisses the dialog and maps the reply. A USS
 * error code gives a toast and leaves the activity open; every other path sets RESULT_OK and
 * finishes the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class AccountBindingRegistTask extends AsyncTask<Void, Void, String> {

	/**
	 * Holds the cache value for key "TgtData" under activity.halfName, read on the main thread
	 * before doInBackground passes it to bindAccount.
	 */
	String tgtData;
	final AccountBindingRegistActivity activity;

	AccountBindingRegistTask(
			AccountBindingRegistActivity accountbindingregistactivity) {
		super();
		activity = accountbindingregistactivity;
	}

	protected void onPreExecute() {
		int stringId = ResourceUtil.getIdentifier(activity, "string",
				"account_binding_progress_description");
		ProgressDialogUtil.show(activity, stringId);
		// Read here, before the background step starts, because doInBackground uses tgtData
		// without fetching it itself.
		this.tgtData = AccountDataCache.getInstance().getData(activity, "TgtData", activity.halfName);
	}

	protected String doInBackground(Void avoid[]) {
		// The ticket info is fetched before the bind call, on the worker thread; onPostExecute
		// reads it only when activity.rid is non-null.
		this.activity.mSTInfo = SingleUserAuth.fetchSTInfoForAccount(
				activity, "realm_example.account.example", false);
		String s = "realm_example.account.example";
		// Returns the raw reply string, and onPostExecute treats the text before its first ':' as
		// the result code.
		return LoginManager.bindAccount(activity, activity.account, activity.inputPassword,
				activity.appKey, activity.thirdPartyName,
				tgtData, s, "unknow", activity.halfName);
	}

	protected void onPostExecute(String s) {
		// Cleared first, so the activity can start a new bind task whatever the outcome.
		this.activity.registNewTask = null;
		ProgressDialogUtil.dismiss();
		// Only the text before the first ':' is kept: "USS-0101:xyz" gives "USS-0101", and a reply
		// with no colon is used whole.
		String data = s.split(":")[0];
		Logger.info("AccountBindingRegistActivity", "data :" + data);
		// A reply whose first three letters are "USS", in any case, is an error. Each known code
		// maps to its own string resource, and an unknown USS code falls to
		// lenovouser_login_error20. The method then returns without setting a result or finishing.
		if (data.substring(0, 3).equalsIgnoreCase("USS")) {
			if (data.equalsIgnoreCase("USS-0100")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error7"));
			} else if (data.equalsIgnoreCase("USS-0101")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error2"));
			} else if (data.equalsIgnoreCase("USS-0103")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error1"));
			} else if (data.equalsIgnoreCase("USS-0151")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error6"));
			} else if (data.equalsIgnoreCase("USS-0111")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error8"));
			} else if (data.equalsIgnoreCase("USS-0105")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error3"));
			} else if (data.equalsIgnoreCase("USS-0135")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error10"));
			} else if (data.equalsIgnoreCase("USS-0110")) {
				// USS-0110 and USS-0999 build the Toast directly from the resource text instead of
				// going through showToast.
				Toast
						.makeText(
								activity,
								activity
										.getResources()
										.getString(
												ResourceUtil
														.getIdentifier(activity,
																"string",
																"lenovouser_onekey_imeiinvalid")),
								0).show();
			} else if (data.equalsIgnoreCase("USS-0999")) {
				Toast
						.makeText(
								activity,
								activity
										.getResources()
										.getString(
												ResourceUtil
														.getIdentifier(activity,
																"string",
																"psauthen_text20")),
								0).show();
			} else if (data.contains("USS-0191")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"account_link_third_accout_timeout"));
			} else if (data.equalsIgnoreCase("USS-0193")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"account_binding_error"));
			} else if (data.equalsIgnoreCase("USS-0194")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"account_has_binding_antheor"));
			} else if (data.equalsIgnoreCase("USS-0195")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"thirdaccount_has_binding_antheor_lenovoid"));
			} else if (data.equalsIgnoreCase("USS-0170")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_register_error3"));
			} else if (data.equalsIgnoreCase("USS-0210")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error11"));
			} else if (data.equalsIgnoreCase("USS-0220")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error12"));
			} else if (data.equalsIgnoreCase("USS-0126")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"error_hadbind"));
			} else if (data.equalsIgnoreCase("USS-0128")) {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error23"));
			} else {
				AccountBindingRegistActivity.showToast(activity, ResourceUtil.getIdentifier(activity, "string",
								"lenovouser_login_error20"));
			}
			return;
		}
		
		// With rid set, the outcome comes from the ticket fetched in doInBackground. stResult is
		// the ticket when isStinfo() is true, otherwise the ticket's error code.
		if (this.activity.rid != null) {
			String stResult = "";
			if(this.activity.mSTInfo.isStinfo())
				stResult = this.activity.mSTInfo.getSt();
			else
				stResult = this.activity.mSTInfo.getErrorCode();
			
			// USS-0195 still returns RESULT_OK, with the code itself in the "st" extra, no ttl,
			// and no UserName cached.
			if ("USS-0195".equalsIgnoreCase(stResult)) {
				Intent intent = new Intent();
				intent.putExtra("username", activity.account);
				intent.putExtra("st", stResult);
				this.activity.setResult(Activity.RESULT_OK, intent);
			} else if (stResult.substring(0, 3).equalsIgnoreCase("USS")) {
				String errorMessage = ErrorManager.getInstance()
						.resolveErrorMessage(this.activity,
								stResult.substring(5));
				Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
					return;
			} else {
				// A real ticket: the account is cached as UserName and returned together with st
				// and ttl.
				AccountDataCache.getInstance().saveData(activity, "UserName",
						activity.account);
				Intent intentSuccess = new Intent();
				intentSuccess.putExtra("username", activity.account);
				intentSuccess.putExtra("st", stResult);
				intentSuccess.putExtra("ttl", this.activity.mSTInfo
						.getStTTL());
				this.activity.setResult(Activity.RESULT_OK, intentSuccess);
			}

		} else {
			// Without rid, the bind reply alone decides success: the account is cached and
			// returned, and no ticket is sent back.
			AccountDataCache.getInstance().saveData(activity, "UserName",
					activity.account);
			Intent intentfinsh = new Intent();
			intentfinsh.putExtra("username", activity.account);
			this.activity.setResult(Activity.RESULT_OK, intentfinsh);
			Toast.makeText(activity, "success", Toast.LENGTH_SHORT).show();
		}
		// Reached by every path that set RESULT_OK.
		this.activity.finish();
	}

}
