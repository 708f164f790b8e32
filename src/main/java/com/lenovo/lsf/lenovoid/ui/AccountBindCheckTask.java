/*
 * Checks in the background whether the account typed on the pre-binding screen can be bound, then
 * either opens the binding registration screen or shows a toast. The task reads the activity's
 * input fields directly and clears the activity's bindTask reference when it finishes, so the
 * activity can start a new check.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class AccountBindCheckTask extends AsyncTask {

    final PreAccountBindingActivity activity;

    AccountBindCheckTask(final PreAccountBindingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs off the UI thread; the Integer status returned here is unboxed in onPostExecute, so
        // it must not be null.
        return AccountRequest.checkAccountBindStatus(activity,
                activity.inputAccount);
    }

    @Override
    protected void onPostExecute(Object obj) {
        Integer result = (Integer) obj;
        // Cleared before branching so every outcome leaves the activity free to launch another
        // check.
        activity.bindTask = null;
        if (result == 103) {
            Intent intent = new Intent(activity, AccountBindingRegistActivity.class);
            intent.putExtra("current_account", activity.inputAccount);
            intent.putExtra("rid", activity.requestId);
            intent.putExtra("thirdPartyName", activity.thirdPartyName);
            intent.putExtra("halfName", activity.halfName);
            intent.putExtra("appkey", activity.appKey);
            activity.startActivityForResult(intent, 8);
        } else {
            String message = null;
            // Status 0 shows the already-registered message; every status other than 0 and 103
            // falls through to the pattern-error message.
            if (result == 0)
                message = "thirdbind_registed";
            else
                message = "string_account_pattern_is_wrong";
            ResourceUtil.showToastById(
                    activity,
                    ResourceUtil.getResourceId(activity, "string", message));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
