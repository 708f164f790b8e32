/*
 * Requests a new verification code for the new account name in UpdateAccountNameActivityStepThird.
 * The cached TgtData for the current account is read on the UI thread before the background
 * request. The request also sends the captcha key and code. The result code then drives the
 * activity's countdown, loading helper and voice-code view.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class UpdateAccountCaptchaTask extends AsyncTask<String, Void, Integer> {
    /**
     * Filled by onPreExecute, which runs before doInBackground.
     */
    protected String tgtData;
    final UpdateAccountNameActivityStepThird activity;

    UpdateAccountCaptchaTask(UpdateAccountNameActivityStepThird paramUpdateAccountNameActivityStepThird) {
        this.activity = paramUpdateAccountNameActivityStepThird;
    }

    @Override
    protected Integer doInBackground(String... params) {
        UpdateAccountNameActivityStepThird activity = this.activity;
        return AccountRequest.requestVerifyCode(activity, activity.newAccountName, 4, "+86", this.tgtData, this.activity.captchaKey, this.activity.captchaCode);
    }

    @Override
    protected void onPostExecute(Integer paramInteger) {
        // Runs first, so every result closes the progress dialog.
        ProgressDialogUtil.dismiss();
        this.activity.captchaTask = null;
        int status = paramInteger.intValue();
        if (status == 0) {
            // After success the captcha key and code are cleared, so the next request does not
            // reuse them.
            this.activity.captchaKey = null;
            this.activity.captchaCode = null;
            this.activity.loadingHelper.dismiss();
            this.activity.countDownTimer.start();
            // INVISIBLE, so the view keeps its layout space.
            this.activity.voiceCodeView.setVisibility(View.INVISIBLE);
        } else if (status == 160) {
            this.activity.loadingHelper.show();
            // The callback keeps this task so the loading helper can refer back to it.
            this.activity.loadingHelper.setCallback(new UpdateAccountNameStepCallback(this));
        } else if (status == 140)
            this.activity.loadingHelper.showError(paramInteger.intValue());
        else
        	ResourceUtil.showToast(this.activity, "string_failed_get_captcha");
    }

    @Override
    protected void onPreExecute() {
    	AccountDataCache cache = AccountDataCache.getInstance();
        this.tgtData = cache.getValue(this.activity, "TgtData", this.activity.currentAccount);
    }
}
