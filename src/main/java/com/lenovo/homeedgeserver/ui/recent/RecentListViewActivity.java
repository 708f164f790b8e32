/*
 * Shows the recent files for one tag as a paged single-column list, with pull-to-refresh,
 * load-more and a multi-select mode. getOneFileList sends a request whose RecentListCallback fills
 * mFileList, mPage and mPages and then calls notifyRefreshComplete to redraw. mSelectedList is
 * shared with the adapter and the bottom FileManagePanel; the selection handlers change it in
 * place, then push counts to the title bar and items to the panel. The title and tag come from the
 * starting Intent and are read in initView before the first request in onCreate.
 */
package com.lenovo.homeedgeserver.ui.recent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.OperationFileOneDeviceApi;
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
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;

public class RecentListViewActivity extends MyBaseActivity {

    private static final String TAG = "RecentListViewActivity";
    /**
     * Filled and cleared in place by RecentListCallback and by the selection code; initAdapter
     * hands this same instance to the adapter, so it is never reassigned.
     */
    ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Files the user has picked, taken from mFileList. It is cleared when the select panel hides
     * and when page 0 reloads.
     */
    ArrayList<OneFile> mSelectedList = new ArrayList<>();

    //Login session
    LoginSession mLoginSession = null;

    //Loading page
    int mPage = 0;
    /**
     * mPage is the last page index that returned items, and mPages is the page count the server
     * reported. Load-more continues while mPage < mPages - 1; for example, mPage 1 with mPages 3
     * requests page 2.
     */
    int mPages = 0;

    /**
     * Passed to the operate panel when it updates its items, and to FileUtils.openOneFile when a
     * file is opened.
     */
    OneFileType mFileType = OneFileType.PICTURE;

