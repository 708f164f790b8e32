/*
 * Shows the device's audio files in three tabs (all, singer, album), each backed by a fragment
 * that is shown, hidden or added in one frame layout. A tab switch, a device choice in the title
 * drop-down or a new sort order each ends in updateData, which asks the fragment for the current
 * tab to reload. While the activity is resumed, a background thread posts a message every two
 * seconds, and the main-thread handler then redraws the transfer badge from the service's upload
 * and download lists. Backup users fetched on each resume fill the device menu, and the chosen
 * device's uuid is passed on to search.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.audio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetBackUpUserListOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.BackupUser;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.homeedgeserver.ui.trans.othertrans.TransActivity;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.BadgeView;
import com.lenovo.homeedgeserver.widget.ClearEditText;
import com.lenovo.homeedgeserver.widget.SelectManageTypeView;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.homeedgeserver.widget.popmenu.MenuItem;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters: onCreate loads the session and builds views and fragments, onResume
 * refetches devices and starts the badge thread, and onPause stops that thread.
 */
public class AudioDbActivity extends MyBaseActivity {
    private static final String TAG = "AudioDbActivity";
    /**
     * Sent to SearchActivity so that the search is limited to audio.
     */
    private final OneFileType mFileType = OneFileType.AUDIO;
    /**
     * The order must match mFragmentList, because the selected tab position is used directly as
     * the fragment index.
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{
            R.string.item_type_all, R.string.document_audio_singer, R.string.document_audio_album};
    protected TitleBackLayout mTitleLayout;
    private ImageButton mSortBtn;
    private FragmentManager fragmentManager;
    protected List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Index into mFragmentList, set only by changFragmentByIndex. updateData and the select
     * listeners branch on it.
     */
    protected int mCurPageIndex = 0;
    public int mCurTabPosition = 0;
    private SelectManageTypeView mSelectMangeTypeView;
    /**
     * Written only by the sort menu listener, which stores its integer form in mUserSettings.
     */
    private FileOrderType mOrderType = FileOrderType.NAME_ASC;
    private BadgeView mTransferBadgeView;
    /**
     * Stays null if initLoginSession throws, and showOrderPopView reads it without a check, so it
     * relies on the session having loaded.
     */
    private UserSettings mUserSettings = null;
    /**
     * Refilled on each successful fetch in getBackupUser. Device menu row i shows entry i - 2.
     */
    private final ArrayList<BackupUser> mBackupUserList = new ArrayList<>();
    /**
     * An empty value stands for all devices. A device choice replaces it with that user's uuid.
     */
    protected String mCurBackupUuid = "";
    // 0: menu header, 1: all devices, 2 and up: mBackupUserList.get(id - 2)
    private int selectedBackupUserId = 1;
    // Thread that periodically triggers a refresh of the transfer badge
    private UiThread mThread = null;

