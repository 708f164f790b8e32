/*
 * Hosts the app's bottom tab bar of five fragments, takes files shared from other apps into upload
 * flows, and tracks the device's M2M connection. onCreate builds the tabs, then either forwards a
 * share intent (to LauncherActivity when there is no login session) or registers the M2M listener,
 * and finally checks the PIN and the device version. onResume reconnects M2M and starts UiThread,
 * which posts MSG_REFRESH_UI every second so the handler can refresh the transfer badge on tab 3;
 * onPause stops that thread. A shared file goes through handleUploadIntent, uri2File,
 * checkStoragePermission and showUploadDialog, then to uploadFile, or to getBoxPin and on to
 * uploadFile(true). mUploadFiles, filled in handleUploadIntent, is the list every later step
 * reads.
 */
package com.lenovo.homeedgeserver.ui;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.bosphere.filelogger.FL;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.M2mManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.homeedgeserver.model.eventbus.EventZenviVioMsg;
import com.lenovo.homeedgeserver.model.networklistenner.NetworkListener;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileManage;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetPinInfoApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.main.HomeFragment;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.ui.mine.MineFragment;
import com.lenovo.homeedgeserver.ui.mine.about.AppUpdateActivity;
import com.lenovo.homeedgeserver.ui.recent.RecentFragment;
import com.lenovo.homeedgeserver.ui.start.LauncherActivity;
import com.lenovo.homeedgeserver.ui.start.VerifyPinCodeActivity;
import com.lenovo.homeedgeserver.ui.trans.maintrans.TransNavFragment;
import com.lenovo.homeedgeserver.utils.ActivityCollector;
import com.lenovo.homeedgeserver.utils.AppVersionUtils;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.SelectManageTypeView;
import com.lenovo.homeedgeserver.widget.popupview.UpgradePopupView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends MyBaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Parallel arrays: index i of the title, normal-icon and selected-icon arrays describes the
     * same tab, and each index must match the fragment at that index in mFragmentList. Index 2 is
     * the add tab, which uses one background drawable for both states. Index 3 is the tab whose
     * badge refreshTransferList updates.
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{R.string.home_tab_main, R.string.item_tool_recent, R.string.home_tab_add, R.string.home_tab_trans, R.string.home_tab_mine};
    private static final int[] TAB_ITEM_ICON_N = new int[]{R.drawable.tab_icon_home_n, R.drawable.tab_icon_lately_n, R.drawable.bg_search_button_radius, R.drawable.tab_icon_pic_n, R.drawable.tab_icon_mine_n};
    private static final int[] TAB_ITEM_ICON_S = new int[]{R.drawable.tab_icon_home_s, R.drawable.tab_icon_lately_s, R.drawable.bg_search_button_radius, R.drawable.tab_icon_pic_s, R.drawable.tab_icon_mine_s};

    /**
     * Index of the selected tab, written by onTabSelect; onBackPressed and onTabReselect use it to
     * pick which fragment gets the event.
     */
    public int mCurPageIndex = 0;
    public int mTransIndex = 1;
    public ImageView mGuideAddLayout;
    /**
     * Stays true until either callback of the PIN-info request in getPinCode runs; while it is
     * true, onResume skips the upgrade check unless "isNeedGuide" is false.
     */
    public boolean mCheckingPinCode = true;

    private RelativeLayout mBottomLayout;
    private FrameLayout mFrameLayout;
    private SelectManageTypeView mSelectMangeTypeView;
    private CommonTabLayout mTabLayout;
    private final List<Fragment> mFragmentList = new ArrayList<>();

    private Intent mSendIntent = null;
    private OneSpaceService mTransferService = null;
    private final ArrayList<LocalFile> mUploadFiles = new ArrayList<>();

    /**
     * Together with isFirstAppUpgradeTime this limits how often upgrades are checked: after
     * initUpgrade finds a different versionName, onResume calls it again only once 30 minutes have
     * passed since this time.
     */
    private long mStartAppUpgradeTime = System.currentTimeMillis();
    private boolean isFirstAppUpgradeTime = true;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms sends
     * the task to the back.
     */
    private long mExitTime = 0;
    private LenovoDialog versionDialog;
    private UpgradePopupView mUpgradePopupView = null;

    private M2MDeviceManager m2mDeviceManager = null;
    /**
     * Last connection type stored by the M2M listener: 0 means connecting, -1 means failed, and
     * any other value is taken as connected. reConnectM2M restarts the link when this value is
     * negative.
     */
    private int currentP2pType = 0;
    /**
     * Events for another sid are dropped only when the session and its device info are known;
     * otherwise every event is handled. The lambda parameter currentP2pType hides the field of the
     * same name, which is why the field is written through MainActivity.this.
     */
    private final M2mManage.OnM2MChangeListener  onM2mChangeListener = (manager, sid, currentP2pType, errorCode) -> {
        if (mLoginSession != null && mLoginSession.getDeviceInfo() != null) {
            if (!mLoginSession.getDeviceInfo().getSid().equalsIgnoreCase(sid)) {
                return;
            }
        }
        MainActivity.this.currentP2pType = currentP2pType;
        if (currentP2pType == 0) {
            Log.d(TAG, "onM2mChange, connecting ...");
        } else if (currentP2pType == -1) {
            // A nonzero errorCode reaches the shared offline handling below only when it is 3002,
            // the manager exists and isBackgroundCome is false. Codes 1005, 3012 and 3001 close
            // the connection themselves. 1003 only shows the invalid-sid dialog, 3100 only
            // reinitializes the SDK, and any other code returns without action.
            if (errorCode != 0) {
                Log.d(TAG, "onM2mChange, error code is " + errorCode);
                if (errorCode == 1003) {
                    showGotoDeviceActivityDialog(R.string.txt_pc_sid_invalid);
                }

                if ((errorCode == 1005 || errorCode == 3012) && m2mDeviceManager != null && !isBackgroundCome) {
                    dismissLoading();
                    showGotoDeviceActivityDialog(R.string.txt_pc_offline);
                    m2mDeviceManager.CloseConnect();
                    return;
                }
                // After reinitializing, 3100 matches none of the later checks, so the method
                // returns at the 3002 test.
                if (errorCode == 3100) {
                    M2MDeviceManager.initializeSDKWithChina();
                }

                if (errorCode == 3001 && m2mDeviceManager != null && !isBackgroundCome) {
                    dismissLoading();
                    showGotoDeviceActivityDialog(R.string.txt_pc_offline);
                    m2mDeviceManager.CloseConnect();
                    return;
                }
                if (errorCode != 3002 || m2mDeviceManager == null || isBackgroundCome) {
                    return;
                }
            } else {
                // errorCode 0 with type -1 is acted on only when auto-logout of M2M is on. A
                // present manager restarts the connection; with no manager and isBackgroundCome
                // false, control falls through to the offline dialog below.
                if (!LoginManage.getInstance().isAutoLogoutM2m()) {
                    return;
                }
                if (m2mDeviceManager != null) {
                    Log.d(TAG, "onM2mChange: RESTART CONNECT M2M");
                    m2mDeviceManager.RestartConnect();
                    return;
                } else {
                    if (isBackgroundCome) return;
                }
            }
            // Reached only in two cases: errorCode 3002, or errorCode 0 with no manager. In the
            // second case the CloseConnect guard is skipped.
            dismissLoading();
            showGotoDeviceActivityDialog(R.string.txt_pc_offline);
            if (m2mDeviceManager != null) {
                m2mDeviceManager.CloseConnect();
            }
        } else {
            // Connected: the device's HTTP port is mapped to a local tunnel port. The port is
            // saved as the session's LAN port and posted as a sticky event, so subscribers that
            // register later still receive the latest connection state.
            dismissLoading();
            CameraInfo cameraInfo = (CameraInfo) m2mDeviceManager.getCameraInfo();
            int localPort = m2mDeviceManager.getLocalPort(cameraInfo.HTTP_PORT);
            // 保存连接信息
            LoginManage.getInstance().getLoginSession().getDeviceInfo().setLanPort(String.valueOf(localPort));
            EventBus.getDefault().postSticky(new EventZenviVioMsg(currentP2pType, localPort, errorCode));
        }
    };

    /**
     * 刷新UI线程
     */
    public class UiThread extends Thread {
        /**
         * Control flags for the loop; stopThread sets stop, pauseThread and resumeThread switch
         * pause.
         */
        private boolean stop = false;
        private boolean pause = false;

        /**
         * Only sets the flag; run() notices it at its next iteration, so at most one more refresh
         * message may be sent.
         */
        public void pauseThread() {
            pause = true;
        }

        /**
         * Clears the flag and calls notify while holding the thread's monitor, which wakes a run()
         * that is blocked in wait().
         */
        public void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override

        public void run() {
            // Posts MSG_REFRESH_UI to the handler about once per second; the refresh itself runs
            // on the handler's thread, not here. The pause flag is checked at the top of each
            // iteration and again under the monitor before waiting.
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * interrupt() cuts short a sleep or wait in progress; run() catches the
         * InterruptedException, then sees stop and leaves the loop.
         */
        public void stopThread() {
            stop = true;
            interrupt();
        }
    }

    /**
     * The only message code the handler reacts to; UiThread sends it once per second.
     */
    private static final int MSG_REFRESH_UI = 10;
    private UiThread mThread = null;

    /**
     * Runs on the thread that owns the handler. It fetches the service from MyApplication on first
     * use and returns quietly until one is available. A null list keeps its count from the
     * previous pass. Example: 2 uploads and 1 download give a badge of 3 on tab 3, and a sum of 0
     * hides the badge.
     */
    private synchronized void refreshTransferList() {
        if (null==mTransferService) {
            mTransferService = MyApplication.getService();
        }
        if (null==mTransferService) {
            return;
        }

        if (null != mTransferService.getDownloadList()) {
            downloadCount = mTransferService.getDownloadList().size();
        } else {
            Log.d(TAG, "null == mTransferService.getDownloadList() ");
        }

        if (null != mTransferService.getUploadList()) {
            uploadCount = mTransferService.getUploadList().size();
        } else {
            Log.d(TAG, "null == mTransferService.getUploadList() ");
        }
        int sum = uploadCount + downloadCount;
        if (sum > 0) {
            mTabLayout.showMsg(3, sum);
            mTabLayout.setMsgMargin(3, -9, 6);
        } else {
            mTabLayout.hideMsg(3);
        }
        Log.d(TAG, "refreshTransferList: " + sum);
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
               refreshTransferList();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: MainActivity=");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initViews must run before any upload intent is handled, because the tabs and mRootView
        // are used later in the upload flow.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        final Intent intent = getIntent();
        Beta.autoCheckUpgrade = true;
        initViews();
        mSendIntent = getUploadIntent();
        // With no login session, the share intent is wrapped as "extra_upload_intent" for
        // LauncherActivity and this activity finishes. getUploadIntent reads that extra first when
        // MainActivity is started again.
        if (null != mSendIntent) {
            //当前未登陆，等待登陆完成后再接收上传任务
            if (null == mLoginSession) {
                Intent launcherIntent = new Intent(this, LauncherActivity.class);
                launcherIntent.putExtra("extra_upload_intent", mSendIntent);
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launcherIntent);
                finish();
                return;
            } else {
                onNewIntent(mSendIntent);
            }
        } else {
            // The M2M listener is registered only on a normal launch, not when the activity was
            // opened with a share intent.
            initNetwork();
        }
        String mWhereFrom = "";
        if (intent != null) {
            if (intent.hasExtra("whereFrom")) {
                mWhereFrom = intent.getStringExtra("whereFrom");
            }
        }
        // The PIN check runs only when "whereFrom" is absent or empty; an extra holding null
        // leaves mWhereFrom null, so the check is skipped. getPinCode needs a session with device
        // info.
        if ("".equals(mWhereFrom)) {
            getPinCode();
        }
        printDeviceInfo();
        checkDeviceVersion();
        mTransferService = MyApplication.getService();
        // Paired with unRegisterObserver in onDestroy.
        NetworkListener.getInstance().registerObserver(this);
    }

    private Intent getUploadIntent() {
        // A nested intent in "extra_upload_intent" takes priority. Otherwise the launching intent
        // is used, but only when its action is VIEW, SEND or SEND_MULTIPLE; any other action gives
        // null.
        Intent uploadIntent = getIntent().getParcelableExtra("extra_upload_intent");
        if (null == uploadIntent) {
            uploadIntent = getIntent();
            String action = uploadIntent.getAction();
            if (!Intent.ACTION_VIEW.equals(action) && !Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                uploadIntent = null;
            }
        }
        return uploadIntent;
    }

    /**
     * 处理带上传任务的intent
     *
     * @param intent TheIntent
     */
    private void handleUploadIntent(Intent intent) {

        // The work is posted 1000 ms later on the current thread's Looper. VIEW reads the data
        // URI, SEND reads a single EXTRA_STREAM and SEND_MULTIPLE reads the stream list. Example:
        // three shared URIs of which one cannot be resolved leave two LocalFile entries.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> mUploadUris = new ArrayList<>();
                mUploadUris.clear();
                String action = intent.getAction();
                if (Intent.ACTION_VIEW.equals(action)) {
                    Uri uri = intent.getData();
                    mUploadUris.add(uri);
                } else if (Intent.ACTION_SEND.equals(action)) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    mUploadUris.add(uri);
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (uris != null) {
                        mUploadUris.addAll(uris);
                    }
                }
                if (!EmptyUtils.isEmpty(mUploadUris)) {
                    // mUploadFiles is replaced here, and showUploadDialog and uploadFile read it
                    // later; URIs that uri2File cannot resolve are dropped.
                    mUploadFiles.clear();
                    for (Uri uri : mUploadUris) {
                        File file = uri2File(uri);
                        if (file != null) {
                            mUploadFiles.add(new LocalFile(file));
                        }
                    }
                    // The delayed run can land after the activity has begun finishing; in that
                    // case no permission prompt or dialog opens.
                    if (isFinishing()) {
                        return;
                    }
                    if (mUploadFiles.size() > 0) {
                        checkStoragePermission();
                        return;
                    }
                }
                // Reached when no URI was collected or none resolved to a file.
                showTipView(R.string.error_file_using, false);
            }
        }, 1000);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: MainActivity=");
        super.onNewIntent(intent);
        if (null != intent) {
            String action = intent.getAction();
            if (!Intent.ACTION_VIEW.equals(action) && !Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                intent = null;
            }
            if (null != intent) {
                handleUploadIntent(intent);
            }
        }
    }


    private void initNetwork() {
        // The session is read again, because the caller may have changed it since onCreate.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession != null && mLoginSession.getDeviceInfo() != null) {
            m2mDeviceManager = LoginManage.getInstance().getM2mDeviceManager();
            M2mManage.getInstance().addM2mChangeListener(onM2mChangeListener);
        }
    }

    private void printDeviceInfo() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession != null && mLoginSession.getDeviceInfo() != null) {
            DeviceInfo deviceInfo = mLoginSession.getDeviceInfo();
            // Written through FL to the file log, and only when a session with device info exists.
            FL.d("=========================================================");
            FL.d("Device uuid:   " + SharedPreferencesHelper.get("deviceId", ""));
            FL.d("  Device name:      " + deviceInfo.getName());
            FL.d("  Device sn:        " + deviceInfo.getSn());
            FL.d("  Device version:   " + deviceInfo.getVersion());
            FL.d("  Device verNo:     " + deviceInfo.getVerNo());
            FL.d("=========================================================");
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        mGuideAddLayout = $(R.id.img_add_guide);
        mBottomLayout = $(R.id.layout_shadow_in);
        mFrameLayout = $(R.id.content);
        // The base class's root view becomes the bottom bar layout; uploadFile passes it to
        // LocalFileManage.
        mRootView = mBottomLayout;
        initTabLayout();
        // The add popup opens only when ClickUtils.isFastClick() returns true for this click.
        RelativeLayout layoutAdd = $(R.id.layout_add, view -> {
            if (ClickUtils.isFastClick()) {
                mSelectMangeTypeView = new SelectManageTypeView(this);
                mSelectMangeTypeView.showPopupCenter(mTabLayout);
            }
        });
    }

    /**
     * 初始化底部按钮
     */
    private void initTabLayout() {
        // Fragment order must match the tab arrays: home, recent, a MineFragment at the add index,
        // transfers, then a second MineFragment instance. onBackPressed and onTabReselect cast by
        // index, so reordering breaks them.
        mCurPageIndex = 0;
        HomeFragment homeFragment = new HomeFragment();
        mFragmentList.add(homeFragment);
        mFragmentList.add(new RecentFragment());
        MineFragment mineFragment = new MineFragment();
        mFragmentList.add(mineFragment);
        TransNavFragment mTransNavFragment = new TransNavFragment();
        mFragmentList.add(mTransNavFragment);
        mFragmentList.add(new MineFragment());

        final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        for (int i = 0; i < TAB_ITEM_TITLE.length; i++) {
            mTabEntities.add(new TabEntityTrans(getString(TAB_ITEM_TITLE[i]), TAB_ITEM_ICON_S[i], TAB_ITEM_ICON_N[i]));
        }

        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setTabData(mTabEntities, this, R.id.content, (ArrayList) mFragmentList);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurPageIndex = position;
                // Lifecycle methods are called directly rather than through the FragmentManager:
                // the chosen fragment gets onStart and every other fragment gets onPause on each
                // selection.
                mFragmentList.get(position).onStart();
                int size = mFragmentList.size();
                for (int i = 0; i < size; i++) {
                    if (i != position) {
                        mFragmentList.get(i).onPause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting only has an effect on the home tab, where HomeFragment returns to
                // its root directory.
                if (mCurPageIndex == 0) {//主页点击，回到root目录
                    HomeFragment fragment = (HomeFragment) mFragmentList.get(0);
                    fragment.backToHome();
                }
            }
        });
    }

    /**
     * 检查App更新，并在需要时弹出升级提示
     */
    private void initUpgrade() {
        Log.d(TAG, "======================initUpgrade======================");
        // Beta's upgrade info is read 2000 ms after the check starts; info that is still null at
        // that moment ends this round.
        Beta.checkUpgrade(false, true);
        new Handler().postDelayed(() -> {
            UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
            if (upgradeInfo == null) {
                Log.d(TAG, "initUpgrade: ");
                return;
            }
            // 已是最新版本则不提示
            if (upgradeInfo.versionName.equals(AppVersionUtils.getAppVersion())) {
                return;
            }
            // Timing is reset only when a different version was found, so if the versions match,
            // the next onResume checks again at once.
            isFirstAppUpgradeTime = false;
            mStartAppUpgradeTime = System.currentTimeMillis();
            boolean needShow = true;
            if (null != mUpgradePopupView && mUpgradePopupView.isShowing()) needShow = false;
            if (!ActivityCollector.isForeground(this)) needShow = false;
            // Example: stored versionCode 5 and offered versionCode 5 means no popup. The popup is
            // also suppressed while "isNeedGuide" is still true, while one is already showing, or
            // while the activity is not in the foreground.
            if ((upgradeInfo.versionCode <= SharedPreferencesHelper.get("versionCode", 0))
                    || SharedPreferencesHelper.get("isNeedGuide", true)) {
                needShow = false;
            }
            if (needShow) {
                mUpgradePopupView = new UpgradePopupView(MainActivity.this, true);
                // The right button pauses downloads, uploads and backups on the transfer service
                // before opening the update screen.
                mUpgradePopupView.setOnItemClickListener(v -> {
                    if (v.getId() == R.id.btn_dialog_right) {
                        mTransferService.pauseDownload();
                        mTransferService.pauseUpload();
                        mTransferService.pauseBackup();
                        // 跳转至检查更新界面
                        startActivity(new Intent(this, AppUpdateActivity.class));
                    }
                });
            }
        }, 2000);
    }

    private void resumeRefreshUiThread() {
        if (null!=mThread) {
            mThread.resumeThread();
        }
    }

    private void pauseRefreshUiThread() {
        if (null!=mThread) {
            mThread.pauseThread();
        }
    }

    private void startRefreshUiThread() {
        // A new thread is created only when none exists or the old one has ended, so repeated
        // onResume calls never run two loops.
        if (null==mThread || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }
    /**
     * Clearing the reference lets the next startRefreshUiThread create a fresh thread, since a
     * stopped Thread cannot be started again.
     */
    private void stopRefreshUiThread() {
        if (null!=mThread) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * 点击回退按钮触发
     */
    @Override
    public void onBackPressed() {
        // Home (index 0) and recent (index 1) get the first chance; a true return means the
        // fragment used the press, for example to go up a directory.
        if (this.mCurPageIndex == 0) {
            HomeFragment fragment = (HomeFragment) mFragmentList.get(0);
            if (fragment.onBackPressed()) return;
        } else if (this.mCurPageIndex == 1) {
            RecentFragment fragment = (RecentFragment) mFragmentList.get(1);
            if (fragment.onBackPressed()) return;
        }
        // Example: a press at 0 ms shows the toast; a press at 1500 ms sends the task to the back
        // without finishing; a press at 2500 ms would show the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(R.string.press_again_to_exit);
            mExitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }


    /**
     * * checkPinCode
     */
    private void getPinCode() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        //判断是否需要更新token
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(MainActivity.this::getPinCode, 2000);
            return;
        }
        String session = mLoginSession.getSession();
        String sn = mLoginSession.getDeviceInfo().getSn();
        OneServerGetPinInfoApi oneServerGetPinInfoApi = new OneServerGetPinInfoApi(session, sn);
        oneServerGetPinInfoApi.setGetPinListener(new OneServerGetPinInfoApi.OnGetPinListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, String salt) {
                mCheckingPinCode = false;
                // A non-empty salt means PIN verification is on, so the salt is passed to
                // VerifyPinCodeActivity. Otherwise the home fragment's onResume is called directly
                // so it can load now that the check is over.
                if (!EmptyUtils.isEmpty(salt)) {//开启密码校验
                    Intent intent = new Intent(MainActivity.this, VerifyPinCodeActivity.class);
                    intent.putExtra("salt", salt);
                    startActivity(intent);
                } else {
                    Log.d(TAG, "onSuccess: 123123");
                    if (!EmptyUtils.isEmpty(mFragmentList)) {
                        mFragmentList.get(0).onResume();
                    }
                }
            }

            @Override
            public void onFailure(String tag, int code, String msg) {
                // A failed request is handled like having no PIN: the check ends and home resumes.
                mCheckingPinCode = false;
                if (!EmptyUtils.isEmpty(mFragmentList)) {
                    mFragmentList.get(0).onResume();
                }
            }
        });
        oneServerGetPinInfoApi.getPin();
    }

    /**
     * 判断是否需要加密
     */
    private void getBoxPin() {
        // No session means nothing is sent. The caller reaches here only after choosing the
        // safe-box option for shared files.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null) return;
        String sessionId = session.getSession();
        String sn = session.getDeviceInfo().getSn();
        OneServerGetSafePinApi oneServerGetPinInfoApi = new OneServerGetSafePinApi(sessionId, sn);
        oneServerGetPinInfoApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onSuccess(String tag, String salt, String initUid) {
                Log.d(TAG, "onSuccess: salt" + salt + "initUid:" + initUid);
                // An empty salt opens SafeBoxPwdActivity with salt "noPin" instead of uploading;
                // only a non-empty salt uploads mUploadFiles to the safe-box path.
                if (EmptyUtils.isEmpty(salt)) {
                    Intent intent = new Intent(MainActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else uploadFile(true);
            }

            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onFailure(String tag, int code, String msg) {
                // ERR_ONE_NO_FOUND opens the same screen with salt "needBuild"; any other failure
                // code does nothing.
                if (code == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    Intent intent = new Intent(MainActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                }
            }
        });
        oneServerGetPinInfoApi.getPin();

    }

    /**
     * 判断设备版本号
     */
    private void checkDeviceVersion() {
        // Skipped while the dialog is already showing, so repeated calls do not stack dialogs.
        // The button only dismisses; the dismiss listener leads to gotoDeviceActivity(false).
        if (null != versionDialog && versionDialog.getDialog().isShowing()) return;
        int result = isMoreVersionNo(2000005);
        //返回0表示设备版本过低
        if (result == 0) {
            versionDialog = new LenovoDialog.Builder(this)
                    .content(R.string.tips_server_version_low)
                    .neutral(R.string.tv_i_know_le).onNeutral((dialog, which) -> {
                        dialog.dismiss();
                    }).dismissListener(dialog -> gotoDeviceActivity(false)).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: MainActivity=");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: MainActivity=");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume MainActivity=");
        // The link is checked again on every resume before the refresh thread starts, so the port
        // and sticky event are current when fragments resume.
        reConnectM2M();
        startRefreshUiThread();
        //如果需要PinCode的话要等PinCode输入完成后再检查更新 其余情况即时检查
        if ((!mCheckingPinCode || !SharedPreferencesHelper.get("isNeedGuide", true))
                && (isFirstAppUpgradeTime || (System.currentTimeMillis() - mStartAppUpgradeTime) > 30 * 60 * 1000)) {
            initUpgrade();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: MainActivity=");
        // The thread is stopped instead of paused, so the badge is not refreshed while the
        // activity is hidden.
        stopRefreshUiThread();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: MainActivity=");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: MainActivity=");

        // The token manager is stopped only for a normal launch, not when the activity was opened
        // with a share intent.
        if (mSendIntent == null) {
            TokenManage.getInstance().stop();
        }
        M2mManage.getInstance().removeM2mChangeListener(onM2mChangeListener);
        AnalyticsTracker.getInstance().unInitialize(false);
        NetworkListener.getInstance().unRegisterObserver(this);
    }

    /**
     * Fragments register to see every touch on the activity; the boolean they return is ignored.
     */
    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Kept in registration order; add does not check for duplicates, and remove drops the first
     * equal entry.
     */
    private final ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    /**
     * 提供给Fragment通过getActivity()方法来注册自己的触摸事件的方法
     *
     * @param listener 实现MyTouchListener接口的listener
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    /**
     * 提供给Fragment通过getActivity()方法来取消注册自己的触摸事件的方法
     *
     * @param listener 实现MyTouchListener接口的listener
     */
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each listener sees the event before normal dispatch, and dispatch to the views always
        // continues afterwards.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setBottomView(int visibility) {
        mBottomLayout.setVisibility(visibility);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
        // Only GONE sets the content's bottom margin to 0; VISIBLE and INVISIBLE keep 50 dp so the
        // content ends above the bar.
        int bottom = visibility == View.GONE ? 0 : Utils.dipToPx(50);
        layoutParams.bottomMargin = bottom;
        mFrameLayout.setLayoutParams(layoutParams);
    }

    private void reConnectM2M() {
        // The manager is fetched again, since login may have replaced it.
        m2mDeviceManager = LoginManage.getInstance().getM2mDeviceManager();
        if (null == m2mDeviceManager) {
            return;
        }
        int p2pType = m2mDeviceManager.getP2PType();
        Log.i(TAG, "reConnectM2M, p2pType " + currentP2pType + " change to " + p2pType);
        // A negative stored type or a negative current type means the link has failed, so it is
        // restarted without reading a port.
        if (currentP2pType < 0 || p2pType < 0) {
            m2mDeviceManager.RestartConnect();
        } else {
            CameraInfo cameraInfo = (CameraInfo) m2mDeviceManager.getCameraInfo();
            int localPort = m2mDeviceManager.getLocalPort(cameraInfo.HTTP_PORT);
            Log.d(TAG, "reConnectM2M: port:" + localPort);
            // A negative mapped port also triggers RestartConnect; after this check the port is
            // saved and posted with error code 0.
            if (localPort<0) {
                m2mDeviceManager.RestartConnect();
            }
            // 保存连接信息
            LoginManage.getInstance().getLoginSession().getDeviceInfo().setLanPort(String.valueOf(localPort));
            EventBus.getDefault().postSticky(new EventZenviVioMsg(p2pType, localPort, 0));
        }
    }


    /**
     * Safe box uploads go to PATH_SAFE_BOX_OTHER as SAFEBOX, all others to PATH_BACKUP_OTHER as
     * PRIVATE. The success toast shows only when the callback reports the task was added.
     */
    private void uploadFile(boolean isSafeBox) {
        String uploadPath;
        LocalFileType mLocalFileType;
        if (isSafeBox) {
            uploadPath = Constants.PATH_SAFE_BOX_OTHER;
            mLocalFileType = LocalFileType.SAFEBOX;
        } else {
            uploadPath = Constants.PATH_BACKUP_OTHER;
            mLocalFileType = LocalFileType.PRIVATE;
        }
        // The callback shows the toast only when status is true; an error message is not shown
        // here.
        LocalFileManage mLocalFileManage = new LocalFileManage(this, mRootView, (status, errorMsg) -> {
            if (status) {
                ToastHelper.showToast(R.string.tip_add_upload_task_success);
            }
        });
        mLocalFileManage.setUploadPath(uploadPath);
        mLocalFileManage.manage(mLocalFileType, FileManageAction.UPLOAD, mUploadFiles);

    }

    //将uri转变成可上传的file对象
    private File uri2File(Uri uri) {
        if (null == uri) {
            return null;
        }
        File file = null;
        String path = uri.getPath();
        // The prefix test ignores case. Example: "/root/sdcard/a.jpg" becomes "/sdcard/a.jpg"
        // before the direct File check.
        if (path.toLowerCase().startsWith("/root")) {
            path = path.substring("/root".length());
        }
        if (!EmptyUtils.isEmpty(path)) {
            file = new File(path);
            // A path that exists and is outside the app's data directory is returned directly;
            // otherwise the MediaStore DATA column is queried.
            if (file.exists() && !isInsideAppDataDir(file)) {
                return file;
            }
        }
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(proj[0]);
            // An empty result clears the path, so the code falls back to the path-based File.
            if (cursor.getCount() > 0) {
                path = cursor.getString(column_index);
            } else {
                path = null;
            }
        } catch (Exception e) {
            // Any exception, including a null cursor, calls the
            // checkStoragePermission(LocalFileType) overload and clears the path.
            checkStoragePermission(LocalFileType.PRIVATE);
            Log.e(TAG, "uri2File Exception", e);
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no MediaStore row this falls back to the path-based File, or null if the uri path
        // was empty. A fallback file that does not exist, or anything inside the app's own data
        // directory, returns null.
        File result = path == null ? file : new File(path);
        if (result != null && ((result == file && !result.exists()) || isInsideAppDataDir(result))) {
            return null;
        }
        return result;
    }

    /**
     * Canonical paths resolve symlinks and "..", so ".../app/../app/x" counts as inside. Adding
     * the separator keeps a sibling such as ".../app2/f" from matching ".../app". An IOException
     * counts as inside, so that file is rejected.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    //第三方应用调用文件上传时检查存储权限
    public void checkStoragePermission() {
        // Read and write storage are requested together. If any is denied, a dialog offers the app
        // settings page; the upload dialog opens only when all are granted.
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            new LenovoDialog.Builder(MainActivity.this)
                                    .title(R.string.permission_denied)
                                    .content(R.string.permission_denied_storage)
                                    .positive(R.string.txt_setting).onPositive((dialog, which) -> {
                                Utils.gotoAppDetailsSettings(MainActivity.this);
                                dialog.dismiss();
                            }).negative(R.string.cancel).onNegative((dialog, which) -> dialog.dismiss()).show();
                        } else {
                            showUploadDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // The request continues without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    //展示上传文件对话框
    @RequiresApi(api = Build.VERSION_CODES.M)
    final void showUploadDialog() {
        // The title includes the count of resolved files, e.g. 2 for two shared items that could
        // be read.
        String title = String.format(getString(R.string.files_selected_by_other_app), mUploadFiles.size());
        List<String> data = new ArrayList<>();
        data.add(getResources().getString(R.string.file_manage_upload));
        data.add(getResources().getString(R.string.txt_move_safebox));

        //底部选项框
        new MenuDialog.Builder(this)
                .setTitle(title)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.text_main_color)
                .setTitleTxtStyle(12, R.color.text_main_color, false)
                .setList(data)
                .setListener(new MenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String data) {
                        switch (position) {
                            case 0: {
                                uploadFile(false);
                                break;
                            }
                            case 1: {
                                // The safe-box option continues only when isMoreVersionNo(2000003)
                                // returns 1; otherwise a version-too-low toast is shown. getBoxPin
                                // then decides whether to upload.
                                if (isMoreVersionNo(2000003) == 1) {
                                    getBoxPin();
                                } else {
                                    ToastHelper.showToast(R.string.tips_version_low);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }
    /**
     * Fields keep their last value between refreshes, so a null list in refreshTransferList leaves
     * the previous count in the badge sum.
     */
    private int uploadCount = 0;
    private int downloadCount = 0;
}
