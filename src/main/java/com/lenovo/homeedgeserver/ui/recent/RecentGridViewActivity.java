/*
 * Shows the files of one recent group, named by the "tag" intent extra, in a four-column grid with
 * pull-to-refresh and paged load-more. getOneFileList sends a request for one page;
 * RecentListListener fills mFileList, updates mPage and mPages and calls notifyRefreshComplete,
 * which redraws and swaps between the grid and the empty layout. mFileList and mSelectedList are
 * shared by reference with the adapter, the list listener and the panel, and
 * RecentFileManageListener reads mLoginSession, mRootView and mFileType. Selection mode starts
 * from a long press or the select button and ends through the title bar, the back key or onPause.
 */
package com.lenovo.homeedgeserver.ui.recent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.OneFileGridAdapter;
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

public class RecentGridViewActivity extends MyBaseActivity {
    private static final String TAG = "RecentGridViewActivity";
    private String tag;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private TitleBackLayout mTitleLayout;
    private FileManagePanel mManagePanel;
    private OneFileGridAdapter mGridAdapter;
    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;

    /**
     * Adapter backing list, changed in place by RecentListListener; changes show only after
     * notifyDataSetChanged.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Files picked in select mode; cleared by a page-0 reload, onResume, doAll and whenever the
     * select view is hidden.
     */
    final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    LoginSession mLoginSession = null;
    /**
     * mPage is the last page that returned items and mPages the page count from that response;
     * both stay 0 until a non-empty response arrives.
     */
    int mPage = 0, mPages = 0;

