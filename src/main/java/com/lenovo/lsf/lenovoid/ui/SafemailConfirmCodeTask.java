/*
 * Reads the typed code on the UI thread, then checks it for subAccount with type 5 and the area
 * code. A result of 0 shows a success toast, returns RESULT_OK and closes the activity. Any other
 * result shows a wrong-code toast and leaves the screen open. confirmCodeTask is cleared first, so
 * the user can retry.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/** Confirms the safe mail or phone with the code the user received. */
class SafemailConfirmCodeTask extends AsyncTask<Void, Void, Integer> {
    final SetSafemailOrBindPhoneNumConfirmActivity activity;
    private String code;

    SafemailConfirmCodeTask(SetSafemailOrBindPhoneNumConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        code = activity.codeInput.getText().toString().trim();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return AccountRequest.verifyCaptcha(activity, activity.subAccount, 5, code, StringUtil.getAreaCode());
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.confirmCodeTask = null;
        if (result == 0) {
            ResourceUtil.showToast(activity, "string_set_safemail_ok");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ResourceUtil.showToast(activity, "string_wrong_captcha");
        }
    }
}
