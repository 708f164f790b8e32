/*
 * Checks an account name off the UI thread, then either reports why binding can't go on or starts
 * binding. doInBackground passes the activity's accountName to AccountRequest.checkAccount, and
 * onPostExecute clears the activity's bindTask and branches on the returned code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

public class AccountBindingTask extends AsyncTask<String, Void, Integer> {
    final AccountBindingActivity activity;

    public AccountBindingTask(AccountBindingActivity accountbindingactivity) {
        activity = accountbindingactivity;
    }

    protected void onPreExecute() {
    }

    protected Integer doInBackground(String as[]) {
        return Integer.valueOf(com.lenovo.lsf.lenovoid.resource.AccountRequest.checkAccount(activity, activity.accountName));
    }

    protected void onPostExecute(Integer integer) {
        // Cleared before branching, so every result, error or not, lets the activity start a new
        // check.
        activity.bindTask = null;
        switch (integer.intValue()) {
        case 100:
            int messageId = com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(activity, "string", "string_account_pattern_is_wrong");
            com.lenovo.lsf.lenovoid.resource.ResourceUtil.showToast(activity, messageId);
            return;

        // Result 103 goes on only when RegionUtil reports overseas and the password passes
        // isValid; otherwise a toast ends the flow.
        case 103:
            if (!com.lenovo.lsf.lenovoid.utility.RegionUtil.isOverseas(activity)) {
                int unregisteredId = com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(activity, "string", "thirdbind_unregisted");
                com.lenovo.lsf.lenovoid.resource.ResourceUtil.showToast(activity, unregisteredId);
                return;
            }
            if (!com.lenovo.lsf.lenovoid.resource.ResourceUtil.isValid(activity.password)) {
                AccountBindingActivity.showToast(activity, com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(activity, "string", "findpwd_subtitle3"));
                return;
            }
            break;

        case 0: 
            break;

        default:
            com.lenovo.lsf.lenovoid.resource.ResourceUtil.showNetworkError(activity);
            return;
        }
        // Reached for result 0, and for result 103 on an overseas device with a valid password.
        AccountBindingActivity.startBinding(activity, false);
    }
}
