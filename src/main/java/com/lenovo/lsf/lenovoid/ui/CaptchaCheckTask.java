/*
 * Checks the verification code typed on the third update-account-name step against the server on a
 * background thread. onPreExecute shows a progress dialog and copies the trimmed code input into
 * the step's verifyCode, which doInBackground then sends with the step's newAccountName and the
 * current area code. onPostExecute clears the step's verifyTask and either opens step four or
 * shows a wrong-captcha error.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class CaptchaCheckTask extends AsyncTask<Void, Void, Boolean> {
    final UpdateAccountNameActivityStepThird step;

    CaptchaCheckTask(UpdateAccountNameActivityStepThird updateAccountNameActivityStepThird) {
        this.step = updateAccountNameActivityStepThird;
    }

    protected Boolean doInBackground(Void... voidArr) {
        // Only a return value of 0 from verifyCaptcha counts as success; any other value becomes
        // false.
        return AccountRequest.verifyCaptcha(this.step, step.newAccountName, 4, step.verifyCode, StringUtil.getAreaCode()) == 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    protected void onPostExecute(Boolean bool) {
        ProgressDialogUtil.dismiss();
        this.step.verifyTask = null;
        if (bool.booleanValue()) {
            UpdateAccountNameActivityStepThird.startStepForth(this.step);
        } else {
            ResourceUtil.showError(this.step, "string_wrong_captcha");
        }
    }

    protected void onPreExecute() {
        UpdateAccountNameActivityStepThird updateAccountNameActivityStepThird = this.step;
        ProgressDialogUtil.show(this.step, ResourceUtil.getIdentifier(updateAccountNameActivityStepThird, "string", "com_lenovo_lsf_string_captcha_checking"));
        updateAccountNameActivityStepThird = this.step;
        // Read here on the UI thread because doInBackground uses verifyCode and only runs after
        // this method returns.
        this.step.verifyCode = updateAccountNameActivityStepThird.codeInput.getText().toString().trim();
    }
}
