/*
 * Web view client for AccountH5InfoActivity: it loads http and https links in place, hands any
 * other scheme to the activity, and dismisses the progress dialog once a page finishes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

/**
 * Custom webViewClient for webView.
 */
class AccountH5WebViewClient extends WebViewClient {
	final AccountH5InfoActivity activity;

	AccountH5WebViewClient(AccountH5InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		ProgressDialogUtil.dismiss();
	}

	@Override
	public void onPageStarted(WebView webView, String url,
			Bitmap bitmap) {
		super.onPageStarted(webView, url, bitmap);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// A null URL is consumed without loading anything.
		if (url == null) {
			return true;
		}

		try {
			// Any non-http scheme goes to handleCustomUrl. If that throws, the exception is
			// swallowed and the URL is loaded in the web view.
			if (!url.startsWith("http")) {
				Logger.logDebug("AccountH5InfoActivity","返回的:"+url);
				AccountH5InfoActivity.handleCustomUrl(activity, url);
				return true;
			}
		} catch (Exception e) {
		}
		webView.loadUrl(url);
		return true;
	}

}
