/*
 * Runs a login on a background thread for the username given at construction, with the first
 * execute() argument and the activity's package name and signature, then dismisses the shared
 * progress dialog and hands the STInfo and its isStinfo() flag to the activity's
 * handleLoginResult.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class AutoLoginTask extends AsyncTask<String, Void, STInfo> {
    final PsLoginActivity activity;
    final String username;

    AutoLoginTask(PsLoginActivity psLoginActivity, String str) {
        this.activity = psLoginActivity;
        this.username = str;
    }

    protected  STInfo doInBackground(String... strArr) {
        return LoginManager.login(this.activity, strArr[0], this.username, null, this.activity.appPackageName, this.activity.appSign);
    }

    protected void onPostExecute(STInfo stInfo) {
        ProgressDialogUtil.dismiss();
        this.activity.handleLoginResult(stInfo.isStinfo(), stInfo);
    }
}
