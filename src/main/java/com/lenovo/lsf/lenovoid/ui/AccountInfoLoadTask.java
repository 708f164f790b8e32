/*
 * Loads the signed-in user's profile in the background and fills the security section of the
 * account info screen from it. The constructor reads the cached TgtData for the current account,
 * and the background step fetches the profile with it. On a USS-0120 answer with a non-empty
 * TgtData, the background step logs the account out locally. The UI step sets the activate button,
 * the phone-bound flag and the mail and phone rows, then recomputes the safety rate; on that same
 * error it opens the login screen and closes the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.resource.UserAccountInfo;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.utility.Logger;

class AccountInfoLoadTask extends AsyncTask {
	final AccountInfoActivity activity;
	private String tgtData = null;

	AccountInfoLoadTask(AccountInfoActivity accountinfoactivity1) {
		super();
		activity = accountinfoactivity1;
		AccountDataCache accountDataCache = AccountDataCache.getInstance();
		// Read once at construction, so the background request and the later error check both use
		// this same value.
		tgtData = accountDataCache.getValue(activity, "TgtData", activity.currentAccount);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		UserAccountInfo userAccountInfo = AccountRequest.getUserInfo(
				activity.getBaseContext(), activity.currentAccount, tgtData);
		// A local logout needs all three: a response, a non-empty TgtData and the USS-0120 code;
		// with an empty TgtData the error is returned without logging out.
		if (userAccountInfo != null && !TextUtils.isEmpty(tgtData)
				&& "USS-0120".equals(userAccountInfo.getErrorCode())) {
			Logger.info("AccountInfoActivity",
					"userinfo USS-0120 logout");
			LoginManager.logout(activity,
					activity.currentAccount, false);
		}
		return userAccountInfo;
	}

	@Override
	protected void onPostExecute(Object obj) {
		UserAccountInfo userAccountInfo = (UserAccountInfo) obj;
		// Cleared first, even when the activity is finishing, so the field never points at a
		// completed task.
		activity.safeStatusTask = null;

		// A finishing activity is left untouched, and updateSafeRate is skipped as well.
		if (activity.isFinishing()) {
			return;
		}
		// A profile counts as valid only when it carries no error code; a null result or any error
		// code goes to the else branch.
		if (userAccountInfo != null
				&& userAccountInfo.getErrorCode() == null) {
			activity.userInfo = userAccountInfo;

			if (activity.userInfo.isActivated()) {
				activity.activateButton.setVisibility(View.INVISIBLE);
			} else {
				activity.activateButton.setVisibility(View.VISIBLE);
			}
			if (activity.userInfo.getSafeInfo() != null
					&& !TextUtils.isEmpty(activity.userInfo
							.getSafeInfo().getMobile())) {
				activity.isPhoneBound = true;

				// currentAccount is replaced by the server username, so the "@" test below
				// classifies the account by that name.
				activity.currentAccount = activity.userInfo.getUsername();
				// set email status
				if (activity.currentAccount.contains("@")) {
					activity.safeMailSubtitle.setText(activity.currentAccount);

					activity.safeMailState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_modify"));

					activity.safePhoneSubtitle.setText(activity
							.hideAccount(activity.userInfo
									.getSafeInfo().getMobile()));
					activity.safePhoneState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_modify"));

				} else { // mobiles
					activity.safePhoneSubtitle.setText(activity
							.hideAccount(activity.currentAccount));
					activity.safePhoneState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_modify"));

					activity.safeMailSubtitle.setText(activity.userInfo
							.getSafeInfo().getMobile());
					activity.safeMailState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_modify"));
				}
			} else {
				// Without a bound mobile, the row matching the account kind shows the account with
				// the modify label, and the other row shows the bind tip with the unbind label.
				activity.isPhoneBound = false;
				// set email status
				if (activity.currentAccount.contains("@")) {
					activity.safeMailSubtitle.setText(activity.currentAccount);

					activity.safeMailState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_modify"));

					activity.safePhoneSubtitle
							.setText(ResourceUtil.getResourceId(activity, "string", "info_subtitle_bind_tip"));
					activity.safePhoneState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_unbind"));

				} else { // set mobile status
					activity.safeMailSubtitle
							.setText(ResourceUtil.getResourceId(activity, "string", "info_subtitle_bind_tip"));

					activity.safeMailState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_unbind"));
					activity.safePhoneSubtitle.setText(activity
							.hideAccount(activity.currentAccount));
					activity.safePhoneState
							.setText(ResourceUtil.getResourceId(activity, "string", "info_modify"));


				}

			}
		} else {
			// On any failure the activate button is hidden and the phone is treated as unbound, so
			// updateSafeRate below reflects that state.
			activity.activateButton.setVisibility(View.INVISIBLE);
			activity.isPhoneBound = false;
			// Same condition as the background logout, so the redirect to login happens only after
			// the local session was dropped.
			if (userAccountInfo != null
					&& "USS-0120".equals(userAccountInfo.getErrorCode())
					&& !TextUtils.isEmpty(tgtData)) {
				Toast.makeText(
						activity,
						ResourceUtil.findResourceId(activity,
								"string", "com_lenovo_lsf_tgt_error"),
						Toast.LENGTH_SHORT).show();
				// A failure to start the login screen is only printed; the activity still
				// finishes.
				try {

					Intent intent = new Intent();
					intent.setClass(activity,
							PsLoginActivity.class);

					activity.startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				activity.finish();
			}
		}
		activity.updateSafeRate();

	}

}
