/*
 * Shows the installed app version and, on each resume with a network, asks the Bugly Beta SDK for
 * upgrade info and turns the status text into a highlighted upgrade prompt when a different
 * version is offered. A download listener registered in onCreate drives the same text and progress
 * bar: progress shows a percentage, completion restores the prompt and installs the APK, failure
 * shows a network dialog. initView must run before initBeta and onResume, because the callbacks
 * and dialogs write to the views it looks up. The listener is removed in onDestroy.
 */
package com.lenovo.homeedgeserver.ui.mine.about;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.ActivityCollector;
import com.lenovo.homeedgeserver.utils.AppVersionUtils;
import com.lenovo.homeedgeserver.utils.NetCheckUtil;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.popupview.UpgradePopupView;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUpdateActivity extends MyBaseActivity {

    private TextView upgradeInfoTv;
    private ProgressBar mDownloadProgressBar;
    /**
     * Fetched from the application in onCreate; used only when the user presses the right button
     * of the upgrade popup.
     */
    private OneSpaceService mTransferService = null;
    private UpgradePopupView mUpgradePopupView = null;
    private LenovoDialog netNotWorkDialog = null;

    /**
     * Registers a single listener with Beta; onDestroy unregisters it, so its callbacks stop
     * writing to this activity's views after destruction.
     */
    private void initBeta() {
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {
                long totalLength = downloadTask.getTotalLength();
                long savedLength = downloadTask.getSavedLength();
                // Multiplying before dividing keeps integer precision: 512 saved of 2048 total
                // gives 51200 / 2048 = 25 percent.
                int downloadRatio = (int)(savedLength*100/totalLength);
                // updateUI posts its work with runOnUiThread, so this callback can pass the ratio
                // from any thread.
                updateUI(downloadRatio);
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                showNewView();
                // The prompt text is restored first, then Beta is given the saved file to install.
                Beta.installApk(downloadTask.getSaveFile());
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int i, String s) {
                // Hides the bar and reuses the shared network dialog, which is skipped if it is
                // already showing.
                mDownloadProgressBar.setVisibility(View.INVISIBLE);
                showNetNotWorkDialog();
            }
        });
    }

    private void initUpgrade() {
        // Returns when the status view has not been looked up yet.
        if (upgradeInfoTv == null) {
            return;
        }

        final UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // An upgrade is offered only when Beta returns info whose versionName differs from the
        // running version string; null info or an equal string falls through to the
        // txt_new_version text below.
        if (upgradeInfo != null && !upgradeInfo.versionName.equals(AppVersionUtils.getAppVersion())) {
            //需要更新
            showNewView();
            upgradeInfoTv.setOnClickListener(v -> {
                boolean isEnable = false;
                // Taps are ignored while a popup is already showing or the activity is not in the
                // foreground, so repeated taps do not stack popups.
                if ((mUpgradePopupView != null && mUpgradePopupView.isShowing()) || !ActivityCollector.isForeground(AppUpdateActivity.this)) {
                    isEnable = true;
                }
                if (isEnable) {
                    return;
                }
                mUpgradePopupView = new UpgradePopupView(AppUpdateActivity.this, false);
                mUpgradePopupView.setOnItemClickListener(btn -> {
                    // Only the right button pauses downloads, uploads and backups on the transfer
                    // service.
                    if (btn.getId() == R.id.btn_dialog_right) {
                        mTransferService.pauseDownload();
                        mTransferService.pauseUpload();
                        mTransferService.pauseBackup();
                    }
                });
            });
            return;
        }
        upgradeInfoTv.setText(R.string.txt_new_version);
    }

    private void initView() {
        TitleBackLayout layout = $(R.id.layout_title);
        layout.setOnClickBack(this);
        layout.setBackTitle(R.string.txt_back);
        layout.setTitle(R.string.title_about);

        TextView app_version = $(R.id.app_version);
        String appVersion = AppVersionUtils.formatAppVersion(AppVersionUtils.getAppVersion());
        app_version.setText(appVersion);
        upgradeInfoTv = $(R.id.version_info);
        // updateUI shows the progress bar only while a download is below 100 percent; the other
        // paths hide it again.
        mDownloadProgressBar = $(R.id.download_progress,View.INVISIBLE);
    }


    private void showNetNotWorkDialog() {
        // Prevents a second dialog when onResume and a failed download both report no network.
        if (netNotWorkDialog != null && netNotWorkDialog.getDialog().isShowing()) {
            return;
        }
        netNotWorkDialog = new LenovoDialog.Builder(this).title(R.string.tips).content(R.string.network_not_available).neutral(R.string.know)
                .onNeutral((dialog, which) -> dialog.dismiss()).dismissListener(dialog -> {
                }).show();
        netNotWorkDialog.show();
    }

    private void showNewView() {
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
        // The text is the 'have new' resource, a comma and space, then the 'go upgrade' resource;
        // only the second part gets colored.
        String str = getResources().getString(R.string.txt_app_ver_have_new) + ", " + getResources().getString(R.string.txt_app_go_upgrade);
        SpannableString spanStr = new SpannableString(str);

        // The 'go upgrade' resource is compiled as a case-insensitive pattern, so its text is
        // matched as a regular expression rather than literally.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.txt_app_go_upgrade), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);


        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            int color =  ContextCompat.getColor(this,R.color.main_color);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // Each match is colored with main_color; exclusive bounds keep the span from spreading
            // to text inserted at its edges.
            spanStr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        upgradeInfoTv.setText(spanStr);
        // Re-enables taps that updateUI turns off while a download runs.
        upgradeInfoTv.setClickable(true);
    }

    private void updateUI(final int downloadRatio) {
        runOnUiThread(() -> {
            // Below 100 the text says a download is running, taps are disabled and the bar shows
            // the ratio; at 100 or more the prompt view is restored.
            if (downloadRatio < 100) {
                upgradeInfoTv.setText(R.string.txt_download_app);
                upgradeInfoTv.setClickable(false);
                mDownloadProgressBar.setVisibility(View.VISIBLE);
                mDownloadProgressBar.setProgress(downloadRatio);
            } else {
                showNewView();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        mTransferService = MyApplication.getService();
        initView();
        initBeta();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning with a connection re-checks for an upgrade; without
        // one the plain version text and the dialog are shown.
        if (NetCheckUtil.isNetworkAvailable(this)) {
            initUpgrade();
        } else {
            upgradeInfoTv.setText(R.string.txt_new_version);
            showNetNotWorkDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no download callback reaches views that are being
        // torn down.
        Beta.unregisterDownloadListener();
        super.onDestroy();
    }
}
