/*
 * Submits a password reset with the activity's captcha and newly entered password and routes the
 * server's numeric reply. onPreExecute copies the password field into activity.password and shows
 * a progress dialog. doInBackground then calls AccountRequest.requestFindPassword with mode 2.
 * onPostExecute clears captchaTask and closes both dialogs. It then finishes with a result, hands
 * off to loginWithNewPassword, or shows a toast and stays open.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class RealNameAuthTask extends AsyncTask<Void, Void, Integer> {
    final FindPasswordFinalActivity activity;

    RealNameAuthTask(FindPasswordFinalActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void[] args) {
        return Integer.valueOf(AccountRequest.requestFindPassword(this.activity, this.activity.accountName, 2, this.activity.captcha, this.activity.password, "+86"));
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Cleared before any branch, so the field is null even on the early returns.
        this.activity.captchaTask = null;
        ProgressDialogUtil.dismiss();
        this.activity.progressDialog.dismiss();
        String messageKey = "com_lenovo_lsf_string_get_back_password_failed";
        int code = result.intValue();
        if(code == 0) {
            // Code 0 returns result 3 with the credentials only when returnResult is set;
            // otherwise the new password signs in and the activity is not finished here.
            if(this.activity.returnResult) {
                Intent intent = new Intent();
                intent.putExtra("UserName", this.activity.accountName);
                intent.putExtra("Password", this.activity.password);
                this.activity.setResult(3, intent);
            }
            else {
                this.activity.loginWithNewPassword();
                return;
            }
        }
        else if(code == 103) {
            messageKey = "com_lenovo_lsf_string_no_account";
            // Error codes show their message and keep the activity open;
            // unlisted codes use the generic "failed" message.
            ResourceUtil.showToast(this.activity, ResourceUtil.getResourceIdByType(this.activity, "string", messageKey));
            return;
        }
        else if(code == 151) {
            messageKey = "com_lenovo_lsf_string_repeated_request_failed";
            ResourceUtil.showToast(this.activity, ResourceUtil.getResourceIdByType(this.activity, "string", messageKey));
            return;
        }
        else if(code == 135) {
            messageKey = "com_lenovo_lsf_string_invalid_param_request";
            ResourceUtil.showToast(this.activity, ResourceUtil.getResourceIdByType(this.activity, "string", messageKey));
            return;
        }
        else if(code == 111) {
            messageKey = "com_lenovo_lsf_string_invalid_account";
            ResourceUtil.showToast(this.activity, ResourceUtil.getResourceIdByType(this.activity, "string", messageKey));
            return;
        }
        else if(code == 0x8c) {
            // Code 0x8c finishes with result 140 and the password under the "pwd" extra, without
            // the user name.
            this.activity.setResult(140, new Intent().putExtra("pwd", this.activity.password));
        }
        else {
            ResourceUtil.showToast(this.activity, ResourceUtil.getResourceIdByType(this.activity, "string", messageKey));
            return;
        }

        // Reached only for code 0 with returnResult set and for code 0x8c; every other branch
        // returns earlier.
        this.activity.finish();
    }

    @Override
    protected void onPreExecute() {
        // Read here on the UI thread because doInBackground uses activity.password and runs off
        // that thread.
        this.activity.password = this.activity.passwordInput.getText().toString();
        ProgressDialogUtil.show(this.activity, this.activity.getStringByKey("realname_authing"));
    }
}