    /**
     * Loops until stop is set: posts MSG_REFRESH_UI, then sleeps two seconds. While paused it
     * blocks on its own monitor until resumeThread notifies it.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void stopThread() {
            this.stop = true;
            // The interrupt wakes the thread from sleep or wait so the loop can see stop. If it
            // was waiting while paused, the caught exception lets it post one more refresh and
            // sleep once before it exits.
            this.interrupt();
        }

        public void pauseThread() {
            // Only sets the flag, so the loop pauses at its next pass, up to two seconds later.
            this.pause = true;
        }

        public void resumeThread() {
            // The flag is cleared and notify called under the same monitor that run waits on, and
            // run rechecks pause inside that lock, so a resume between the check and the wait is
            // not lost.
            synchronized (this) {
                this.pause = false;
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            if (pause) this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The badge is never touched here. The message hands the update to the
                    // handler, which runs on the thread that created it.
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);
                    Thread.sleep(2 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Fragment mCurNavFragment;
    private static final int MSG_REFRESH_UI = 10;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_db);
        // Runs before initView, which fills mUserSettings and mLoginSession for the sort menu and
        // the backup user request.
        initLoginSession();
        mainColor = ContextCompat.getColor(this, R.color.main_color);
        textMainColor = ContextCompat.getColor(this, R.color.text_main_color);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device list is fetched again on every resume, so a device added elsewhere shows up
        // on return.
        getBackupUser();
        startRefreshUiThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A stopped thread cannot be restarted, so onResume builds a new one through
        // startRefreshUiThread.
        stopRefreshUiThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    private void startRefreshUiThread() {
        // Guards against starting a second thread when one is already running.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Clearing the reference makes the next start build a fresh thread.
            mThread = null;
        }
    }

    /**
     * Counts pending downloads plus uploads and shows the sum, capped as text. For example, 40 +
     * 70 = 110 shows "99+", 3 + 0 shows "3", and 0 hides the badge. With no service or upload list
     * it returns and leaves the badge as it was.
     */
    private synchronized void refreshTransferList() {
        OneSpaceService service = MyApplication.getService();
        if (service == null || service.getUploadList() == null) {
            return;
        }
        int downloadCount = service.getDownloadList().size();
        int uploadCount = service.getUploadList().size();
        int total = downloadCount + uploadCount;
        if (total > 0) {
            if (total > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(total));
            }
            mTransferBadgeView.setVisibility(View.VISIBLE);
        } else {
            mTransferBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // In multi-select mode, back first leaves selection and stays in the activity.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Picks the fragment from mCurPageIndex and shows a loading dialog before asking it to reload.
     * The casts depend on the list order built in initFragment. An index other than 0 to 2 does
     * nothing.
     */
    private void updateData() {
        if (mCurPageIndex == 0) {
            AudioDbAllFragment fragment = (AudioDbAllFragment) mFragmentList.get(0);
            showLoading(R.string.loading, true);
            fragment.getOneFileList(0);
        } else if (mCurPageIndex == 1) {
            AudioSingerDbFragment fragment = (AudioSingerDbFragment) mFragmentList.get(1);
            showLoading(R.string.loading, true);
            fragment.getSingerList();
        } else if (mCurPageIndex == 2) {
            AudioAlbumDbFragment fragment = (AudioAlbumDbFragment) mFragmentList.get(2);
            showLoading(R.string.loading, true);
            fragment.getAlbumList();
        }
    }

    private void initLoginSession() {
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        mSortBtn = $(R.id.ibtn_sort, v -> showOrderPopView(v));
        initTabLayout();
        initTitleLayout();
        initTransViews();
        initFragment();
        ((RelativeLayout) $(R.id.layout_search)).setVisibility(View.VISIBLE);
        showSearchLayout();
    }

    /**
     * Adds the fragments in the same order as TAB_ITEM_TITLE, then opens the first one, which also
     * loads its data.
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        mCurPageIndex = 0;
        mFragmentList.add(new AudioDbAllFragment());
        mFragmentList.add(new AudioSingerDbFragment());
        mFragmentList.add(new AudioAlbumDbFragment());
        changFragmentByIndex(mCurPageIndex);
    }

    /**
     * Hides the previous fragment and then shows or adds the new one in a single transaction. The
     * old and new fragments get onPause and onResume calls directly. updateData runs even when the
     * same index is chosen again. A bad index or transaction error is logged and the switch is
     * skipped.
     */
    public void changFragmentByIndex(int index) {
        try {
            Fragment fragment = mFragmentList.get(index);
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            // Re-selecting the current fragment must not hide it.
            if (mCurNavFragment != null && fragment != mCurNavFragment) {
                mCurNavFragment.onPause();
                beginTransaction.hide(mCurNavFragment);
            }
            mCurNavFragment = fragment;
            mCurPageIndex = index;
            if (fragment.isAdded()) {
                if (!fragment.isVisible()) {
                    fragment.onResume();
                    beginTransaction.show(fragment);
                }
            } else {
                // On first use the fragment is added, so its own lifecycle creates it and no
                // manual onResume is needed.
                beginTransaction.add(R.id.frame_layout_audio_db, fragment);
            }
            // Allowing state loss means a commit after the state is saved does not throw, at the
            // cost of possibly losing this change on restore.
            beginTransaction.commitAllowingStateLoss();
            updateData();
        } catch (Exception e) {
            Log.e(TAG, "Switch Fragment Exception", e);
        }
    }

    private void initTabLayout() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (int item_type : TAB_ITEM_TITLE) {
            tabEntities.add(new TabEntityTrans(getString(item_type)));
        }
        CommonTabLayout tabLayout = $(R.id.tab_layout);
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurTabPosition = position;
                // Sorting applies only to the All tab, so the button is hidden on the singer and
                // album tabs.
                mSortBtn.setVisibility(mCurTabPosition == 0 ? View.VISIBLE : View.GONE);
                if (mCurTabPosition != 0) {
                    int docversion = isMoreVersionNo(2000003);
                    // Any result other than 1 only warns with a toast. The tab still switches
                    // below.
                    if (docversion != 1) {
                        ToastHelper.showToast(R.string.tips_version_low);
                    }
                }

                changFragmentByIndex(mCurTabPosition);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

    }

