/*
 * Requests the binding code for activity.account with the cached TGT and routes the answer. 0
 * starts the resend countdown, 160 or 140 passes the code to the tip view's captcha, and anything
 * else shows a toast. resendCodeTask is reset first, so a new request can start.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/** Sends the binding screen's verification code (again); 160 and 140 ask for a captcha first. */
class ResendCodeTask extends AsyncTask<Void, Void, Integer> {
    final AccountBindingRegistActivity activity;
    private String tgtData;

    ResendCodeTask(AccountBindingRegistActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Cache lookup on the UI thread; the TGT is stored under curAccountName.
        tgtData = AccountDataCache.getInstance().getValue(activity, "TgtData", activity.curAccountName);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Request type 12 with the TGT and the area code; the last two arguments stay null.
        return AccountRequest.requestVerifyCode(activity, activity.account, 12, StringUtil.getAreaCode(),
                tgtData, null, null);
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.resendCodeTask = null;
        if (result == 0) {
            activity.resendCountdown.start();
        } else if (result == 160 || result == 140) {
            activity.tipView.showCaptcha(result);
        } else {
            ResourceUtil.showToast(activity, "string_failed_get_captcha");
        }
    }
}
