/*
 * Requests a password-reset code on a background thread. The account from params[0] is kept so the
 * UI-thread result can pass it to the confirm step. Result 0 opens that step, 140 goes to the
 * activity's error helper, and any other code shows a failed-code toast.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/** Sends the password-reset code to the account (params: account, captcha), then opens the next step. */
class AccountLookupTask extends AsyncTask<String, Void, Integer> {
    final IncludeAreaCodeActivity activity;
    private String account;

    AccountLookupTask(IncludeAreaCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Kept in a field because onPostExecute gets only the result code.
        account = params[0];
        // Request type 2, with the device area code, no ticket data or key, and params[1] as the
        // captcha.
        return AccountRequest.requestVerifyCode(activity, account, 2, StringUtil.getAreaCode(), null, null, params[1]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Clears the activity's reference to this task before any outcome is handled.
        activity.lookupTask = null;
        if (result == 0) {
            activity.openFindPasswordConfirm(account);
        } else if (result == 140) {
            activity.utilHelper.showError(result);
        } else {
            ResourceUtil.showToast(activity, "string_failed_get_captcha");
        }
    }
}