    private NormalHeaderView mRefreshHeaderView;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalFooterView mRefreshFooterView;
    private FileManagePanel mManagePanel;
    private TitleBackLayout mTitleLayout;
    private EmptyLayout mEmptyLayout;
    private OneFileListAdapter mListAdapter;
    /**
     * Tag read from the starting Intent and sent with every list request; it is null when the
     * Intent lacks that extra.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_info);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        // The first load asks for page 0, which also clears any earlier content in the callback.
        getOneFileList(0);
    }

    private void initView() {
        //Title
        initTitleLayout();
        //Pull-down refresh control
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener((view) -> {
            // Pull-down always restarts from page 0, after a 350 ms delay.
            view.postDelayed(() -> getOneFileList(0), 350);
        });
        //Pull up to load more
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener((view) -> {
            view.postDelayed(() -> {
                if (mPage < mPages - 1) {
                    // With nothing selected, this leaves select mode before the next page is
                    // appended. With a selection while select mode is already on, it returns
                    // without change.
                    setMultiModel(!mSelectedList.isEmpty(), 0);
                    // Requests the page after the last one loaded. RecentListCallback advances
                    // mPage only when the response carries items.
                    getOneFileList(mPage + 1);
                } else {
                    // The last page is already loaded, so the footer stops at once and no request
                    // is sent.
                    showTipView(R.string.all_loaded, true);
                    mRefreshFooterView.stopLoad();
                }
            }, 350);
        });
        //Bottom operation bar
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        initAdapter();
    }

    private void initTitleLayout() {
        mTitleLayout = $(R.id.layout_title);
        mRootView = mTitleLayout;//The title bar layout is the root view
        mTitleLayout.addBackClickListener((v) -> {
            // The back arrow returns RESULT_OK with an empty Intent, the same result as the final
            // branch of onBackPressed.
            setResult(RESULT_OK, new Intent());
            finish();
        });
        Intent intent = getIntent();

        if(intent != null){
            String title = intent.getStringExtra("title");
            tag = intent.getStringExtra("tag");
            mTitleLayout.setTitle(title);
        }
        // Select-all toggles every loaded file. Dismissing the selection bar clears the selection
        // and hides the selection views.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean isSelectAll) {
                doAll(isSelectAll);
            }
            @Override
            public void onDismiss() {
                doAll(false);
                showSelectedView(false);
            }
        });

    }

    private void initAdapter(){
        mListAdapter = new OneFileListAdapter(this, mLoginSession,
                mFileList, mSelectedList);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView recyclerView = $(R.id.recycler_view);
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(mListAdapter);
    }

    /**
     * Get a single file list
     *
     * @param pageIndex File list page
     */
     final void getOneFileList(final int pageIndex) {
        // The same page is retried every 2000 ms for as long as isNeedRefreshToken reports true,
        // with no retry limit.
        if (isNeedRefreshToken()) {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                getOneFileList(pageIndex);
            }, 2000);
        } else {
            // The session is read again on each call, so a session replaced since onCreate is
            // used. Without a session the request is dropped and the loading state stays
            // untouched.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if(mLoginSession == null){
                return;
            }
            OperationFileOneDeviceApi operationFileOneDeviceApi = new OperationFileOneDeviceApi(mLoginSession, 100);
            // A new callback is made for each request and bound to pageIndex, so a retry from its
            // onFailure asks for the same page.
            operationFileOneDeviceApi.setOnRecentListListener(new RecentListCallback(this, pageIndex));
            operationFileOneDeviceApi.list(pageIndex,tag);
        }
    }

    /**
     * Update list UI status
     */
    final void notifyRefreshComplete() {
        dismissLoading();
        mListAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        //Hide the selected page when there is no choice
        if (mSelectedList.isEmpty()) {
            showSelectAndOperatePanel(false);
        }
        // An empty list swaps the pull-refresh layout for the empty placeholder; the first
        // non-empty load swaps them back.
        if (EmptyUtils.isEmpty(mFileList)) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set multi select mode
     */
    private void setMultiModel(boolean isMulti, int position) {
        // Does nothing when the adapter is already in the requested mode, so repeated calls such
        // as the one from onPause neither redraw nor add a selection.
        if (mListAdapter.isSelectMode == isMulti) {
            return;
        }
        if (isMulti) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            // Entering select mode preselects the item at position, which is the long-pressed row
            // when called from the long-click listener.
            mSelectedList.add(mFileList.get(position));
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        getFileAdapter().notifyDataSetChanged();
    }

    /**
     * Display multiple select bar up and down
     */
    private void showSelectAndOperatePanel(boolean isMulti) {
        if (isMulti) {
            mManagePanel.showPanel(true);
        } else {
            // Hiding the panel also empties the selection, so leaving select mode never keeps
            // earlier picks.
            mManagePanel.hidePanel(false, true);
            mSelectedList.clear();
        }
        showSelectedView(isMulti);
    }

    /**
     * Update the selected file operation bar list
     */
    final void updateSelectAndManagePanel(boolean isAfterShow) {
        // The listener is set again before each item update, so the panel always reports to
        // mFileManageListener.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(mFileType, isAfterShow, mSelectedList);
    }

    /**
     * Update the number of selected files
     */
    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        // The title shows the selected count against the loaded count, for example 3 of 40.
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * Changes in UI state in a single selection model
     */
    private void updateSelectView() {
        mManagePanel.updatePanelItems(mFileType, false, mSelectedList);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    protected void autoPullToRefresh(){
        Handler handler = new Handler();
        handler.postDelayed(()->{
            getOneFileList(0);
        },350);
    }


    /**
     * Operation of select or deselect all
     *
     * @param isSelect true：Select all false:Deselect
     */
    public void doAll(boolean isSelect) {
        this.mSelectedList.clear();
        if (isSelect) {
            // Only loaded files are selected; files on pages not yet fetched are left out.
            this.mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false);
        mListAdapter.notifyDataSetChanged();
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            //Multiple selection mode
            if (getFileAdapter().isSelectMode) {
                // The checkbox state before the tap decides the toggle: checked means remove,
                // unchecked means add.
                CheckBox cb = $(view, R.id.cb_select);
                OneFile selectFile = mFileList.get(position);
                if (cb.isChecked()) {
                    mSelectedList.remove(selectFile);
                } else {
                    mSelectedList.add(selectFile);
                }
                updateSelectPosition();
                getFileAdapter().notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            }
            //Non selection mode
            else {
                // Outside select mode a tap opens the file. The whole list and the position are
                // passed so the opener knows which entry in the loaded list was tapped.
                FileUtils.openOneFile(mLoginSession, RecentListViewActivity.this,
                        position, mFileList, mFileType);
            }
        }
    };

    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            // The first long-press enters select mode with that item selected. Later long-presses
            // toggle the item the same way a tap does.
            if (!getFileAdapter().isSelectMode) {
                setMultiModel(true, position);
            } else {
                CheckBox cb = $(view, R.id.cb_select);
                OneFile selectFile = mFileList.get(position);
                if (cb.isChecked()) {
                    mSelectedList.remove(selectFile);
                } else {
                    mSelectedList.add(selectFile);
                }
                updateSelectPosition();
                getFileAdapter().notifyDataSetChanged();
            }
            updateSelectView();
            updateSelectAndManagePanel(false);
            // Returning true marks the long-press as handled.
            return true;
        }
    };

    /**
     * Select icon click event
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            if (view.getId() == R.id.ibtn_select) {
                // Outside select mode, the select icon shows the selection views, which turns on
                // the adapter's select mode, and selects that row. Inside select mode the icon
                // does nothing here.
                if (!getFileAdapter().isSelectMode) {
                    showSelectedView(true);
                    mSelectedList.add(mFileList.get(position));
                    updateSelectView();
                }
            }
        }
    };

    /**
     * Returns the file list adapter
     *
     * @return OneFileListAdapter
     */
    public OneFileListAdapter getFileAdapter() {
        return mListAdapter;
    }

    /**
     * Back key: leaves the selection view or select mode first
     */
    @Override
    public void onBackPressed() {
        // Back unwinds in order: first the selection view, clearing the selection, then select
        // mode, and only then finishes with RESULT_OK.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (getFileAdapter().isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            setResult(RESULT_OK, new Intent());
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaves multiple select mode when paused
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing leaves select mode, which hides the panel and clears the selection.
        setMultiModel(false, 0);
    }

    public void showSelectedView(boolean isSelect) {
        if (isSelect) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);

        }
        // The adapter's select mode follows the title's selection view in both directions.
        getFileAdapter().setSelectMode(isSelect);
    }

    /**
     * Callback after file manipulation
     */
    private FileManagePanel.OnFileManageListener mFileManageListener = new RecentFileManageListener(this);

}
