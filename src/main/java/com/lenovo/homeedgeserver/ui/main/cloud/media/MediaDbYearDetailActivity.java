/*
 * Shows the pictures or videos of one year or one month in a four-column grid grouped under
 * per-day headers. The files are fetched from the device page by page, and the user can select
 * files and act on them through a bottom panel. The launching intent supplies a uuid, a "time"
 * title of the form year or year-month, and a type. initView turns that title into a millisecond
 * range, which getOneFileList sends in seconds with each page request. Each response fills
 * mCurrentPageList and mFileList, and notifyRefreshComplete appends the page to
 * mGridPhotoSectionList, which backs the adapter. Selection lives in two lists, one of files and
 * one of grid entries, emptied by a reload from page 0.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.media;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.OneGridPhotoAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.GridPhotoSection;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 电子相册=>年 详情页
 */

public class MediaDbYearDetailActivity extends MyBaseActivity {

    private static final String TAG = MediaDbYearDetailActivity.class.getSimpleName();
    private TitleBackLayout mTitleLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private FileManagePanel mManagePanel;
    private EmptyLayout mEmptyLayout;

    private OneGridPhotoAdapter mGridAdapter;
    /**
     * Every file loaded so far, in page order across all pages; opening a file passes this list
     * and the file's index in it, and it alone decides whether the empty layout shows.
     */
    ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Only the files of the latest response; notifyRefreshComplete reads it to append grid
     * entries, and a failure clears it so nothing is appended.
     */
    ArrayList<OneFile> mCurrentPageList = new ArrayList<>();
    /**
     * Selected files, changed beside mSelectedGridPhotoSectionList, which holds the grid entries
     * of the same choice and is the selection the adapter receives.
     */
    ArrayList<OneFile> mSelectedList = new ArrayList<>();   //选择的数据
    /**
     * Flat list the adapter shows: a header entry for a day followed by that day's file entries,
     * appended to one page at a time.
     */
    ArrayList<GridPhotoSection> mGridPhotoSectionList = new ArrayList<>();    //按照时间分组的带Tile的OneFile
    ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList = new ArrayList<>();    //选择的带Tile的OneFile
    LoginSession mLoginSession = null;
    /**
     * Zero-based index of the last page that returned files, and the page count that response
     * reported; the load-more footer compares them before asking for another page.
     */
    int mPage = 0, mPages = 0;
    OneFileType mFileType = OneFileType.PICTURE; //默认图片

