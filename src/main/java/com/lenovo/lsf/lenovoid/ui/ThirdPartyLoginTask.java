/*
 * Logs in through a third-party provider token on a background thread and routes the outcome on
 * PsLoginActivity. onPreExecute cancels the run when the token, app key or provider is null, and
 * otherwise shows a progress dialog. doInBackground logs in, using the shorter LoginManager call
 * only for provider "google", and binds the account to get bindToken when the static requestId is
 * non-empty. onPostExecute maps server error codes to messages and opens AccountBindingActivity
 * for USS-0213 and USS-0214. Otherwise it passes the bind state and token to handleLoginResult.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class ThirdPartyLoginTask extends AsyncTask<Void, ApiResult, ApiResult> {
    final PsLoginActivity activity;
    private String accessToken;
    private String appKey;
    private String bindToken;
    /**
     * Holds the constructor's appId argument; it selects the login call and is sent as the "name"
     * extra.
     */
    private String provider;

    public ThirdPartyLoginTask(PsLoginActivity activity, String appKey, String token, String appId) {
        super();
        this.accessToken = null;
        this.bindToken = null;
        this.appKey = null;
        this.provider = null;
        this.activity = activity;
        this.accessToken = token;
        this.appKey = appKey;
        this.provider = appId;
    }

    @Override
    protected ApiResult doInBackground(Void[] params) {
        // Only "google" uses the short call; every other provider also sends requestId and the
        // activity's userId.
        ApiResult result = this.provider.equals("google") ? LoginManager.thirdPartyLogin(this.activity, this.accessToken, this.appKey, this.provider) : LoginManager.thirdPartyLoginFull(this.activity, this.accessToken, this.appKey, this.provider, PsLoginActivity.requestId, this.activity.userId);
        // The bind runs regardless of the login outcome, using whatever account the result
        // reports.
        if(!TextUtils.isEmpty(PsLoginActivity.requestId)) {
            this.bindToken = LoginManager.bindThirdParty(this.activity, PsLoginActivity.requestId, result.getAccount(), ((String)null), this.activity.appPackageName, this.activity.appSign);
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clears the field on cancel too, since onPostExecute does not run for a cancelled task.
        this.activity.accountInfoTask = null;
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        this.activity.accountInfoTask = null;
        ProgressDialogUtil.dismiss();
        // Results with no error code, or with one not starting with "USS", take the success branch
        // at the end.
        String errorCode = result.getErrorCode();
        // Server error codes start with "USS"
        if(errorCode != null && errorCode.substring(0, 3).equalsIgnoreCase("USS")) {
            Logger.debug("PsLoginActivity", "data thirdpart:" + errorCode);
            if(errorCode.equalsIgnoreCase("USS-0111")) {
                ResourceUtil.showMessage(this.activity, ResourceUtil.getResourceId(this.activity, "string", "lenovouser_login_error8"));
            }
            else if(errorCode.equalsIgnoreCase("USS-0105")) {
                ResourceUtil.showMessage(this.activity, ResourceUtil.getResourceId(this.activity, "string", "lenovouser_login_error3"));
            }
            else if(errorCode.equalsIgnoreCase("USS-0135")) {
                ResourceUtil.showMessage(this.activity, ResourceUtil.getResourceId(this.activity, "string", "lenovouser_login_error10"));
            }
            else if(errorCode.equalsIgnoreCase("USS-0210")) {
                ResourceUtil.showMessage(this.activity, ResourceUtil.getResourceId(this.activity, "string", "lenovouser_login_error11"));
            }
            else if(errorCode.equalsIgnoreCase("USS-0220")) {
                ResourceUtil.showMessage(this.activity, ResourceUtil.getResourceId(this.activity, "string", "lenovouser_login_error12"));
            }
            else if(errorCode.equalsIgnoreCase("USS-0230")) {
                ResourceUtil.showMessage(this.activity, ResourceUtil.getResourceId(this.activity, "string", "lenovouser_login_error21"));
            }
            else if(errorCode.equalsIgnoreCase("USS-0104")) {
                ResourceUtil.showMessage(this.activity, ResourceUtil.getResourceId(this.activity, "string", "error_account_used"));
            }
            else if(!errorCode.equalsIgnoreCase("USS-0214") && !errorCode.equalsIgnoreCase("USS-0213")) {
                ResourceUtil.showDefaultError(this.activity);
            }
            else {
                // The third-party account still has to be bound to a Lenovo ID
                Intent intent = new Intent(this.activity, AccountBindingActivity.class);
                intent.putExtra("accesstoken", this.accessToken);
                intent.putExtra("email", result.getAccount());
                intent.putExtra("name", this.provider);
                intent.putExtra("appkey", this.appKey);
                intent.putExtra("rid", PsLoginActivity.requestId);
                intent.putExtra("appPackageName", this.activity.appPackageName);
                intent.putExtra("appSign", this.activity.appSign);
                // Started with request code 8; the activity receives the binding outcome through
                // its activity-result callback under that code.
                this.activity.startActivityForResult(intent, 8);
            }
        }
        else {
            PsLoginActivity loginActivity = this.activity;
            // bound needs a non-null requestId and a non-empty bindToken; e.g. an empty requestId
            // skips the bind in doInBackground, leaves bindToken null and so gives false.
            boolean bound = PsLoginActivity.requestId != null && !StringUtil.isEmpty(this.bindToken) ? true : false;
            loginActivity.handleLoginResult(bound, SsoUserAuth.makeStInfo(bound, this.bindToken, null));
        }

    }

    @Override
    protected void onPreExecute() {
        try {
            if(this.accessToken == null || this.appKey == null || this.provider == null) {
                // Cancels the task held in the activity's accountInfoTask field rather than this;
                // any exception here, including one from a null field, is only logged.
                this.activity.accountInfoTask.cancel(true);
            }
            else {
                ProgressDialogUtil.show(this.activity, ResourceUtil.getResourceId(this.activity, "string", "login_common_logining"));
            }
        }
        catch(Exception e) {
            Logger.debug("PsLoginActivity", e.toString());
        }
    }
}
