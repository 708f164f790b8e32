/*
 * Shows the country and area code picker page, loaded by CountryCodeTask. Links starting with
 * "http" stay in the WebView. Any other link is read as the answer: its countryName and areacode
 * become extras of a RESULT_OK result, and the screen closes. The task is cancelled in onDestroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/**
 * The country / area code picker page. The page answers with a link of the app's own scheme
 * carrying countryName and areacode, which become this screen's result.
 */
public class CountryCodeH5Activity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    CountryCodeTask countryTask;
    final WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both http and https pages load normally.
            if (url.startsWith("http")) {
                return false;
            }
            Uri answer = Uri.parse(url.replaceFirst("://", "://x?"));
            setResult(RESULT_OK, new Intent().putExtra("countryName", answer.getQueryParameter("countryName"))
                    .putExtra("areacode", answer.getQueryParameter("areacode")));
            finish();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_webview"));
        view("title_back").setOnClickListener(this);
        webView = view("webview");
        webView.getSettings().setJavaScriptEnabled(true);
        // Kept in a field so onDestroy can cancel it.
        countryTask = new CountryCodeTask(this);
        countryTask.execute();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (countryTask != null) {
            // Passing true also interrupts the task's thread if it is running.
            countryTask.cancel(true);
        }
        super.onDestroy();
    }
}
