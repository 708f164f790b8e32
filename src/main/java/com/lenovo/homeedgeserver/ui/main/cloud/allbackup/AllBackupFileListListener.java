/*
 * Receives the result of one directory listing for AllBackupFileActivity and writes it straight
 * into the activity's lists and current path. Connection failures show a dialog, a login error
 * refreshes the token and retries the same path after 2 s, and other errors show a toast; every
 * outcome ends with notifyRefreshComplete. On success it also shows the sort button only at folder
 * depth two or more.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.allbackup;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

/**
 *文件列表回调监听
 */

class AllBackupFileListListener implements ListDirOneDeviceApi.OnFileListListener {
    final AllBackupFileActivity activity;
    /**
     * The path that was requested: used for the retry, and an empty value marks a root listing.
     */
    final String path;

    AllBackupFileListListener(AllBackupFileActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onFailure(String tag, int errorNo, String strMsg) {
        activity.dismissLoading();
        // Refused connections and unreachable hosts get a blocking dialog, shown only if the
        // activity still exists.
        if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED
                || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
            // 判断当前页面Activity实例是否存在
            if (!activity.isDestroyed()) {
                new LenovoDialog.Builder(activity)
                        .title(R.string.tips)
                        .content(R.string.request_connection_refused)
                        .neutral(R.string.know)
                        .setCancelable(false)
                        .setTouchCancelable(false)
                        .onNeutral((dialog, which) -> {
                            dialog.dismiss();
                        }).show();
            }
        } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            // token expired: refresh it and retry
            TokenManage.getInstance().refreshToken();
            // The retry waits 2 s for the token refresh and is skipped if the activity has been
            // destroyed meanwhile.
            new Handler().postDelayed(() -> {
                if (!activity.isDestroyed()) {
                    activity.getOneFileList(path);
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
    public void onSuccess(String tag, String strDir, ArrayList<OneFile> list) {
        activity.dismissLoading();
        // For a root request curPath stays "" rather than taking the server's path, so the
        // activity's root checks keep working.
        if (!"".equals(path)) {
            activity.curPath = strDir;
        }
        activity.mFileList.clear();
        // The selection is cleared with the lists because its old entries may no longer be in the
        // new listing.
        activity.mSelectedList.clear();
        activity.mNoDirFileList.clear();
        if (!EmptyUtils.isEmpty(list)) {
            activity.mFileList.addAll(list);
            for (OneFile oneFile : activity.mFileList) {
                if (!oneFile.isDirectory()) {
                    activity.mNoDirFileList.add(oneFile);
                }
            }
        } else {
            // Refreshes the empty-state text so it fits the folder just loaded.
            activity.initEmptyLayout();
        }
        activity.notifyRefreshComplete();
        Log.d(AllBackupFileActivity.TAG, "updateTitle: dirLevel:" + activity.dirLevel);
        // Depth 0 is the root and 1 is the first folder below it; sorting is offered only from
        // depth 2 down.
        if (activity.dirLevel >= 2) {
            activity.mSortBtn.setVisibility(View.VISIBLE);
        } else {
            activity.mSortBtn.setVisibility(View.GONE);
        }
    }
}
