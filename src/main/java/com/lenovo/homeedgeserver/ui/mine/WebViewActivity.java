/*
 * Shows one of a fixed set of web documents in a WebView, chosen by the integer "mLoadId" intent
 * extra, with the title taken from "Title". onCreate maps the id to a URL and finishes right away
 * if no case matches; otherwise initView sets up the title bar, cookies, page and chrome clients,
 * download handling and settings. Back presses and the title's back button walk the WebView
 * history before leaving the screen. Loading progress drives a progress bar that is hidden once it
 * reaches 100.
 */
package com.lenovo.homeedgeserver.ui.mine;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;

/**
 * 加载
 */
public class WebViewActivity extends MyBaseActivity implements View.OnClickListener{

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mLoadUrl = null;
    private String mTitle = null;
    /**
     * Set while a page is still loading and cleared once progress reaches 100.
     */
    private boolean isShowLoading = false;
    private static final String TAG  = WebViewActivity.class.getSimpleName();
    /**
     * Becomes -1 when the extra is absent; no case matches -1, so the activity finishes without
     * building its views.
     */
    private int mLoadId = 0;

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                // Steps back in page history first and leaves through onBackPressed only when
                // there is none.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }else {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accepts cookies, and third-party cookies on API 21 and above, the first level where
     * setAcceptThirdPartyCookies exists.
     */
    private void cookie(WebView webView) {
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCookieManager.setAcceptThirdPartyCookies(webView,true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        TitleBackLayout tbl = $(R.id.layout_title);
        tbl.addBackClickListener(v -> finish());
        tbl.setLeftTextVisible(false);
        tbl.setTitle(mTitle);

        mProgressBar = $(R.id.progressbar);
        mWebView = $(R.id.web_view);
        cookie(mWebView);
        // Removes the bridge objects that some older WebView versions register under these names,
        // so scripts in loaded pages cannot call them.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.loadUrl(mLoadUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // Reject pages whose certificate fails validation
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Android O the link is loaded by hand and true is returned; from O on,
                // returning false lets the WebView load it itself. Either way, links open inside
                // this view.
                String url = String.valueOf(request.getUrl());
                Log.d(TAG, "shouldOverrideUrlLoading: url = "+url);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                }else {
                    return false;
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100; the bar and any loading dialog are removed only
                // at exactly 100.
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    isShowLoading = false;
                    dismissLoading();
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (!isShowLoading){
                        isShowLoading = true;
                    }
                }
            }
        });

        // Hands each download to the system DownloadManager, which saves it in the public
        // Downloads folder under a name guessed from the URL, Content-Disposition and MIME type,
        // and shows a notification when it completes.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            String filename = URLUtil.guessFileName(url,contentDisposition,mimetype);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        });

        WebSettings mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setSupportZoom(true);

        // Ids 1, 2, 4 and 5 get 150% text; ids 0, 3, 6 and 7 stay at 100%. For example, id 4 gives
        // 150 and id 6 gives 100.
        if (mLoadId > 0 && mLoadId != 3 && mLoadId != 6 &&mLoadId != 7){
            mSettings.setTextZoom(150);
        }else {
            mSettings.setTextZoom(100);
        }

        // Every mapped id except 0 bypasses the cache, so only id 0 may show a cached copy.
        if (mLoadId > 0) {
            mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mSettings.supportMultipleWindows();
        mSettings.setAllowFileAccess(false);
        mSettings.setNeedInitialFocus(true);
        mSettings.setBuiltInZoomControls(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setLoadsImagesAutomatically(true);
        mSettings.setDisplayZoomControls(false);
        mSettings.setSavePassword(false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent i = getIntent();
        if (i != null) {
            mLoadId = i.getIntExtra("mLoadId", -1);
            mTitle = i.getStringExtra("Title");
        }
        // Ids 3 and 5 load the same page, but the text zoom rule gives id 3 100% text and id 5
        // 150%.
        switch (mLoadId){
            case 0:
                mLoadUrl = "https://privacy.example/products/e180920aa3f9fa33.html";
                break;
            case 1:
                mLoadUrl = "https://docs.example/doc/allowance.html";
                break;
            case 2:
                mLoadUrl = "https://docs.example/doc/policy.html";
                break;
            case 3:
                mLoadUrl = "https://docs.example/doc/help.html";
                break;
            case 4:
                mLoadUrl = "https://docs.example/doc/guide.html";
                break;
            case 5:
                mLoadUrl = "https://docs.example/doc/help.html";
                break;
            case 6:
                mLoadUrl = "https://docs.example/banner/B01/page.html";
                break;
            case 7:
                mLoadUrl = "https://docs.example/banner/B02/page.html";
                break;
        }

        // An unmatched id leaves mLoadUrl null, so the activity finishes before initView and
        // mWebView is never assigned.
        if (EmptyUtils.isEmpty(mLoadUrl)) {
            finish();
            return;
        }
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the WebView consumed Back by going back a page; otherwise the
        // activity finishes and false is returned. Other keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }else {
                finish();
            }
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
