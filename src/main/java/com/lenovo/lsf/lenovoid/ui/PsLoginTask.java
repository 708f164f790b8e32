/*
 * Runs the password login for the login screen and ends it with an ST or an error toast.
 * onPreExecute copies the account and password fields and shows a progress dialog. doInBackground
 * calls LoginManager.login; on a result that does not start with "USS" it fetches an ST when a
 * relyingPartyId is set, then finishes the activity with the outcome. onPostExecute maps "USS"
 * codes to toast strings. The fields set in onPreExecute are read in doInBackground, and AsyncTask
 * runs the two in that order.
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

class PsLoginTask extends AsyncTask<String, String, String> {
    final PsLoginCommonActivity activity;
    /**
     * Set in onPreExecute and used only for the login and ST timing logs.
     */
    long startTime;

    String username;
    String password;
    int accountType;
    ApiResult loginResult;

    PsLoginTask(PsLoginCommonActivity psLoginCommonActivity) {
        activity = psLoginCommonActivity;
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        // Read on the UI thread before the background work. The normalized, trimmed name also
        // decides accountType.
        username = StringUtil.normalizeAccount(activity.accountEdit.getText().toString().trim());
        password = activity.passwordEdit.getText().toString();
        accountType = StringUtil.getAccountType(username);
        ProgressDialogUtil.show(activity, ResourceUtil.getIdentifier(activity, "string", "lenovouser_login_progess"));
    }

    @Override
    protected String doInBackground(String[] parmas) {
        loginResult = LoginManager.login(activity, username, password, accountType, false, activity.relyingPartyId);
        String data = loginResult.getResult();
        // results starting with "USS" are error codes
        String head = data.substring(0, 3);
        if (!head.equalsIgnoreCase("USS")) {
            Logger.info("PsLoginCommonActivity", "Login success !");
            Logger.debug("PsLoginCommonActivity", "loginTime:" + (System.currentTimeMillis() - startTime));

            STInfo stinfo;
            if (!TextUtils.isEmpty(activity.relyingPartyId)) {
                // The user name is cached before the ST request, so it is stored even when the ST
                // fails.
                AccountDataCache.getInstance().putData(activity, "UserName", username);
                stinfo = LoginManager.getStInfo(activity, activity.relyingPartyId,
                        loginResult.getToken(), activity.callPackageName, activity.appPackageName,
                        activity.appSign);
                ProgressDialogUtil.dismiss();
                if (stinfo.isStinfo()) {
                    Logger.debug("PsLoginCommonActivity",
                            (new StringBuilder()).append("stTime:")
                                .append(System.currentTimeMillis() - startTime).toString());
                    // The user record is cached only after a successful ST.
                    AccountDataCache.getInstance().putUser(activity, "LenovoUser", "UserName", username,
                            SsoUserAuth.getAccountByName(activity, username));

                    // If activity.loginTask is this task, cancel(true) makes AsyncTask call
                    // onCancelled instead of onPostExecute, so the error toast below is not shown
                    // after a successful login.
                    activity.loginTask.cancel(true);
                    activity.loginTask = null;

                    activity.finishWithResult(true, stinfo);
                } else {
                    Logger.warn("PsLoginCommonActivity",
                            (new StringBuilder()).append("st failed:").append(
                                stinfo.getErrorCode()).toString());
                    activity.loginTask.cancel(true);
                    activity.loginTask = null;

                    activity.finishWithResult(false, stinfo);
                }
            } else {
                ProgressDialogUtil.dismiss();
                activity.loginTask.cancel(true);
                activity.loginTask = null;
                stinfo = SsoUserAuth.makeStInfo(true, null, null);
                activity.finishWithResult(true, stinfo);
            }

        }

        return data;
    }

    protected void onPostExecute(String data) {
        ProgressDialogUtil.dismiss();
        activity.loginTask = null;
        String errorResName;
        // Codes match ignoring case, so "uss-0105" still picks "lenovouser_login_error3". Both
        // USS-0100 and USS-0103 give "error_uname_psw".
        if (data.equalsIgnoreCase("USS-0101"))
            errorResName = "lenovouser_login_error2";
        else if (data.equalsIgnoreCase("USS-0105"))
            errorResName = "lenovouser_login_error3";
        else if (data.equalsIgnoreCase("USS-0100"))
            errorResName = "error_uname_psw";
        else if (data.equalsIgnoreCase("USS-0151"))
            errorResName = "lenovouser_login_error6";
        else if (data.equalsIgnoreCase("USS-0110"))
            errorResName = "lenovouser_onekey_imeiinvalid";
        else if (data.equalsIgnoreCase("USS-0111"))
            errorResName = "lenovouser_login_error8";
        else if (data.equalsIgnoreCase("USS-0103"))
            errorResName = "error_uname_psw";
        else if (data.equalsIgnoreCase("USS-C0250"))
            errorResName = "webview_ssl_invalid";
        else {
            // Every other value, unlisted USS codes included, is logged and shown as a network
            // failure.
            Logger.warn("PsLoginCommonActivity", "data:" + data);
            errorResName = "lenovouser_login_networkfailure";
        }

        ResourceUtil.showToastByName(activity, errorResName);

    }
}