    // Loads the backup users of Android clients for the device selection menu
    private void getBackupUser() {
        // The request asks only for Android clients.
        ArrayList<String> mclientList = new ArrayList<>();
        mclientList.clear();
        mclientList.add("android");
        GetBackUpUserListOneDeviceApi getBackupUserList = new GetBackUpUserListOneDeviceApi(mLoginSession);
        getBackupUserList.setOnRequestListener(new GetBackUpUserListOneDeviceApi.OnRequestListener(){
            @Override
            public void onStart(String tag){
            }

            @Override
            public void onSuccess(String tag, ArrayList<BackupUser> data){
                // The list is cleared only on success, so a failed request keeps the earlier
                // entries for the menu.
                mBackupUserList.clear();
                if (!EmptyUtils.isEmpty(data)) {
                    for(BackupUser backupUser : data){
                        // Users whose client name is exactly "iOS" are skipped. Deleted users stay
                        // in the list with a marker appended to their name.
                        if(!backupUser.getClientName().equals("iOS")){
                            if(backupUser.getIsUserDelete() == 1){
                                backupUser.setDisplayName(backupUser.getDisplayName() + getString(R.string.tips_user_delete));
                            }
                            mBackupUserList.add(backupUser);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, int errCode, String errMsg){
                // Failure only shows a mapped error toast, with no retry.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
            }
        });
        getBackupUserList.setClientList(mclientList);
        getBackupUserList.getUserInfo();
    }
    private void initTitleLayout() {
        mTitleLayout = $(R.id.audio_title);
        mTitleLayout.setTitle(R.string.txt_all_device);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTitleLineVisible(false);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setArrowVisible(View.VISIBLE);
        mTitleLayout.setShadowRadius(0);
        // The fast-click guard stops a double tap from opening two menus.
        mTitleLayout.addTitleClickListener(v -> {
            if(ClickUtils.isFastClick()) {
                showBackupUserPopView(mTitleLayout);
            }
        });
        mTitleLayout.addTransClickListener(v -> startActivity(new Intent(AudioDbActivity.this, TransActivity.class)));
        mTitleLayout.addBackClickListener(v -> finish());
        mTitleLayout.setOnUploadClickListener((v) -> {
            if (ClickUtils.isFastClick()) {
                mSelectMangeTypeView = new SelectManageTypeView(AudioDbActivity.this);
                mSelectMangeTypeView.showPopupCenter(mTitleLayout);
            }
        });
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean selectAll) {
                // Select-all reaches only the All tab. On the singer and album tabs nothing
                // further happens.
                if (mCurPageIndex == 0) {
                    AudioDbAllFragment fragment = (AudioDbAllFragment) mFragmentList.get(0);
                    fragment.doAll(selectAll);
                } else if (mCurPageIndex == 1) {
                    AudioSingerDbFragment fragment = (AudioSingerDbFragment) mFragmentList.get(1);
                } else if (mCurPageIndex == 2) {
                    AudioAlbumDbFragment fragment = (AudioAlbumDbFragment) mFragmentList.get(2);
                }
            }

            @Override
            public void onDismiss() {
                if (mCurPageIndex == 0) {
                    AudioDbAllFragment fragment = (AudioDbAllFragment) mFragmentList.get(0);
                    // Leaving selection turns off multi-select mode in the All tab's fragment.
                    fragment.setMultiModel(false, 0);
                } else if (mCurPageIndex == 1) {
                    AudioSingerDbFragment fragment = (AudioSingerDbFragment) mFragmentList.get(1);
                } else if (mCurPageIndex == 2) {
                    AudioAlbumDbFragment fragment = (AudioAlbumDbFragment) mFragmentList.get(2);
                }
            }
        });
    }
    /**
     * The badge is attached to the title's transfer button and starts hidden until the first
     * refresh finds transfers.
     */
    private void initTransViews() {
        ImageView ibtnTitleTrans = $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(ibtnTitleTrans);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }


    /**
     * Builds size + 2 rows: a header, "all devices", then one row per backup user. The last row
     * uses a different seventh flag. With two users, i runs from 0 to 3: row 2 shows user 0
     * through the middle branch, and row 3 shows user 1 through the last-row branch. With no users
     * only the header and "all devices" are built. The row equal to selectedBackupUserId gets the
     * confirm icon and main color.
     */
    private void showBackupUserPopView(View view) {
        List<MenuItem> menuItems = new ArrayList<>();
        for (int i = 0; i <= mBackupUserList.size() + 1; i++) {
            MenuItem menuItem;
            if (i == 0) {
                menuItem = new MenuItem(R.drawable.icon_sort_none, 0,
                        getString(R.string.txt_select_check_device), mainColor, true, false, true, false);
            } else if (i == 1) {
                if (selectedBackupUserId == i) {
                    menuItem = new MenuItem(R.drawable.icon_sort_confirm, 0,
                            getString(R.string.txt_all_device), mainColor, true, false, true, false);
                } else {
                    menuItem = new MenuItem(R.drawable.icon_sort_none, 0,
                            getString(R.string.txt_all_device), textMainColor, true, false, true, false);
                }
            } else if ((1 < i) && (i < mBackupUserList.size() + 1)) {
                if (selectedBackupUserId == i) {
                    menuItem = new MenuItem(R.drawable.icon_sort_confirm, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, true, false);
                } else {
                    menuItem = new MenuItem(R.drawable.icon_sort_none, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, true, false);
                }
            } else {
                if (selectedBackupUserId == i) {
                    menuItem = new MenuItem(R.drawable.icon_sort_confirm, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, false, false);
                } else {
                    menuItem = new MenuItem(R.drawable.icon_sort_none, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, false, false);
                }
            }
            menuItems.add(menuItem);
        }

        DropPopMenu popMenu = new DropPopMenu(this);
        popMenu.setTriangleIndicatorViewColor(0x0F000000);
        popMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        popMenu.setItemTextColor(0x0F271C0C);
        popMenu.setIsShowIcon(false);
        popMenu.setIsShowConfirm(false);
        popMenu.setOnItemClickListener((parent, view1, type, menuId, item) -> {
            mTitleLayout.showSelectedView(false, true);
            // the header row (0) keeps the previous selection
            if (type != 0) {
                selectedBackupUserId = type;
            }
            if (selectedBackupUserId != 0) {
                if (selectedBackupUserId == 1) {
                    mCurBackupUuid = "";
                    mTitleLayout.setTitle(R.string.txt_all_device);
                } else {
                    // Row n maps to list entry n - 2. For example, row 3 selects
                    // mBackupUserList.get(1) and uses its uuid and name.
                    mCurBackupUuid = mBackupUserList.get(selectedBackupUserId - 2).getUuid();
                    mTitleLayout.setTitle(mBackupUserList.get(selectedBackupUserId - 2).getDisplayName());
                }
            }
            // Reloads the current tab even when the header row was tapped and nothing changed.
            updateData();
        });
        popMenu.setMenuList(menuItems, 12);
        popMenu.show(view);
        // Sets the window back to full opacity once the menu is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.f;
        getWindow().setAttributes(lp);
    }

