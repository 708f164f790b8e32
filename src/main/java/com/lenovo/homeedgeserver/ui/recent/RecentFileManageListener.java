/*
 * Sends a bottom-panel action either to the list screen or to the grid screen it was built with;
 * each constructor sets the other activity field to null, and onClick checks the list field first.
 * MORE and BACK only rebuild the panel's item set with true or false. Every other action goes to a
 * new OneFileManage, whose completion callback reloads the screen unless the action was ATTR. An
 * empty selection stops every action, MORE and BACK included, with a hint toast.
 */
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

/**
 * Routes bottom panel actions on the activity's selection to OneFileManage. One instance serves
 * either the grid or the list screen of a recent group.
 */
class RecentFileManageListener implements FileManagePanel.OnFileManageListener {
    /**
     * Set only by the grid constructor; null when this instance serves a list screen.
     */
    final RecentGridViewActivity recentActivity;
    /**
     * Set only by the list constructor; onClick takes a non-null value to mean the list screen is
     * served.
     */
    final RecentListViewActivity activity;

    RecentFileManageListener(RecentGridViewActivity httpInfoActivity) {
        this.recentActivity = httpInfoActivity;
        this.activity = null;
    }

    RecentFileManageListener(RecentListViewActivity activity){
        this.activity = activity;
        this.recentActivity = null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v, ArrayList<?> list, FileManageAction action) {
        // The list screen takes its own path, which mirrors the grid path below step by step.
        if (activity != null) {
            onListClick(v, list, action);
            return;
        }
        // Checked before MORE and BACK, so with nothing selected even those two only show the
        // hint.
        if (EmptyUtils.isEmpty(list)) {
            ToastHelper.showToast(R.string.tip_select_file);
            return;
        }
        // A manager is built on every click, even for MORE and BACK where it goes unused; its
        // callback runs autoPullToRefresh (page 0 after 350 ms) for every action except ATTR.
        OneFileManage manage = new OneFileManage(recentActivity, recentActivity.mLoginSession, recentActivity.mRootView, (doFile, actionCode) -> {
            if (!action.equals(FileManageAction.ATTR)) {
                recentActivity.autoPullToRefresh();
            }
        });
        if (action.equals(FileManageAction.MORE)) {
            recentActivity.updateSelectAndManagePanel(true);
        } else if (action.equals(FileManageAction.BACK)) {
            recentActivity.updateSelectAndManagePanel(false);
        } else {
            // The raw ArrayList cast drops the wildcard so the selection can be handed over
            // without copying.
            manage.manage(recentActivity.mFileType, action, ((ArrayList) list));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void onListClick(View v, ArrayList<?> selectedData, FileManageAction action) {
        if (EmptyUtils.isEmpty(selectedData)) {
            ToastHelper.showToast(R.string.tip_select_file);
        } else {
            // Same reload rule as the grid path: every action except ATTR triggers a
            // pull-to-refresh on the list screen.
            OneFileManage oneFileManage = new OneFileManage(activity, activity.mLoginSession, activity.mRootView, (ok, msg) -> {
                if(!action.equals(FileManageAction.ATTR))
                    activity.autoPullToRefresh();
            });
            if(action.equals(FileManageAction.MORE)){
                //After opening more buttons, the selected button is displayed，because now is detail selection mode
                activity.updateSelectAndManagePanel(true);
            }else if(action.equals(FileManageAction.BACK)){
                //After closing more buttons, the selected button is not displayed, because now is not detail selection mode
                activity.updateSelectAndManagePanel(false);
            } else {
                oneFileManage.manage(activity.mFileType,action, (ArrayList) selectedData);
            }
        }
    }

    /**
     * Panel dismissal needs no handling here; selection state is managed by the activity.
     */
    @Override
    public void onDismiss() {

    }
}
