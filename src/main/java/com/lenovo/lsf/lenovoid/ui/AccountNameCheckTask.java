/*
 * Checks on a background thread whether the new account name can be used. Only 103 moves on to
 * sending the code, and in that case the progress dialog stays open.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/** Checks that the new account name is free (103) before its code is sent. */
class AccountNameCheckTask extends AsyncTask<Void, Void, Integer> {
    final UpdateAccountNameActivityStepSecond activity;

    AccountNameCheckTask(UpdateAccountNameActivityStepSecond activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return AccountRequest.checkAccountName(activity, activity.newAccountName);
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.submitTask = null;
        // The dialog is left open because the code-sending task dismisses it when it ends.
        if (result == 103) {
            UpdateAccountNameActivityStepSecond.executeCaptchaTask(activity);
            return;
        }
        activity.progressDialog.dismiss();
        // 0 means the name is taken; every other code is reported as a bad name pattern.
        ResourceUtil.showToast(activity, result == 0 ? "string_username_has_exist" : "string_account_pattern_is_wrong");
    }
}
