/*
 * Hosts the safe-box transfer screen: a tab bar with upload, download and other-transfer tabs,
 * backed by BoxUploadFragment, BoxDownloadFragment and BoxOtherFragment. A title-bar button opens
 * a task control dialog. A tab change records mCurTabPosition, then calls onResume on the chosen
 * fragment and onPause on the rest, which is how BoxOtherFragment's refresh thread gets started
 * and held. The control dialog takes its items from the current upload or download fragment and
 * maps the chosen index to pause, continue, clear, retry or clear-failed calls on the
 * OneSpaceService obtained in onCreate. Touch events go to every registered MyTouchListener before
 * normal dispatch.
 */
package com.lenovo.homeedgeserver.ui.trans.boxtrans;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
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

/**
 * 保险柜-传输页面 的Activity
 */
public class BoxTransActivity extends MyBaseActivity {

    private static final String TAG = BoxTransActivity.class.getSimpleName();

    //Tab页标题
    private static final int[] TAB_ITEM_TITLE = {
            R.string.file_manage_upload,
            R.string.file_manage_download,
            R.string.title_trans_move
    };
    //传输页控制对话框标题数组
    private static final int[] TRANS_CONTROL_TITLE = {
            R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks
    };
    //Tab布局
    private CommonTabLayout mTabLayout;
    /**
     * Read from MyApplication.getService() once in onCreate; every service call in the control
     * dialog goes through this reference.
     */
    private OneSpaceService mTransferService = null;
    //Tab页对应的Fragment数组
    private final ArrayList<Fragment> mTabFragments = new ArrayList<>();
    //当前显示的tab pos
    public int mCurTabPosition = 0;

