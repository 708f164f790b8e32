/*
 * Fetches a sign-in ticket for the account realm on a background thread, then loads the service's
 * account-info page in a WebView. The ticket, the device locale and the app's package name go into
 * the page's query. A loading dialog is shown before the fetch starts. The back button and
 * handleCustomUrl both close the screen, and AccountH5WebViewClient is given this activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

/** The account's details as the sign-in service's own page shows them; its app links close it. */
public class AccountH5InfoActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    /**
     * The url is not read, so any link passed here closes the screen, whatever it holds.
     */
    static void handleCustomUrl(AccountH5InfoActivity activity, String url) {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_webview"));
        view("title_back").setOnClickListener(this);
        webView = view("webview");
        // The account page is run with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AccountH5WebViewClient(this));
        ProgressDialogUtil.show(this, stringId("common_msg_loading"));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread because the ticket fetch can block.
                return SingleUserAuth.fetchSTInfoForAccount(AccountH5InfoActivity.this, "account.example", false).getSt();
            }

            @Override
            protected void onPostExecute(String st) {
                // Runs on the UI thread once the ticket is back: lpsust carries the ticket, lang
                // the device locale and packagename this app's package.
                webView.loadUrl(ResourceUtil.getServerUrl(AccountH5InfoActivity.this) + "wauthen2/sdk/select?select=info&lpsust="
                        + st + "&realm=account.example&lang=" + DeviceIdentifier.getLocale(AccountH5InfoActivity.this)
                        + "&packagename=" + getPackageName());
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
