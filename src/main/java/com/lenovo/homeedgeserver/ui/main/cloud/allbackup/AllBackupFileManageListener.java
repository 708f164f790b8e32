/*
 * Handles the bottom panel's actions on the activity's selected files. An empty selection only
 * shows a toast; MORE redraws the panel with the extended item set; any other action goes to
 * OneFileManage, whose completion callback either reloads the folder or leaves select mode.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.allbackup;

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

/**
 * 全部备份页面Listener
 */
class AllBackupFileManageListener implements FileManagePanel.OnFileManageListener {

    final AllBackupFileActivity activity;

    AllBackupFileManageListener(AllBackupFileActivity activity) {
        this.activity = activity;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view, ArrayList<?> selectList, final FileManageAction action) {
        if (EmptyUtils.isEmpty(selectList)) {
            ToastHelper.showToast(R.string.tip_select_file);
        } else {
            // Keeps a reference to this listener for use in the completion lambda.
            AllBackupFileManageListener self = this;
            OneFileManage manage = new OneFileManage(activity,
                    activity.mLoginSession, activity.mTitleLayout, (isAll, pos) -> {
                // After an operation completes: ATTR does nothing; delete, rename and move-in
                // change the folder, so it is reloaded; any other action only redraws and leaves
                // select mode.
                if (!action.equals(FileManageAction.ATTR)) {
                    if (action.equals(FileManageAction.DELETE) ||
                            action.equals(FileManageAction.RENAME) ||
                            action.equals(FileManageAction.MOVE_IN)) {

                        self.activity.getOneFileList(self.activity.curPath);
                    } else {
                        self.activity.notifyRefreshComplete();
                        self.activity.setMultiModel(false, 0);
                    }
                }
            });
            if (action.equals(FileManageAction.MORE)) {
                activity.updateSelectAndManagePanel(true);
            } else {
                // The selection is passed on as a list of OneFile items.
                manage.manage(activity.mFileType, action, (ArrayList<OneFile>) selectList);
            }
        }
    }

    /**
     * Dismissing the panel needs no handling here.
     */
    @Override
    public void onDismiss() {
    }
}
