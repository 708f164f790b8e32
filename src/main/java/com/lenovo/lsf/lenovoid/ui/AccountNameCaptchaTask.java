/*
 * Sends a verification code to the new account name using the cached ticket data. A result of 160
 * or 140 shows the captcha dialog. The dialog's answer is stored on the activity and the send is
 * started again through executeCaptchaTask, so the loop repeats until another code comes back.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/** Sends the code to the new account name (param 0); 160 asks for a captcha first. */
class AccountNameCaptchaTask extends AsyncTask<String, Void, Integer> {
    final UpdateAccountNameActivityStepSecond activity;
    private String tgtData;

    AccountNameCaptchaTask(UpdateAccountNameActivityStepSecond activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Read on the UI thread before the background step, so doInBackground only reads the
        // field.
        tgtData = AccountDataCache.getInstance().getValue(activity, "TgtData", activity.currentAccount);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Type 4 request. pendingAccount and verifyCode are both null-free only after a captcha
        // round has stored them.
        return AccountRequest.requestVerifyCode(activity, params[0], 4, StringUtil.getAreaCode(), tgtData,
                activity.pendingAccount, activity.verifyCode);
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.captchaTask = null;
        // The progress dialog opened before the name check is closed here, whatever the result.
        activity.progressDialog.dismiss();
        if (result == 0) {
            UpdateAccountNameActivityStepSecond.startStepThird(activity);
        } else if (result == 160 || result == 140) {
            activity.loadingHelper.show(new CaptchaCallback() {
                @Override
                public void onVerified(String key, String code) {
                    activity.pendingAccount = key;
                    activity.verifyCode = code;
                    UpdateAccountNameActivityStepSecond.executeCaptchaTask(activity);
                }
            });
        } else {
            ResourceUtil.showToast(activity, "string_failed_get_captcha");
        }
    }
}
