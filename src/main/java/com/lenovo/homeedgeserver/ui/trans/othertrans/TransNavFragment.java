/*
 * Fragment version of the transfer screen: it inflates the same layout as TransActivity, builds
 * its own upload, download and backup tab fragments and its own task dialog, and forwards dialog
 * choices to the shared OneSpaceService. It must be attached to a TransActivity, since
 * onCreateView casts getActivity() to that type and the selected tab is kept in that activity's
 * public mTransIndex rather than here. onCreateView sets mainActivity and the views before onStart
 * and onPause read them. The tab select listener, onStart and onPause call the child fragments'
 * lifecycle methods directly.
 */
package com.lenovo.homeedgeserver.ui.trans.othertrans;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.homeedgeserver.widget.tools.dialog.taskManageDialog.TaskManageDialog;

import java.util.ArrayList;
import java.util.List;

public class TransNavFragment extends Fragment {
    private static final String TAG = "TransNavFragment";
    private CommonTabLayout mTabLayout;
    private OneSpaceService mTransferService = null;
    /**
     * Child fragments in tab order; refilled each time the view is created.
     */
    private final ArrayList<Fragment> mTabFragments = new ArrayList<>();
    /**
     * Host activity, set in onCreateView; also used for view lookups through its $ helper and as
     * the dialog's context.
     */
    private TransActivity mainActivity;
    /**
     * Dialog action labels in item-position order; entry 0 also decides between pause and
     * continue.
     */
    private static final int[] TRANS_CONTROL_TITLE = {
            R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks
    };

    /**
     * Tab titles whose order must match the fragments added in initTabLayout.
     */
    private static final int[] TAB_ITEM_TITLE = {
            R.string.file_manage_upload,
            R.string.file_manage_download,
            R.string.nav_tab_backup
    };

