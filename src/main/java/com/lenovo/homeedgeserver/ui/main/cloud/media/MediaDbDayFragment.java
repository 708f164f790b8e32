/*
 * Shows one device's pictures or videos in a four-column grid grouped under day headers, loading
 * them 200 at a time with pull-to-refresh and pull-to-load-more. getOneFileList sends the request.
 * Its callbacks reset every list when page 0 comes back, append the page, then call
 * notifyRefreshComplete. That method turns the page into header and file rows in
 * mGridPhotoSectionList, the list the adapter draws. Taps and long presses toggle entries in two
 * parallel selection lists, one of files and one of rows, and the bottom FileManagePanel runs
 * actions on the selected files.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.media;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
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
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;

/**
 * The host activity must be a MediaActivity, because onCreateView casts to it and almost every
 * method reaches its view lookup, title bar or loading dialog.
 */
public class MediaDbDayFragment extends Fragment {
    private static final String TAG = "MediaDbDayFragment";
    private NormalFooterView mRefreshFooterView;
    private NormalHeaderView mRefreshHeaderView;
    private PullRefreshLayout mPullRefreshLayout;
    MediaActivity mMainActivity;
    private EmptyLayout mEmptyLayout;
    RecyclerView mRecyclerView;
    private FileManagePanel mManagePanel;
    private OneGridPhotoAdapter mGridAdapter;
    /**
     * Every file loaded so far across all pages, in server order. Its size is the total shown in
     * the title bar, and FileUtils.openOneFile receives an index into it.
     */
    ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Only the files of the latest response. notifyRefreshComplete reads it to build rows, and a
     * failure empties it so that no rows are added.
     */
    ArrayList<OneFile> mCurrentPageList = new ArrayList<>();
    /**
     * Selected files, kept in step with mSelectedGridPhotoSectionList so that the same item is
     * added to or removed from both together.
     */
    ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Rows the adapter draws: header rows carrying a day string and file rows carrying a OneFile.
     * The adapter gets this same list object, so it is changed in place and never replaced.
     */
    ArrayList<GridPhotoSection> mGridPhotoSectionList = new ArrayList<>();
    ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList = new ArrayList<>();
    /**
     * Index of the last page that returned files, and the page count the server reported with it.
     * Both stay 0 until a non-empty page arrives.
     */
    int mPage = 0;
    int mPages = 0;
    OneFileType mFileType = OneFileType.PICTURE;
    LoginSession mLoginSession = null;


    /**
     * Builds the grid adapter over the shared row and selection lists and wires the three click
     * listeners. Clicks on R.id.ibtn_select go to the child listener rather than the item
     * listener.
     */
    private void initAdapter(View root) {
        mGridAdapter = new OneGridPhotoAdapter(mMainActivity, mLoginSession, mGridPhotoSectionList, mSelectedGridPhotoSectionList);
        mGridAdapter.setOnItemClickListener(mFileItemClickListener);
        mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);

        mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
        mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        mGridAdapter.setHasStableIds(true);

