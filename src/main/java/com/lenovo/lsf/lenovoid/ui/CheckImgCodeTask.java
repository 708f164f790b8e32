/*
 * Runs the verification-code request for RealnameAuthSecondActivity on a background thread and
 * updates that activity's screen from the result code. onPreExecute reads the cached TgtData for
 * the activity's current account on the UI thread. doInBackground then sends it, with the account
 * and the image-code key and value, through AccountRequest.requestVerifyCode. onPostExecute reads
 * and changes several of the activity's fields directly.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;

class CheckImgCodeTask extends AsyncTask<String, Void, Integer> {
    /**
     * Set in onPreExecute, which AsyncTask runs before doInBackground, so the request always sees
     * the value read there.
     */
    private String tgtData;
    final RealnameAuthSecondActivity activity;

    CheckImgCodeTask(RealnameAuthSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
          return AccountRequest.requestVerifyCode(activity,
          activity.account, 6, "+86", this.tgtData,
          activity.imgCodeKey, activity.imgCode);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        // Clears the activity's reference to this task before handling the result.
        activity.checkImgCodeTask = null;
        Logger.debug("RealnameAuthSecondActivity", "checkImgCode result:" + resultCode);
        // Code 0 starts the countdown, drops the image-code key and value so they are not sent
        // again, and hides the image-code layout; 4 is View.INVISIBLE.
        if (resultCode.intValue() == 0) {
            activity.countDownTimer.start();
            activity.imgCodeKey = null;
            activity.imgCode = null;
            activity.loadingHelper.dismiss();
            activity.imgCodeLayout.setVisibility(4);
        } else if (resultCode.intValue() == 140)
            activity.loadingHelper.showError(140);
        else if (resultCode.intValue() == 160) {
            activity.loadingHelper.show();
            // The callback holds this task, so the helper can reach it later.
            activity.loadingHelper.setCallback(new RealnameImgCodeCallback(this));
        } else {
            // Any other code is shown raw in a short toast (duration 0 is Toast.LENGTH_SHORT).
            Toast.makeText(activity, resultCode + "", 0).show();
        }
    }

    @Override
    protected void onPreExecute() {
    	AccountDataCache cache = AccountDataCache.getInstance();
    	this.tgtData = cache.getValue(activity, "TgtData", activity.currentAccount);
    }
}
