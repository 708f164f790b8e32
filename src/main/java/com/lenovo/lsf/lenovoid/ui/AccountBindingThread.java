/*
 * Runs an account binding on a background thread and ends the binding activity with its result.
 * run reads the activity's fields and binds through LoginManager.bindAccountRemote when RegionUtil
 * reports an overseas region, or through LoginManager.bindAccount otherwise. It then splits the
 * "code:token" reply. Error codes are posted to the UI thread as a toast. On success with rid set,
 * the token is exchanged through loginByToken and the outcome is returned via setResult before
 * finish; with rid null, only the user name is cached and returned.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

class AccountBindingThread extends Thread {
    final AccountBindingActivity activity;
    final Toast toast;

    AccountBindingThread(AccountBindingActivity activity, Toast toast) {
        super();
        this.activity = activity;
        this.toast = toast;
    }

    @Override
    public void run() {
        String bindResult;
        String placeholder = "unknow";
        // Read from the cache under the halfName key; only the non-overseas bind uses it.
        String tgtData = AccountDataCache.getInstance().get(this.activity, "TgtData", this.activity.halfName);
        if(RegionUtil.isOverseas(this.activity)) {
            bindResult = LoginManager.bindAccountRemote(this.activity, this.activity.accountName, this.activity.password, this.activity.appKey, this.activity.accessToken, "unknow", "unknow", this.activity.displayName, placeholder, false, 1);
        }
        else {
            bindResult = LoginManager.bindAccount(this.activity, this.activity.accountName, this.activity.password, this.activity.appKey, this.activity.thirdPartyName, tgtData, this.activity.rid, placeholder, this.activity.halfName);
        }

        // The result is "<code>:<token>"; codes starting with "USS" are errors
        if(bindResult.split(":")[0].substring(0, 3).equalsIgnoreCase("USS")) {
            this.activity.runOnUiThread(new BindingErrorToast(this, bindResult.split(":")[0]));
        }
        else {
            ProgressDialogUtil.dismiss();
            if(this.activity.rid != null) {
                String st;
                // The token is the part after the first colon, e.g. "c:t" gives "t"; the returned
                // STInfo yields either st or an error code, both kept in the same variable.
                STInfo stInfo = LoginManager.loginByToken(this.activity, this.activity.rid, bindResult.split(":")[1], ((String)null), this.activity.appPackageName, this.activity.appSign);
                if(stInfo.isStinfo()) {
                    st = stInfo.getSt();
                }
                else {
                    st = stInfo.getErrorCode();
                }

                // USS-0195 is checked before the general USS test, so it is returned with
                // RESULT_OK and the code as st, without ttl and without caching the user name.
                if("USS-0195".equalsIgnoreCase(st)) {
                    Intent intent = new Intent();
                    intent.putExtra("username", this.activity.accountName);
                    intent.putExtra("st", st);
                    this.activity.setResult(Activity.RESULT_OK, intent);
                }
                else if(st.substring(0, 3).equalsIgnoreCase("USS")) {
                    // substring(5) drops the first five characters, so "USS-0111" is looked up as
                    // "111"; this path returns before finish, leaving the activity open.
                    String message = ErrorManager.getInstance().resolveErrorMessage(this.activity, st.substring(5));
                    this.activity.runOnUiThread(() -> {
                        this.toast.setText(message);
                        this.toast.show();
                    });
                    return;
                }
                else {
                    AccountDataCache.getInstance().put(this.activity, "UserName", this.activity.accountName);
                    Intent intent = new Intent();
                    intent.putExtra("username", this.activity.accountName);
                    intent.putExtra("st", st);
                    intent.putExtra("ttl", stInfo.getStTTL());
                    this.activity.setResult(Activity.RESULT_OK, intent);
                }
            }
            else {
                AccountDataCache.getInstance().put(this.activity, "UserName", this.activity.accountName);
                Intent intent = new Intent();
                intent.putExtra("username", this.activity.accountName);
                this.activity.setResult(Activity.RESULT_OK, intent);
            }

            this.activity.finish();
        }
    }
}
