/*
 * Receives the manage panel's button taps for the selected audio files. MORE and BACK only switch
 * the panel between its extended and basic item sets. Every other action goes to OneFileManage.
 * Its completion callback reloads the list except after ATTR.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.audio;

import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;

class AudioDbDetailFileManageListener implements FileManagePanel.OnFileManageListener {
    final AudioDbDetailActivity activity;

    AudioDbDetailFileManageListener(AudioDbDetailActivity activity) {
        this.activity = activity;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view, ArrayList<?> selectedList, FileManageAction type) {
        // With no files selected, it shows a hint and runs no action.
        if (EmptyUtils.isEmpty(selectedList)) {
            ToastHelper.showToast(R.string.tip_select_file);
            return;
        }

        // The callback ignores isSuccess, so the list reloads after any finished action other than
        // ATTR.
        OneFileManage manage = new OneFileManage(activity, activity.mLoginSession, activity.mTitleLayout, (isSuccess, msg) -> {
            if (!type.equals(FileManageAction.ATTR)) {
                activity.autoPullToRefresh();
            }
        });

        if (type.equals(FileManageAction.MORE)) {
            activity.updateSelectAndManagePanel(true);
        } else if (type.equals(FileManageAction.BACK)) {
            activity.updateSelectAndManagePanel(false);
        } else {
            // The selection is cast to the OneFile list that the activity gave the panel in
            // updateManageBar.
            manage.manage(activity.mFileType, type, (ArrayList<OneFile>) selectedList);
        }
    }

    @Override
    public void onDismiss() {
    }
}
