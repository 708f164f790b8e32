/*
 * Checks in the background whether a phone account can be registered, then routes the user by the
 * result code. Code 103 opens the second registration step, code 0 shows the already-used message,
 * and any other code shows the wrong-pattern message. onPreExecute captures the trimmed account on
 * the UI thread, so doInBackground only reads the stored string.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class AccountCheckTask extends AsyncTask<Void, Void, Integer> {
    private String account;
    final RegistByPhoneActivity activity;
    
    AccountCheckTask(final RegistByPhoneActivity activity) {
        super();
        this.activity = activity;
    }

    protected Integer doInBackground(final Void[] params) {
        return AccountRequest.checkAccount(this.activity, this.account);
    }
    
    protected void onPostExecute(final Integer code) {
        // The activity's reference to this task is cleared before any branch runs, whatever the
        // code.
        this.activity.checkTask = null;
        if (code == 103) {
            final Intent intent = new Intent(this.activity, RegistByPhoneActivitySecondStep.class);
            intent.putExtra("rid", this.activity.rid);
            intent.putExtra("appPackageName", this.activity.appPackageName);
            intent.putExtra("current_account", this.account);
            this.activity.startActivityForResult(intent, 1);
        }
        else if (code == 0) {
            ResourceUtil.showMessageById(this.activity, ResourceUtil.getIdentifier(this.activity, "string", "regist_used"));
        }
        else {
            ResourceUtil.showMessageById(this.activity, ResourceUtil.getIdentifier(this.activity, "string", "string_account_pattern_is_wrong"));
        }
    }
    
    protected void onPreExecute() {
        super.onPreExecute();
        this.account = this.activity.accountEdit.getText().toString().trim();
    }
}
