/*
 * Handles the reply to one page request made by AudioDbDetailActivity. Page 0 replaces the file
 * list and the selection, and later pages are appended. A failure shows a dialog, refreshes the
 * token and retries, or shows a toast, depending on the status. Both the success path and the
 * failure path end with notifyRefreshComplete.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.audio;

import android.os.Handler;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

class AudioDbDetailFileListListener implements ListDbOneDeviceApi.OnFileDBListListener {
    final AudioDbDetailActivity activity;
    /**
     * The requested page, kept so that a retry after a token refresh asks for the same page.
     */
    final int page;

    AudioDbDetailFileListListener(AudioDbDetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onStart(String url) {
    }

    @Override
    public void onSuccess(String cmd, OneFileType fileType, int total, int pageCount, int currPage, ArrayList<OneFile> files) {
        // A page-0 reply is a fresh load, so the old files and any selection of them are dropped.
        if (currPage == 0) {
            activity.mFileList.clear();
            activity.mSelectedList.clear();
        }

        // The counters change only when files arrive. An empty reply leaves mPage and mPages as
        // they were, even after page 0 has cleared the list.
        if (!EmptyUtils.isEmpty(files)) {
            activity.mFileList.addAll(files);

            activity.mPage = currPage;
            activity.mPages = pageCount;
        }

        activity.notifyRefreshComplete();
    }

    @Override
    public void onFailure(String url, int status, String error) {
        // For a refused connection or an unknown host, confirming the dialog sends the user to the
        // device screen.
        if (status == HttpErrorNo.ERR_CONNECT_REFUSED || status == HttpErrorNo.ERR_UNABLE_HOST) {
            new LenovoDialog.Builder(activity)
                    .title(R.string.tips)
                    .content(R.string.request_connection_refused)
                    .neutral(R.string.confirm)
                    .onNeutral((dialog, which) -> {
                        dialog.dismiss();
                        activity.gotoDeviceActivity(false);
                    }).show();
        }
        // Token过期刷新后重试
        else if (status == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            TokenManage.getInstance().refreshToken();
            // The retry runs 2 seconds after the refresh is started, and is skipped if the
            // activity has been destroyed by then.
            new Handler().postDelayed(() -> {
                if (!activity.isDestroyed()) {
                    activity.getOneFileList(page);
                }
            }, 2000L);
        } else {
            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(status, error));
        }
        // Called on every failure so the loading view and the pull animations stop, even while a
        // retry is pending.
        activity.notifyRefreshComplete();
    }
}
