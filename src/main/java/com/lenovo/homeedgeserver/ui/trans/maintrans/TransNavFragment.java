/*
 * Hosts a three-tab transfer screen (upload, download, backup), each tab backed by a child
 * fragment, with a title-bar button that opens a task-control dialog. Tab selection stores the
 * index in the activity's mTransIndex. This fragment's onStart and onPause then forward to the
 * child at that index by calling its lifecycle methods directly. The dialog's items come from the
 * current upload or download child's getCmdList, or are four disabled entries on the backup tab. A
 * choice calls the matching pause, continue, clear or retry method on the service fetched in
 * onCreateView. Clearing failed tasks also removes their history records after a delay.
 */
package com.lenovo.homeedgeserver.ui.trans.maintrans;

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
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.homeedgeserver.widget.tools.dialog.taskManageDialog.TaskManageDialog;

import java.util.ArrayList;
import java.util.List;

public class TransNavFragment extends Fragment {
    private static final String TAG = "TransNavFragment";
    /**
     * Positions here line up with the fragments added to mTabFragments, so index 0 is upload, 1 is
     * download and 2 is backup; showControlTaskDialog relies on this order when it casts children.
     */
    private final static int[] TAB_ITEM_TITLE = {
            R.string.file_manage_upload,
            R.string.file_manage_download,
            R.string.nav_tab_backup,
    };

    /**
     * Only the first title is compared against item text, to choose between pause and continue; on
     * the backup tab all four are shown disabled.
     */
    private static final int[] TRANS_CONTROL_TITLE = {
            R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks,
    };

    private CommonTabLayout mTabLayout;
    /**
     * Filled in initTabLayout in the same order as TAB_ITEM_TITLE; indices 0 and 1 are cast to
     * UploadFragment and DownloadFragment.
     */
    private final ArrayList<Fragment> mTabFragments = new ArrayList<>();

    /**
     * Set in onCreateView before the views exist; every dialog action calls it without a null
     * check.
     */
    private OneSpaceService mTransferService = null;

    private MainActivity mainActivity;

    private void initTabLayout(View view) {
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

        for (int i : TAB_ITEM_TITLE) {
            mTabEntities.add(new TabEntityTrans(getString(i)));
        }

        Fragment mUploadFragment = new UploadFragment();
        Fragment mDownloadFragment = new DownloadFragment();
        Fragment mBackUpFragment = new BackupFragment();

        mTabFragments.add(mUploadFragment);
        mTabFragments.add(mDownloadFragment);
        mTabFragments.add(mBackUpFragment);

        // Needs mainActivity, which onCreateView assigns before initViews runs.
        mTabLayout = mainActivity.$(view, R.id.tab_layout);
        // The tab layout shows the child fragments inside frame_layout_transfer, one per tab
        // entry.
        mTabLayout.setTabData(mTabEntities, mainActivity, R.id.frame_layout_transfer, mTabFragments);

        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Recorded on the activity so this fragment's onStart and onPause know which child
                // to forward to.
                mainActivity.mTransIndex = position;

                mTabFragments.get(position).onStart();

                //init based on the start status
                for (int i = 0; i < mTabFragments.size(); i++) {
                    // Children are driven by direct lifecycle calls: selecting tab 1 pauses
                    // children 0 and 2, starts child 1 and marks tab 1 current.
                    if (i != position) {
                        (mTabFragments.get(i)).onPause();
                    } else {
                        (mTabFragments.get(i)).onStart();
                        //refresh tab ui
                        mTabLayout.setCurrentTab(i);
                    }

                }

            }

