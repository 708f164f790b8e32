/*
 * Receives the result of one recent-file list request and writes it into the owning
 * RecentListViewActivity's shared lists and paging fields. Each instance keeps the page index it
 * was created for, so a login failure can ask for that same page again after refreshing the token.
 * onStart shows the loading view. Every success and failure path ends in notifyRefreshComplete,
 * which hides the loading view and redraws the list.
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

class RecentListCallback implements OperationFileOneDeviceApi.OnRecentListListener {
    final int page;
    final RecentListViewActivity activity;

    RecentListCallback(RecentListViewActivity activity,int page){
        this.activity = activity;
        this.page = page;
    }



    @Override
    public void onFailure(String tag, int errorNo, String strMsg) {
        // Refused connections and unknown hosts get a modal dialog instead of a toast. Every other
        // failure except an expired login shows the device message.
        if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
            new LenovoDialog.Builder(activity)
                    .title(R.string.tips)
                    .content(R.string.request_connection_refused)
                    .neutral(R.string.know)
                    .setCancelable(false)
                    .setTouchCancelable(false)
                    .onNeutral((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
        else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            //Token expired: refresh it and retry the same page
            TokenManage.getInstance().refreshToken();
            Handler handler = new Handler();
            // The retry gives the token refresh 2000 ms. It is skipped if the activity was
            // destroyed meanwhile, so no request or redraw targets a dead screen.
            handler.postDelayed(() -> {
                if (!activity.isDestroyed()) {
                    activity.getOneFileList(page);
                }
            }, 2000);
        } else {
            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
        }
        activity.notifyRefreshComplete();
    }

    @Override
    public void onStart(String tag) {
        activity.showLoading(R.string.loading, true);
    }

    @Override
    public void onSuccess(String tag, int totalRecord, int totalPage,
                          int pageIndex, ArrayList<OneFile> fileLists) {
        // Page 0 means a fresh load, so the old items and any selection are dropped. Later pages
        // append to what is already there.
        if(pageIndex == 0){
            activity.mFileList.clear();
            activity.mSelectedList.clear();
        }
        // An empty page leaves mPage and mPages unchanged. For example, with mPage 2, an empty
        // page 3 keeps mPage at 2, so the next load-more asks for page 3 again.
        if (!EmptyUtils.isEmpty(fileLists)) {
            activity.mFileList.addAll(fileLists);
            activity.mPage = pageIndex;
            activity.mPages = totalPage;
        }
        activity.notifyRefreshComplete();
    }
}
