/*
 * Sends a verification code to inputText and, on success, opens
 * SetSafemailOrBindPhoneNumConfirmActivity. doInBackground passes inputText, tgtData,
 * pendingAccount and subtitleKey to AccountRequest.sendVerifyCode. onPostExecute dismisses the
 * progress dialog, clears tgtDataTask and branches on the result.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class SafemailCaptchaTask extends AsyncTask<Void, Void, Integer> {

    final SetSafemailOrBindPhoneNumActivity activity;

    SafemailCaptchaTask(SetSafemailOrBindPhoneNumActivity setsafemailorbindphonenumactivity) {
        activity = setsafemailorbindphonenumactivity;
    }

    @Override
    protected Integer doInBackground(Void[] avoid) {
        // pendingAccount and subtitleKey fill the two argument slots that IdAuthCaptchaTask fills
        // with its captcha key and value.
        return Integer.valueOf(AccountRequest.sendVerifyCode(activity, activity.inputText,
                5, "+86", activity.tgtData, activity.pendingAccount,
                activity.subtitleKey));
    }

    @Override
    protected void onPostExecute(Integer integer) {
        ProgressDialogUtil.dismiss();
        activity.tgtDataTask = null;
        switch (integer.intValue()) {
            // Result 140 shows the helper's error and 160 shows the helper with a
            // SetSafemailCallback. 135 and every other non-zero result only get a toast.
            case 140:
                activity.resourceHelper.showError(140);
                return;
            case 160:
                activity.resourceHelper.show();
                activity.resourceHelper.setCallback(new SetSafemailCallback(this));
                return;
            case 135:
                ResourceUtil.showToastByName(activity, "string_invalid_param_request");
                return;
            default:
                ResourceUtil.showToastByName(activity, "string_failed_get_captcha");
                return;
            case 0:
                // Both values are cleared before the next screen opens, so a later send starts
                // without them. Request code 5 comes back to the activity's onActivityResult.
                activity.pendingAccount = null;
                activity.subtitleKey = null;
                activity.resourceHelper.reset();
                Intent intent = new Intent(activity, SetSafemailOrBindPhoneNumConfirmActivity.class);
                intent.putExtra("currentAccount", activity.accountName);
                intent.putExtra("subAccount", activity.inputText);
                intent.putExtra("bindAccountName", activity.bindAccountName);
                intent.putExtra("toSet", activity.toSet);
                activity.startActivityForResult(intent, 5);
                return;
        }
    }
}
