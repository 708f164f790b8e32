/*
 * Requests a voice verification code in the background for the real-name activity's account, using
 * two caller-supplied strings. On the UI thread it clears the activity's task reference, logs the
 * result and shows a message through the activity's dialog helper. Result 1 also restarts the
 * resend countdown and hides the resend view. For 0, 20020 and other values, only the dialog
 * changes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;

class RealnameVoiceCodeTask extends
        AsyncTask<String, Void, Integer> {

    final RealnameAuthSecondActivity activity;

    RealnameVoiceCodeTask(
            RealnameAuthSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params must hold at least two strings; the trailing 6 is passed through unchanged.
        return AccountRequest.requestVoiceCode(
                activity,
                activity.account,
                params[0],
                params[1], 6);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Cleared first, so another request can be started whichever branch runs.
        activity.voiceCodeTask = null;
        Logger.debug(
                "RealnameAuthSecondActivity",
                "voicecode:" + result);
        // Unboxing throws if the request returned null.
        switch (result.intValue()) {
        case 0:
            // Each message branch dismisses the dialog, sets a message by resource name with the
            // same first argument 2, then shows it again.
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
            activity.countDownTimer.start();
            activity.resendView.setVisibility(View.INVISIBLE);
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