    /**
     * Creates fresh child fragments each time the view is built and hands them, with the tab
     * titles, to the tab layout, which shows them in frame_layout_transfer using the host
     * activity.
     */
    private void initTabLayout(View view) {
        ArrayList<CustomTabEntity> commonTabEntityArrayList = new ArrayList<>();
        for (int title : TAB_ITEM_TITLE) {
            commonTabEntityArrayList.add(new TabEntityTrans(getString(title)));
        }
        UploadFragment uploadFragment = new UploadFragment();
        DownloadFragment downloadFragment = new DownloadFragment();
        BackupFragment backupFragment = new BackupFragment();
        // Clearing first keeps exactly three fragments when onCreateView runs again; otherwise the
        // list would grow to six and the index-based casts would still hit the first, older set.
        mTabFragments.clear();
        mTabFragments.add(uploadFragment);
        mTabFragments.add(downloadFragment);
        mTabFragments.add(backupFragment);

        mTabLayout = mainActivity.$(view, R.id.tab_layout);
        mTabLayout.setTabData(commonTabEntityArrayList, mainActivity, R.id.frame_layout_transfer, mTabFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Reselecting only records the index in the host.
                mainActivity.mTransIndex = position;
            }

            @Override
            public void onTabSelect(int position) {
                mainActivity.mTransIndex = position;
                // Selection calls onStart on the new tab and onPause on every other tab, with no
                // onResume or setCurrentTab. Example: selecting 0 starts UploadFragment and pauses
                // Download and Backup.
                mTabFragments.get(position).onStart();
                int size = mTabFragments.size();
                for (int i = 0; i < mTabFragments.size(); i++) {
                    if (i != position) {
                        mTabFragments.get(i).onPause();
                    }
                }
            }
        });
    }

    /**
     * Same title bar as the activity but with the back button and title line hidden; the back
     * listener would still finish the host activity.
     */
    private void initTitleLayout(View view) {
        TitleBackLayout layoutTitle = mainActivity.$(view, R.id.layout_title);
        layoutTitle.setBackVisible(false);
        layoutTitle.setShadowRadius(0);
        layoutTitle.addBackClickListener(v -> mainActivity.finish());
        layoutTitle.setLeftTextVisible(false);
        layoutTitle.setUploadBtnVisible(View.GONE);
        layoutTitle.setTransBtnVisible(View.VISIBLE);
        layoutTitle.setTransButtonRes(R.drawable.icon_trans_more);
        layoutTitle.setTitle(R.string.title_cmd_trans);
        layoutTitle.setTitleLineVisible(false);
        layoutTitle.addTransClickListener(v -> TransNavFragment.this.showControlTaskDialog());
    }

    private void initViews(View view) {
        initTitleLayout(view);
        initTabLayout(view);
    }

    /**
     * The current tab is read once; the callback acts on this captured index even if the tab
     * changes while the dialog is open.
     */
    private void showControlTaskDialog() {
        int index = mTabLayout.getCurrentTab();
        ArrayList<ListItemGenerator> itemGeneratorList = new ArrayList<>();
        // Upload and download tabs supply their own item lists; the casts depend on the order set
        // in initTabLayout.
        if (index == 0) {
            UploadFragment uploadFragment = (UploadFragment) mTabFragments.get(0);
            ArrayList<ListItemGenerator> listItemGenerators = uploadFragment.getCmdList();
            itemGeneratorList.addAll(listItemGenerators);
        } else if (index == 1) {
            DownloadFragment downloadFragment = (DownloadFragment) mTabFragments.get(1);
            ArrayList<ListItemGenerator> listItemGenerators = downloadFragment.getCmdList();
            itemGeneratorList.addAll(listItemGenerators);
        } else {
            itemGeneratorList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.txt_disable, false));
            itemGeneratorList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[1]), R.color.txt_disable, false));
            itemGeneratorList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[2]), R.color.txt_disable, false));
            itemGeneratorList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[3]), R.color.txt_disable, false));
        }

        new TaskManageDialog.Builder(mainActivity)
                .itemsCuston(itemGeneratorList)
                .neutralColorRes(R.color.selector_orange_to_white)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback((dialog, itemView, position, text) -> {
                    dialog.dismiss();
                    if (index == 0) {  //上传列表
                        // Item 0: text equal to the stop label pauses uploads, any other text
                        // continues them.
                        if (position == 0) {
                            if (getString(TRANS_CONTROL_TITLE[0]).equals(itemGeneratorList.get(0).getDisplayValue())) {
                                mTransferService.pauseUpload();
                            } else {
                                mTransferService.continueUpload();
                            }
                        } else if (position == 1) {
                            mTransferService.clearUpload();
                        } else if (position == 2) {
                            mTransferService.retryUpload();
                        } else {
                            // The list and session are read before clearErrorUpload; with an empty
                            // list or no session only clearErrorUpload runs. userId comes from the
                            // uid's intValue().
                            List<UploadElement> delList = mTransferService.getUploadList();
                            LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                            if (!EmptyUtils.isEmpty(delList) && loginSession != null) {
                                long userId = loginSession.getUserInfo().getUid().intValue();
                                String sn = loginSession.getDeviceInfo().getSn();
                                // History rows are removed 2000 ms later on this thread's looper,
                                // after clearErrorUpload has returned. Only elements it took
                                // out of the list are affected.
                                new Handler().postDelayed(() -> {
                                    List<UploadElement> remaining = mTransferService.getUploadList();
                                    // Each non-null element of delList that is absent from the
                                    // service's list when the task runs has its history row
                                    // removed by user id, device serial, source and target path; a
                                    // null remaining list counts every element as removed.
                                    for (UploadElement element : delList) {
                                        if (element == null || (remaining != null && remaining.contains(element))) {
                                            continue;
                                        }
                                        TransferHistoryDao.remove(userId, sn, element.getSrcPath(), element.getToPath());
                                    }
                                }, 2000);
                            }
                            mTransferService.clearErrorUpload();
                        }
                    } else if (index == 1) {  //下载列表
                        // Download counterpart of the upload branch, calling the service's
                        // download methods.
                        if (position == 0) {
                            if (getString(TRANS_CONTROL_TITLE[0]).equals(itemGeneratorList.get(0).getDisplayValue())) {
                                mTransferService.pauseDownload();
                            } else {
                                mTransferService.continueDownload();
                            }
                        } else if (position == 1) {
                            mTransferService.clearDownload();
                        } else if (position == 2) {
                            mTransferService.retryDownload();
                        } else {
                            List<DownloadElement> delList = mTransferService.getDownloadList();
                            LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                            if (!EmptyUtils.isEmpty(delList) && loginSession != null) {
                                long userId = loginSession.getUserInfo().getUid().intValue();
                                String sn = loginSession.getDeviceInfo().getSn();
                                // Delayed history clean-up as for uploads: rows are removed for
                                // download elements no longer listed 2000 ms after
                                // clearErrorDownload.
                                new Handler().postDelayed(() -> {
                                    List<DownloadElement> remaining = mTransferService.getDownloadList();
                                    for (DownloadElement element : delList) {
                                        if (element == null || (remaining != null && remaining.contains(element))) {
                                            continue;
                                        }
                                        TransferHistoryDao.remove(userId, sn, element.getSrcPath(), element.getToPath());
                                    }
                                }, 2000);
                            }
                            mTransferService.clearErrorDownload();
                        }
                    }
                })
                .neutral(R.string.cancel)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the activity's layout, so the ids that initViews looks up are the same ones
        // TransActivity uses.
        View view = inflater.inflate(R.layout.activity_tansfer, container, false);
        // The cast throws ClassCastException if the host is not a TransActivity; mainActivity must
        // be set before initViews, which uses its $ helper.
        mainActivity = (TransActivity) getActivity();
        mTransferService = MyApplication.getService();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pauses only the child at the host's mTransIndex; an index outside the list matches nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        int size = mTabFragments.size();
        for (int i = 0; i < size; i++) {
            if (mainActivity.mTransIndex == i) {
                mTabFragments.get(i).onPause();
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: trans fragment");
    }

    /**
     * Starts the selected child and moves the tab layout to it. With the host's initial
     * mTransIndex of 1 this starts DownloadFragment and shows tab 1. mainActivity and mTabLayout
     * come from onCreateView, which runs before onStart.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart: mTransIndex is " + mainActivity.mTransIndex);
        super.onStart();
        int size = mTabFragments.size();
        for (int i = 0; i < size; i++) {
            if (mainActivity.mTransIndex == i) {
                mTabFragments.get(i).onStart();
                mTabLayout.setCurrentTab(i);
                return;
            }
        }
    }
}
