/*
 * Submits a real-name authentication for a mobile number and verification code on a background
 * thread, behind a progress dialog. doInBackground fetches an ST for the fixed realm, posts it
 * with the device id and the two inputs, and reduces the outcome to the reply's result field, the
 * server error code or the generic code. onPostExecute clears the activity's realNameTask and maps
 * that string to success, which returns RESULT_OK and finishes, or to a specific error message.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.HttpException;
import com.lenovo.lsf.lenovoid.resource.HttpMethod;
import com.lenovo.lsf.lenovoid.resource.HttpResponse2;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class RealnameAuthSubmitTask extends AsyncTask<String, Void, String> {
    final RealnameAuthSecondActivity activity;

    RealnameAuthSubmitTask(RealnameAuthSecondActivity realnameAuthSecondActivity) {
        this.activity = realnameAuthSecondActivity;
    }

    public String doInBackground(String... strArr) {
        // execute() must pass the mobile number first and the code second; with fewer than two
        // arguments no request is made and null is returned.
        if (strArr != null && strArr.length >= 2) {
            STInfo stInfo = SingleUserAuth.fetchSTInfoForAccount(this.activity, "lenovoid_example.lenovo.com", true);
            // The area code sent here is fixed to +86 rather than taken from StringUtil.
            String[] params = {"realm", "lenovoid_example.lenovo.com", "deviceId", DeviceIdentifier.getDeviceId(this.activity),
                    "lpsust", stInfo.getSt(), "RealMobile", strArr[0], "verifyCode", strArr[1], "areacode", "+86"};
            String serverUrl = ResourceUtil.getServerUrl(this.activity);
            HttpResponse2 response;
            try {
                response = AccountRequest.request(this.activity, HttpMethod.POST, serverUrl,
                        "user/userRealNameAuthenticate", params, null);
            } catch (HttpException e) {
                return "USS-C0203";
            }
            if (response.statusCode != 200) {
                return AccountRequest.getErrorCode(response);
            }
            String body = response.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    // A missing result field gives an empty string, which lands in the general
                    // failure branch of onPostExecute.
                    return new JSONObject(body).optString("result");
                } catch (JSONException e) {
                    // unreadable reply falls back to the generic error code
                }
            }
            return "USS-C0203";
        }
        return null;
    }

    public void onPostExecute(String str) {
        this.activity.realNameTask = null;
        Logger.info("RealnameAuthSecondActivity", "RealNameTask:" + str);
        ProgressDialogUtil.dismiss();
        // Comparisons put the constant first, so a null result from too few arguments reaches the
        // final branch instead of throwing.
        if ("1".equals(str)) {
            ResourceUtil.showToast(this.activity, "realname_authenticate_success");
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        } else if ("-1".equals(str)) {
            ResourceUtil.showError(this.activity, "realname_already");
        } else if ("USS-0140".equals(str)) {
            ResourceUtil.showError(this.activity, "string_wrong_captcha");
        } else if ("USS-0100".equals(str)) {
            ResourceUtil.showError(this.activity, "string_account_pattern_is_wrong");
        } else {
            Logger.info("RealnameAuthSecondActivity", str);
            ResourceUtil.showError(this.activity, "realname_authenticate_fail");
        }
    }

    public void onPreExecute() {
        ProgressDialogUtil.show(this.activity, ResourceUtil.getResId(this.activity, "string", "realname_authorizing"));
    }
}
