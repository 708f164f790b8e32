/*
 * Shows pictures or videos listed from the device database as a four-column grid grouped under
 * month headers, with pull-to-refresh, paged loading, multi-select and a file manage panel. A load
 * starts in onResume, on pull or on load-more, and goes through getOneFileList, which calls
 * ListDbOneDeviceApi. Its callbacks fill mFileList and mCurrentPageList, then
 * notifyRefreshComplete appends header and file sections to mGridPhotoSectionList, the list given
 * to the adapter. The item listeners toggle the two parallel selection lists, then call
 * updateSelectAndManagePanel to refresh the title count and the panel. onCreateView must run
 * first, because it sets mMainActivity, mFileType and every view the other methods use.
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

public class MediaDbMonthFragment extends Fragment {
    private static final String TAG = MediaDbMonthFragment.class.getSimpleName();
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private FileManagePanel mManagePanel;
    private OneGridPhotoAdapter mGridAdapter;

    /**
     * Every file loaded so far, across all pages, in response order. It drives the total count,
     * the empty view and the index passed when opening a file.
     */
    ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Holds only the files from the latest response, so notifyRefreshComplete appends just those
     * and keeps the sections built from earlier pages.
     */
    ArrayList<OneFile> mCurrentPageList = new ArrayList<>();
    /**
     * Selected files, kept in step with mSelectedGridPhotoSectionList, which holds the matching
     * sections and is passed to the adapter.
     */
    ArrayList<OneFile> mSelectedList = new ArrayList<>();

    /**
     * Flat adapter data: month header sections mixed with file sections. The field is never
     * reassigned, only cleared and refilled, so the adapter keeps seeing the same object.
     */
    ArrayList<GridPhotoSection> mGridPhotoSectionList = new ArrayList<>();
    ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList = new ArrayList<>();

    /**
     * mPage is the last page that returned files, and mPages is the page count from that response.
     * With pages = 3, the footer stops after page 2 loads, because 2 + 1 == 3.
     */
    int mPage = 0;
    int mPages = 0;

    /**
     * Read again from LoginManage on each load; a null session stops loading.
     */
    LoginSession mLoginSession = null;

    /**
     * Replaced by the activity's type in onCreateView. It picks the timestamp used for sorting and
     * grouping: sttime for pictures, cttime otherwise.
     */
    OneFileType mFileType = OneFileType.PICTURE;
    MediaActivity mMainActivity;

    /**
     * 文件点击事件：
     * 1.选择模式，选中或取消选中文件
     * 2.非选择模式，打开文件
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            GridPhotoSection section = (GridPhotoSection) adapter.getItem(position);
            // Header sections are month titles and take no clicks.
            if (section.isHeader()) {
                return;
            }
            if (mGridAdapter.isSelectMode) {
                CheckBox checkBox = mMainActivity.$(view, R.id.cb_select);
                // The checkbox state before this click picks the toggle: checked removes the file
                // from both selection lists, unchecked adds it.
                boolean selected = checkBox.isChecked();
                OneFile oneFile = section.getOneFile();
                if (selected) {
                    mSelectedList.remove(oneFile);
                    mSelectedGridPhotoSectionList.remove(section);
                } else {
                    mSelectedList.add(oneFile);
                    mSelectedGridPhotoSectionList.add(section);
                }
                mGridAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                // Passes the file's index in mFileList, not the adapter position, because the
                // adapter list also holds headers.
                FileUtils.openOneFile(mLoginSession, mMainActivity, mFileList.indexOf(section.getOneFile()), mFileList, mFileType);
            }
        }
    };

    /**
     * 文件长按事件：
     * 1.非选择模式，长按文件进入选择模式并选中当前文件
     * 2.选择模式，选中或取消选中文件
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            GridPhotoSection section = (GridPhotoSection) adapter.getItem(position);
            // A long press on a header is consumed without changing anything.
            if (section != null && section.isHeader()) {
                return true;
            }
            // 设置选中
            if (!mGridAdapter.isSelectMode) {
                // Entering select mode starts from an empty file selection; setMultiModel then
                // adds the pressed entry.
                mSelectedList.clear();
                setMultiModel(true, position);
            } else {
                CheckBox checkBox = mMainActivity.$(view, R.id.cb_select);
                boolean selected = checkBox.isChecked();
                OneFile oneFile = section.getOneFile();
                if (selected) {
                    mSelectedList.remove(oneFile);
                    mSelectedGridPhotoSectionList.remove(section);
                } else {
                    mSelectedList.add(oneFile);
                    mSelectedGridPhotoSectionList.add(section);
                }
                mGridAdapter.notifyDataSetChanged();
            }
            updateSelectAndManagePanel(false);
            return true;
        }
    };

    /**
     * 文件选择按钮点击事件：
     * 1.非选择模式，进入选择模式并选中当前文件
     * 2.选择模式，选中或取消选中文件
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only the select button registered in initAdapter sends child clicks here.
            if (view.getId() == R.id.ibtn_select) {
                if (mGridAdapter.isSelectMode) {
                    // The adapter position indexes mGridPhotoSectionList directly, because that
                    // list is the adapter's data.
                    CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    boolean selected = checkBox.isChecked();
                    if (selected) {
                        mSelectedList.remove(mGridPhotoSectionList.get(position).getOneFile());
                        mSelectedGridPhotoSectionList.remove(mGridPhotoSectionList.get(position));
                    } else {
                        mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
                        mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
                    }
                } else {
                    // Outside select mode, the button enters select mode with this entry selected.
                    setMultiModel(true, position);
                }
                mGridAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            }
        }
    };

    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, ArrayList<?> list, FileManageAction action) {
            if (EmptyUtils.isEmpty(list)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // Runs after an operation finishes. ATTR changes nothing; DELETE, RENAME and MOVE_IN
            // reload from page 0 because the listing changed; any other action leaves select mode.
            OneFileManage mOneFileManage = new OneFileManage(mMainActivity, mLoginSession, mRecyclerView, ((flag, message) -> {
                if (action.equals(FileManageAction.ATTR)) {
                    return;
                }

                if (action.equals(FileManageAction.DELETE) || action.equals(FileManageAction.RENAME) || action.equals(FileManageAction.MOVE_IN)) {
                    getOneFileList(0);
                } else {
                    setMultiModel(false, 0);
                }
            }));

            // MORE and BACK only redraw the panel, passing true or false as its third argument;
            // the manager built above is not used for them.
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else if (action.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else {
                // 单项文件操作 或 批量文件操作
                //noinspection unchecked
                mOneFileManage.manage(mFileType, action, (ArrayList<OneFile>) list);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    private void initAdapter(View view) {
        // The selected-section list is shared with the adapter so it can draw checked states; item
        // clicks, long clicks and the select button each get their own listener.
        mGridAdapter = new OneGridPhotoAdapter(mMainActivity,
                mLoginSession, mGridPhotoSectionList, mSelectedGridPhotoSectionList);
        mGridAdapter.setOnItemClickListener(mFileItemClickListener);
        mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
        mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        mRecyclerView = mMainActivity.$(view, R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 4));
        mRecyclerView.setAdapter(mGridAdapter);
    }

    private void initEmptyLayout(View view) {
        // Starts hidden; notifyRefreshComplete shows it only when no file has loaded.
        mEmptyLayout = mMainActivity.$(view, R.id.layout_empty, View.GONE);

        // Types other than PICTURE and VIDEO keep the layout's default empty image and text.
        if (mFileType == OneFileType.PICTURE) {
            mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
        } else if (mFileType == OneFileType.VIDEO) {
            mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
            mEmptyLayout.setEmptyImage(R.drawable.empty_video);
        }
    }

    private void initView(View view) {
        mPullRefreshLayout = mMainActivity.$(view, R.id.layout_recycler_view,
                View.VISIBLE);
        mRefreshHeaderView = mMainActivity.$(view, R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener((headerView) -> {
            // Waits 350 ms before reloading from page 0.
            headerView.postDelayed(() -> getOneFileList(0), 350);
        });

        mRefreshFooterView = mMainActivity.$(view, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(refreshFooterView -> refreshFooterView.postDelayed(() -> {
            // When no page has returned files yet, mPage and mPages are both 0, so 0 + 1 != 0 and
            // page 1 is requested.
            if (mPage + 1 == mPages) { // 已加载全部
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
                return;
            }

            // With an empty selection this leaves select mode; with a selection and select mode
            // already on, setMultiModel returns without changes.
            setMultiModel(!mSelectedList.isEmpty(), 0);

            // mPage is advanced only by onSuccess, and only when the page returned files.
            getOneFileList(mPage + 1);
        }, 350));

        initEmptyLayout(view);
        mManagePanel = mMainActivity.$(view, R.id.layout_operate_bottom_panel);

        initAdapter(view);
    }

    final void notifyRefreshComplete() {
        // Groups the new page by formatted month string. Each file's section is its group index in
        // first-seen order: months A, A, B give sections 0, 0, 1. Times are in seconds, hence the
        // factor of 1000.
        ArrayList<String> groupList = new ArrayList<>();
        int section = 0;
        String format = mMainActivity.getResources().getString(R.string.fmt_time_line_month);
        for (OneFile file : mCurrentPageList) {
            // The cttime date is replaced by sttime for pictures, so pictures group by sttime.
            String date = FileUtils.formatTime(file.getCttime() * 1000L, format);
            if (mFileType == OneFileType.PICTURE) {
                date = FileUtils.formatTime(file.getSttime() * 1000L, format);
            }
            if (!groupList.contains(date)) {
                groupList.add(date);
                file.setSection(section++);
            } else {
                file.setSection(groupList.indexOf(date));
            }
        }

        int sectionCount = groupList.size();
        for (int i = 0; i < sectionCount; ++i) {
            // Only the first header of a refresh is added here, when the list is empty or the last
            // loaded file is from another month. Later headers are inserted inside
            // the file loop, when the last entry is a file from a different month. Example: months
            // A, A, B give groups [A, B] and entries A, f1, f2, B, f3.
            if (mGridPhotoSectionList.isEmpty()) {
                mGridPhotoSectionList.add(new GridPhotoSection(groupList.get(i)));
            } else if (i == 0) {
                GridPhotoSection last = mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1);
                if (!last.isHeader()) {
                    OneFile lastFile = last.getOneFile();
                    long lastTime = mFileType == OneFileType.PICTURE ? lastFile.getSttime() : lastFile.getCttime();
                    if (!FileUtils.formatTime(lastTime * 1000L, format).equals(groupList.get(0))) {
                        mGridPhotoSectionList.add(new GridPhotoSection(groupList.get(0)));
                    }
                }
            }
            // For each group i, every current-page file is visited, and only files of section i
            // are added. Before each file, a header for group i + 1 is appended when the last
            // entry is a file from another month. Trace with groups [A, B] and f1(A), f2(A),
            // f3(B): pass 0 adds f1 and f2, then header B at f3. Pass 1 finds a header last until
            // f3, then adds f3.
            for (OneFile file : mCurrentPageList) {
                try {
                    if (mFileType.equals(OneFileType.VIDEO)) {
                        boolean isHeader = mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader();
                        boolean equals = FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getCttime() * 1000L, format).equals(FileUtils.formatTime(file.getCttime() * 1000L, format));
                        if (!isHeader && !equals) {
                            // The bound keeps i + 1 inside groupList on the last group.
                            if (i + 1 <= groupList.size() - 1) {
                                mGridPhotoSectionList.add(new GridPhotoSection(groupList.get(i + 1)));
                            }
                        }

                    } else {
                        boolean isHeader = mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader();
                        boolean equals = FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getSttime() * 1000L, format).equals(FileUtils.formatTime(file.getSttime() * 1000L, format));
                        if (!isHeader && !equals) {
                            if (i + 1 <= groupList.size() - 1) {
                                mGridPhotoSectionList.add(new GridPhotoSection(groupList.get(i + 1)));
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (file.getSection() == i) {
                    mGridPhotoSectionList.add(new GridPhotoSection(file));
                }
            }
        }
        // 当前页无多选数据，则清空所有多选数据
        if (mSelectedList.isEmpty() || mSelectedGridPhotoSectionList.isEmpty()) {
            mSelectedList.clear();
            mSelectedGridPhotoSectionList.clear();
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }
        // The empty view follows all loaded files, so an empty later page does not hide the grid.
        if (EmptyUtils.isEmpty(mFileList)) {
            mPullRefreshLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }

        updateSelectBar(mFileList.size(), mSelectedList.size());
        mGridAdapter.notifyDataSetChanged();
        mMainActivity.dismissLoading();

        // Both indicators are stopped whichever one started the load.
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    /**
     * Refreshes the title count, then rebuilds the panel items from the current selection,
     * forwarding extend as the panel's third argument.
     */
    final void updateSelectAndManagePanel(boolean extend) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, extend);
    }


    protected void autoPullToRefresh() {
        // Reloads from page 0.
        new Handler().postDelayed(() -> getOneFileList(0), 350);
    }


    /**
     * Selects every loaded file, or none. With flag true the selected-section list also receives
     * the header sections. The title count is updated here and again through
     * updateSelectAndManagePanel.
     */
    public void doAll(boolean flag) {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();
        if (flag) {
            mSelectedList.addAll(mFileList);
            mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
        }
        mGridAdapter.selectAllItem(flag);
        mGridAdapter.notifyDataSetChanged();

        mMainActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());

        updateSelectAndManagePanel(false);
    }

    void getOneFileList(int page) {
        // While the activity reports that a token refresh is needed, the same page is retried
        // every 2000 ms.
        if (mMainActivity.isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();

        // Without a session, the indicators stop and the loaded lists are left as they are.
        if (mLoginSession == null) {
            mMainActivity.dismissLoading();
            mRefreshFooterView.stopLoad();
            mRefreshHeaderView.stopRefresh();
            return;
        }

        ListDbOneDeviceApi listOneFileApi = new ListDbOneDeviceApi(mLoginSession, mFileType);
        listOneFileApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, OneFileType fileType, int total, int pages, int page, ArrayList<OneFile> fileList) {

                // A page 0 response replaces everything; later pages append. mCurrentPageList is
                // cleared on every response, so notifyRefreshComplete only appends the new files.
                if (page == 0) {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }
                mCurrentPageList.clear();
                // An empty page leaves mPage and mPages unchanged, so the next load-more asks for
                // the same page again.
                if (!EmptyUtils.isEmpty(fileList)) {
                    mCurrentPageList.addAll(fileList);
                    mFileList.addAll(fileList);
                    mPage = page;
                    mPages = pages;
                }
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                //首页为空也要刷新通知
                if (page == 0) {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }
                mCurrentPageList.clear();
                notifyRefreshComplete();
                //设备连接被拒绝
                if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
                    new LenovoDialog.Builder(mMainActivity)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know)
                            .setCancelable(false)
                            .setTouchCancelable(false)
                            .onNeutral((dialog1, action) -> {
                                dialog1.dismiss();
                            })
                            .show();
                    return;
                }
                //账号设备端token过期，需要重新后台获取授权，然后重试
                if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    // After asking for a new token, the same page is retried 2000 ms later, but
                    // only if the fragment is still attached.
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> {
                        if (isAdded()) {
                            getOneFileList(page);
                        }
                    }, 2000);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                }

            }
        });
        // 200 files per page.
        listOneFileApi.setPageNum(200);

        listOneFileApi.setUuid(mMainActivity.mCurBackupUuid);

        // Newest first, using the same timestamp the grouping uses: cttime for video and sttime
        // for pictures.
        String order;
        if (mFileType.equals(OneFileType.VIDEO)) {
            order = "cttime_desc";
        } else {
            order = "sttime_desc";
        }
        listOneFileApi.setOrder(order);

        listOneFileApi.list(page);
    }

    /**
     * Returns true when the back press was used to leave select mode, and false otherwise.
     */
    public boolean onBackPressed() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_db_day, container, false);

        // The cast requires the host to be a MediaActivity.
        mMainActivity = (MediaActivity) getActivity();
        mFileType = mMainActivity.getFileType();
        mLoginSession = LoginManage.getInstance().getLoginSession();

        initView(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // 取消多选
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when nothing is loaded, so coming back keeps the loaded pages.
        if (mFileList.isEmpty()) {
            mMainActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }

    }

    protected void setDataClear() {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();
    }
    /**
     * 设置多选模式
     *
     * @param isMultiModel 是否多选模式
     * @return true-切换模式有效，false-模式更新失败
     */
    public boolean setMultiModel(boolean isMultiModel, int position) {
        // Returns false without change when the mode already matches, so repeated calls are
        // harmless.
        if (mGridAdapter.isSelectMode == isMultiModel) {
            return false;
        }
        if (isMultiModel) {
            // The panel is refreshed before the entry is added, so callers call
            // updateSelectAndManagePanel again afterwards to count it.
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mGridAdapter.setSelectMode(true);
            // position indexes mGridPhotoSectionList and must be within its range.
            mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
            mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
        } else {
            // Leaving select mode clears both selection lists.
            setDataClear();
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
        }

        mGridAdapter.notifyDataSetChanged();
        return true;
    }
    public void showManageBar(boolean show) {
        if (show) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    public void showSelectAndOperatePanel(boolean visible) {
        showManageBar(visible);
        showSelectBar(visible);
    }
    public void showSelectBar(boolean isMultiFile) {
        mMainActivity.mTitleLayout.showSelectedView(isMultiFile, false);
    }
    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> fileList, boolean isHideAttr) {
        // The listener is set again on every update, before the items are rebuilt for the given
        // type and files.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, isHideAttr, fileList);
    }
    public void updateSelectBar(int totalCount, int selectCount) {
        // Shows the total and selected counts in the activity's title bar.
        mMainActivity.mTitleLayout.updateCount(totalCount, selectCount);
    }
}
