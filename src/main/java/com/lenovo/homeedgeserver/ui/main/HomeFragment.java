/*
 * Drives the home tab of the main screen: two grids of entries, file categories and tools, built
 * from paired static arrays of string and icon resources, plus a server-fed banner, a search bar
 * and a title showing the device name. onCreateView stores the hosting MainActivity and the login
 * session, then initViews wires the views and grids, and getBannerUrl fetches banner data
 * asynchronously. A grid tap maps its position back to a string resource id, and checkActivity
 * uses that id to choose the activity to open. The first onResume that finds the "isNeedGuide"
 * preference true runs a chain of highlight guides, each started from the previous one's dismissal
 * and ending in a welcome dialog.
 */
package com.lenovo.homeedgeserver.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.constant.ProductModels;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.HomeFileTypeAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.bean.HomeType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerBannerApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetDeviceNameApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.model.serverapi.bean.BannerInfo;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.local.LocalFilesActivity;
import com.lenovo.homeedgeserver.ui.main.backup.BackupActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.allbackup.AllBackupFileActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.audio.AudioDbActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.document.DocDbActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.media.MediaActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.pcshare.PcShareDirActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.ui.main.guide.FreshmanGuideComponent;
import com.lenovo.homeedgeserver.ui.mine.WebViewActivity;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.MyItemDecoration;
import com.lenovo.homeedgeserver.widget.SpacesItemDecoration;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.ArrayList;

/**
 * Serves as the item listener for both grid adapters and as the click listener for the title bar,
 * telling sources apart by adapter identity and by view id.
 */
