/*
 * Requests a verification code for an account and, on some results, hands off to an image captcha
 * helper. onPreExecute reads the cached TGT for activity.accountName on the UI thread.
 * doInBackground sends it with the activity's captcha key and value, and onPostExecute clears
 * sendCodeTask and branches on the result.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

class IdAuthCaptchaTask extends AsyncTask<String, Void, Integer> {

    /**
     * Kept from as[0] so ImgCodeCallback can resend to the same account.
     */
    String account;
    final IdAuthActivty activity;
    private String tgt;

    IdAuthCaptchaTask(IdAuthActivty idauthactivty) {
        activity = idauthactivty;
    }

    @Override
    protected Integer doInBackground(String as[]) {
        account = as[0];
        return Integer.valueOf(AccountRequest.sendVerifyCode(activity, as[0],
                12, "+86", tgt, activity.captchaKey,
                activity.captchaValue));
    }

    @Override
    protected void onPostExecute(Integer integer) {
        activity.sendCodeTask = null;
        Logger.debug("IdAuthActivty", (new StringBuilder()).append(
                "checkImgCode result:").append(integer).toString());
        // On 0 the captcha fields are cleared, so the next request starts without them. Result 140
        // shows the helper's error, 160 shows the helper with an ImgCodeCallback, and anything
        // else shows a network error.
        if (0 == integer) {
            activity.captchaKey = null;
            activity.captchaValue = null;
            activity.captchaHelper.reset();
            activity.onCodeSent();
        } else if (140 == integer) {
            activity.captchaHelper.showError(140);
        } else if (integer == 160) {
            activity.captchaHelper.show();
            activity.captchaHelper.setCallback(new ImgCodeCallback(this));
        } else {
            ResourceUtil.showNetworkError(activity);
        }
    }

    @Override
    protected void onPreExecute() {
        tgt = AccountDataCache.getInstance().getData(activity, "TgtData", activity.accountName);
    }
}
