/*
 * Logs in with a phone number and SMS code and reports the result. onPreExecute reads both inputs
 * and shows a progress dialog. On success, doInBackground may fetch a service ticket, then saves
 * the account and finishes the activity through finishFromTask. onPostExecute dismisses the dialog
 * and turns an error string from the login result into a user message. The activity's
 * phoneLoginTask field is read, cancelled and cleared from both the background and UI paths.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class PhoneLoginTask extends AsyncTask<String, Void, String> {
    
    /**
     * Holds the login result, kept so the background step can read its data and TGT.
     */
    ApiResult ret;
    String mAccount;
    /**
     * Holds the trimmed SMS code, passed to LoginManager.login in the password position.
     */
    String mPassword;
    /**
     * Start time in milliseconds, used only for the login and ticket timing logs.
     */
    long start;
    final PsLoginPhoneCodeActivity activity;
    
    PhoneLoginTask(final PsLoginPhoneCodeActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected String doInBackground(final String... params) {
        this.ret = LoginManager.login(this.activity, this.mAccount, this.activity.relyingPartyId, this.mPassword);
        final String data = this.ret.getData();
        Logger.error("PsLoginPhoneCodeActivity", "ret data:" + data);
        String result;
        // If login succeeds but the task was cancelled, all saving and finishing is skipped, yet
        // an empty string is still returned.
        if (!this.ret.failed) {
            if (!this.activity.phoneLoginTask.isCancelled()) {
                Logger.info("PsLoginPhoneCodeActivity", "Login success !");
                Logger.debug("PsLoginPhoneCodeActivity", "loginTime:" + (System.currentTimeMillis() - this.start));
                // With a relying party id the login also fetches a service ticket. Without one it
                // finishes as successful with makeStInfo(true, null, null).
                if (!TextUtils.isEmpty(this.activity.relyingPartyId)) {
                    AccountDataCache.getInstance().saveValue(this.activity, "UserName", this.mAccount);
                    final STInfo stInfo = LoginManager.getStInfo(this.activity, this.activity.relyingPartyId, this.ret.getTgt(), this.activity.callPackageName, this.activity.appPackageName, this.activity.appSign);
                    ProgressDialogUtil.dismiss();
                    if (stInfo.isStinfo()) {
                        Logger.debug("PsLoginPhoneCodeActivity", "stTime:" + (System.currentTimeMillis() - this.start));
                        AccountDataCache.getInstance().saveAccount(this.activity, "LenovoUser", "UserName", this.mAccount, SsoUserAuth.getAccountByName(this.activity, this.mAccount));
                        // When phoneLoginTask is this task, cancel(true) makes AsyncTask run
                        // onCancelled instead of onPostExecute, so the empty success result does
                        // not reach the error mapping.
                        this.activity.phoneLoginTask.cancel(true);
                        this.activity.phoneLoginTask = null;
                        PsLoginPhoneCodeActivity.finishFromTask(this.activity, true, true, stInfo);
                    }
                    else {
                        Logger.error("PsLoginPhoneCodeActivity", "st failed:" + stInfo.getErrorCode());
                        this.activity.phoneLoginTask.cancel(true);
                        this.activity.phoneLoginTask = null;
                        PsLoginPhoneCodeActivity.finishFromTask(this.activity, false, false, stInfo);
                    }
                }
                else {
                    ProgressDialogUtil.dismiss();
                    this.activity.phoneLoginTask.cancel(true);
                    this.activity.phoneLoginTask = null;
                    PsLoginPhoneCodeActivity.finishFromTask(this.activity, true, true, SsoUserAuth.makeStInfo(true, null, null));
                }
            }
            result = "";
        }
        else {
            // On failure the raw result data, such as USS-0101 or 110002_..., becomes the string
            // handed to onPostExecute.
            result = data;
        }
        return result;
    }
    
    protected void onPostExecute(final String result) {
        ProgressDialogUtil.dismiss();
        this.activity.phoneLoginTask = null;
        // Strings starting with USS, in any case, are matched whole against known codes; for
        // example, USS-0101 shows lenovouser_login_error2.
        if (result.substring(0, 3).equalsIgnoreCase("USS")) {
            String messageName = null;
            if (result.equalsIgnoreCase("USS-0100")) {
                messageName = "lenovouser_login_error7";
            }
            else if (result.equalsIgnoreCase("USS-0101")) {
                messageName = "lenovouser_login_error2";
            }
            else if (result.equalsIgnoreCase("USS-0103")) {
                messageName = "lenovouser_login_error1";
            }
            else if (result.equalsIgnoreCase("USS-0151")) {
                messageName = "lenovouser_login_error6";
            }
            else if (result.equalsIgnoreCase("USS-0111")) {
                messageName = "lenovouser_login_error8";
            }
            else if (result.equalsIgnoreCase("USS-0105")) {
                messageName = "lenovouser_login_error3";
            }
            else if (result.equalsIgnoreCase("USS-0110")) {
                messageName = "lenovouser_onekey_imeiinvalid";
            }
            else if (result.equalsIgnoreCase("USS-C0250")) {
                messageName = "webview_ssl_invalid";
            }
            else {
                // An unknown USS code shows the default error and leaves messageName null, so no
                // second message follows.
                ResourceUtil.showDefaultError(this.activity);
            }
            if (messageName != null) {
                ResourceUtil.showMessage(this.activity, messageName);
            }
        }
        else {
            // Other strings are keyed by the part before the first underscore; for example,
            // 110002_abc gives 110002 and shows string_wrong_captcha. A string without an
            // underscore is used whole.
            final String[] split = result.split("_");
            String messageName;
            switch (split[0]) {
                case "110004":
                    messageName = "string_errortip_110004";
                    break;
                case "110002":
                    messageName = "string_wrong_captcha";
                    break;
                case "10009":
                    messageName = "error_phone_detail";
                    break;
                case "10001":
                    messageName = "error_uss_0121";
                    break;
                default:
                    // Unrecognized codes are logged in full and fall back to a generic login
                    // error.
                    Logger.error("PsLoginPhoneCodeActivity", "data:" + result);
                    messageName = "lenovouser_login_error20";
                    break;
            }
            ResourceUtil.showMessage(this.activity, messageName);
        }
    }
    
    protected void onPreExecute() {
        this.start = System.currentTimeMillis();
        // Both inputs are read here on the UI thread before doInBackground, so the background step
        // only uses the stored copies.
        this.mAccount = StringUtil.normalizeAccount(this.activity.accountEdit.getText().toString().trim());
        this.mPassword = this.activity.smsCodeEdit.getText().toString().trim();
        final PsLoginPhoneCodeActivity activity = this.activity;
        ProgressDialogUtil.show(activity, ResourceUtil.getIdentifier(activity, "string", "lenovouser_login_progess"));
    }
}
