package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

/**
 * Checks whether an account name can be used; details[0] is the name.
 */
class UsernameCheckTask extends AsyncTask<String, Void, Integer> {
    final SetSafemailOrBindPhoneNumActivity activity;

    UsernameCheckTask(SetSafemailOrBindPhoneNumActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String[] details) {
        return Integer.valueOf(AccountRequest.checkAccountName(this.activity, details[0]));
    }

    @Override
    protected void onPostExecute(Integer result) {
        this.activity.checkAccountTask = null;
        // Code 103 continues to the captcha task and leaves the progress dialog open; other codes
        // close it first: 0 name taken, 100 bad pattern, anything else a generic error.
        int code = result.intValue();
        // 103: the account is not registered yet and can be used
        if(code == 103) {
            this.activity.startSafemailCaptchaTask();
        }
        else {
            ProgressDialogUtil.dismiss();
            if(code == 0) {
                ResourceUtil.showToast(this.activity, "string_username_has_exist");
            }
            else if(code == 100) {
                ResourceUtil.showToast(this.activity, "string_account_pattern_is_wrong");
            }
            else {
                ResourceUtil.showToast(this.activity, "lenovouser_login_error23");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        ProgressDialogUtil.show(this.activity, ResourceUtil.getResourceId(this.activity, "string", "string_sending_captch"));
    }
}
