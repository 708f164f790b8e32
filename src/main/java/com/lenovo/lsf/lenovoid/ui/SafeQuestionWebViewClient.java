/*
 * Lets a WebView on the safe-question screen load ordinary web pages itself while passing any
 * non-http URL to the activity as the page's result, and dismisses the shared progress dialog each
 * time a page finishes loading.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class SafeQuestionWebViewClient extends WebViewClient {
    final SafeQuestionActivity activity;

    SafeQuestionWebViewClient(SafeQuestionActivity safeQuestionActivity) {
        this.activity = safeQuestionActivity;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
    }

    /**
     * Returning true in every branch stops the WebView's default handling, so http pages are
     * loaded explicitly below and a null URL is simply dropped.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (str == null) {
            return true;
        }
        try {
            // https URLs also start with http, so they are loaded in the view rather than treated
            // as results.
            if (!str.startsWith("http")) {
                // non-http URLs carry the page's result back to the activity
                Logger.debug("SafeQuestionActivity", "返回的:" + str);
                SafeQuestionActivity.handleResultUrl(activity, str);
                return true;
            }
        } catch (Exception exception) {
            // on failure the URL is loaded in the view below
        }
        webView.loadUrl(str);
        return true;
    }
}