    private String titleTxt;
    /**
     * startTime and endTime are local-time millisecond bounds set only by initTime; both stay 0 if
     * the title splits into neither one nor two parts.
     */
    private long startTime;
    private long endTime;
    /**
     * Sent with every list request through setUuid; replaced by the intent's "uuid" extra in
     * initView.
     */
    private String mCurUuid = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_db_year_detail);
        mLoginSession = LoginManage.getInstance().getLoginSession();

        // initView must run before the first request, because it sets the file type, time range
        // and uuid the request uses and builds the adapter that notifyRefreshComplete updates.
        initView();
        getOneFileList(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen, including to open a file viewer, drops select mode;
        // setMultiModel(false) hides the panels, which also clears both selection lists.
        setMultiModel(false, 0);
    }

    /**
     * Requests one zero-based page. Results arrive in the listener: page 0 resets all lists, and
     * every response, success or failure, goes through notifyRefreshComplete, which also ends the
     * loading and refresh indicators.
     */
    final void getOneFileList(final int page) {
        // While the token needs refreshing, the call is put off and retried every 2 seconds with
        // the same page, for as long as the check stays true.
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOneFileList(page);
                }
            }, 2 * 1000);
            return;
        }

        // The session is read again because a token refresh may have replaced it; with no session
        // nothing is requested and no listener callback runs.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null)
            return;
        ListDbOneDeviceApi api = new ListDbOneDeviceApi(mLoginSession, mFileType);
        api.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
            @Override
            public void onStart(String url) {
                showLoading(R.string.loading, true);
            }

            @Override
            public void onSuccess(String url, OneFileType type, int count, int pages, int page, ArrayList<OneFile> list) {
                // A first page is a full reload: every loaded file and every selection is dropped,
                // so notifyRefreshComplete then leaves select mode because the selection lists are
                // empty.
                if (page == 0) {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }
                mCurrentPageList.clear();
                // mPage and mPages advance only when the page returned files. An empty page leaves
                // both unchanged, and mCurrentPageList stays empty.
                if (!EmptyUtils.isEmpty(list)) {
                    mCurrentPageList.addAll(list);
                    mFileList.addAll(list);

                    mPage = page;
                    mPages = pages;
                }
                notifyRefreshComplete();
            }


            @Override
            public void onFailure(String url, int code, String msg) {
                // A refused connection or unknown host gets a dialog that cannot be cancelled; a
                // not-logged-in code refreshes the token and retries the same page 2 seconds later
                // unless the activity is destroyed; any other code shows the device message as a
                // toast.
                if (code == HttpErrorNo.ERR_CONNECT_REFUSED || code == HttpErrorNo.ERR_UNABLE_HOST) {
                    new LenovoDialog.Builder(MediaDbYearDetailActivity.this)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know)
                            .setCancelable(false).setTouchCancelable(false)
                            .onNeutral((dialog, which) -> dialog.dismiss()).show();
                } else if (code == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                getOneFileList(page);
                            }
                        }
                    }, 2 * 1000);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                }
                // Clearing the current page makes notifyRefreshComplete append nothing while still
                // updating the empty view, counts and indicators, so pages already shown stay on
                // screen.
                mCurrentPageList.clear();
                notifyRefreshComplete();
            }
        });
        api.setUuid(mCurUuid);
        // Videos are filtered and sorted newest first by cttime, pictures by sttime, the same
        // fields notifyRefreshComplete groups by. The range goes out in whole seconds: a start of
        // 5,999 ms is sent as 5.
        if(mFileType.equals(OneFileType.VIDEO)){
            api.setOrder("cttime_desc");//降序
            api.setCtTime(startTime / 1000, endTime / 1000);
        }else{
            api.setOrder("sttime_desc");//降序
            api.setStTime(startTime / 1000, endTime / 1000);
        }

        api.list(page);
    }

    private void initAdapter() {
        // The adapter gets the section list and the selected section list; this class changes
        // those lists and then calls notifyDataSetChanged.
        mGridAdapter = new OneGridPhotoAdapter(this, mLoginSession, mGridPhotoSectionList, mSelectedGridPhotoSectionList);
        mGridAdapter.setOnItemClickListener(mFileItemClickListener);
        mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Taps on a cell's select button go to mFileItemChildClickListener rather than to the item
        // click listener.
        mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
        mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView gridList = $(R.id.recycler_view);
        gridList.setLayoutManager(new GridLayoutManager(this, 4));
        gridList.setAdapter(mGridAdapter);
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            GridPhotoSection item = (GridPhotoSection) adapter.getItem(position);
            // Day headers ignore taps.
            if (item != null && item.isHeader()) {
                return;
            }
            // In select mode a tap toggles the file: the checkbox still shows the old state, so a
            // checked box removes the file and its entry from the selection lists and an unchecked
            // one adds them. In browse mode the viewer gets the whole loaded list and the file's
            // index in it, so it can move across every loaded page.
            if (mGridAdapter.isSelectMode) {
                /***** 非第一次进入多选模式 *****/
                CheckBox checkBox = $(view, R.id.cb_select);
                boolean isCheck = checkBox.isChecked();
                OneFile file = item.getOneFile();
                if (isCheck) {
                    mSelectedList.remove(file);
                    mSelectedGridPhotoSectionList.remove(item);
                } else {
                    mSelectedList.add(file);
                    mSelectedGridPhotoSectionList.add(item);
                }
                updateSelectPosition();
                mGridAdapter.notifyDataSetChanged();
            } else {
                /***** 非多选模式（浏览状态） *****/
                FileUtils.openOneFile(mLoginSession, MediaDbYearDetailActivity.this,
                        mFileList.indexOf(item.getOneFile()), mFileList, mFileType);
            }

        }
    };

    /**
     * Returning true consumes the long press, so no item click follows. Headers are consumed
     * without effect; the first long press on a file enters select mode with that file selected,
     * and later ones toggle like a tap and also rebuild the panel items.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            GridPhotoSection item = (GridPhotoSection) adapter.getItem(position);
            if (item.isHeader()) {
                return true;
            }
            if (!mGridAdapter.isSelectMode) {
                setMultiModel(true, position);//进入多选模式  第一次进入
            } else {
                /***** 非第一次进入多选模式 *****/
                CheckBox checkBox = $(view, R.id.cb_select);
                boolean isCheck = checkBox.isChecked();
                OneFile file = item.getOneFile();
                if (isCheck) {
                    mSelectedList.remove(file);
                    mSelectedGridPhotoSectionList.remove(item);
                } else {
                    mSelectedList.add(file);
                    mSelectedGridPhotoSectionList.add(item);
                }
                updateSelectPosition();
                updateSelectAndManagePanel(false);
                mGridAdapter.notifyDataSetChanged();
            }
            // Runs in both branches so the title count and panel items match the new selection,
            // including the entry added by setMultiModel.
            updateSelectView();//更新数量
            return true;
        }
    };

    /**
     * The select button only starts select mode: outside it, the selection bars are shown, the
     * adapter switches to select mode and the cell's entry is selected; inside select mode this
     * listener does nothing. The position indexes mGridPhotoSectionList directly.
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.ibtn_select) {
                if (!mGridAdapter.isSelectMode) {
                    showSelectedView(true);
                    mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
                    mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
                    updateSelectView();//更新数量
                }
            }
        }
    };

    private void initEmptyLayout() {
        // The empty view starts hidden and is shown by notifyRefreshComplete when no file is
        // loaded; only picture and video get their own image and text.
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        if (mFileType == OneFileType.PICTURE) {
            mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
        } else if (mFileType == OneFileType.VIDEO) {
            mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
            mEmptyLayout.setEmptyImage(R.drawable.empty_video);
        }
    }

    /**
     * Turns the "time" title into a range: "Y-M" covers that month and "Y" that year, from the
     * first day at 00:00:00 to the first day of the next period, in the default time zone.
     * Calendar months are zero-based, hence the minus one: a month part of 3 gives 2, March. A
     * part that is not a number makes parseInt throw NumberFormatException.
     */
    private void initTime() {
        String[] split = titleTxt.split("-");
        if (split.length == 2) { //说明是-月份名称

            //指定具体级别（S级别）的时间戳
            int year = Integer.parseInt(split[0]);
            int month = Integer.parseInt(split[1]) - 1;
            Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
            ca.set(year, month, 1, 0, 0, 0);//设置时间为0时0分0秒
            startTime = ca.getTime().getTime();
            // December is month 11, so the end moves to January, month 0, of the next year instead
            // of using month 12.
            if (month == 11) {
                ca.set(year + 1, 0, 1, 0, 0, 0);//设置时间为0时0分0秒
            } else {
                ca.set(year, month + 1, 1, 0, 0, 0);//设置时间为0时0分0秒
            }


            Date mDateTime = ca.getTime();
            endTime = mDateTime.getTime();
        } else if (split.length == 1) {//说明是年名
            //指定具体级别（S级别）的时间戳
            int year = Integer.parseInt(split[0]);
            Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
            ca.set(year, 0, 1, 0, 0, 0);//设置时间为0时0分0秒
            startTime = ca.getTime().getTime();
            ca.set(year + 1, 0, 1, 0, 0, 0);//设置时间为0时0分0秒
            Date mDateTime = ca.getTime();
            endTime = mDateTime.getTime();
        }
    }

    private void initView() {
        // This title stays when there is no intent; a "time" containing 1970 also gets it instead
        // of the year text.
        String titleText = getString(R.string.unknown_photo_date);
        Intent intent = getIntent();
        if (intent != null) {
            mCurUuid = intent.getStringExtra("uuid");
            titleTxt = intent.getStringExtra("time");
            if (titleTxt.contains("1970")) {
                titleText = getString(R.string.unknown_photo_date);
            } else {
                titleText = titleTxt + getString(R.string.common_year);
            }
            // A type other than "pic" or "video", ignoring case, leaves the default picture type.
            String fileType = intent.getStringExtra("ftype");
            if (fileType.equalsIgnoreCase("pic")) {
                mFileType = OneFileType.PICTURE;
            } else if (fileType.equalsIgnoreCase("video")) {
                mFileType = OneFileType.VIDEO;
            }
            // Only here are startTime and endTime set, so without an intent every request is sent
            // with a zero range.
            initTime();
        }
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        //下拉刷新
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull down waits 350 ms and then reloads page 0, which discards the loaded pages and the
        // selection.
        mRefreshHeaderView.setOnRefreshListener(headerView -> headerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getOneFileList(0);
            }
        }, 350));
        //上拉加载更多
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Pages are zero-based. With mPages = 3, loading stops once mPage is 2, because 2 + 1 ==
        // 3. With no pages at all (mPages = 0), nothing more is asked for.
        mRefreshFooterView.setOnLoadListener(footerView -> footerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPage + 1 >= mPages) {
                    ToastHelper.showToast(R.string.all_loaded);
                    mRefreshFooterView.stopLoad();
                } else {
                    // Before loading more, select mode is kept on when something is selected and
                    // turned off otherwise; setMultiModel does nothing when the mode already
                    // matches.
                    setMultiModel(mSelectedList.isEmpty() ? false : true, 0);
                    // mPage is advanced only by onSuccess, when that page is non-empty.
                    getOneFileList(mPage + 1);
                }
            }
        }, 350));
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
        mTitleLayout = $(R.id.layout_title);
        // mRootView is inherited and is handed to OneFileManage in the panel listener.
        mRootView = mTitleLayout;
        mTitleLayout.setTitle(titleText);
        mTitleLayout.setOnClickBack(this);
        // Select-all replaces the selection with everything loaded; dismissing the bar clears the
        // selection and hides the selection views.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean all) {
                doAll(all);
            }

            @Override
            public void onDismiss() {
                doAll(false);
                showSelectedView(false);
            }
        });
        initEmptyLayout();
        initAdapter();
    }

    /**
     * Turns mCurrentPageList into grid entries appended after what is already shown, then updates
     * selection state, the empty view, counts and indicators. It expects the page ordered newest
     * first, as requested, so that each day's files are contiguous.
     */
    final void notifyRefreshComplete() {
        ArrayList<String> mTitleList = new ArrayList<>();//用于存储分组标题，按标题分组数据
        String template = this.getResources().getString(R.string.fmt_time_line_day);
        int index = 0;
        // First pass: each distinct day label of this page gets an index in order of first
        // appearance, stored on the file as its section. Three files of day A followed by two of
        // day B give titles [A, B] and sections 0, 0, 0, 1, 1.
        for (OneFile oneFile : mCurrentPageList) {
            // The seconds value is multiplied by 1000L so the product is computed as a long;
            // pictures then switch to sttime, videos keep cttime.
            String headerTile = FileUtils.formatTime(oneFile.getCttime() * 1000L, template);
            if (mFileType == OneFileType.PICTURE) {
                headerTile = FileUtils.formatTime(oneFile.getSttime() * 1000L, template);
            }
            if (!mTitleList.contains(headerTile)) {
                mTitleList.add(headerTile);
                oneFile.setSection(index);
                index++;
            } else {
                oneFile.setSection(mTitleList.indexOf(headerTile));
            }
        }
        for (int i = 0; i < mTitleList.size(); i++) {
            // The first header is added when the grid is empty or the last file shown is from
            // another day. Otherwise the first day continues under the last header already shown.
            if (mGridPhotoSectionList.isEmpty() || (i == 0 && MediaDbDayFragment.isNewDay(mGridPhotoSectionList, mFileType, mTitleList.get(0), template))) {
                mGridPhotoSectionList.add(new GridPhotoSection(mTitleList.get(i)));
            }
            // Pass i appends the files of section i in order. When the last entry is a file from a
            // different day than the current file and a next title exists, header i+1 is appended
            // right after day i's last file. With sections 0, 0, 0, 1, 1: pass 0 adds header A,
            // three files, and header B on meeting the fourth file; later files find a header
            // last. Pass 1 adds no header and appends the two B files.
            for (OneFile oneFile : mCurrentPageList) {
                // Only a NullPointerException is caught; it is printed and the file is still
                // checked for appending below.
                try {
                    if (mFileType.equals(OneFileType.VIDEO)) {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader() && !FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getCttime() * 1000L, template).equalsIgnoreCase(FileUtils.formatTime(oneFile.getCttime() * 1000L, template)) && (i + 1) <= mTitleList.size() - 1) {
                            mGridPhotoSectionList.add(new GridPhotoSection(mTitleList.get(i + 1)));
                        }
                    } else {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader() && !FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getSttime() * 1000L, template).equalsIgnoreCase(FileUtils.formatTime(oneFile.getSttime() * 1000L, template)) && (i + 1) <= mTitleList.size() - 1) {
                            mGridPhotoSectionList.add(new GridPhotoSection(mTitleList.get(i + 1)));
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (oneFile.getSection() == i) {
                    mGridPhotoSectionList.add(new GridPhotoSection(oneFile));
                }
            }
        }

        // Select mode and the panels end whenever either selection list is empty; both are emptied
        // so neither keeps a partial selection.
        if (mSelectedList.isEmpty() || mSelectedGridPhotoSectionList.isEmpty()) {
            mSelectedList.clear();
            mSelectedGridPhotoSectionList.clear();
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }

        // The empty view depends on all loaded files, not the latest page, so an empty later page
        // leaves the grid visible.
        if (EmptyUtils.isEmpty(mFileList)) {
            mPullRefreshLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }

        mGridAdapter.notifyDataSetChanged();
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        dismissLoading();
        mRefreshHeaderView.stopRefresh();
        mRefreshFooterView.stopLoad();
    }

    /**
     * Switches select mode and reports whether anything changed, returning false when the adapter
     * is already in the requested mode. Entering adds the entry at position, and its file, as the
     * first selection; leaving hides the panels, which clears both selection lists.
     */
    private boolean setMultiModel(boolean isMulti, int position) {
        if (mGridAdapter.isSelectMode == isMulti)
            return false;
        if (isMulti) {
            updateSelectAndManagePanel(false);  //update 操作面板
            showSelectAndOperatePanel(true);
            mGridAdapter.setSelectMode(true);
            mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
            mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));

        } else {
            /***** 非多选模式（浏览状态） *****/
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
        }
        mGridAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Showing or hiding also toggles the title select bar and the adapter's select mode through
     * showSelectedView; hiding further empties both selection lists.
     */
    private void showSelectAndOperatePanel(boolean isShow) {
        showSelectedView(isShow);
        if (isShow) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(false, true);
            mSelectedList.clear();
            mSelectedGridPhotoSectionList.clear();
        }
    }

    /**
     * The listener is set again before the panel items are rebuilt from the current file
     * selection; isRoot is true only after the MORE action in this class.
     */
    final void updateSelectAndManagePanel(boolean isRoot) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(mFileType, isRoot, mSelectedList);
    }

    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, ArrayList<?> objects, FileManageAction type) {
            if (EmptyUtils.isEmpty(objects)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // After any action other than ATTR, the list reloads from page 0 whatever the success
            // flag or count, which also drops the selection.
            final OneFileManage manage = new OneFileManage(MediaDbYearDetailActivity.this, mLoginSession, mRootView, (succeed, successfulCount) -> {
                if (type.equals(FileManageAction.ATTR)) {
                } else {
                    autoPullToRefresh();  //下拉刷新
                }
            });
            // MORE and BACK only switch the panel's item set; every other action goes to
            // OneFileManage with the selected objects.
            if (type.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else if (type.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else {
                manage.manage(mFileType, type, (ArrayList) objects);
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * Used after a toggle; it differs from updateSelectView only in setting the panel listener
     * again.
     */
    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);  //update 操作面板
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mManagePanel.updatePanelItems(mFileType, false, mSelectedList);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * Reloads from page 0, which clears all lists in the result callbacks.
     */
    protected void autoPullToRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getOneFileList(0);
            }
        }, 350);
    }

    /**
     * Select-all copies every loaded file and every grid entry, day headers included, into the
     * selection lists; false leaves both empty. The panel items are then rebuilt for the new
     * selection.
     */
    public void doAll(boolean selectAll) {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();
        if (selectAll) {
            mSelectedList.addAll(mFileList);
            mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mGridAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false);
    }

    @Override
    public void finish() {
        super.finish();
        // The closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the title select bar, clearing only the file selection; next it leaves
        // select mode, clearing both lists; only then does it finish.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
            return;
        }
        if (mGridAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
            return;
        }
        finish();
    }

    /**
     * The adapter's select mode follows the title bar both ways, and the panel is made visible or
     * gone before being shown or hidden.
     */
    public void showSelectedView(boolean isShow) {
        if (isShow) {
            mTitleLayout.showSelectedView(isShow);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(isShow, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }

        mGridAdapter.setSelectMode(isShow);
    }
}
