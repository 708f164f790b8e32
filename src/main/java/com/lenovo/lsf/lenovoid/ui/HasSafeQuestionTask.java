/*
 * Asks the server on a background thread whether the signed-in account has a safe question set,
 * and updates the account info screen to match. doInBackground fetches an ST for the fixed realm
 * and posts it to hasSafeQuestion, reducing every outcome to one string: the reply's status field,
 * the server's error code, or the generic code. onPostExecute clears the activity's
 * accountLoadTask and maps that string onto isSecureEnabled and the guard texts.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.HttpException;
import com.lenovo.lsf.lenovoid.resource.HttpMethod;
import com.lenovo.lsf.lenovoid.resource.HttpResponse2;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class HasSafeQuestionTask extends AsyncTask<Void, Void, String> {
    final AccountInfoActivity activity;

    HasSafeQuestionTask(AccountInfoActivity accountInfoActivity) {
        this.activity = accountInfoActivity;
    }

    protected String doInBackground(Void... voidArr) {
        STInfo stInfo = SingleUserAuth.fetchSTInfoForAccount(this.activity, "lenovoid_example.lenovo.com", true);
        String[] params = {"lpsust", stInfo.getSt(), "realm", "lenovoid_example.lenovo.com"};
        String serverUrl = ResourceUtil.getServerUrl(this.activity);
        HttpResponse2 response;
        try {
            response = AccountRequest.request(this.activity, HttpMethod.POST, serverUrl,
                    "user/authen/safe/hasSafeQuestion", params, null);
        } catch (HttpException e) {
            // A transport failure maps to the same generic code as an empty or unreadable reply.
            return "USS-C0203";
        }
        if (response.statusCode != 200) {
            return AccountRequest.getErrorCode(response);
        }
        String body = response.getBody();
        Logger.verbose("LenovoIdServerApi", "rt = " + body);
        if (!TextUtils.isEmpty(body)) {
            try {
                // optString yields an empty string when status is absent, which onPostExecute
                // treats like any other unknown value.
                return new JSONObject(body).optString("status");
            } catch (JSONException e) {
                // unreadable reply falls back to the generic error code
            }
        }
        return "USS-C0203";
    }

    protected void onPostExecute(String str) {
        this.activity.accountLoadTask = null;
        // The UI is left untouched once the activity is finishing, though accountLoadTask is still
        // cleared above.
        if (!this.activity.isFinishing() && str != null) {
            Logger.debug("AccountInfoActivity", "HasSafeQuestionTask:" + str);
            // Status 1 marks the question as set, so the state text offers modify and the
            // highlight is hidden; -1 marks it unset, shows the highlight and offers set.
            if (str.equals("1")) {
                this.activity.isSecureEnabled = true;
                this.activity.guardStateText.setText(ResourceUtil.getResId(this.activity, "string", "info_modify"));
                this.activity.guardHighlightText.setVisibility(View.INVISIBLE);
            } else if (str.equals("-1")) {
                this.activity.isSecureEnabled = false;
                this.activity.guardHighlightText.setVisibility(View.VISIBLE);
                this.activity.guardStateText.setText(ResourceUtil.getResId(this.activity, "string", "info_set"));
            } else {
                this.activity.isSecureEnabled = false;
                this.activity.guardHighlightText.setVisibility(View.VISIBLE);
                ResourceUtil.showNetworkError(this.activity);
            }
        }
    }

    protected void onPreExecute() {
    }
}