    /**
     * Selected sort entry: 1 name, 2 size, 3 time
     */
    private int selectedSortId;
    private int mainColor;
    private int textMainColor;
    /**
     * Maps the stored integer order to a highlighted row: 0 or 1 is name, 4 or 5 is size, 2 or 3
     * is time. An even value shows the sort_asc icon and an odd one sort_desc. For example, stored
     * 5 marks size with sort_desc. Any other value keeps the previous selectedSortId.
     */
    private void showOrderPopView(View view) {
        if (mUserSettings.getFileOrderType().intValue() == 0 || mUserSettings.getFileOrderType().intValue() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType().intValue() == 4 || mUserSettings.getFileOrderType().intValue() == 5) {
            selectedSortId = 2;
        } else if (mUserSettings.getFileOrderType().intValue() == 2 || mUserSettings.getFileOrderType().intValue() == 3) {
            selectedSortId = 3;
        }

        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem orderByNameItem;
        if (selectedSortId == 1) {
            orderByNameItem = new MenuItem(mUserSettings.getFileOrderType().intValue() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1,
                    getString(R.string.title_cmd_name_sort), mainColor, false, false);
        } else {
            orderByNameItem = new MenuItem(R.drawable.icon_sort_none, 1,
                    getString(R.string.title_cmd_name_sort), textMainColor, false, false);
        }
        menuItems.add(orderByNameItem);

        MenuItem orderBySizeItem;
        if (selectedSortId == 2) {
            orderBySizeItem = new MenuItem(mUserSettings.getFileOrderType().intValue() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2,
                    getString(R.string.title_cmd_space_sort), mainColor, false, false);
        } else {
            orderBySizeItem = new MenuItem(R.drawable.icon_sort_none, 2,
                    getString(R.string.title_cmd_space_sort), textMainColor, false, false);
        }
        menuItems.add(orderBySizeItem);

        MenuItem orderByTimeItem;
        if (selectedSortId == 3) {
            // The time row is last, so like the last device row it uses the longer constructor
            // with its seventh flag false.
            orderByTimeItem = new MenuItem(mUserSettings.getFileOrderType().intValue() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3,
                    getString(R.string.title_cmd_time_sort), mainColor, true, false, false, false);
        } else {
            orderByTimeItem = new MenuItem(R.drawable.icon_sort_none, 3,
                    getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false);
        }
        menuItems.add(orderByTimeItem);
        DropPopMenu popMenu = new DropPopMenu(this);
        popMenu.setTriangleIndicatorViewColor(0x0F000000);
        popMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        popMenu.setItemTextColor(0x0F271C0C);
        popMenu.setIsShowIcon(true);
        popMenu.setIsShowConfirm(true);
        popMenu.setOnItemClickListener((parent, view1, type, menuId, item) -> {
            // The tapped row is zero-based, while selectedSortId is one-based.
            selectedSortId = type + 1;
            // Tapping the current field flips its direction, and tapping another field starts it
            // ascending. The comparison uses the stored order setting.
            int curOrder = mUserSettings.getFileOrderType().intValue();
            // For example, if the stored value equals NAME_ASC's integer and name is tapped, the
            // result is NAME_DESC. Any other stored value gives NAME_ASC. Rows beyond the third
            // give null.
            mOrderType = type == 0 ? (curOrder == FileOrderType.getTypeInter(FileOrderType.NAME_ASC) ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC) :
                    (type == 1 ? (curOrder == FileOrderType.getTypeInter(FileOrderType.SIZE_ASC) ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC) :
                            (type == 2 ? (curOrder == FileOrderType.getTypeInter(FileOrderType.TIME_ASC) ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC) : null));
            // The new order goes into the session and the database before the reload, so the next
            // menu and later sessions read the same value.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            updateData();


        });
        popMenu.setMenuList(menuItems);
        popMenu.show(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.f;
        getWindow().setAttributes(lp);
    }
    private void showSearchLayout() {
        ((RelativeLayout) $(R.id.layout_search)).setVisibility(View.VISIBLE);
        // Tapping the search box opens SearchActivity with the audio type, an empty path, the
        // current device uuid and both Android and iOS clients, unlike getBackupUser, which asks
        // only for Android.
        ClearEditText mSearchDictText = $(R.id.search_edit);
        mSearchDictText.setHint(R.string.hint_search_audio);
        mSearchDictText.setOnClickListener(v -> {
            ArrayList<String> mclientList = new ArrayList<>();
            mclientList.clear();
            mclientList.add("android");
            mclientList.add("ios");
            Intent intent = new Intent(AudioDbActivity.this, SearchActivity.class);
            intent.putExtra("mFileType", mFileType);
            intent.putExtra("mSearchPath", "");
            intent.putExtra("uuid", mCurBackupUuid);
            intent.putExtra("client",mclientList);
            startActivity(intent);
        });
    }
}
