/*
 * Signs in with the credentials entered on the find-password screen and reports the outcome to
 * that activity. doInBackground first signs out any other non-empty current account. It picks the
 * login type from the cached "Signintype" value, or from StringUtil.getAccountType when that value
 * is absent or zero, then logs in with the activity's ticket. After a successful login with a
 * non-empty ticket it also fetches an STInfo. onPostExecute dismisses both progress dialogs and
 * clears loginTask. It sets result 3 with the credentials and any st or ttl, or shows a toast and
 * sets result 2, and finishes either way.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class FindPasswordLoginTask extends AsyncTask<Void, ApiResult, ApiResult> {
    private String st = null;
    private String ttl = null;
    final FindPasswordFinalActivity activity;
    /**
     * Starts as an empty STInfo so onPostExecute can read it even when no ticket fetch ran.
     */
    private STInfo stInfo = new STInfo();

    FindPasswordLoginTask(FindPasswordFinalActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected ApiResult doInBackground(Void[] params) {
        ApiResult loginResult;
        // The comparison below ignores case, so the same name typed in another case is not signed
        // out, and an empty current account never triggers a logout.
        String currentAccount = SingleUserAuth.getAccountName(this.activity);
        // Another account is signed in: sign it out before logging in with the recovered one
        if(!this.activity.accountName.equalsIgnoreCase(currentAccount) && !TextUtils.isEmpty(currentAccount)) {
            Logger.debug("FindPasswordFinalActivity", "user use different account find password logout");
            LoginManager.logout(this.activity, currentAccount, false);
        }

        String signInType = AccountDataCache.getInstance().get(this.activity, "Signintype", this.activity.accountName);
        int type = 0;
        if(signInType != null) {
            type = Integer.valueOf(signInType).intValue();
        }

        Logger.debug("FindPasswordFinalActivity", "type:  " + type);
        // Zero covers both a missing cache entry and a stored "0"; e.g. a cached "2" is used as
        // is, while no entry derives the type from the account name.
        if(type == 0) {
            type = StringUtil.getAccountType(this.activity.accountName);
            Logger.debug("FindPasswordFinalActivity", "after type:  " + type);
        }

        ApiResult result = LoginManager.loginWithType(this.activity, this.activity.accountName, this.activity.password, type, false, this.activity.ticket);
        if(!result.failed && !TextUtils.isEmpty(this.activity.ticket)) {
            String loggedInAccount = SingleUserAuth.getAccountName(this.activity);
            this.stInfo = SingleUserAuth.fetchSTInfo(this.activity, this.activity.ticket, loggedInAccount, null, true, this.activity.ticketKey, null);
        }

        loginResult = result;
        return loginResult;
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        ProgressDialogUtil.dismiss();
        this.activity.progressDialog.dismiss();
        this.activity.loginTask = null;
        if(!result.failed) {
            Intent intent = new Intent();
            intent.putExtra("UserName", this.activity.accountName);
            intent.putExtra("Password", this.activity.password);
            if(this.stInfo.isStinfo()) {
                this.st = this.stInfo.getSt();
                this.ttl = this.stInfo.getStTTL();
            }
            else {
                // On this path ttl stays null, so only st, which may itself be null, can be added
                // below.
                this.st = this.stInfo.getErrorCode();
            }

            if(this.st != null) {
                intent.putExtra("st", this.st);
            }

            if(this.ttl != null) {
                intent.putExtra("ttl", this.ttl);
            }

            this.activity.setResult(3, intent);
        }
        else {
            Toast.makeText(this.activity, this.activity.getString(ResourceUtil.getResourceIdByType(this.activity, "string", "com_lenovo_lsf_string_login_failuer")), Toast.LENGTH_SHORT).show();
            this.activity.setResult(2);
        }

        this.activity.finish();
    }

    @Override
    protected void onPreExecute() {
        ProgressDialogUtil.show(this.activity, ResourceUtil.getResourceIdByType(this.activity, "string", "com_lenovo_lsf_lenovouser_login_progess"));
    }
}