public class HomeFragment extends Fragment implements OnItemClickListener, View.OnClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Read by onBackPressed; backToHome resets it to false.
     */
    private boolean showFileViews = false;//当前显示的是否是文件类型页面
    /**
     * Filled by initData(0) in the order of ITEM_TEXT_FIRST, which onItemClick relies on to map a
     * tapped position back to its resource id.
     */
    private final ArrayList<HomeType> mFileTypeList = new ArrayList<>();//文件类型
    /**
     * Filled by initData(1) in the order of ITEM_TEXT_SECOND, under the same position rule as the
     * file list.
     */
    private final ArrayList<HomeType> mToolTypeList = new ArrayList<>();//工具类型
    /**
     * Both adapters are compared by reference in onItemClick to tell which grid was tapped.
     */
    private HomeFileTypeAdapter homeFileTypeAdapter, homeToolTypeAdapter;
    /**
     * Refreshed in onCreateView, onStart and getDeviceName; onResume reads its device info to set
     * the title.
     */
    private LoginSession mLoginSession;
    private RecyclerView mFileRecyclerView;
    private NestedScrollView mHomeLayout;
    /**
     * Reused by each guide step to hold the grid cell currently being highlighted.
     */
    private LinearLayout mGuideLayout;
    private MainActivity mMainActivity;
    private BGABanner mBanner;
    /**
     * Holds the url of each banner entry, appended in banner order by initBanner.
     */
    public ArrayList<String> FAQList = new ArrayList<>();
    /**
     * Device model read from the session at view creation; it stays null when there is no session,
     * and showWelcomeDialog is its only reader.
     */
    private String model;

    //顶部栏
    private TitleBackLayout mTitleBackLayout;
    //设备名称
    private String mDeviceName;


    /*
     * HomeFragment页面返回上一级
     * */
    public boolean onBackPressed() {
        // Returns true when the press was consumed by switching from the file view back to the
        // home menu; false lets the caller handle it.
        if (showFileViews) {
            backToHome();
            return true;
        } else {
            return false;
        }
    }

    /*
     * 返回home
     * */
    public void backToHome() {
        // Restores both the home menu and the title bar, then clears the flag so the next back
        // press is not consumed.
        mHomeLayout.setVisibility(View.VISIBLE);
        mTitleBackLayout.setVisibility(View.VISIBLE);
        showFileViews = false;
    }

    /**
     * String resource ids double as item identifiers: the same int labels a grid cell and selects
     * the branch in checkActivity, so each must stay distinct.
     */
    private static final int ITEM_PIC = R.string.file_type_pic;
    private static final int ITEM_VIDEO = R.string.item_type_video;
    private static final int ITEM_AUDIO = R.string.file_type_audio;
    private static final int ITEM_DOC = R.string.item_type_doc;
    private static final int ITEM_SAFE = R.string.item_type_safe;
    private static final int ITEM_ALL = R.string.item_type_all;
    private static final int TOOL_PC_BACKUP = R.string.item_tool_pc_backup;
    private static final int TOOL_PC_SHARE = R.string.item_pc_share;
    private static final int ITEM_PHONE_DOWNLOAD = R.string.item_tool_download;
    private static final int TOOL_BACKUP_SETTING = R.string.backup_setting;
    /**
     * Text and icon arrays pair up index for index: the file pair has six entries and the tool
     * pair four, and initData reads both arrays using only the text array's length.
     */
    private static final int[] ITEM_TEXT_FIRST = {ITEM_PIC, ITEM_VIDEO, ITEM_AUDIO, ITEM_DOC, ITEM_SAFE, ITEM_ALL};
    private static final int[] ITEM_ICON_FIRST = {R.drawable.home_icon_pic_file, R.drawable.home_icon_video_file,
            R.drawable.home_icon_music_file, R.drawable.home_icon_doc_file, R.drawable.home_icon_safe_file, R.drawable.home_icon_mine_file};
    private static final int[] ITEM_TEXT_SECOND = {TOOL_PC_BACKUP, TOOL_PC_SHARE, ITEM_PHONE_DOWNLOAD, TOOL_BACKUP_SETTING};
    private static final int[] ITEM_ICON_SECOND = {R.drawable.home_icon_pc_backup, R.drawable.home_icon_pc_share, R.drawable.home_icon_phone_download, R.drawable.home_icon_phone_backup};


    private void initViews(View root) {
        // Started before the title bar is looked up; the name arrives later through a callback.
        getDeviceName();
        // Views are found through the activity's $ helper.
        LinearLayout searchLayout = mMainActivity.$(root, R.id.layout_search);
        searchLayout.setOnClickListener(v -> {
            // The search page opens only when ClickUtils.isFastClick() returns true, the same gate
            // used by the grids and the QR button.
            if (ClickUtils.isFastClick()) {
                ArrayList<String> selectDirList = new ArrayList<>();
                selectDirList.clear();
                // The client list passes the "android" and "ios" entries to the search page, with
                // the search path left empty.
                selectDirList.add("android");
                selectDirList.add("ios");
                Intent intent = new Intent(mMainActivity, SearchActivity.class);
                intent.putExtra("mFileType", OneFileType.SEARCH);
                intent.putExtra("mSearchPath", "");
                intent.putExtra("client", selectDirList);
                startActivity(intent);
            }
        });
        mBanner = mMainActivity.$(root, R.id.banner);
        mHomeLayout = mMainActivity.$(root, R.id.layout_home_menu, View.VISIBLE);
        mTitleBackLayout = mMainActivity.$(root, R.id.layout_title);
        mTitleBackLayout.setLeftTextVisible(false);
        mTitleBackLayout.setBackBtnVisible(false);
        mTitleBackLayout.setUploadButtonRes(R.drawable.search_icon);

        // The upload button receives the search icon but is hidden, and the trans button receives
        // the QR icon and is hidden too; onClick still listens for the trans button.
        mTitleBackLayout.setUploadBtnVisible(View.GONE);
        mTitleBackLayout.setTransBtnVisible(View.GONE);
        mTitleBackLayout.setTransButtonRes(R.drawable.upload_icon_qr);
        // Both listeners point at this fragment, but onClick acts only on the trans button id.
        mTitleBackLayout.addBackClickListener(this);
        mTitleBackLayout.addTransClickListener(this);
        mTitleBackLayout.setShadowRadius(0);
        // The list is filled before the adapter is built, so the first layout shows all six items.
        initData(0);

        mFileRecyclerView = mMainActivity.$(root, R.id.recycle_view_file);
        // Three columns for six file items give two rows; the tool grid below uses four columns
        // for its four items, a single row.
        mFileRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 3));
        mFileRecyclerView.addItemDecoration(new SpacesItemDecoration(30, 30));
        homeFileTypeAdapter = new HomeFileTypeAdapter(R.layout.item_home_file_type, mFileTypeList);
        homeFileTypeAdapter.setOnItemClickListener(this);
        mFileRecyclerView.setAdapter(homeFileTypeAdapter);  //适配器
        homeFileTypeAdapter.notifyDataSetChanged();

        // Filled before the tool adapter exists, for the same reason as initData(0).
        initData(1);
        RecyclerView toolRecyclerView = mMainActivity.$(root, R.id.recycle_view_tool);
        toolRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 4));
        toolRecyclerView.addItemDecoration(new MyItemDecoration.Builder(mMainActivity).setHorizontalSpan(2.0f).setVerticalSpan(2.0f).setColorResource(R.color.grid_gray)
                .setShowLastLine(false).build());
        homeToolTypeAdapter = new HomeFileTypeAdapter(R.layout.item_home_tool_type, mToolTypeList);
        homeToolTypeAdapter.setOnItemClickListener(this);
        toolRecyclerView.setAdapter(homeToolTypeAdapter);  //适配器
        homeToolTypeAdapter.notifyDataSetChanged();
    }

    private void checkActivity(int resId) {
        // Zero arrives from onItemClick when the adapter matched neither grid, and any
        // non-positive id is ignored.
        if (resId <= 0) {
            return;
        }
        // The safe box and backup settings branches leave intent null because they open their
        // screen, or show a toast, on their own; the shared startActivity at the end runs only for
        // the other branches.
        Intent intent = null;
        if (resId == ITEM_PIC) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "pic");
            intent = new Intent(mMainActivity, MediaActivity.class);
            intent.putExtra("type", OneFileType.PICTURE);
        } else if (resId == ITEM_VIDEO) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "video");
            intent = new Intent(mMainActivity, MediaActivity.class);
            intent.putExtra("type", OneFileType.VIDEO);
        } else if (resId == ITEM_AUDIO) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "music");
            intent = new Intent(mMainActivity, AudioDbActivity.class);
            intent.putExtra("type", OneFileType.AUDIO);
        } else if (resId == ITEM_DOC) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "doc");
            intent = new Intent(mMainActivity, DocDbActivity.class);
            intent.putExtra("type", OneFileType.DOC);
        } else if (resId == ITEM_SAFE) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "safe");
            // Only a result of exactly 1 goes on to fetch the safe box pin; any other value shows
            // the low-version toast and opens nothing.
            int versionResult = mMainActivity.isMoreVersionNo(2000003);
            if (versionResult == 1) {//版本高
                getBoxPin();
            } else {
                ToastHelper.showToast(R.string.tips_version_low);
            }
        } else if (resId == ITEM_ALL) {
            // AllBackupFileActivity serves both the phone and the PC backup entries, and only the
            // "client" extra differs: "PhoneClient" here and "PcClient" for TOOL_PC_BACKUP.
            intent = new Intent(mMainActivity, AllBackupFileActivity.class);
            intent.putExtra("client", "PhoneClient");
        } else if (resId == ITEM_PHONE_DOWNLOAD) {
            intent = new Intent(mMainActivity, LocalFilesActivity.class);
        } else if (resId == TOOL_BACKUP_SETTING) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "backup");
            gotoPhoneBackUpActivity(false);

        } else if (resId == TOOL_PC_BACKUP) {
            intent = new Intent(mMainActivity, AllBackupFileActivity.class);
            intent.putExtra("client", "PcClient");
        } else if (resId == TOOL_PC_SHARE) {
            intent = new Intent(mMainActivity, PcShareDirActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Asks the server for the current device's safe box salt and opens SafeBoxPwdActivity in one
     * of three modes: the salt itself, "noPin" when the returned salt is empty, or "needBuild"
     * when the server answers ERR_ONE_NO_FOUND. Without a session it does nothing.
     */
    private void getBoxPin() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) return;
        String mSession = loginSession.getSession();
        String sn = loginSession.getDeviceInfo().getSn();
        OneServerGetSafePinApi getSafePinApi = new OneServerGetSafePinApi(mSession, sn);
        getSafePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, String s, String s1) {
                // The reply arrives asynchronously; if the fragment has been detached in the
                // meantime, the activity start is skipped.
                if (!isAdded()) return;
                /**
                 *
                 * @param isInitialized 安全箱是否已经初始化
                 * */
                boolean isInitialized;
                Intent intent;
                Log.d(TAG, "onSuccess: salt" + s + "initUid:" + s1);
                // An empty salt opens the page with isInitialized false and salt "noPin"; any
                // non-empty salt is passed on with isInitialized true.
                if (EmptyUtils.isEmpty(s)) {
                    isInitialized = false;
                    intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", isInitialized);
                    intent.putExtra("salt", "noPin");
                } else {
                    isInitialized = true;
                    intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", isInitialized);
                    intent.putExtra("salt", s);
                }
                // Both branches share the "fromWhere" extra, which is set once here.
                intent.putExtra("fromWhere", "safeBox");
                startActivity(intent);
            }

            @Override
            public void onFailure(String tag, int code, String msg) {
                // Same detached-fragment guard as in onSuccess.
                if (!isAdded()) return;
                // 安全箱尚未创建
                if (code == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    Intent intent1 = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent1.putExtra("isInitialized", false);
                    intent1.putExtra("salt", "needBuild");
                    intent1.putExtra("fromWhere", "safeBox");
                    startActivity(intent1);
                } else {
                    // Any other error code is shown as a toast through HttpErrorNo.getServerMsg,
                    // and nothing is opened.
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(code, msg));
                }
            }
        });
        getSafePinApi.getPin();
    }

    /*
     * 获取设备名称
     * */
    private void getDeviceName() {
        // While the activity reports that a token refresh is needed, the call reschedules itself
        // every 2000 ms on a new Handler and proceeds only once the check returns false.
        if (mMainActivity.isNeedRefreshToken()) {
            new Handler().postDelayed(this::getDeviceName, 2000);
        } else {
            // Returns silently without a session, as getBoxPin does.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) return;
            String mSession = mLoginSession.getSession();
            String sn = mLoginSession.getDeviceInfo().getSn();
            OneServerGetDeviceNameApi getNameApi = new OneServerGetDeviceNameApi(mSession, sn);
            getNameApi.setOnGetNameListener(new OneServerGetDeviceNameApi.OnGetNameListener() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String tag, String name) {
                    // The name goes into the field, the session's device info and the title, so
                    // onResume can show it again from the session later.
                    mDeviceName = name;
                    mLoginSession.getDeviceInfo().setName(mDeviceName);
                    mTitleBackLayout.setTitle(name);
                }

                // A failure leaves the title unchanged.
                @Override
                public void onFailure(String tag, int code, String msg) {

                }
            });
            getNameApi.getDeviceName();
        }
    }

    /**
     * Refills the list with one full set of items, so a recreated view shows each item once.
     * Type 0 fills the file grid and type 1 the tool grid; any other value adds nothing.
     */
    private void initData(int type) {
        // With type 0 the loop runs six times, and the first entry pairs ITEM_PIC with the picture
        // icon; type 1 runs four times, starting with TOOL_PC_BACKUP.
        if (type == 0) {
            mFileTypeList.clear();
            for (int i = 0; i < ITEM_TEXT_FIRST.length; i++) {
                HomeType item = new HomeType();
                item.setItemText(ITEM_TEXT_FIRST[i]);
                item.setItemIcon(ITEM_ICON_FIRST[i]);
                mFileTypeList.add(item);
            }
        } else if (type == 1) {
            mToolTypeList.clear();
            for (int i = 0; i < ITEM_TEXT_SECOND.length; i++) {
                HomeType item = new HomeType();
                item.setItemText(ITEM_TEXT_SECOND[i]);
                item.setItemIcon(ITEM_ICON_SECOND[i]);
                mToolTypeList.add(item);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nav_home, container, false);
        // Must be assigned before initViews, which looks up every view through the activity.
        mMainActivity = (MainActivity) getActivity();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // The model is read only when a session exists.
        if (mLoginSession != null) {
            model = mLoginSession.getDeviceInfo().getModel();
        }
        initViews(root);
        // The banner request starts after initViews, so mBanner is already assigned when
        // initBanner runs.
        getBannerUrl();
        return root;
    }

    /**
     * Failures are ignored and leave the banner empty.
     */
    private void getBannerUrl() {
        OneServerBannerApi bannerApi = new OneServerBannerApi();
        bannerApi.setOnConfigListener(new OneServerBannerApi.OnConfigListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, ArrayList<BannerInfo> bannerInfos) {
                initBanner(bannerInfos);
            }

            @Override
            public void onFailure(String tag, int code, String msg) {
            }
        });
        bannerApi.config();
    }

    private void initBanner(ArrayList<BannerInfo> bannerInfoArrayList) {
        // Each banner page loads its image with Glide from the string at that position in
        // advertImages, which is the model handed to the adapter.
        mBanner.setAdapter((banner, itemView, model, position) -> Glide.with(mMainActivity)
                .load(model)
                .fitCenter()
                .dontAnimate()
                .into((ImageView) itemView));
        ArrayList<String> advertImages = new ArrayList<>();
        // Pictures and urls are collected in the same order, so index i in advertImages and index
        // i in FAQList come from the same BannerInfo.
        for (BannerInfo bannerInfo : bannerInfoArrayList) {
            advertImages.add(bannerInfo.getPic());
            FAQList.add(bannerInfo.getUrl());
        }
        Log.d(TAG, "initBanner: FAQ" + FAQList.toString());
        mBanner.setData(advertImages, null);//更新数据源
        BGALocalImageSize localImageSize = new BGALocalImageSize(720, 1280, 320, 640);
        // A tap uses its position to read the title from the same list; mLoadId is the position
        // plus 6, so the first banner sends 6 and the third sends 8.
        mBanner.setDelegate((BGABanner.Delegate) (banner, itemView, model, position) ->
        {
            AnalyticsTracker.getInstance().trackEvent("pageview", "help");
            String title = bannerInfoArrayList.get(position).getTitle();
            Intent WebIntent = new Intent(mMainActivity, WebViewActivity.class);
            WebIntent.putExtra("mLoadId", position + 6);
            WebIntent.putExtra("Title", title);
            startActivity(WebIntent);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the session each time the fragment starts, so onResume reads the current one.
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    @Override
    public void onClick(View v) {
        // Only the trans button acts here; the back button also reports to this listener, but it
        // is hidden and ignored.
        if (v.getId() == R.id.ibtn_title_trans) {
            if (ClickUtils.isFastClick()) {
                mMainActivity.gotoQrActivity();
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // resId stays 0 if neither adapter matches, and checkActivity then returns at once.
        int resId = 0;
        if (adapter == homeFileTypeAdapter) {
            // The position indexes the static text array directly, which works because initData
            // built the list from that same array in the same order.
            resId = ITEM_TEXT_FIRST[position];
        } else if (adapter == homeToolTypeAdapter) {
            resId = ITEM_TEXT_SECOND[position];
        }
        if (ClickUtils.isFastClick()) {
            checkActivity(resId);
        }
    }

    /*
     * gotoPhoneBackUpActivity
     * */
    private void gotoPhoneBackUpActivity(boolean isFreshmanGuide) {
        // The guide flag travels as the string "yes" or "no", not as a boolean; the welcome dialog
        // passes true and the backup settings tool passes false.
        Intent mIntent = new Intent(mMainActivity, BackupActivity.class);
        mIntent.putExtra("isFreshmanGuide", isFreshmanGuide ? "yes" : "no");
        startActivity(mIntent);
    }

    /*
     * showGuideView新手引导
     * */
    private void showGuideView() {
        //GuideView
        GuideBuilder builder = new GuideBuilder();
        // First step of the guide chain, highlighting the whole file grid.
        builder.setTargetView(mFileRecyclerView)
                .setAlpha(150)
                .setHighTargetCorner(50)
                .setHighTargetPadding(0);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // Each step starts the next from onDismiss, in this order: file grid, safe box
                // cell, PC backup, PC share, phone backup settings, add button, then the welcome
                // dialog.
                showSafeBoxGuide();
            }
        });
        String defaultText = getString(R.string.txt_guide_db_file_btn);
        builder.addComponent(new FreshmanGuideComponent(mMainActivity, defaultText, false, 0));
        builder.createGuide().show(mMainActivity);
    }

    /*
     * showSafeBoxGuide
     * */
    private void showSafeBoxGuide() {
        // Position 4 of the file grid is ITEM_SAFE, the safe box cell; the cast expects that
        // cell's layout_nav view to be a LinearLayout.
        mGuideLayout = (LinearLayout) homeFileTypeAdapter.getViewByPosition(4, R.id.layout_nav);
        //GuideView
        GuideBuilder builder = new GuideBuilder();
        builder.setAutoDismiss(true);
        builder.setTargetView(mGuideLayout)
                .setAlpha(150)
                .setHighTargetCorner(50)
                .setHighTargetPadding(0);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // Starts the tool guides at index 1, which targets the PC backup cell.
                showPcToolGuide(1);
            }
        });
        String defaultText = getString(R.string.txt_guide_safe_box);
        builder.addComponent(new FreshmanGuideComponent(mMainActivity, defaultText, false, 0));
        builder.createGuide().show(mMainActivity);
    }

    /*
     * showPcToolGuide
     * */
    private void showPcToolGuide(int index) {
        int[] texts = {R.string.txt_guide_pc_backup_root, R.string.txt_guide_pc_share};
        // Index 1 and 2 highlight tool positions 0 and 1 (PC backup, PC share) with texts[index -
        // 1]. Index 3 falls through to showPhoneBackupGuide, which targets position 3, so position 2 is
        // never highlighted.
        if (index < 3) {
            // Captured as final so the dismiss callback can advance to the next index.
            final int pindex = index;
            mGuideLayout = (LinearLayout) homeToolTypeAdapter.getViewByPosition(pindex - 1, R.id.layout_nav);
            //GuideView
            GuideBuilder builder = new GuideBuilder();
            builder.setAutoDismiss(true);
            builder.setTargetView(mGuideLayout)
                    .setAlpha(150)
                    .setHighTargetCorner(30)
                    .setHighTargetPadding(15);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                    showPcToolGuide(pindex + 1);
                }
            });
            // The text offset is the cell's center x minus half the screen width, plus 30,
            // converted from pixels to dp. For example, a cell at left 270 with width 180 has
            // center 360; on a 1080 px screen the half width is 540, so 360 - 540 + 30 = -150 px
            // before conversion.
            int viewCenterX = mGuideLayout.getLeft() + mGuideLayout.getWidth() / 2;
            int halfScreenWidth = getResources().getDisplayMetrics().widthPixels / 2;
            int leftMargin = DisplayUtil.px2dip(mMainActivity, viewCenterX - halfScreenWidth + 30);
            String defaultText = getString(texts[pindex - 1]);
            builder.addComponent(new FreshmanGuideComponent(mMainActivity, defaultText, true, leftMargin));
            builder.createGuide().show(mMainActivity);
        } else {
            showPhoneBackupGuide();
        }
    }

    /*
     * showPhoneBackupGuide
     * */
    private void showPhoneBackupGuide() {
        // Position 3 of the tool grid is TOOL_BACKUP_SETTING, the phone backup settings cell.
        mGuideLayout = (LinearLayout) homeToolTypeAdapter.getViewByPosition(3, R.id.layout_nav);
        //GuideView
        GuideBuilder builder = new GuideBuilder();
        builder.setAutoDismiss(true);
        builder.setTargetView(mGuideLayout)
                .setAlpha(150)
                .setHighTargetCorner(30)
                .setHighTargetPadding(15);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showAddButtonGuide();
            }
        });
        // Same centering math as in showPcToolGuide, applied to cell 3.
        int viewCenterX = mGuideLayout.getLeft() + mGuideLayout.getWidth() / 2;
        int halfScreenWidth = getResources().getDisplayMetrics().widthPixels / 2;
        int leftMargin = DisplayUtil.px2dip(mMainActivity, viewCenterX - halfScreenWidth + 30);
        String defaultText = getString(R.string.txt_guide_phone_backup);
        builder.addComponent(new FreshmanGuideComponent(mMainActivity, defaultText, true, leftMargin));

        builder.createGuide().show(mMainActivity);
    }

    /*
     * showAddButtonGuide
     * */
    private void showAddButtonGuide() {
        GuideBuilder builder = new GuideBuilder();
        // Targets a view held by MainActivity rather than by this fragment.
        builder.setTargetView(mMainActivity.mGuideAddLayout)
                .setAlpha(150)
                .setHighTargetGraphStyle(1);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // The chain ends here by opening the welcome dialog.
                showWelcomeDialog();
            }
        });
        String defaultText = getString(R.string.txt_guide_upload_btn);
        builder.addComponent(new FreshmanGuideComponent(mMainActivity, defaultText, true, 0));
        builder.createGuide().show(mMainActivity);
    }

    /*
     * 欢迎对话框
     * */
    private void showWelcomeDialog() {

        // The title depends on whether ProductModels.isModelSMB reports the model stored at view
        // creation.
        int resId = ProductModels.isModelSMB(model) ? R.string.txt_welcome_use_smb : R.string.txt_welcome_use;
        new LenovoDialog.Builder(mMainActivity)
                .title(resId)
                .content(R.string.txt_try_use_backup)
                .positive(R.string.txt_backup_now)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // Accepting opens the backup screen with the guide flag set, which arrives
                    // there as "yes".
                    gotoPhoneBackUpActivity(true);
                })
                .negative(R.string.upgrade_next_time)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the activity is checking the pin code, the whole refresh is skipped, including the
        // guide.
        if (mMainActivity.mCheckingPinCode) return;

        if (mLoginSession != null) {
            DeviceInfo info = mLoginSession.getDeviceInfo();
            // The title comes from the session, which getDeviceName updates when the name arrives.
            if (info != null)
                mTitleBackLayout.setTitle(info.getName());
        }
        // The preference is read with true as its default and then stored as false.
        if ((boolean) SharedPreferencesHelper.get("isNeedLogin", true)) {
            SharedPreferencesHelper.put("isNeedLogin", false);
        }

        if ((boolean) SharedPreferencesHelper.get("isNeedGuide", true)) {
            // The flag is stored as false before the guide is scheduled, so a later onResume finds
            // it false and does not schedule the guide again.
            SharedPreferencesHelper.put("isNeedGuide", false);
            // Waits 350 ms, then posts to the file grid's message queue before starting the first
            // guide step.
            new Handler().postDelayed(() -> mFileRecyclerView.post(this::showGuideView), 350);
        }
    }

    @Override
    public void onPause() {
        // Only defers to the base class.
        super.onPause();
    }
}