    /**
     * Filled by registerMyTouchListener; dispatchTouchEvent calls each listener in insertion
     * order.
     */
    private final ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tansfer);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.transparent)
                .init();
        mTransferService = MyApplication.getService();
        initView();
    }


    /**
     * 初始化界面视图
     */
    private void initView() {
        initTabLayout();
        initTitleLayout();
    }

    /**
     * 初始化标题布局
     */
    private void initTitleLayout() {
        TitleBackLayout titleLayout = findViewById(R.id.layout_title);
        titleLayout.setShadowRadius(0.0f);
        titleLayout.addBackClickListener(v -> finish());
        titleLayout.setLeftTextVisible(false);
        titleLayout.setUploadBtnVisible(View.GONE);
        titleLayout.setTransBtnVisible(View.VISIBLE);
        titleLayout.setTitleLineVisible(false);
        titleLayout.setTransButtonRes(R.drawable.icon_trans_more);
        titleLayout.setTitle(R.string.title_cmd_safebox_trans);
        // The trans button on the title bar opens the control dialog for whichever tab is current.
        titleLayout.addTransClickListener(v -> showControlTaskDialog());
    }

    /**
     * 初始化Tab布局
     */
    private void initTabLayout() {
        ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();
        for (int tabTitle : TAB_ITEM_TITLE) {
            CustomTabEntity tabEntity = new TabEntityTrans(getString(tabTitle));
            tabEntityList.add(tabEntity);
        }

        // The fragment order must match TAB_ITEM_TITLE and the indices used elsewhere: 0 upload, 1
        // download, 2 other. BoxOtherFragment compares mCurTabPosition with 2, and
        // showControlTaskDialog casts by these indices.
        mTabFragments.add(new BoxUploadFragment());
        mTabFragments.add(new BoxDownloadFragment());
        mTabFragments.add(new BoxOtherFragment());

        mTabLayout = findViewById(R.id.tab_layout);
        // CommonTabLayout receives the fragments together with the frame_layout_transfer container
        // that displays them.
        mTabLayout.setTabData(tabEntityList, this, R.id.frame_layout_transfer, mTabFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Set before the lifecycle calls below, because BoxOtherFragment's onResume starts
                // its refresh thread only when it reads 2 here.
                mCurTabPosition = position;
                // Calling onResume and onPause directly lets each fragment start or hold its own
                // refreshing as its tab is shown or hidden. For example, selecting tab 2 resumes
                // BoxOtherFragment and pauses the upload and download fragments.
                BoxTransActivity.this.mTabFragments.get(position).onResume();
                int lens = mTabFragments.size();
                for (int i = 0; i < mTabFragments.size(); i++) {
                    if (i != position) {
                        BoxTransActivity.this.mTabFragments.get(i).onPause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting only updates the position; no fragment receives a lifecycle call.
                mCurTabPosition = position;
            }
        });
    }

    /**
     * 显示控制任务操作对话框,主要内容为:
     * 停止传输任务、清空传输任务、重试失败任务、清空失败任务
     */
    private void showControlTaskDialog() {
        // The tab layout's current tab, not mCurTabPosition, decides which items the dialog shows.
        int position = mTabLayout.getCurrentTab();
        ArrayList<ListItemGenerator> items = new ArrayList<>();
        ArrayList<ListItemGenerator> cmdList;
        BoxTransActivity activity = BoxTransActivity.this;
        // Tabs 0 and 1 take their items from the fragment's getCmdList, so the callback's indices
        // follow that list's order. Any other tab gets the four control titles in the disabled
        // colour.
        if (position == 0) {
            cmdList = ((BoxUploadFragment) activity.mTabFragments.get(0)).getCmdList();
            items.addAll(cmdList);
        } else if (position == 1) {
            cmdList = ((BoxDownloadFragment) activity.mTabFragments.get(1)).getCmdList();
            items.addAll(cmdList);
        } else {
            items.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.txt_disable, false));
            items.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[1]), R.color.txt_disable, false));
            items.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[2]), R.color.txt_disable, false));
            items.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[3]), R.color.txt_disable, false));
        }

        // The callback below acts only for tabs 0 and 1; on the other tab, a choice just dismisses
        // the dialog.
        int finalPosition = position;
        new TaskManageDialog.Builder(this)
                .itemsCuston(items)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback((dialog, view, which, text) -> {
                    dialog.dismiss();
                    if (finalPosition == 0) {
                        switch (which) {
                            case 0:
                                // Item 0 toggles: if its text still equals the stop title, uploads
                                // are paused; otherwise they are continued.
                                if (getString(TRANS_CONTROL_TITLE[0]).equals(items.get(0).getDisplayValue())) {
                                    mTransferService.pauseBoxUpload();
                                } else {
                                    mTransferService.continueBoxUpload();
                                }
                                break;
                            case 1:
                                mTransferService.clearBoxUpload();
                                break;
                            case 2:
                                mTransferService.retryBoxUpload();
                                break;
                            // Index 3 or higher clears the failed uploads.
                            default:
                                List<UploadElement> uploadList = activity.mTransferService.getBoxUploadList();
                                LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                                // Stored records are cleaned up only when the upload list is
                                // non-empty and a session exists; the session's uid and device sn
                                // key the records in SafeBoxTransferDao.
                                if (!EmptyUtils.isEmpty(uploadList) && loginSession != null) {
                                    long uid = loginSession.getUserInfo().getUid();
                                    String sn = loginSession.getDeviceInfo().getSn();
                                    // The lambda keeps a copy of the list taken before
                                    // clearBoxErrorUpload runs and skips elements still in the
                                    // service list. Elements that are null are skipped.
                                    List<UploadElement> snapshot = new ArrayList<>(uploadList);
                                    // Posted before clearBoxErrorUpload runs. The task reads the
                                    // service list 2000 ms later and removes the stored record for
                                    // each element that has left it, keyed by uid, sn, source path
                                    // and destination.
                                    new Handler().postDelayed(() -> {
                                        List<UploadElement> remaining = activity.mTransferService.getBoxUploadList();
                                        for (UploadElement ele : snapshot) {
                                            if (ele == null || (remaining != null && remaining.contains(ele))) {
                                                continue;
                                            }
                                            SafeBoxTransferDao.remove(uid, sn, ele.getSrcPath(), ele.getToPath());
                                        }
                                    }, 2000);
                                }
                                // Runs on every index-3 choice, even when no record cleanup was
                                // scheduled.
                                mTransferService.clearBoxErrorUpload();
                                break;
                        }
                    } else if (finalPosition == 1) {
                        switch (which) {
                            case 0:
                                // The same toggle as the upload tab, applied to downloads.
                                if (getString(TRANS_CONTROL_TITLE[0]).equals(items.get(0).getDisplayValue())) {
                                    mTransferService.pauseBoxDownload();
                                } else {
                                    mTransferService.continueBoxDownload();
                                }
                                break;
                            case 1:
                                mTransferService.clearBoxDownload();
                                break;
                            case 2:
                                mTransferService.retryBoxDownload();
                                break;
                            default:
                                List<DownloadElement> downloadList = activity.mTransferService.getBoxDownloadList();
                                LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                                if (!EmptyUtils.isEmpty(downloadList) && loginSession != null) {
                                    long uid = loginSession.getUserInfo().getUid();
                                    String sn = loginSession.getDeviceInfo().getSn();
                                    // As with uploads, after 2000 ms the SafeBoxTransferDao
                                    // records are removed for each element of downloadList, as
                                    // fetched before clearBoxErrorDownload, that the service no
                                    // longer lists.
                                    new Handler().postDelayed(() -> {
                                        List<DownloadElement> remaining = activity.mTransferService.getBoxDownloadList();
                                        for (DownloadElement ele : downloadList) {
                                            if (ele == null || (remaining != null && remaining.contains(ele))) {
                                                continue;
                                            }
                                            SafeBoxTransferDao.remove(uid, sn, ele.getSrcPath(), ele.getToPath());
                                        }
                                    }, 2000);
                                }
                                mTransferService.clearBoxErrorDownload();
                                break;
                        }
                    }
                })
                .neutral(R.string.cancel)
                .neutralColorRes(R.color.selector_orange_to_white)
                .onNeutral((dialog, action) -> dialog.dismiss())
                .show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listener return values are ignored, so no listener can consume the event.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 在dispatchTouchEvent()方法中调用自定义接口的方法来处理自定义的操作，
     * 然后调用super.dispatchTouchEvent(ev)将事件向下传递，确保事件不被拦截。
     */
    public interface MyTouchListener {
        public boolean onTouchEvent(MotionEvent ev);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        // Duplicates are not checked, so a listener registered twice is called twice for each
        // event.
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        // ArrayList.remove drops only the first matching registration.
        myTouchListeners.remove(listener);
    }
}
