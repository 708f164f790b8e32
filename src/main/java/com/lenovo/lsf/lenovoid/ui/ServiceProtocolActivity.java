/*
 * Shows either the service agreement or the privacy policy as a static page in a WebView. onCreate
 * picks the type from the intent, sets the matching title, configures the WebView and starts a
 * ServiceProtocolLoadTask. buildUrl derives a region folder from the device locale and returns the
 * page address. As it goes, it stores languageParts, countryCode, region and url on the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.Logger;

public class ServiceProtocolActivity extends BaseActivity
        implements View.OnClickListener {
    String[] languageParts;

    String countryCode;

    String protocolType;
    String region;
    String url;

    WebView webView;

    final WebViewClient webViewClient = new ServiceProtocolWebViewClient(this);

    ServiceProtocolLoadTask loadTask;

    private ImageView backButton;

    private TextView titleView;

    /**
     * Precondition: protocolType must be set, as onCreate does, because switching on a null string
     * throws.
     */
    static String buildUrl(ServiceProtocolActivity activity) {
        activity.url = ResourceUtil.getServerUrl(activity);
        String language = DeviceIdentifier.getLocale(activity.getApplicationContext());
        String languageMessage = "ServiceProtocolActivity:language--" + language;
        if (Logger.debugEnabled) {
            Logger.debug("AccountSdk", languageMessage);
        }
        // Examples: "zh-CN" gives region zh and "en-US" gives en-US. "ZH-CN" also gives zh, since
        // only the language part is lowercased. A locale with no hyphen, such as "de", falls back
        // to us.
        activity.languageParts = language.split("-");
        String lengthMessage = "ServiceProtocolActivity:split length:" + activity.languageParts.length;
        if (Logger.debugEnabled) {
            Logger.debug("AccountSdk", lengthMessage);
        }
        if (activity.languageParts.length > 1) {
            String languageCode = activity.region = activity.languageParts[0].toLowerCase();
            activity.countryCode = activity.languageParts[1];
            // simplified Chinese uses "zh", every other locale uses "language-COUNTRY"
            activity.region = languageCode.equals("zh") && activity.countryCode.equals("CN")
                    ? "zh" : activity.region + "-" + activity.countryCode;
            Logger.debug("ServiceProtocolActivity",
                    "ServiceProtocolActivity:city--" + activity.region);
        } else {
            activity.region = "us";
        }
        // The path becomes staticid/<region>/rule.html for the agreement or privacy.html for the
        // policy; any other type would leave url as the bare server address.
        switch (activity.protocolType) {
            case "protocol":
                activity.url = ResourceUtil.getServerUrl(activity) + "staticid/" + activity.region + "/rule.html";
                break;
            case "privacy":
                activity.url = ResourceUtil.getServerUrl(activity) + "staticid/" + activity.region + "/privacy.html";
                break;
        }
        Logger.info("ServiceProtocolActivity", activity.url);
        return activity.url;
    }

    @Override
    public void onClick(View paramView) {
        if (paramView.getId() == ResourceUtil.getIdentifier(this, "id", "title_back")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "activity_serviceprotocol"));
        // Only the presence of the protocol extra matters: any non-null value selects the
        // agreement, and no extra selects the privacy policy.
        this.protocolType = getIntent().getStringExtra("protocol") == null ? "privacy" : "protocol";
        this.webView = ((WebView) findViewById(ResourceUtil.getIdentifier(this, "id",
                "webview")));

        this.backButton = ((ImageView) findViewById(ResourceUtil.getIdentifier(this, "id",
                "title_back")));
        this.backButton.setOnClickListener(this);
        WebSettings settings = this.webView.getSettings();
        // The static pages are loaded with JavaScript, file access, wide viewport, storage and
        // caching turned off.
        settings.setJavaScriptEnabled(false);

        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setDomStorageEnabled(false);
        settings.setDatabaseEnabled(false);

        settings.setAppCacheEnabled(false);

        settings.setAllowFileAccess(false);
        this.titleView = ((TextView) findViewById(ResourceUtil.getIdentifier(this, "id",
                "tv_item_title")));
        switch (protocolType) {
            case "protocol":
                this.titleView.setText(ResourceUtil.getResourceId(this, "string",
                        "lenovouser_userinfo_registerlegalt"));
                break;
            case "privacy":
                this.titleView.setText(ResourceUtil.getResourceId(this, "string",
                        "lenovouser_userinfo_privacy"));
                break;

        }
        // -1 as an ARGB int is 0xFFFFFFFF, so the window gets an opaque white background.
        getWindow().setBackgroundDrawable(new ColorDrawable(-1));
        // A new load task is created and started on every onCreate.
        this.loadTask = new ServiceProtocolLoadTask(this);
        ServiceProtocolLoadTask asyncTask = this.loadTask;
        Void[] arrayOfVoid = new Void[0];
        asyncTask.execute(arrayOfVoid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.loadTask != null) {
            // A task already cancelled is not cancelled again; either way the field is cleared
            // after super.onDestroy.
            if (!this.loadTask.isCancelled()) {
                this.loadTask.cancel(true);
            }
            this.loadTask = null;
        }
    }
}