            @Override
            public void onTabReselect(int position) {
                // A reselect only records the index and makes no lifecycle calls.
                mainActivity.mTransIndex = position;
            }
        });

    }

    private void initTitleLayout(View view) {
        TitleBackLayout mTitleLayout = mainActivity.$(view, R.id.layout_title);
        mTitleLayout.setBackVisible(false);
        mTitleLayout.setShadowRadius(0.0f);
        mTitleLayout.addBackClickListener(view1 -> mainActivity.finish());
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setUploadBtnVisible(View.GONE);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTransButtonRes(R.drawable.icon_trans_more);
        mTitleLayout.setTitle(R.string.title_cmd_trans);
        mTitleLayout.setTitleLineVisible(false);
        // The trans button is the only entry point to the control dialog.
        mTitleLayout.addTransClickListener(view1 -> showControlTaskDialog());
    }

    private void initViews(View view) {
        initTitleLayout(view);
        initTabLayout(view);
    }

    /**
     * show control dialog
     */
    private void showControlTaskDialog() {
        // Captured once, so the callback acts on the tab that was current when the dialog opened.
        final int index = mTabLayout.getCurrentTab();

        ArrayList<ListItemGenerator> list = new ArrayList<>();
        ArrayList<ListItemGenerator> cmdList;
        if (index == 0) {
            cmdList = ((UploadFragment) mTabFragments.get(0)).getCmdList();
            list.addAll(cmdList);
        } else if (index == 1) {
            cmdList = ((DownloadFragment) mTabFragments.get(1)).getCmdList();
            list.addAll(cmdList);
        } else {
            // The backup tab gets placeholder items only; the callback has no branch for index 2,
            // so choosing one just dismisses the dialog.
            list.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.txt_disable, false));
            list.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[1]), R.color.txt_disable, false));
            list.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[2]), R.color.txt_disable, false));
            list.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[3]), R.color.txt_disable, false));
        }

        final ArrayList<ListItemGenerator> finalList = list;
        new TaskManageDialog.Builder(mainActivity)
                .itemsCuston(finalList)
                .neutralColorRes(R.color.selector_orange_to_white)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback((dialog, itemView, which, text) -> {
                    dialog.dismiss();

                    if (index == 0) {
                        if (which == 0) {
                            // If the first item reads the stop-transfer title, uploads are paused;
                            // any other label supplied by getCmdList resumes them instead.
                            if (getString(TRANS_CONTROL_TITLE[0]).equals(finalList.get(0).getDisplayValue())) {
                                mTransferService.pauseUpload();
                            } else {
                                mTransferService.continueUpload();
                            }
                        } else if (which == 1) {
                            mTransferService.clearUpload();
                        } else if (which == 2) {
                            mTransferService.retryUpload();
                        } else {
                            // The copy is taken before clearErrorUpload runs, so it still holds
                            // the failed elements after the service drops them.
                            List<UploadElement> currentUploads = mTransferService.getUploadList();
                            List<UploadElement> mUploadList = currentUploads == null ? null : new ArrayList<>(currentUploads);
                            LoginSession session = LoginManage.getInstance().getLoginSession();

                            if (!EmptyUtils.isEmpty(mUploadList) && session != null) {
                                // The user id and device serial are read now, together with each
                                // element's paths, to key the history rows to delete.
                                long uid = session.getUserInfo().getUid().intValue();
                                String sn = session.getDeviceInfo().getSn();
                                //clear failed task
                                new Handler().postDelayed(() -> {
                                    List<UploadElement> remaining = mTransferService.getUploadList();
                                    for (UploadElement i : mUploadList) {
                                        // Null entries are skipped so one missing element does not
                                        // stop removal of the rest; tasks still listed were not failed.
                                        if (i == null || (remaining != null && remaining.contains(i))) {
                                            continue;
                                        }
                                        TransferHistoryDao.remove(uid, sn, i.getSrcPath(), i.getToPath());
                                    }
                                }, 2000);

                            }

                            // Runs at once, before the delayed history cleanup; with an empty list
                            // or no session only this step happens.
                            mTransferService.clearErrorUpload();
                        }
                    } else if (index == 1) {
                        if (which == 0) {
                            if (getString(TRANS_CONTROL_TITLE[0]).equals(finalList.get(0).getDisplayValue())) {
                                mTransferService.pauseDownload();
                            } else {
                                mTransferService.continueDownload();
                            }
                        } else if (which == 1) {
                            mTransferService.clearDownload();
                        } else if (which == 2) {
                            mTransferService.retryDownload();
                        } else {
                            // Same snapshot-before-clear approach as the upload branch, applied to
                            // downloads.
                            List<DownloadElement> currentDownloads = mTransferService.getDownloadList();
                            List<DownloadElement> mDownloadList = currentDownloads == null ? null : new ArrayList<>(currentDownloads);
                            LoginSession session = LoginManage.getInstance().getLoginSession();

                            if (!EmptyUtils.isEmpty(mDownloadList) && session != null) {

                                long uid = session.getUserInfo().getUid().intValue();
                                String sn = session.getDeviceInfo().getSn();
                                //clear failed task
                                new Handler().postDelayed(() -> {
                                    List<DownloadElement> remaining = mTransferService.getDownloadList();
                                    for (DownloadElement i : mDownloadList) {
                                        // A null entry is skipped, and so is any element still
                                        // listed after clearErrorDownload; every other element has
                                        // its history row removed.
                                        if (i == null || (remaining != null && remaining.contains(i))) {
                                            continue;
                                        }
                                        TransferHistoryDao.remove(uid, sn, i.getSrcPath(), i.getToPath());
                                    }
                                }, 2000);

                            }

                            // Runs immediately; the delayed task compares against the list this
                            // call leaves behind.
                            mTransferService.clearErrorDownload();

                        }
                    }
                })
                .neutral(R.string.cancel)
                .onNeutral((dialog, action) -> dialog.dismiss()).show();

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tansfer, container, false);
        // The cast requires the host activity to be MainActivity; other code here dereferences
        // mainActivity freely.
        mainActivity = (MainActivity) getActivity();

        // Fetched from the application on each view creation; the dialog callbacks use whatever
        // instance was last stored.
        mTransferService = MyApplication.getService();

        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the child at mTransIndex is paused; if the index is out of range, no child is
        // paused.
        for (int index = 0; index < mTabFragments.size(); index++) {
            if (mainActivity.mTransIndex == index) {
                mTabFragments.get(index).onPause();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: trans fragment");

    }

    @Override
    public void onStart() {
        // Reads mainActivity, which onCreateView has already assigned by the time onStart runs.
        Log.d(TAG, "onStart: mTransIndex is " + mainActivity.mTransIndex);
        super.onStart();

        for (int index = 0; index < mTabFragments.size(); index++) {
            // Restarts the child at the remembered index and reselects its tab, restoring the
            // selection after the fragment comes back.
            if (mainActivity.mTransIndex == index) {
                mTabFragments.get(index).onStart();
                mTabLayout.setCurrentTab(index);
                break;
            }
        }


    }
}