    /**
     * Fixed type used for panel items, file operations and opening files alike.
     */
    final OneFileType mFileType = OneFileType.PICTURE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_info);
        mLoginSession = LoginManage.getInstance().getLoginSession();

        initView();
        // The first page loads as soon as the views exist.
        getOneFileList(0);
    }

    private void initTitleLayout() {
        mTitleLayout = $(R.id.layout_title);
        // mRootView is what RecentFileManageListener passes to OneFileManage.
        mRootView = mTitleLayout;
        mTitleLayout.addBackClickListener(v -> {
                                              setResult(RESULT_OK, new Intent());
                                              finish();
                                          }
        );
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // tag picks the group for every list request; it stays null if the intent lacks it.
            tag = intent.getStringExtra("tag");
            mTitleLayout.setTitle(title);
        }
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean isSelectAll) {
                doAll(isSelectAll);
            }

            @Override
            public void onDismiss() {
                // Clear the picks before hiding the select view so the title count and panel
                // reflect an empty selection.
                doAll(false);
                showSelectedView(false);
            }
        });
    }


    private void initView() {
        initTitleLayout();
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener(view -> {
            // After 350 ms reload from page 0, which makes RecentListListener clear both lists.
            view.postDelayed(() ->
                                     getOneFileList(0), 350L);
        });

        mRefreshFooterView = $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(view

                                                     -> {
            view.postDelayed(() -> {
                // Example: mPages 3 and mPage 1 request page 2; at mPage 2 the else branch reports
                // all loaded. setMultiModel leaves select mode when nothing is selected, and with
                // a selection enters it only if it is off, which also adds the first file.
                if (mPage < (mPages - 1)) {
                    setMultiModel(!mSelectedList.isEmpty(), 0);
                    // The next page is requested without advancing mPage. RecentListListener
                    // advances it only when the response carries items.
                    getOneFileList(mPage + 1);
                } else {
                    showTipView(R.string.all_loaded, true);
                    mRefreshFooterView.stopLoad();
                }
            }, 350L);
        });

        mManagePanel = $(R.id.layout_operate_bottom_panel);
        // Set here and set again on every updateSelectAndManagePanel call.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mEmptyLayout = $(R.id.layout_empty, View.GONE);

        initAdapter();
    }

    private void initAdapter() {
        // The adapter receives both lists by reference, so selection changes made here show after
        // a notify.
        mGridAdapter = new OneFileGridAdapter(this, mFileList, mSelectedList, mLoginSession);
        mGridAdapter.setOnItemClickListener(mFileItemClickListener);
        mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Registering ibtn_select is what lets mFileItemChildClickListener receive its clicks.
        mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
        mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        RecyclerView recyclerView = $(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mGridAdapter);
    }


    final void getOneFileList(final int page) {
        // While the token needs refreshing, retry the same page every 2 s, with no cap on
        // attempts.
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2_000);
        } else {
            // Re-read the session on each attempt since a refresh may replace it; without one the
            // request is dropped and no spinner is stopped.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) {
                return;
            }
            OperationFileOneDeviceApi api = new OperationFileOneDeviceApi(mLoginSession, 100);
            // A fresh listener per request remembers its page so a token-expired failure can retry
            // that page.
            api.setOnRecentListListener(new RecentListListener(this, page));
            api.list(page, tag);
        }
    }

    final void notifyRefreshComplete() {
        // Runs after every response, success or failure.
        dismissLoading();
        mGridAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // With nothing selected the panel and select view are hidden.
        if (mSelectedList.isEmpty()) {
            showSelectAndOperatePanel(false);
        }
        // Empty list shows the empty layout in place of the pull-refresh area, and the reverse.
        if (EmptyUtils.isEmpty(mFileList)) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private final OnItemClickListener mFileItemClickListener = (adapter, view, position) -> {
        // In select mode a tap toggles the file, using the checkbox's current state to choose
        // remove or add; outside it the file opens with its position and the whole list.
        if (mGridAdapter.isSelectMode) {
            CheckBox checkBox = $(view, R.id.cb_select);
            OneFile file = mFileList.get(position);
            if (checkBox.isChecked()) {
                mSelectedList.remove(file);
            } else {
                mSelectedList.add(file);
            }
            updateSelectPosition();
            mGridAdapter.notifyDataSetChanged();
            updateSelectAndManagePanel(false);
        } else {
            FileUtils.openOneFile(mLoginSession, this, position, mFileList, mFileType);
        }
    };

    private final OnItemLongClickListener mFileItemLongClickListener = (adapter, view, position) -> {
        // Outside select mode a long press enters it with the pressed file selected; inside it
        // toggles the file like a tap.
        if (!mGridAdapter.isSelectMode) {
            setMultiModel(true, position);
        } else {
            CheckBox checkBox = $(view, R.id.cb_select);
            OneFile filter = mFileList.get(position);
            if (checkBox.isChecked()) {
                mSelectedList.remove(filter);
            } else {
                mSelectedList.add(filter);
            }
            updateSelectPosition();
            mGridAdapter.notifyDataSetChanged();
        }
        // Both branches then refresh panel items and the title count.
        updateSelectView();
        updateSelectAndManagePanel(false);
        return true;
    };


    private final OnItemChildClickListener mFileItemChildClickListener = (adapter, view, position) -> {
        if (view.getId() == R.id.ibtn_select) {
            // The select button only starts select mode with this one file; in select mode it does
            // nothing.
            if (!mGridAdapter.isSelectMode) {
                showSelectedView(true);
                mSelectedList.add(mFileList.get(position));
                updateSelectView();
            }
        }
    };


    /**
     * Built by a field initializer, so it exists before initView hands it to the panel.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new RecentFileManageListener(this);

    private void setMultiModel(boolean isMultiModel, int position) {
        // Returning when the mode already matches keeps repeated calls from adding the file again.
        if (mGridAdapter.isSelectMode == isMultiModel) {
            return;
        }
        if (isMultiModel) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mGridAdapter.setSelectMode(true);
            // Entering the mode always selects the file at position.
            mSelectedList.add(mFileList.get(position));
        } else {
            // Hiding goes through showSelectedView(false), which also clears the selection.
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
        }
        getFileAdapter().notifyDataSetChanged();
    }

    private void showSelectAndOperatePanel(boolean isShowPanel) {
        if (isShowPanel) {
            mManagePanel.showPanel(true);
        } else {
            // Hiding also calls showSelectedView(false), which clears mSelectedList and turns off
            // adapter select mode.
            mManagePanel.hidePanel(false, true);
        }
        showSelectedView(isShowPanel);
    }


    /**
     * RecentFileManageListener passes true after MORE and false after BACK; the listener is
     * reattached before items are rebuilt.
     */
    final void updateSelectAndManagePanel(boolean isSelectAll) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(mFileType, isSelectAll, mSelectedList);
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        // Unlike updateSelectPosition, this rebuilds the panel without reattaching the listener.
        mManagePanel.updatePanelItems(mFileType, false, mSelectedList);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    protected void autoPullToRefresh() {
        // Called by RecentFileManageListener after an operation; reloads page 0 after 350 ms.
        new android.os.Handler().postDelayed(() ->
                                                     getOneFileList(0), 350L);
    }

    public void doAll(boolean doSelectAll) {
        // Clearing first means select-all never duplicates entries and deselect-all leaves the
        // list empty.
        mSelectedList.clear();
        if (doSelectAll) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false);
        mGridAdapter.notifyDataSetChanged();
    }

    public OneFileGridAdapter getFileAdapter() {
        return mGridAdapter;
    }

    @Override
    public void onBackPressed() {
        // Back steps out in stages: first the select title view closes and picks clear, then
        // adapter select mode ends, and only then the screen finishes with RESULT_OK.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mGridAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            setResult(RESULT_OK, new Intent());
            super.onBackPressed();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always exits select mode.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSelectedList.clear();
    }

    public void showSelectedView(boolean show) {
        if (show) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            // Hiding always drops the picks, so a later select mode starts empty.
            mSelectedList.clear();
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        // Adapter select mode follows the select view in both directions.
        mGridAdapter.setSelectMode(show);
    }

}
