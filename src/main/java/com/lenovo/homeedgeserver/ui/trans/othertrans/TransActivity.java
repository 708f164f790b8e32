/*
 * Hosts the transfer screen: a title bar and a three-tab layout (upload, download, backup) whose
 * tab fragments are built once in onCreate and shown in the frame_layout_transfer container. The
 * public mTransIndex records the selected tab, and tab selection, onStart and onPause use it to
 * call the matching fragment's lifecycle methods directly. The title bar's trans button opens a
 * task dialog whose items come from the current tab's fragment and whose choices are forwarded to
 * the shared OneSpaceService. Touch events are also passed to registered MyTouchListener objects
 * before normal dispatch.
 */
package com.lenovo.homeedgeserver.ui.trans.othertrans;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.homeedgeserver.widget.tools.dialog.taskManageDialog.TaskManageDialog;

import java.util.ArrayList;
import java.util.List;

public class TransActivity extends MyBaseActivity {

    private static final String TAG = "TransActivity";
    /**
     * Tab titles in display order; each entry's index must match the fragment added at the same
     * index in initTabLayout, because showControlTaskDialog casts mTabFragments by position.
     */
    private static final int[] TAB_ITEM_TITLE = {
            R.string.file_manage_upload,
            R.string.file_manage_download,
            R.string.nav_tab_backup
    };
    /**
     * Labels for the four dialog actions, in the order the item callback reads positions: 0 stop
     * (or continue), 1 clear, 2 retry, 3 clear failed. Entry 0 is also compared with the first
     * item's text to choose between pause and continue.
     */
    private static final int[] TRANS_CONTROL_TITLE = {
            R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks
    };

    private CommonTabLayout mTabLayout;
    /**
     * Set from MyApplication in onCreate; every dialog action calls it, so it must be set before
     * the dialog can open.
     */
    private OneSpaceService mTransferService = null;
    private final ArrayList<Fragment> mTabFragments = new ArrayList<>();

