/*
 * Shows a web page in a WebView where a user either sets security questions (select=question) or
 * answers them (select=answer, when the intent's modify flag is true). onCreate reads the intent
 * extras and closes at once if the account is missing or there is no network. Otherwise it
 * configures the WebView and starts a SafeQuestionLoadTask. buildSelectUrl turns the fields chosen
 * in onCreate, plus stInfo, into the page address. handleResultUrl reads the code from a callback
 * URL and either finishes with RESULT_OK or shows an error dialog through showErrorDialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public class SafeQuestionActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * "0" for a sub-user and "1" otherwise; sent only when modify is false.
     */
    String primaryType;

    String select;

    private String account;

    String verifyCode;
    private boolean isSubUser;

    WebView webView;
    STInfo stInfo;

    /**
     * True when answers are checked rather than saved; it drops verifycode and primarytype from
     * the URL and suppresses the success toast.
     */
    boolean modify;

    final WebViewClient webViewClient = new SafeQuestionWebViewClient(this);

    SafeQuestionLoadTask loadTask;
    private ImageView backButton;

    /**
     * Precondition: stInfo must be set before this runs, since its token goes into the lpsust
     * parameter and this class never assigns it.
     */
    static String buildSelectUrl(SafeQuestionActivity activity, String secret) {
        try {
            // If encoding throws, the exception is only logged and the secret is appended
            // unencoded.
            secret = URLEncoder.encode(secret, "utf-8");
        } catch (Exception e) {
            Logger.info("SafeQuestionActivity", e.toString());
        }
        String baseUrl = ResourceUtil.getServerUrl(activity) + "wauthen2/sdk/select?";
        String oversea = RegionUtil.isOversea(activity) ? "1" : "0";

        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        builder.append("select=").append(activity.select);
        builder.append("&lpsust=").append(activity.stInfo.getSt());
        builder.append("&realm=").append("account.example");
        builder.append("&lang=").append(DeviceIdentifier.getLocale(activity));
        builder.append("&oversea=").append(oversea);
        builder.append("&packagename=").append(activity.getPackageName());
        builder.append("&secret=").append(secret);
        // Example: a main account with modify false gets select=question and ends with
        // &verifycode=<code>&primarytype=1; with modify true the URL stops after secret and select
        // is answer.
        if (!activity.modify) {
            builder.append("&verifycode=").append(activity.verifyCode);
            builder.append("&primarytype=").append(activity.primaryType);
        }
        String url = builder.toString();
        // the full URL carries the session token and the secret, so only the base is logged
        Logger.info("SafeQuestionActivity", "url:" + baseUrl);
        return url;
    }

    /**
     * Shows the named string resource in a one-button dialog with the OK label; the boolean goes
     * unchanged into the SafeQuestionCallback given as its listener.
     */
    final void showErrorDialog(String paramString, boolean paramBoolean) {
        DialogUtil.showCustomDialogForced(this, null,
                ResourceUtil.getResourceId(this, "string", paramString), null,
                ResourceUtil.getResourceId(this, "string", "lenovouser_btn_ok"), -1,
                false, new SafeQuestionCallback(this, paramBoolean), false, true);
    }

    static void handleResultUrl(SafeQuestionActivity activity, String url) {
        String query = url.substring((activity.getPackageName() + ".h5info://").length());
        try {
            // parse the key=value pairs of the callback URL
            HashMap<String, String> params = new HashMap<>();
            String[] pairs = query.split("&");
            if (pairs != null) {
                for (int index = 0; index < pairs.length; index++) {
                    // Pairs without '=' or with an empty value are skipped, for a=b=c only b is
                    // kept, keys are trimmed but values are not, and a repeated key keeps its last
                    // value. Example: code=0123&x=1 gives code 0123.
                    String[] pair = pairs[index].split("=");
                    if (pair != null && pair.length > 1) {
                        params.put(pair[0].trim(), pair[1]);
                    }
                }
            }
            String code = params.get("code");
            if (code != null) {
                Logger.debug("SafeQuestionActivity", "code:" + code);
                // Only the code "200" counts as success, and it is tested before the exact
                // error codes. Wrong captcha and unknown codes pass true; wrong answer and
                // too-often pass false.
                if (code.equals("200")) {
                    if (!activity.modify) {
                        Toast.makeText(activity,
                                ResourceUtil.getResourceId(activity, "string", "common_save_success"),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Success closes any dialog still showing and returns RESULT_OK to the caller.
                    activity.setResult(RESULT_OK);
                    DialogUtil.dismissDialog();
                    activity.finish();
                } else if (code.equals("0140")) {
                    activity.showErrorDialog("string_wrong_captcha", true);
                } else if (code.equals("0123")) {
                    activity.showErrorDialog("error_wrong_answer", false);
                } else if (code.equals("0151")) {
                    activity.showErrorDialog("avatartoo_often", false);
                } else {
                    activity.showErrorDialog("lenovouser_login_error21", true);
                }
            } else {
                // Without a code the page stays open and nothing is shown to the user.
                Logger.debug("SafeQuestionActivity", "code = null");
            }
        } catch (Exception e) {
            Logger.info("SafeQuestionActivity", e.toString());
        }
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

        setContentView(ResourceUtil.getResourceId(this, "layout", "common_webview"));

        Intent localIntent = getIntent();
        this.account = localIntent.getStringExtra("current_account");
        localIntent.getStringExtra("subUname");
        localIntent.getStringExtra("account");
        this.verifyCode = localIntent.getStringExtra("verifyCode");
        this.isSubUser = localIntent.getBooleanExtra("isSubuser", false);
        this.modify = localIntent.getBooleanExtra("modify", false);

        // Nothing can be requested without an account, so the screen closes before any view is
        // touched.
        if (this.account == null) {
            finish();
            return;
        }
        if (this.isSubUser) {
            Logger.info("SafeQuestionActivity", "辅助账号");
            this.primaryType = "0";
        } else {
            Logger.info("SafeQuestionActivity", "主账号");
            this.primaryType = "1";
        }

        if (this.modify)
            this.select = "answer";
        else
            this.select = "question";

        this.backButton = findViewById(ResourceUtil.getIdentifier(this, "id", "title_back"));
        this.backButton.setOnClickListener(this);
        this.webView = findViewById(ResourceUtil.getIdentifier(this, "id", "webview"));

        // Checked before the WebView is configured, so an offline start ends without loading
        // anything.
        if (!checkEnvironment()) {
            finish();
            return;
        }

        WebSettings setting = this.webView.getSettings();
        // The page needs JavaScript, while saved passwords, file access, DOM storage, databases
        // and the app cache are switched off.
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        setting.setSavePassword(false);
        setting.setAllowFileAccess(false);

        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        setting.setDomStorageEnabled(false);
        setting.setDatabaseEnabled(false);

        setting.setAppCacheEnabled(false);

        // loadTask is null on a fresh onCreate, so one load task runs per creation; onDestroy
        // cancels it.
        if (this.loadTask == null) {
            loadTask = new SafeQuestionLoadTask(this);
            SafeQuestionLoadTask localsafeQuestionLoadTask2 = loadTask;
            String[] arrayOfString = new String[0];
            localsafeQuestionLoadTask2.execute(arrayOfString);
        }
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled with interruption after super.onDestroy, and the field is cleared.
        super.onDestroy();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /** The page needs the network; without it the screen says so and closes. */
    private boolean checkEnvironment() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            return true;
        }
        ResourceUtil.showNetworkError(this);
        return false;
    }
}
