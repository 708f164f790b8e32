/*
 * Registers an account by phone and then signs it in on a background thread, returning the outcome
 * to the calling screen as an activity result. onPreExecute captures the password and shows a
 * loading message; doInBackground registers with the activity's account, captcha, clientId and
 * region, then builds an STInfo either by fetching an ST for the activity's rid or by wrapping the
 * returned token. A failed registration cancels the task, so onCancelled reports the error and
 * onPostExecute does not run.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;

import java.util.Locale;

class RegistByPhoneTask extends AsyncTask<String, Boolean, STInfo> {
    /**
     * Set only when registration fails; onCancelled uses it to choose the message or the result
     * code.
     */
    private String errorCode;
    private STInfo result;
    private String token;
    final RegistByPhoneActivityThirdStep activity;
    private String password;

    RegistByPhoneTask(RegistByPhoneActivityThirdStep registByPhoneActivityThirdStep) {
        this.activity = registByPhoneActivityThirdStep;
    }

    protected STInfo doInBackground(String... strArr) {
        Logger.debug("RegistByPhoneActivityThirdStep", "regLogin" + this.activity.clientId);
        String str = this.activity.account;
        String str2 = this.activity.captcha;
        ApiResult apiResult = LoginManager.registerByPhone(this.activity, str, str2, this.activity.clientId, this.activity.region, this.password);
        if (apiResult.failed) {
            Logger.info("RegistByPhoneActivityThirdStep", "regist: fail");
            this.errorCode = apiResult.getValue();
            // cancel() makes AsyncTask call onCancelled instead of onPostExecute, and result stays
            // null.
            cancel(false);
        } else {
            Logger.info("RegistByPhoneActivityThirdStep", "regist: success");
            this.token = apiResult.getValue();
            if (this.activity.rid != null) {
                String accountName = SingleUserAuth.getAccountName(this.activity);
                this.result = SingleUserAuth.fetchSTInfo(this.activity, this.activity.rid, accountName, null, true, this.activity.appPackageName, null);
                // When the ST fetch for the rid fails, the registration token is wrapped as an
                // STInfo instead.
                if(!this.result.isStinfo()){
                    this.result = SsoUserAuth.makeStInfo(true, this.token, null);
                }
            } else {
                this.result = SsoUserAuth.makeStInfo(true, this.token, null);
                // Only this branch publishes progress, which switches the loading text to the
                // registered-and-logging-in message.
                publishProgress(new Boolean[]{Boolean.valueOf(true)});
            }
        }
        return this.result;
    }

    protected void onCancelled() {
        this.activity.submitTask = null;
        RegistByPhoneActivityThirdStep.updateLoading(this.activity, 1, "colse");
        if (!TextUtils.isEmpty(this.errorCode)) {
            // Builds a resource name from the code, e.g. USS-0140 becomes uss_0140 and is looked
            // up as com_lenovo_lsf_error_uss_0140; Locale.US keeps the lowercasing independent of
            // the device language.
            String normalizedCode = this.errorCode.replace("-", "_");
            Locale locale = Locale.US;

            String str = normalizedCode.toLowerCase(locale);
            Context baseContext = this.activity.getBaseContext();
            Integer errorResId = Integer.valueOf(ResourceUtil.getIdentifier(this.activity.getBaseContext(), "string", "com_lenovo_lsf_error_" + str));
            int intValue;
            // getIdentifier returns 0 for an unknown name, so codes without their own string fall
            // back to the network-exception message.
            if (errorResId.intValue() > 0) {
                intValue = errorResId.intValue();
            } else {
                intValue = ResourceUtil.getIdentifier(baseContext, "string", "com_lenovo_lsf_error_net_exception");
            }
            // This code skips the toast: the screen finishes with result code 140 and returns the
            // entered password in the pwd extra.
            if ("uss-0140".equalsIgnoreCase(this.errorCode)) {
                this.activity.setResult(140, new Intent().putExtra("pwd", this.password));
                this.activity.finish();
                return;
            }
            ResourceUtil.showToast(this.activity, intValue);
        }
    }

    protected void onPreExecute() {
        // Read on the UI thread before doInBackground runs, which passes it to registerByPhone.
        this.password = this.activity.passwordInput.getText().toString();
        RegistByPhoneActivityThirdStep.updateLoading(this.activity, 0, "string_is_registing");
    }

    protected void onProgressUpdate(Boolean... boolArr) {
        RegistByPhoneActivityThirdStep.updateLoading(this.activity, 0, "string_regist_sucess_and_login_with_point");
    }

    @Override
    protected void onPostExecute(STInfo result) {
        String string;
        this.activity.submitTask = null;
        RegistByPhoneActivityThirdStep.updateLoading(this.activity, 1, "colse");
        // The st extra carries the ST, or the error code when the STInfo holds no valid ST; ret is
        // always true and the TTL is passed along.
        if (result != null) {
            if (result.isStinfo()) {
                string = result.getSt();
            } else {
                string = result.getErrorCode();
            }
            Intent intent = new Intent();
            intent.putExtra("ret", true);
            intent.putExtra("st", string);
            intent.putExtra("ttl", result.getStTTL());
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        }
    }
}
