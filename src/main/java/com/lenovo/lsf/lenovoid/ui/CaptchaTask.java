/*
 * Checks the phone number typed into the activity before a captcha is shown. onPreExecute reads
 * the trimmed input and shows a progress dialog, and lookupAccount runs in the background and
 * returns an Integer code. onPostExecute clears the activity's task reference, then shows the
 * captcha for 0, a no-account toast for 103, or a pattern error toast for any other code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class CaptchaTask extends AsyncTask<Void, Void, Object> {
	private String account;
	final IncludeAreaCodeActivity activity;

	CaptchaTask(IncludeAreaCodeActivity paramIncludeAreaCodeActivity) {
		this.activity = paramIncludeAreaCodeActivity;
	}

	protected Object doInBackground(Void[] param) {
		return  AccountRequest.lookupAccount(activity, this.account);
	}

	protected void onPostExecute(Object data) {
		activity.sendCodeTask=null;
		int resultCode = ((Integer)data).intValue();
		Logger.logInfo("IncludeAreaCodeActivity", resultCode+"");
		ProgressDialogUtil.dismiss();
		switch(resultCode) {
			case 0:
				// The captcha is built from the activity's pending value and account, not from the
				// number just looked up.
				IncludeAreaCodeActivity.showCaptcha(this.activity, this.activity.pendingValue, this.activity.pendingAccount);
				break;
			case 103:
				ResourceUtil.showToast(
						activity, ResourceUtil.getStringResourceId(
								activity, "string", "com_lenovo_lsf_string_no_account"));
				break;
			default :
				ResourceUtil.showToast(
						activity, ResourceUtil.getResourceId(
								activity, "string", "string_account_pattern_is_wrong"));
		}
	}

	@Override
    protected void onPreExecute(){
		account = activity.phoneInput.getText().toString().trim();
		ProgressDialogUtil.show(activity, ResourceUtil.getResourceId(
						activity, "string", "string_getting_captcha"));
	}
}
