package com.lenovo.homeedgeserver.ui.recent;

import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;

class RecentFileManageListener implements FileManagePanel.OnFileManageListener {
    final RecentGridViewActivity recentActivity;
    RecentFileManageListener(RecentGridViewActivity httpInfoActivity) {
        this.recentActivity = httpInfoActivity;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v, ArrayList<?> list, FileManageAction action) {
        // With nothing selected, a toast is shown and no action runs.
        if (EmptyUtils.isEmpty(list)) {
            ToastHelper.showToast(R.string.tip_select_file);
            return;
        }
        // After an action completes, the list reloads from page 0, except for ATTR, which changes
        // nothing in the list.
        OneFileManage manage = new OneFileManage(recentActivity, recentActivity.mLoginSession, recentActivity.mRootView, (doFile, actionCode) -> {
            if (!action.equals(FileManageAction.ATTR)) {
                recentActivity.autoPullToRefresh();
            }
        });
        // MORE and BACK only switch the panel's item set and never reach OneFileManage.
        if (action.equals(FileManageAction.MORE)) {
            recentActivity.updateSelectAndManagePanel(true);
        } else if (action.equals(FileManageAction.BACK)) {
            recentActivity.updateSelectAndManagePanel(false);
        } else {
            manage.manage(recentActivity.mFileType, action, ((ArrayList) list));
        }
    }

    @Override
    public void onDismiss() {

    }
}
