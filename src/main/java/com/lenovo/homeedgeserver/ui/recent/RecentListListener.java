/*
 * Handles the outcome of one list request made by RecentGridViewActivity.getOneFileList, writing
 * directly into the activity's list, selection and paging fields. A page-0 response replaces the
 * list and clears the selection, while later pages append. Every success and every failure ends
 * with notifyRefreshComplete, which stops the spinners and redraws the grid.
 */
package com.lenovo.homeedgeserver.ui.recent;

import android.os.Handler;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.OperationFileOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

class RecentListListener implements OperationFileOneDeviceApi.OnRecentListListener{
    final RecentGridViewActivity recentActivity;
    /**
     * The page that was requested; onFailure retries with this value.
     */
    final int page;
    RecentListListener(RecentGridViewActivity recentActivity,int page) {
        this.recentActivity = recentActivity;
        this.page = page;
    }

    @Override
    public void onStart(String url) {
        recentActivity.showLoading(R.string.loading, true);
    }

    @Override
    public void onSuccess(String url, int total, int pages, int page, ArrayList<OneFile> fileList) {
        // The response's page parameter shadows the field here.
        if (page == 0) {
            recentActivity.mFileList.clear();
            recentActivity.mSelectedList.clear();
        }
        // An empty response leaves mPage and mPages unchanged, so the next load-more asks for the
        // same page again.
        if (!EmptyUtils.isEmpty(fileList)) {
            recentActivity.mFileList.addAll(fileList);
            recentActivity.mPage = page;
            recentActivity.mPages = pages;
        }
        recentActivity.notifyRefreshComplete();
    }

    @Override
    public void onFailure(String url, int errorNo, String errorMsg) {
        // Connection errors get a dialog that only the neutral button can close.
        if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED
                || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
            new LenovoDialog.Builder(recentActivity)
                    .title(R.string.tips)
                    .content(R.string.request_connection_refused)
                    .neutral(R.string.know)
                    .setCancelable(false)
                    .setTouchCancelable(false)
                    .onNeutral((dialog, which) -> dialog.dismiss())
                    .show();
        } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            // token expired: refresh it and retry the same page
            TokenManage.getInstance().refreshToken();
            // After 2 s retry the originally requested page, skipped if the activity is destroyed
            // by then.
            new Handler().postDelayed(() -> {
                if (!recentActivity.isDestroyed()) {
                    recentActivity.getOneFileList(page);
                }
            }, 2_000);
        } else {
            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
        }
        // Runs even when a retry is scheduled, so the spinner closes until the retry's onStart
        // shows it again.
        recentActivity.notifyRefreshComplete();
    }
}