        this.mRecyclerView = mMainActivity.$(root, R.id.recycler_view);
        // Four cells per row. Header rows are laid out by the adapter, as no span lookup is set
        // here.
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 4));
        this.mRecyclerView.setAdapter(mGridAdapter);
    }

    /**
     * Finds the empty-state view hidden at first and picks the picture or video image and text.
     * For any other file type the layout keeps its defaults.
     */
    private void initEmptyLayout(View root) {
        this.mEmptyLayout = mMainActivity.$(root,
                R.id.layout_empty, View.GONE);
        if (this.mFileType == OneFileType.PICTURE) {
            this.mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
            this.mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
        } else if (this.mFileType == OneFileType.VIDEO) {
            this.mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
            this.mEmptyLayout.setEmptyImage(R.drawable.empty_video);
        }
    }

    /**
     * Looks up the refresh layout, header and footer, the empty view and the manage panel, then
     * builds the adapter. onCreateView calls it once, after mMainActivity and mFileType are set.
     */
    private void initView(View root) {
        this.mPullRefreshLayout = mMainActivity.$(root,
                R.id.layout_recycler_view, View.VISIBLE);

        // 设置下拉刷新效果
        this.mRefreshHeaderView = mMainActivity.$(root, R.id.pull_refresh_header);
        // Pull-down reloads from page 0 after a 350 ms delay, which also clears every list when
        // the result arrives.
        this.mRefreshHeaderView.setOnRefreshListener(v -> v.postDelayed(() -> getOneFileList(0), 350));
        // 设置上拉加载更多效果
        this.mRefreshFooterView = mMainActivity.$(root, R.id.pull_load_more_footer);
        this.mRefreshFooterView.setOnLoadListener(v -> v.postDelayed(() -> {
            // The check treats mPage == mPages - 1 as the last page. For example, with mPages = 3
            // and mPage = 2 the footer stops. Before any files load both are 0, so 1 != 0 and page
            // 1 is requested.
            if (mPage + 1 == mPages) {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            } else {
                // Keeps select mode only while something is selected. With an empty selection this
                // leaves select mode; with a selection it is normally a no-op.
                setMultiModel(!mSelectedList.isEmpty(), 0);
                // mPage is advanced only by onSuccess, to the server's page when that page has
                // files.
                getOneFileList(mPage + 1);
            }
        }, 350));

        initEmptyLayout(root);

        this.mManagePanel = mMainActivity.$(root, R.id.layout_operate_bottom_panel);

        initAdapter(root);
    }

    /** Whether date (formatted with fmtString) is not the day of the last file in sections. */
    static boolean isNewDay(ArrayList<GridPhotoSection> sections, OneFileType fileType, String date, String fmtString) {
        GridPhotoSection last = sections.get(sections.size() - 1);
        if (last.isHeader() || last.getOneFile() == null) {
            return false;
        }
        OneFile file = last.getOneFile();
        long time = fileType == OneFileType.PICTURE ? file.getSttime() : file.getCttime();
        // Times are in seconds, so they are scaled to milliseconds before formatting.
        return !date.equalsIgnoreCase(FileUtils.formatTime(time * 1000L, fmtString));
    }

    /**
     * Turns mCurrentPageList into rows appended to mGridPhotoSectionList, then resets an empty
     * selection and updates visibility, counts and the refresh widgets. Both result callbacks call
     * it, including on failure, so loading indicators always stop there.
     */
    final void notifyRefreshComplete() {
        ArrayList<String> sectionList = new ArrayList<>();
        String date;
        // Section numbers restart at 0 for every page, because sectionList is new and empty here.
        int section = sectionList.size();
        String fmtString = mMainActivity.getResources().getString(R.string.fmt_time_line_day);

        for (OneFile file : mCurrentPageList) {
            // Pictures are grouped by sttime and other types by cttime, matching the sort order
            // sent with the request.
            date = FileUtils.formatTime(file.getCttime() * 1000L, fmtString);
            if (mFileType == OneFileType.PICTURE) {
                date = FileUtils.formatTime(file.getSttime() * 1000L, fmtString);
            }
            // Each distinct day gets the next section number in order of first appearance. For
            // example, days d1, d1, d2 give sections 0, 0, 1.
            if (!sectionList.contains(date)) {
                sectionList.add(date);
                file.setSection(section);
                section++;
            } else {
                file.setSection(sectionList.indexOf(date));
            }
        }

        // Rows are appended to mGridPhotoSectionList, which keeps earlier pages. The
        // first header of a page comes from the check below. Later headers are added when the last row
        // is a file whose day differs from the next file's day. The request orders by the same
        // timestamp, descending, so files of one day arrive next to each other.
        for (int secIndex = 0, size = sectionList.size(); secIndex < size; secIndex++) {
            // The isEmpty test short-circuits before isNewDay, which needs a last row. If the
            // previous page ended on the same day as this page's first file, no header is added
            // and the files continue that day's group.
            if (mGridPhotoSectionList.isEmpty() || (secIndex == 0 && isNewDay(mGridPhotoSectionList, mFileType, sectionList.get(0), fmtString))) {
                mGridPhotoSectionList.add(new GridPhotoSection(sectionList.get(secIndex)));
            }

            // Trace for files A(d1), B(d1), C(d2): pass 0 adds header d1, then A and B, then
            // header d2 when C is compared with B. Pass 1 sees that header as the last row and
            // adds only C, giving d1, A, B, d2, C.
            for (OneFile file : mCurrentPageList) {
                // a new day header starts when the last item's date differs from this file's date
                if (mFileType.equals(OneFileType.VIDEO)) {
                    try {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader() &&
                                !(FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getCttime() * 1000L, fmtString))
                                        .equalsIgnoreCase(FileUtils.formatTime(file.getCttime() * 1000L, fmtString))) {
                            // Only adds the next day's header when one exists in this page. This
                            // stops an index past the end of sectionList on the last pass.
                            if (secIndex + 1 <= sectionList.size() - 1) {
                                mGridPhotoSectionList.add(new GridPhotoSection(sectionList.get(secIndex + 1)));
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader() &&
                                !(FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getSttime() * 1000L, fmtString))
                                        .equalsIgnoreCase(FileUtils.formatTime(file.getSttime() * 1000L, fmtString))) {
                            if (secIndex + 1 <= sectionList.size() - 1) {
                                mGridPhotoSectionList.add(new GridPhotoSection(sectionList.get(secIndex + 1)));
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // Each file is added only during the pass for its own section, so each file
                // appears exactly once.
                if (file.getSection() == secIndex) {
                    mGridPhotoSectionList.add(new GridPhotoSection(file));
                }
            }
        }

        // If either selection list is empty, both are cleared and select mode ends. This keeps the
        // file and row selections from drifting apart after a reload.
        if (mSelectedList.isEmpty() || mSelectedGridPhotoSectionList.isEmpty()) {
            mSelectedList.clear();
            mSelectedGridPhotoSectionList.clear();
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }

        // The empty view depends on all loaded files, not on the latest page. A later empty page
        // keeps the grid visible.
        if (EmptyUtils.isEmpty(mFileList)) {
            mPullRefreshLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }

        updateSelectBar(mFileList.size(), mSelectedList.size());
        this.mGridAdapter.notifyDataSetChanged();
        mMainActivity.dismissLoading();
        this.mRefreshFooterView.stopLoad();
        this.mRefreshHeaderView.stopRefresh();
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Header rows ignore taps. File rows toggle selection in select mode, otherwise open
            // the file.
            GridPhotoSection section = (GridPhotoSection) adapter.getItem(position);

            if (section.isHeader()) {
                return;
            }

            if (mGridAdapter.isSelectMode) {
                CheckBox view_select = mMainActivity.$(view, R.id.cb_select);
                // The checkbox state the adapter drew decides whether this tap removes or adds the
                // item.
                boolean isSelected = view_select.isChecked();
                OneFile file = section.getOneFile();

                if (isSelected) {
                    mSelectedList.remove(file);
                    mSelectedGridPhotoSectionList.remove(section);
                } else {
                    mSelectedList.add(file);
                    mSelectedGridPhotoSectionList.add(section);
                }
                mGridAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                // Opens the file by its position among all loaded files, passing the whole list so
                // the viewer can move between them.
                FileUtils.openOneFile(mLoginSession, mMainActivity, mFileList.indexOf(section.getOneFile()), mFileList, mFileType);
            }
        }
    };

    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // A long press outside select mode clears the file selection and enters select mode
            // with the pressed item selected. Inside select mode it toggles the item like a tap.
            // Header rows only consume the event.
            GridPhotoSection section = (GridPhotoSection) adapter.getItem(position);

            if (section != null) {
                if (section.isHeader()) {
                    return true;
                }
            }

            if (!mGridAdapter.isSelectMode) {
                mSelectedList.clear();
                setMultiModel(true, position);
            } else {
                CheckBox view_select = mMainActivity.$(view, R.id.cb_select);
                boolean isSelected = view_select.isChecked();
                OneFile file = section.getOneFile();
                if (isSelected) {
                    mSelectedList.remove(file);
                    mSelectedGridPhotoSectionList.remove(section);
                } else {
                    mSelectedList.add(file);
                    mSelectedGridPhotoSectionList.add(section);
                }
                mGridAdapter.notifyDataSetChanged();
            }
            updateSelectAndManagePanel(false);
            // Returning true consumes the press so no normal click follows.
            return true;
        }
    };

    private final OnItemChildClickListener mFileItemChildClickListener =
            (adapter, view, position) -> {
                // The select button toggles the item using the checkbox found at that adapter
                // position. Outside select mode, setMultiModel both enters the mode and selects
                // the item.
                if (view.getId() == R.id.ibtn_select) {
                    if (mGridAdapter.isSelectMode) {
                        CheckBox view_select = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                        boolean isSelected = view_select.isChecked();
                        if (isSelected) {
                            mSelectedList.remove(mGridPhotoSectionList.get(position).getOneFile());
                            mSelectedGridPhotoSectionList.remove(mGridPhotoSectionList.get(position));
                        } else {
                            mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
                            mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
                        }
                    } else {
                        if (!setMultiModel(true, position)) {
                            mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
                            mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
                        }
                    }
                    mGridAdapter.notifyDataSetChanged();
                    updateSelectAndManagePanel(false);
                }
            };

    final ArrayList<OneFile> mySelectedList = new ArrayList<>();
    final ArrayList<OneFile> otherSelectedList = new ArrayList<>();

    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, ArrayList<?> selectedList, FileManageAction action) {
            // Splits the selection into files whose uuid equals Constants.DEVICE_UUID and all
            // others. Both lists are cleared first, so they reflect only the current click.
            mySelectedList.clear();
            otherSelectedList.clear();

            for (OneFile file : mSelectedList) {
                if (file.getUuid().equals(Constants.DEVICE_UUID)) {
                    mySelectedList.add(file);
                } else {
                    otherSelectedList.add(file);
                }
            }

            if (EmptyUtils.isEmpty(mSelectedList)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }

            // The callback runs when the action finishes. DELETE, RENAME and MOVE_IN reload from
            // page 0, because they change the listing. ATTR leaves everything as is. Any other
            // action ends select mode.
            OneFileManage fileManage = new OneFileManage(mMainActivity, mLoginSession, mRecyclerView,
                    (b, json) -> {
                        if (!action.equals(FileManageAction.ATTR)) {
                            if (action.equals(FileManageAction.DELETE) ||
                                    action.equals(FileManageAction.RENAME) ||
                                    action.equals(FileManageAction.MOVE_IN)) {
                                getOneFileList(0);
                            } else {
                                setMultiModel(false, 0);
                            }
                        }
                    });

            // MORE only redraws the panel with the extra actions and does not start a file action.
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else {
                fileManage.manage(mFileType, action, mSelectedList);
            }
        }

        @Override
        public void onDismiss() {

        }
    };


    /**
     * Refreshes the selected count in the title bar and rebuilds the panel items for the current
     * selection. The flag chooses whether the extra actions are shown.
     */
    final void updateSelectAndManagePanel(boolean showMoreOpItem) {
        // 更新列表条目选中数量
        updateSelectBar(mFileList.size(), mSelectedList.size());
        // 更新管理条面板件
        updateManageBar(mFileType, mSelectedList, showMoreOpItem);
    }

    protected void autoPullToRefresh() {
        // Reloads from page 0, which clears all lists in the result callbacks.
        new Handler().postDelayed(() -> getOneFileList(0), 350);
    }

    /**
     * Replaces the selection with all files, or with nothing. The row selection then also holds
     * header rows, since every row is copied.
     */
    public void doAll(boolean doAll) {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();

        if (doAll) {
            mSelectedList.addAll(mFileList);
            mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
        }

        mGridAdapter.selectAllItem(doAll);
        mGridAdapter.notifyDataSetChanged();

        // Updates the same count that updateSelectAndManagePanel sets again just below.
        mMainActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false);
    }

    /**
     * Requests one page of the listing, sorted newest first by the field used for grouping, for
     * the backup uuid chosen in the activity. While the activity reports that a token refresh is
     * needed, it retries every 2 seconds without sending a request.
     */
    void getOneFileList(final int page) {
        if (mMainActivity.isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2000); // 延时
            return;
        }

        // The session is read again on each call, so a login made since onCreateView is used.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session no request is sent and no callback runs, so loading ends here.
        if (mLoginSession == null) {
            mMainActivity.dismissLoading();
            this.mRefreshFooterView.stopLoad();
            this.mRefreshHeaderView.stopRefresh();
            return;
        }

        // 查询文件列表
        ListDbOneDeviceApi api = new ListDbOneDeviceApi(mLoginSession, mFileType);

        api.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
            @Override
            public void onStart(String requestUrl) {

            }

            @Override
            public void onFailure(String requestUrl, int errorNo, String errorMsg) {
                // A failed first page empties everything, so the grid shows the empty state. A
                // failed later page keeps earlier rows and adds none.
                if (page == 0) {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }

                mCurrentPageList.clear();
                notifyRefreshComplete();

                if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
                    new LenovoDialog.Builder(mMainActivity)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know)
                            .setCancelable(false)
                            .setTouchCancelable(false)
                            .onNeutral((dialog, which) -> dialog.dismiss())
                            .show();
                } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    // After a no-login error the token is refreshed and the same page is retried
                    // after 2 seconds. The retry is skipped once the fragment is no longer added
                    // to its activity.
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> {
                        if (isAdded()) {
                            getOneFileList(page);
                        }
                    }, 2000); // 延时
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                }
            }

            @Override
            public void onSuccess(String requestUrl, OneFileType fileType,
                                  int total, int pages, int page, ArrayList<OneFile> fileList) {
                // This page parameter is the one the server returned and hides the requested page.
                // A page 0 result drops all earlier files, rows and selections before appending.
                if (page == 0) {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }

                mCurrentPageList.clear();
                // mPage and mPages only move when the page has files. An empty result leaves
                // load-more pointing at the same next page.
                if (!EmptyUtils.isEmpty(fileList)) {
                    mCurrentPageList.addAll(fileList);
                    mFileList.addAll(fileList);
                    mPage = page;
                    mPages = pages;
                }

                notifyRefreshComplete();
            }
        });

        // Page size 200. The sort keys match the time field that notifyRefreshComplete groups by:
        // cttime for video and sttime otherwise.
        api.setPageNum(200); // 每一页最多200
        api.setOrder(mFileType.equals(OneFileType.VIDEO) ? "cttime_desc" : "sttime_desc");
        api.setUuid(mMainActivity.mCurBackupUuid);

        api.list(page);
    }


    public boolean onBackPressed() {
        // In select mode, Back clears the selection, hides the panels and leaves select mode.
        // Returning true consumes the event.
        if (mGridAdapter.isSelectMode) {
            mSelectedGridPhotoSectionList.clear();
            mSelectedList.clear();
            showSelectAndOperatePanel(false);
            setMultiModel(false, 0);
            return true;
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup order matters: initView needs mMainActivity and mFileType, and the adapter is
        // built with the session read here.
        View root = inflater.inflate(R.layout.fragment_media_db_day, container, false);
        this.mMainActivity = (MediaActivity) getActivity();
        this.mFileType = this.mMainActivity.getFileType();
        this.mLoginSession = LoginManage.getInstance().getLoginSession();

        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always ends select mode and drops the selection.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on first show, or whenever no files are held, for example after an empty or failed
        // first page.
        if (mFileList.isEmpty()) {
            mMainActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }


    /**
     * Clears both selection lists without touching select mode or the panels.
     */
    protected void setDataClear() {
        this.mSelectedList.clear();
        this.mSelectedGridPhotoSectionList.clear();
    }

    /**
     * Returns false and does nothing when the mode already equals enable. Turning it on selects
     * the row at position, so position must be a valid row index. Turning it off clears the
     * selection and hides both bars.
     */
    public boolean setMultiModel(boolean enable, int position) {
        if (mGridAdapter.isSelectMode == enable) {
            return false;
        }
        if (enable) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mGridAdapter.setSelectMode(true);
            mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
            mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
        } else {
            setDataClear();
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
        }
        mGridAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * The manage panel slides in or out. The hide call passes its two flags unchanged for every
     * caller.
     */
    public void showManageBar(boolean show) {
        if (show) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    public void showSelectAndOperatePanel(boolean show) {
        showManageBar(show);
        showSelectBar(show);
    }

    /**
     * Shows or hides the selection header in the activity's title bar.
     */
    public void showSelectBar(boolean show) {
        mMainActivity.mTitleLayout.showSelectedView(show, false);
    }

    /**
     * Sets the operate listener again on each update, so it is in place before the panel can be
     * used.
     */
    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectedList,
                                boolean showMoreOpItem) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, showMoreOpItem, selectedList);
    }

    /**
     * Passes the totals to the activity's title bar, where the total is every loaded file, not the
     * rows.
     */
    public void updateSelectBar(int total, int selected) {
        // 更新列表条目选中数量
        mMainActivity.mTitleLayout.updateCount(total, selected);
    }
}
