/*
 * Shows a user's pictures or videos, chosen by the intent's "type" extra, across four child
 * fragments that share one frame: day, month and year timelines at indexes 0 to 2 and an
 * unsorted-by-date file list at index 3. The tab bar, the sort button's timeline menu and
 * changFragmentByIndex all keep mCurPageIndex in step with the fragment on screen. Every other
 * call uses that index to choose which fragment to reload, which one receives select-all, and
 * which sort menu to open. The title opens a backup-device picker that sets mCurBackupUuid, and
 * the device list is fetched again on every resume. While the activity is resumed, a worker thread
 * posts a message every two seconds so the main-thread handler can refresh the transfer badge from
 * the service's upload and download lists.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.media;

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
 * 相册，导航支持按时间排序
 * Fragment嵌套
 */
public class MediaActivity extends MyBaseActivity {
    private static final String TAG = MediaActivity.class.getSimpleName();
    /**
     * Tab order matters: position 0 is the timeline tab and position 1 the file-list tab, as
     * onTabSelect expects.
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{R.string.media_timeline, R.string.item_type_all};

    //region 变量
    private static final int MSG_REFRESH_UI = 10;
    private FragmentManager fragmentManager;
    /**
     * Fragment now shown in the frame; changFragmentByIndex hides it before showing another one.
     */
    private Fragment mCurNavFragment;
    /**
     * initFragment fixes the order as day, month, year, file list. The casts in updateData, the
     * select listener and the sort menus rely on exactly these indexes.
     */
    protected List<Fragment> mFragmentList = new ArrayList<>();
    //0:按日期显示 1:按月显示 2:按年显示
    protected int mCurPageIndex = 0;
    /**
     * Holds the page index that was current before the last switch. The timeline tab uses it to go
     * back to the granularity last viewed; for example, month (1) followed by the file list (3)
     * leaves 1 here.
     */
    private int mLastPageIndex = 0;
    public int mCurTabPosition = 0; // 0点击的时间线，1点击的所有图片
    //endregion

