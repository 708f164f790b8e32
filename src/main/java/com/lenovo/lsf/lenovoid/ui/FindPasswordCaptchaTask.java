/*
 * Requests a captcha for the find-password account in the background, using two caller-supplied
 * strings. On the UI thread it dismisses the progress dialog and clears the activity's task
 * reference. It then reacts to the integer result: 0 starts the resend countdown and hides the tip
 * and resend views. 135, 140 and 160 give specific feedback, and any other value shows a failure
 * toast.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

 class FindPasswordCaptchaTask extends AsyncTask<String, Void, Integer> {

    final FindPasswordConfirmActivity activity;

    FindPasswordCaptchaTask(final FindPasswordConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(final String... params) {
        // params must hold at least two strings; 2 and "+86" are fixed arguments passed through
        // unchanged.
        return AccountRequest.requestCaptcha(
                activity,
                activity.account,
                2, "+86",
                null, params[0], params[1]);
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // The dialog is not dismissed when the activity is already finishing.
        if (!activity.isFinishing()) {
            ProgressDialogUtil.dismiss();
        }
        // Cleared before handling the result, so a new task can be started from any branch below.
        activity.captchaTask = null;
        // The result is unboxed here, so the request must not return null.
        switch (result) {
        case 0:
            activity.countDownTimer.start();
            activity.tipView.dismiss();
            activity.resendView.setVisibility(View.INVISIBLE);
            break;
        case 135:
            ResourceUtil.showToast(
                    activity,
                    ResourceUtil.getIdentifier(
                            activity,
                            "string",
                            "com_lenovo_lsf_string_invalid_param_request"));
            break;
        case 140:
            activity.tipView.showError(140);
            break;
        case 160:
            activity.tipView.show();

            // The tip view reports back through an AccountCallback that holds this task.
            activity.tipView.setListener(new AccountCallback(FindPasswordCaptchaTask.this));
            break;
        default:
            ResourceUtil.showToast(
                    activity,
                    ResourceUtil.getIdentifier(
                            activity,
                            "string",
                            "com_lenovo_lsf_string_failed_get_captcha"));
        }
    }
}
