/*
 * Changes the password and then signs in again with the new one. onPreExecute reads the new
 * password and shows a progress dialog. doInBackground calls changePassword with the activity's
 * old password and account name and, only when that returns 0, logs in with the new password.
 * onPostExecute dismisses the dialog, clears the activity's task reference and reacts to the
 * returned code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class ChangePasswordTask extends AsyncTask<Void, Void, Object> {
	final ChangePasswordCompleteActivity activity;
	private String password;

	ChangePasswordTask(ChangePasswordCompleteActivity paramChangePasswordCompleteActivity) {
		this.activity = paramChangePasswordCompleteActivity;
	}

	protected Object doInBackground(Void[] nuls) {
        int resultCode=AccountRequest.changePassword(this.activity, this.activity.oldPassword,password,this.activity.accountName);
		if(resultCode==0)
		{
			// The sign-in type is cached as a string keyed by account name. When none is cached,
			// the login uses 0.
			String signinTypeStr=AccountDataCache.getInstance().getValue(activity,"Signintype", this.activity.accountName);
			int signinType=0;
			if(signinTypeStr!=null)
				signinType=Integer.valueOf(signinTypeStr);
			ApiResult apiResult=LoginManager.loginWithAccount(this.activity, this.activity.accountName, password, signinType,false,null);
			// A failed re-login is only logged. The task still returns 0, so the user sees the
			// success path.
			if (apiResult.failed)
				Logger.logInfo("ChangePasswordCompleteActivity", "login error = " + apiResult.getMessage());
		}
		return resultCode;
	}

	protected void onPostExecute(Object data) {
		ProgressDialogUtil.dismiss();
		this.activity.changeTask=null;
		switch((Integer)data){
		case 0:
			// Result code 4 tells the caller the change succeeded, and the activity then finishes.
			this.activity.setResult(4);
			Toast.makeText(this.activity, this.activity.getString(ResourceUtil.getStringResourceId(this.activity, "string", "com_lenovo_lsf_change_string_completed")), Toast.LENGTH_SHORT).show();
			this.activity.finish();
			break;
		case 101:
			ResourceUtil.showToast(this.activity, "com_lenovo_lsf_lenovouser_login_error2");
			break;
		default:
			ResourceUtil.showToast(this.activity, "string_chang_password_failure");
		}

	}

    protected void onPreExecute(){
	    this.password=   activity.passwordInput.getText().toString();
	    ProgressDialogUtil.show(this.activity, ResourceUtil.getStringResourceId(this.activity, "string", "com_lenovo_lsf_string_modifying_password"));

    }
}