    //region 变量
    protected TitleBackLayout mTitleLayout;
    /**
     * 1-based row of the highlighted sort entry. It is recomputed from the stored order code
     * whenever a sort menu opens, and set to position + 1 when a row is clicked.
     */
    private int selectedSortId; // 选中的排序
    /**
     * Changed only by the sort menus; their toggles compare against the stored order.
     */
    private FileOrderType mOrderType = FileOrderType.NAME_ASC; // 当前排序方式
    /**
     * Taken from the login session. The sort menus read its integer order code and write the new
     * code back before persisting it.
     */
    private UserSettings mUserSettings = null; //用户设置
    private int mainColor, textMainColor;
    private OneFileType mFileType; // 页面文件类型
    private ArrayList<BackupUser> mBackupUserList = new ArrayList<>();
    protected String mCurBackupUuid = ""; //当前显示设备的uuid，空字符串表示所有设备
    /**
     * Row index in the device menu: 0 is the heading, 1 is "all devices", and row n (n ≥ 2) maps
     * to mBackupUserList.get(n - 2). For example, row 3 selects the second backup user.
     */
    private int selectedBackupUserId = 1; // 选中的设备序号
    private SelectManageTypeView mSelectMangeTypeView; // 新增内容弹窗
    /**
     * Upload and download counts are overwritten on every refreshTransferList call. Their sum
     * drives the badge.
     */
    private int uploadCount = 0;
    private int downloadCount = 0;
    /**
     * Badge attached to the title's transfer button. It starts hidden and is shown by
     * refreshTransferList.
     */
    private BadgeView mTransferBadgeView;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_db);
        // Loads the session and its settings before any menu or request reads mLoginSession or
        // mUserSettings.
        initLoginSession();
        // mainColor marks the selected row in the drop-down menus, and textMainColor marks the
        // other rows.
        mainColor = ContextCompat.getColor(this, R.color.main_color);
        textMainColor = ContextCompat.getColor(this, R.color.text_main_color);
        initView();
    }

    private void initLoginSession() {
        // Any exception here is only printed, so mUserSettings keeps its initial null if the
        // session cannot be read.
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            // If the intent has no "type" extra, mFileType keeps its initial null. Later calls
            // compare it against OneFileType.PICTURE.
            OneFileType serializableExtra = (OneFileType) intent.getSerializableExtra("type");
            if (null != serializableExtra) {
                mFileType = serializableExtra;
            }
        }

        // On the file-list page (3), the sort button opens the picture or video order menu,
        // depending on mFileType. On pages 0 to 2 it opens the day/month/year chooser.
        ImageView ibtnTransfer = $(R.id.ibtn_sort, v -> {
            if(mCurPageIndex != 3){
                showTimelinePopView(v);
            }else {
                if (mFileType.equals(OneFileType.PICTURE)){
                    showPicAllSortPopView(v);
                }else {
                    showVideoAllSortPopView(v);
                }
            }
        });

        //初始化标签栏
        initTabLayout();
        //初始化头部导航栏
        initTitleLayout();
        //初始化传输列表
        initTransViews();
        //初始化子fragment
        initFragment();
        //初始化搜索栏
        ((RelativeLayout)$(R.id.layout_search)).setVisibility(View.VISIBLE);
        // By this point initFragment has already shown the day fragment and started its load
        // through updateData.
        showSearchLayout();
    }

    /**
     * Builds three rows with ids 0, 1 and 2 and highlights the one equal to mCurPageIndex. The
     * clicked position is used directly as the page index, so row order must match the fragment
     * order; clicking "month" (position 1) shows MediaDbMonthFragment.
     */
    private void showTimelinePopView(View view) {
        List<MenuItem> list = new ArrayList<>();
        list.add(mCurPageIndex == 0 ? new MenuItem(R.drawable.icon_sort_confirm, 0, getString(R.string.common_day), mainColor, true, false, true,false) :
                new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.common_day), textMainColor, true, false, true,false));
        list.add(mCurPageIndex == 1 ? new MenuItem(R.drawable.icon_sort_confirm, 1, getString(R.string.common_month), mainColor, true, false, true,false)
                : new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.common_month), textMainColor, true, false, true, false));
        list.add(mCurPageIndex == 2 ? new MenuItem(R.drawable.icon_sort_confirm, 2, getString(R.string.common_year), mainColor, true, false, false,false)
                : new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.common_year), textMainColor, true, false, false, false));

        //初始化弹窗位置
        DropPopMenu menu = new DropPopMenu(this);
        //设置半透明背景色
        menu.setTriangleIndicatorViewColor(0x0F000000);
        menu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        menu.setItemTextColor(0x0F271C0C);
        menu.setIsShowIcon(false);
        menu.setIsShowConfirm(false);
        menu.setOnItemClickListener((view1, parentView, position, id, isConfirm) -> {
            // Leaves multi-select mode in the title before the page changes.
            mTitleLayout.showSelectedView(false, true);
            // changFragmentByIndex sets mCurPageIndex again and, before that, copies this new
            // value into mLastPageIndex.
            mCurPageIndex = position;
            changFragmentByIndex(mCurPageIndex);
        });
        menu.setMenuList(list);
        menu.show(view);

        // Sets the window alpha back to 1.0 after the menu is shown, so the activity behind it
        // stays fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Compares the integer code kept in the user settings with the code for type. The menus use
     * this to toggle direction: if NAME_ASC is stored, clicking "name" gives NAME_DESC; if
     * NAME_DESC is stored, the check fails and NAME_ASC is chosen.
     */
    private boolean isStoredOrder(FileOrderType type) {
        return mUserSettings.getFileOrderType() == FileOrderType.getTypeInter(type);
    }

    private void showPicAllSortPopView(View view) {
        // Maps the stored code to a row: 0/1 is name (row 1), 4/5 is size (row 2), 2/3 is time
        // (row 3). Any other code leaves selectedSortId as it was. An even code gets the ascending
        // icon and an odd one the descending icon, so code 5 highlights row 2 with sort_desc.
        if (mUserSettings.getFileOrderType() == 0 ||
                mUserSettings.getFileOrderType() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType() == 4 ||
                mUserSettings.getFileOrderType() == 5) {
            selectedSortId = 2;
        } else if (mUserSettings.getFileOrderType() == 2 ||
                mUserSettings.getFileOrderType() == 3) {
            selectedSortId = 3;
        }

        List<MenuItem> list = new ArrayList<>();
        list.add(selectedSortId == 1 ? new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), mainColor, false, false)
                : new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textMainColor, false, false));
        list.add(selectedSortId == 2 ? new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), mainColor, false, false)
                : new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textMainColor, false, false));
        list.add(selectedSortId == 3 ? new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3, getString(R.string.title_cmd_time_sort), mainColor, true, false, false,false)
                : new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false));

        //初始化弹窗位置
        DropPopMenu menu = new DropPopMenu(this);
        //设置半透明背景色
        menu.setTriangleIndicatorViewColor(0x0F000000);
        menu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        menu.setItemTextColor(0x0F271C0C);
        menu.setIsShowIcon(true);
        menu.setIsShowConfirm(true);
        menu.setOnItemClickListener((view1, parentView, position, id, isConfirm) -> {
            // Positions 0, 1 and 2 select name, size and time. Each one flips direction when the
            // same field is already stored.
            selectedSortId = position + 1;
            mOrderType = position == 0 ? (isStoredOrder(FileOrderType.NAME_ASC) ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC) :
                    position == 1 ? (isStoredOrder(FileOrderType.SIZE_ASC) ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC) :
                            position == 2 ? (isStoredOrder(FileOrderType.TIME_ASC) ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC) :
                                    null;
            // Writes the new order to the in-memory settings, then to the session, then to the
            // database. The all-files fragment is then reloaded from its first page.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            ((MediaDbAllFragment) mFragmentList.get(3)).getOneFileList(0);
        });
        menu.setMenuList(list);
        menu.show(view);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    private void showVideoAllSortPopView(View view) {
        // The video menu adds play duration (codes 6/7) as row 3 and moves time (codes 2/3) to row
        // 4. The other codes map as in the picture menu.
        int orderType = mUserSettings.getFileOrderType();
        if (orderType == 0 ||
                orderType == 1) {
            selectedSortId = 1;
        } else if (orderType == 4 ||
                orderType == 5) {
            selectedSortId = 2;
        } else if (orderType== 6 ||
                orderType == 7) {
            selectedSortId = 3;
        } else if (orderType == 2 ||
                orderType == 3) {
            //时间排序在第四位
            selectedSortId = 4;
        }

        List<MenuItem> list = new ArrayList<>();
        list.add(selectedSortId == 1 ? new MenuItem(orderType % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), mainColor, false, false)
                : new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textMainColor, false, false));
        list.add(selectedSortId == 2 ? new MenuItem(orderType % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), mainColor, false, false)
                : new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textMainColor, false, false));
        list.add(selectedSortId == 3 ? new MenuItem(orderType % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3, getString(R.string.title_cmd_duration_sort), mainColor, true, false, true,false)
                : new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_duration_sort), textMainColor, true, false, true, false));
        // The time row is appended last. It shows a direction icon only when time is the stored
        // order.
        if (selectedSortId == 4) {
            list.add(new MenuItem(orderType % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 4, getString(R.string.title_cmd_time_sort), mainColor, true, false,false, false));
        } else{
            list.add(new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), textMainColor, true, false,false, false));
        }

        //初始化弹窗位置
        DropPopMenu menu = new DropPopMenu(this);
        //设置半透明背景色
        menu.setTriangleIndicatorViewColor(0x0F000000);
        menu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        menu.setItemTextColor(0x0F271C0C);
        menu.setIsShowIcon(true);
        menu.setIsShowConfirm(true);
        menu.setOnItemClickListener((view1, parentView, position, id, isConfirm) -> {
            // Positions map to name, size, duration and time, with the same ascending/descending
            // toggle as in the picture menu.
            selectedSortId = position + 1;
            FileOrderType type = position == 0 ? (isStoredOrder(FileOrderType.NAME_ASC) ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC) :
                    position == 1 ? (isStoredOrder(FileOrderType.SIZE_ASC) ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC) :
                            position == 2 ? (isStoredOrder(FileOrderType.DURATION_ASC) ? FileOrderType.DURATION_DESC : FileOrderType.DURATION_ASC) :
                                    position == 3 ? (isStoredOrder(FileOrderType.TIME_ASC) ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC) :
                                            null;
            //播放时长排序需校验设备版本号
            if(position == 2 && isMoreVersionNo(2000003) != 1){
                // Duration sorting needs isMoreVersionNo(2000003) to return 1. Otherwise only a
                // toast is shown, and the order, settings and list stay unchanged.
                ToastHelper.showToast(R.string.tips_version_low);
            }else {
                mOrderType = type;
                mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
                LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
                UserSettingDao.update(mUserSettings);
                ((MediaDbAllFragment) mFragmentList.get(3)).getOneFileList(0);
            }
        });
        menu.setMenuList(list);
        menu.show(view);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * 显示搜索框
     */
    private void showSearchLayout(){
        // Tapping the search field opens SearchActivity. It passes the file type, an empty search
        // path, the current device uuid (empty for all devices) and the client list "android",
        // "ios".
        ClearEditText search_edit = $(R.id.search_edit,view -> {
            ArrayList<String> list = new ArrayList<>();
            list.clear();
            list.add("android");
            list.add("ios");
            Intent intent = new Intent(MediaActivity.this, SearchActivity.class);
            intent.putExtra("mFileType", mFileType);
            intent.putExtra("mSearchPath", "");
            intent.putExtra("uuid", mCurBackupUuid);
            intent.putExtra("client",list);
            startActivity(intent);
        });
        // The hint text depends on whether the page shows pictures or videos.
        search_edit.setHint(mFileType.equals(OneFileType.PICTURE) ? R.string.hint_search_pic : R.string.hint_search_video);
    }

    /**
     * 初始化传输列表
     */
    private void initTransViews() {
        ImageView ibtnTrans = $(R.id.ibtn_title_trans);
        // The badge starts as "0" and hidden; refreshTransferList sets the real count and its
        // visibility.
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        //设置徽标的位置是右上角
        mTransferBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(ibtnTrans);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    /**
     * 初始化顶部文件类型标签栏
     */
    private void initTabLayout() {
        CommonTabLayout tabLayout;
        ArrayList<CustomTabEntity> mTabData = new ArrayList<>();
        // One tab entity per title in TAB_ITEM_TITLE, in the same order.
        for (int i : TAB_ITEM_TITLE) {
            mTabData.add(new TabEntityTrans(getString(i)));
        }
        tabLayout = $(R.id.tab_layout);
        tabLayout.setTabData(mTabData);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurTabPosition = position;
                // The timeline tab restores the last granularity: mLastPageIndex 0 gives day, 1
                // gives month, and anything else (year or file list) gives year.
                if (position == 0) {
                    //时间线
                    int index = mLastPageIndex == 0 ? 0 : (mLastPageIndex == 1 ? 1 : 2);
                    changFragmentByIndex(index);
                }else {
                    //所有图片
                    //避免重复切换页面
                    if (mCurPageIndex == 3) {
                        return;
                    }
                    changFragmentByIndex(3);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * 初始化头部导航栏
     */
    private void initTitleLayout() {
        mTitleLayout = $(R.id.layout_title);
        mTitleLayout.setTitle(R.string.txt_all_device);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTitleLineVisible(false);
        mTitleLayout.setArrowVisible(View.VISIBLE);
        mTitleLayout.setShadowRadius(0.0f);

        // 获取标题点击事件
        mTitleLayout.addTitleClickListener(view -> {
            // The device menu opens only when ClickUtils.isFastClick() returns true.
            if (ClickUtils.isFastClick()) {
                showBackupUserPopView(mTitleLayout);
            }
        });

        // 获取返回按钮点击事件
        mTitleLayout.addBackClickListener(view -> finish());
        mTitleLayout.addTransClickListener(view -> startActivity(new Intent(this, TransActivity.class)));
        mTitleLayout.addUploadClickListener(view -> {
            // A new SelectManageTypeView is created on each tap and centred on the title bar.
            mSelectMangeTypeView = new SelectManageTypeView(this);
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);
        });

        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean isSelectAll) {
                // Select-all and dismiss are forwarded only to pages 0, 1 and 3. The year page (2)
                // has no branch, so nothing happens there.
                if (mCurPageIndex == 0) {
                    ((MediaDbDayFragment) mFragmentList.get(0)).doAll(isSelectAll);
                } else if (mCurPageIndex == 1) {
                    ((MediaDbMonthFragment) mFragmentList.get(1)).doAll(isSelectAll);
                } else if (mCurPageIndex == 3){
                    ((MediaDbAllFragment) mFragmentList.get(3)).doAll(isSelectAll);
                }
            }

            @Override
            public void onDismiss() {
                if (mCurPageIndex == 0) {
                    ((MediaDbDayFragment) mFragmentList.get(0)).setMultiModel(false, 0);
                } else if (mCurPageIndex == 1) {
                    ((MediaDbMonthFragment) mFragmentList.get(1)).setMultiModel(false, 0);
                } else if (mCurPageIndex == 3){
                    ((MediaDbAllFragment) mFragmentList.get(3)).setMultiModel(false, 0);
                }
            }
        });
    }

    /**
     * Returns the type read from the intent, or null when the intent had none.
     */
    protected OneFileType getFileType() {
        return mFileType;
    }

    /**
     * Hides the current fragment, then shows or adds the target in frame_layout_picture_db and
     * commits. It records the previous index in mLastPageIndex and calls updateData to reload the
     * target. Choosing the page already shown skips the hide and show but still reloads it. An
     * index outside 0 to 3 throws inside the try and is only logged, so no switch happens.
     */
    public void changFragmentByIndex(int index) {
        try {
            Fragment targetFragment = mFragmentList.get(index);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mCurNavFragment != null && targetFragment != mCurNavFragment) {
                // FragmentTransaction.hide and show do not change a fragment's lifecycle, so
                // onPause and onResume are called by hand to match visibility.
                mCurNavFragment.onPause();
                transaction.hide(mCurNavFragment);
            }
            mCurNavFragment = targetFragment;
            mLastPageIndex = mCurPageIndex;
            mCurPageIndex = index;
            // A fragment that was added earlier is shown again instead of being added a second
            // time.
            if (targetFragment.isAdded()) {
                if (!targetFragment.isVisible()) {
                    targetFragment.onResume();
                    transaction.show(targetFragment);
                }
            } else {
                transaction.add(R.id.frame_layout_picture_db, targetFragment);
            }
            // Commits even after the activity state has been saved; the change is lost if that
            // state is later restored.
            transaction.commitAllowingStateLoss();
            updateData();
        } catch (Exception e) {
            Log.e(TAG, "Switch Fragment Exception", e);
        }
    }

    /**
     * 初始化子Fragment
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        // Starts on the day page. The add order below defines the indexes used everywhere else.
        mCurPageIndex = 0;
        mFragmentList.add(new MediaDbDayFragment());
        mFragmentList.add(new MediaDbMonthFragment());
        mFragmentList.add(new MediaDbYearFragment());
        mFragmentList.add(new MediaDbAllFragment());
        changFragmentByIndex(mCurPageIndex);
    }

    /**
     * 更新当前界面内容
     */
    private void updateData() {
        // Shows the loading indicator and asks the current page to reload. The year page loads
        // through getTimeLine(), and the others start from offset 0 through getOneFileList(0).
        if (mCurPageIndex == 0) {
            MediaDbDayFragment mediaDbDayFragment = (MediaDbDayFragment) mFragmentList.get(0);
            showLoading(R.string.loading, true);
            mediaDbDayFragment.getOneFileList(0);
        } else if (mCurPageIndex == 1) {
            MediaDbMonthFragment mediaDbMonthFragment = (MediaDbMonthFragment) mFragmentList.get(1);
            showLoading(R.string.loading, true);
            mediaDbMonthFragment.getOneFileList(0);
        } else if (mCurPageIndex == 2){
            MediaDbYearFragment mediaDbYearFragment = (MediaDbYearFragment) mFragmentList.get(2);
            showLoading(R.string.loading, true);
            mediaDbYearFragment.getTimeLine();
        } else if (mCurPageIndex == 3) {
            MediaDbAllFragment mediaDbAllFragment = (MediaDbAllFragment) mFragmentList.get(3);
            showLoading(R.string.loading, true);
            mediaDbAllFragment.getOneFileList(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume fetches the backup device list again and starts the badge polling thread.
        // onPause stops the thread, so no refresh messages are posted while the activity is in the
        // background.
        getBackupUser();
        startRefreshUiThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefreshUiThread();
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI: {
                    refreshTransferList();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private UiThread mThread = null;

    /**
     * Worker that posts MSG_REFRESH_UI about every two seconds until stopThread is called.
     * pauseThread makes it block on wait() until resumeThread notifies it.
     */
    public class UiThread extends Thread {
        /**
         * Set by stopThread and checked at the top of each loop pass.
         */
        private boolean stop = false;
        private boolean pause = false;

        /**
         * 暂停UI线程
         */
        public void pauseThread() {
            pause = true;
        }

        /**
         * 唤醒UI线程
         */
        public void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {

            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // pause is checked again while holding the monitor, so a resumeThread
                            // that runs between the first check and wait() is not missed.
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // This two-second sleep sets the badge refresh interval.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 停止UI线程
         */
        public void stopThread() {
            stop = true;
            // interrupt() wakes the worker from sleep or wait. The InterruptedException is caught,
            // and the loop then sees stop and exits.
            interrupt();
        }
    }

    /**
     * 停止刷新线程
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Clearing the reference lets the next startRefreshUiThread create a fresh thread; a
            // stopped Thread cannot be started again.
            mThread = null;
        }
    }

    /**
     * 刷新线程
     */
    private void startRefreshUiThread() {
        // A new thread starts only when none exists or the old one has ended, so two pollers never
        // run at the same time.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * 暂停UI线程
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            // The worker stops posting at its next loop check, not immediately.
            mThread.pauseThread();
        }
    }

    /**
     * 唤醒UI线程
     */
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            // Clears pause and notifies the worker waiting on its monitor.
            mThread.resumeThread();
        }
    }

    /**
     * 刷新传输列表
     */
    private synchronized void refreshTransferList() {
        OneSpaceService oneSpaceService = MyApplication.getService();
        // Returns without changes when the service is not available or has no upload list, so the
        // badge keeps its last state.
        if (oneSpaceService == null) {
            return;
        }
        if (oneSpaceService.getUploadList() == null) {
            return;
        }

        downloadCount = oneSpaceService.getDownloadList().size();
        uploadCount = oneSpaceService.getUploadList().size();

        // The badge shows the sum of uploads and downloads, capped as "99+". For example, 70
        // uploads and 40 downloads give 110, shown as "99+". A total of 0 hides the badge.
        int transCount = uploadCount + downloadCount;
        if (transCount > 0) {
            if (transCount > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(transCount));
            }
            mTransferBadgeView.setVisibility(View.VISIBLE);
        } else {
            mTransferBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示设备用户切换列表
     */
    private void showBackupUserPopView(View view) {
        List<MenuItem> list = new ArrayList<>();
        // Builds size + 2 rows: a heading, "all devices", then one row per backup user. With 2
        // users, i runs from 0 to 3 and rows 2 and 3 show users 0 and 1. The final row comes from
        // the last branch, which passes false in the seventh argument.
        for (int i = 0; i <= mBackupUserList.size() + 1; i++) {
            MenuItem menuItem;
            //添加提示标题
            if (i == 0) {
                menuItem = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_select_check_device), textMainColor, true, false, true,false);
            } else if(i == 1) {      //添加所有设备item
                if (selectedBackupUserId == i) {
                    menuItem = new MenuItem(R.drawable.icon_sort_confirm, 0, getString(R.string.txt_all_device), mainColor, true, false, true,false);
                } else {
                    menuItem = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_all_device), textMainColor, true, false, true,false);
                }
            } else if(1 < i && i < mBackupUserList.size() + 1) {    //添加设备列表
                if (selectedBackupUserId == i) {
                    menuItem = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i-2).getDisplayName(), mainColor, true, false, true,false);
                } else {
                    menuItem = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i-2).getDisplayName(), textMainColor, true, false, true,false);
                }
            } else {        //添加最后一个设备
                if (selectedBackupUserId == i) {
                    menuItem = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i-2).getDisplayName(), mainColor, true, false, false,false);
                } else {
                    menuItem = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i-2).getDisplayName(), textMainColor, true, false, false,false);
                }
            }
            list.add(menuItem);
        }

        //初始化弹窗位置
        DropPopMenu menu = new DropPopMenu(this);
        //设置半透明背景色
        menu.setTriangleIndicatorViewColor(0x0F000000);
        menu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        menu.setItemTextColor(0x0F271C0C);
        menu.setIsShowIcon(false);
        menu.setIsShowConfirm(false);
        menu.setOnItemClickListener((view1, parentView, position, id, isConfirm) -> {
            mTitleLayout.showSelectedView(false, true);
            // Clicking the heading row (position 0) keeps the previous device selection.
            if (position != 0) {
                selectedBackupUserId = position;
            }
            //设置标题及展示内容uuid
            if (selectedBackupUserId != 0) {
                // Row 1 clears the uuid to mean all devices. Row n ≥ 2 takes the uuid and display
                // name of mBackupUserList.get(n - 2).
                if (selectedBackupUserId == 1) {
                    mCurBackupUuid = "";
                    mTitleLayout.setTitle(R.string.txt_all_device);
                } else {
                    mCurBackupUuid = mBackupUserList.get(selectedBackupUserId - 2).getUuid();
                    mTitleLayout.setTitle(mBackupUserList.get(selectedBackupUserId - 2).getDisplayName());
                }
            }
            // The current page reloads after any row click, including the heading.
            updateData();
        });
        menu.setMenuList(list, 12);
        menu.show(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * 获取备份设备列表
     */
    private void getBackupUser(){
        // The client list "android", "ios" is sent with the request, the same as the list passed
        // to the search screen.
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        list.add("android");
        list.add("ios");
        GetBackUpUserListOneDeviceApi getBackUpUserListOneDeviceApi = new GetBackUpUserListOneDeviceApi(mLoginSession);
        getBackUpUserListOneDeviceApi.setOnRequestListener(new GetBackUpUserListOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String requestTag) {
            }

            @Override
            public void onSuccess(String requestTag,ArrayList<BackupUser> userList) {
                // On success the list is rebuilt from scratch. Users with isUserDelete == 1 get
                // the tips_user_delete text appended to their display name.
                mBackupUserList.clear();
                if (!EmptyUtils.isEmpty(userList)) {
                    for (BackupUser user : userList) {
                        if (user.getIsUserDelete() == 1) {
                            user.setDisplayName(user.getDisplayName() + getString(R.string.tips_user_delete));
                        }
                        mBackupUserList.add(user);
                    }
                }
                Log.d(TAG, "onSuccess: userList" + mBackupUserList.toString());
            }

            @Override
            public void onFailure(String requestTag, int errorCode, String errorMsg) {
                // On failure a message mapped from the error code is shown, and the previous
                // device list stays as it was.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorCode, errorMsg));
            }
        });
        getBackUpUserListOneDeviceApi.setClientList(list);
        // Starts the request; the results arrive through the listener set above.
        getBackUpUserListOneDeviceApi.getUserInfo();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode if it is on; only a second press leaves the activity.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
        } else {
            super.onBackPressed();
        }
    }
}