    /**
     * Selected tab index, public so TransNavFragment can read and write it. Starting at 1 makes
     * the first onStart show the download tab: the loop there matches i == 1, starts
     * DownloadFragment and calls setCurrentTab(1).
     */
    public int mTransIndex = 1;
    /**
     * Each registered listener receives every touch in dispatchTouchEvent; the list allows
     * duplicates, so a listener registered twice is called twice.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    /**
     * Builds one tab entry per TAB_ITEM_TITLE and one fragment per tab in the same order, then
     * hands both lists to the tab layout, which shows the selected tab's fragment in
     * frame_layout_transfer with this activity as host. Runs once, from initView in onCreate.
     */
    private void initTabLayout() {
        ArrayList<CustomTabEntity> commonTabEntityArrayList = new ArrayList<>();
        for (int title : TAB_ITEM_TITLE) {
            commonTabEntityArrayList.add(new TabEntityTrans(getString(title)));
        }
        UploadFragment uploadFragment = new UploadFragment();
        DownloadFragment downloadFragment = new DownloadFragment();
        BackupFragment backupFragment = new BackupFragment();
        mTabFragments.add(uploadFragment);
        mTabFragments.add(downloadFragment);
        mTabFragments.add(backupFragment);

        mTabLayout = $(R.id.tab_layout);
        mTabLayout.setTabData(commonTabEntityArrayList, this, R.id.frame_layout_transfer, mTabFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                mTransIndex = position;
            }

            @Override
            public void onTabSelect(int position) {
                mTransIndex = position;
                Log.d(TAG, "onTabSelect: curIndex:" + mTransIndex);
                // Resumes the new tab first; the loop then pauses every other tab, calls onStart
                // on the selected one and syncs the layout's current tab. Example: selecting 2
                // while on 1 resumes BackupFragment, pauses Upload and Download, then starts
                // Backup.
                mTabFragments.get(mTransIndex).onResume();
                int size = mTabFragments.size();
                for (int i = 0; i < mTabFragments.size(); i++) {
                    if (i != mTransIndex) {
                        mTabFragments.get(i).onPause();
                    } else {
                        mTabFragments.get(i).onStart();
                        mTabLayout.setCurrentTab(i);
                    }
                }
            }
        });
    }

    /**
     * Back finishes the activity, the upload button is hidden, and the trans button, shown with
     * the more icon, opens the task dialog.
     */
    private void initTitleLayout() {
        TitleBackLayout layoutTitle = findViewById(R.id.layout_title);
        layoutTitle.setShadowRadius(0);
        layoutTitle.addBackClickListener(v -> TransActivity.this.finish());
        layoutTitle.setLeftTextVisible(false);
        layoutTitle.setUploadBtnVisible(View.GONE);
        layoutTitle.setTransBtnVisible(View.VISIBLE);
        layoutTitle.setTransButtonRes(R.drawable.icon_trans_more);
        layoutTitle.setTitle(R.string.title_cmd_trans);
        layoutTitle.addTransClickListener(v -> TransActivity.this.showControlTaskDialog());
    }

    private void initView() {
        initTitleLayout();
        initTabLayout();
    }

    /**
     * The current tab is read once; the callback below uses this captured index, so it acts on the
     * tab that was showing when the dialog opened.
     */
    private void showControlTaskDialog() {
        int index = mTabLayout.getCurrentTab();
        ArrayList<ListItemGenerator> itemGeneratorList = new ArrayList<>();
        // Upload and download tabs supply their own item lists, so the dialog's wording comes from
        // those fragments; the casts assume index 0 holds UploadFragment and index 1
        // DownloadFragment, as set in initTabLayout.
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

        new TaskManageDialog.Builder(this)
                .itemsCuston(itemGeneratorList)
                .neutralColorRes(R.color.selector_orange_to_white)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback((dialog, itemView, position, text) -> {
                    dialog.dismiss();
                    if (index == 0) {  //上传列表
                        // Item 0 toggles: if its text equals the stop label the uploads are
                        // paused, otherwise they are continued. Example: a fragment whose first
                        // item reads the stop label leads to pauseUpload.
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
                            // The list and session are read before clearErrorUpload so history can
                            // be matched afterwards; with an empty list or no session only
                            // clearErrorUpload runs. userId comes from the uid's intValue().
                            List<UploadElement> delList = mTransferService.getUploadList();
                            LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                            if (!EmptyUtils.isEmpty(delList) && loginSession != null) {
                                long userId = loginSession.getUserInfo().getUid().intValue();
                                String sn = loginSession.getDeviceInfo().getSn();
                                // Copying keeps every element that existed before the clear in the
                                // set the delayed task checks. Example: before holds A, B, C and
                                // clearErrorUpload leaves only A, so 2000 ms later history rows
                                // for B and C are removed by user id, device serial, source and
                                // target path.
                                List<UploadElement> before = new ArrayList<>(delList);
                                // History rows are removed 2000 ms later on this thread's looper,
                                // after clearErrorUpload has already returned. Only elements it
                                // took out of the list are affected.
                                new Handler().postDelayed(() -> {
                                    List<UploadElement> remaining = mTransferService.getUploadList();
                                    for (UploadElement element : before) {
                                        // Null entries are skipped; a null remaining list makes
                                        // every non-null snapshot element count as removed.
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
                        // Same dispatch as the upload branch, using the service's download
                        // methods.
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
                                // Snapshot and delayed history clean-up as for uploads; rows are
                                // removed only for download elements absent from the list 2000 ms
                                // after clearErrorDownload.
                                List<DownloadElement> before = new ArrayList<>(delList);
                                new Handler().postDelayed(() -> {
                                    List<DownloadElement> remaining = mTransferService.getDownloadList();
                                    for (DownloadElement element : before) {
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

    /**
     * Every registered listener sees each event before the normal view dispatch; their boolean
     * results are ignored, so they cannot consume the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose lookups of layout_title and tab_layout
        // depend on it.
        setContentView(R.layout.activity_tansfer);

        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.transparent).init();
        // The service is fetched before initView so the dialog callbacks have it; initView also
        // sets mTabLayout and fills mTabFragments, which onStart needs next.
        mTransferService = MyApplication.getService();
        initView();
    }

    /**
     * Pauses only the fragment at mTransIndex; if the index is outside 0..size-1 the loop finds no
     * match and nothing is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        int size = mTabFragments.size();
        for (int i = 0; i < size; i++) {
            if (mTransIndex == i) {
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
     * Starts only the selected fragment and moves the tab layout to it; relies on onCreate having
     * run initView.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart: mTransIndex is " + mTransIndex);
        super.onStart();
        int size = mTabFragments.size();
        for (int i = 0; i < size; i++) {
            if (mTransIndex == i) {
                mTabFragments.get(i).onStart();
                mTabLayout.setCurrentTab(i);
                return;
            }
        }
    }

    // 点击事件传递接口
    public interface MyTouchListener {
        /**
         * dispatchTouchEvent ignores the returned value.
         */
        public boolean onTouchEvent(MotionEvent event);
    }

    // 注册触摸事件监听
    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    // 取消注册触摸事件监听
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }
}
