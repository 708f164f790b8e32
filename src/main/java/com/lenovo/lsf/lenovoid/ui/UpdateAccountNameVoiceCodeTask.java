/*
 * Requests a voice verification code for the third step's new account name, passing two
 * caller-supplied strings. On the UI thread it clears the activity's task reference, logs the
 * result and shows the outcome through the activity's dialog helper. Result 1 also restarts the
 * resend countdown and hides the voice-code link. For 0, 20020 and all other values, only the
 * dialog changes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;

 class UpdateAccountNameVoiceCodeTask extends
AsyncTask<String, Void, Integer> {

    final UpdateAccountNameActivityStepThird activity;

    UpdateAccountNameVoiceCodeTask(final UpdateAccountNameActivityStepThird activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(final String... params) {
        // params must hold two strings; the trailing 4 is passed through unchanged, where the
        // real-name task passes 6.
        return AccountRequest.requestVoiceCode(activity,
                activity.newAccountName, params[0],
                params[1],
                4);

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // Cleared first, so requestVoiceCode can start a new task whatever the outcome.
        activity.voiceCodeTask = null;
        Logger.debug("UpdateAccountNameActivityStepThird", "voicecode:" + result);
        // The result is unboxed here, so the request must not return null.
        switch (result) {
        case 0:
            activity.loadingHelper.dismiss();
            activity.loadingHelper.setMessage(
                    2,
                    "avatartoo_often");
            activity.loadingHelper.show();
            break;
        case 1:
            activity.loadingHelper.dismiss();
            activity.loadingHelper.setMessage(
                    2,
                    "string_voice_code_subtitle");
            activity.loadingHelper.show();
            // Restarting the countdown means onCountDownFinish runs again when it ends and can
            // show the link once more.
            activity.countDownTimer.start();
            activity.voiceCodeView.setVisibility(View.INVISIBLE);
            break;
        case 20020:
            activity.loadingHelper
                    .showError(140);
            break;
        default:
            activity.loadingHelper.dismiss();
            activity.loadingHelper.setMessage(
                    2,
                    "string_voice_code_fail_msg");
            activity.loadingHelper.show();
        }
    }
}
