/*
 * Logs the current account out on a background thread behind a loading dialog, then closes the
 * account info activity. onPreExecute creates and shows the dialog first, doInBackground calls
 * LoginManager.logout for the activity's currentAccount, and onPostExecute dismisses the dialog
 * and finishes the activity; the returned 0 is never inspected.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

class AccountInfoLogoutTask extends AsyncTask<Void, Integer, Integer> {
    final AccountInfoActivity activity;
    private ProgressDialog progressDialog;

    AccountInfoLogoutTask(AccountInfoActivity accountInfoActivity) {
        this.activity = accountInfoActivity;
    }

    protected Integer doInBackground(Void... voidArr) {
        Logger.info("AccountInfoActivity", "user choosed logout");
        LoginManager.logout(this.activity, this.activity.currentAccount, true);
        return Integer.valueOf(0);
    }

    protected void onPostExecute(Integer num) {
        // This clears logoutTask, the field that refers to this task.
        this.activity.logoutTask = null;
        // Dismiss failures are only logged, so that finish() below still runs even if the dialog
        // can no longer be dismissed.
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
            Logger.info("AccountInfoActivity", e.toString());
        }
        this.activity.finish();
    }

    protected void onPreExecute() {
        this.progressDialog = new ProgressDialog(this.activity);
        DialogUtil.showLoadingDialog(this.activity.getBaseContext(), this.progressDialog, this.activity.getString(ResourceUtil.getResId(this.activity, "string", "lenovouser_userinfo_logouting")));
    }
}
