/*
 * Loads the safe-question page for SafeQuestionActivity. A progress dialog is shown first, then a
 * service ticket is fetched for the first cached account and exchanged for a safe-question token
 * on a background thread. A returned token is built into a URL and loaded in the activity's
 * WebView with its own WebViewClient. A null token closes the dialog and shows a load-failed
 * message.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class SafeQuestionLoadTask extends AsyncTask<String, Void, String> {
    final SafeQuestionActivity activity;

    SafeQuestionLoadTask(SafeQuestionActivity paramSafeQuestionActivity) {
        this.activity = paramSafeQuestionActivity;
    }

    @Override
    protected String doInBackground(String... params) {
        SafeQuestionActivity activity = this.activity;
        // The ticket is stored on the activity as well as used here; noCache false allows a cached
        // ticket.
        activity.stInfo = SingleUserAuth.fetchSTInfoForAccount(activity, "account.example", false);
        return AccountRequest.requestSafeQuestionToken(this.activity, this.activity.stInfo.getSt());
    }

    @Override
    protected void onPostExecute(String paramString) {
        activity.loadTask = null;
        String str;
        // On the success path the dialog from onPreExecute is not dismissed here; only the failure
        // path closes it.
        if (paramString != null) {
            str = SafeQuestionActivity.buildSelectUrl(this.activity, paramString);
            activity.webView.setWebViewClient(activity.webViewClient);
            activity.webView.loadUrl(str);
        } else {
            ProgressDialogUtil.dismiss();
            ResourceUtil.showLoadFailed(activity);
        }
    }

    @Override
    protected void onPreExecute() {
        ProgressDialogUtil.show(activity, ResourceUtil.getIdentifier(activity, "string", "common_msg_loading"));
    }
}
