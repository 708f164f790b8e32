/*
 * Searches the device's files by keyword and shows the results in a pull-to-refresh list, with a
 * tag cloud of the current user's saved search history above it. onCreate reads the session, type
 * filters, client list, uuid and path from the intent, then initViews wires the history tags,
 * refresh header and footer, empty layout, list adapter and the select and manage panels. Pressing
 * Enter in the edit box or tapping a history tag sets mSearchFilter and calls searchOneFile, whose
 * listener replaces mFileList and updates the result count and the empty or list view. mFileList
 * and mSelectedList are shared with the adapter by reference. Long-press or the select button
 * enters multi-select mode, where the panels run batch actions and re-run the search after delete,
 * rename or move-in.
 */
package com.lenovo.homeedgeserver.ui.main.cloud;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.SearchHistory;
import com.lenovo.homeedgeserver.db.dao.SearchHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.comp.OneFileNameComparator;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.SearchOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.InputMethodUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.ClearEditText;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.FileSelectPanel;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;

public class SearchActivity extends MyBaseActivity {

    private static final String TAG = "SearchActivity";

    /**
     * view
     */
    ClearEditText searchEdit;
    private TextView clearAll;
    TagFlowLayout mFlowLayout;

    /**
     * 文件列表
     */
    OneFileType mFileType = OneFileType.SEARCH;
    /**
     * Type filters sent with each search; filled from the "docTypeList" extra, or on the first
     * search given a single entry derived from mFileType.
     */
    private final ArrayList<String> mFileTypeList = new ArrayList<>();
    /**
     * Shared by reference with the list adapter; replaced as a whole on each successful search and
     * then sorted by name in notifyRefreshComplete.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    private EmptyLayout mEmptyLayout;

    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    OneFileListAdapter mListAdapter;
    /**
     * Taken from LoginManage in onCreate, which reads its user info right away, so a session must
     * exist when this screen opens.
     */
    LoginSession mLoginSession = null;

    /**
     * Last submitted keyword; while it is null or empty, searchOneFile shows the empty-input
     * dialog instead of querying.
     */
    String mSearchFilter = null;

    /**
     * 多选
     */
    protected ArrayList<OneFile> mSelectedList = new ArrayList<>();
    private FileSelectPanel mSelectPanel;
    private FileManagePanel mManagePanel;
    /**
     * Total reported by the search, which can exceed the loaded list; the count label caps its
     * display at 200.
     */
    int mTotal = 0;


    /**
     * 搜索路径
     */
    private String mSearchPath = "/";

    /**
     * Overwritten in onCreate by the "uuid" extra, which is null when the intent lacks that extra,
     * and passed to the search as is.
     */
    private String mCurBackupUuid = "";

    //历史搜索内容
    final ArrayList<SearchHistory> historyList = new ArrayList<>();
    /**
     * Index-aligned with historyList: the tag adapter reads text from this list and deletes via
     * historyList at the same position.
     */
    final ArrayList<String> historyContentList = new ArrayList<>();

    private TextView mSearchResultTv;
    private TagAdapter<String> mTagAdapter;
    /**
     * Set in onCreate from the session's user id and used as the key for all history DAO calls.
     */
    long uid;

    /**
     * Client filter from the "client" extra; stays empty when the extra is absent and is passed to
     * every search.
     */
    private final ArrayList<String> mClientList = new ArrayList<>();

    /**
     * 获取历史搜索内容
     */
    final void getHistoryList(long uid) {
        // Both lists are cleared before reloading so repeated calls do not duplicate tags. The
        // clear-all listener is reattached on each call; it wipes this user's history and
        // recurses, which takes the else branch and hides the tags and the button.
        historyList.clear();
        historyContentList.clear();
        historyList.addAll(SearchHistoryDao.getAll(uid));
        if (historyList.size() > 0) {
            mFlowLayout.setVisibility(View.VISIBLE);
            clearAll.setVisibility(View.VISIBLE);
            clearAll.setOnClickListener(v -> {
                SearchHistoryDao.clear(uid);
                getHistoryList(uid);
            });
            for (int i = 0; i < historyList.size(); i++) {
                historyContentList.add(historyList.get(i).getContent());
            }
        } else {
            clearAll.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
        }
        // Notified in both branches so the flow layout drops stale tags even when the history has
        // just become empty.
        mTagAdapter.notifyDataChanged();
    }

    /**
     * 文件操作监听
     */
    private final FileSelectPanel.OnFileSelectListener mFileSelectListener = new FileSelectPanel.OnFileSelectListener() {
        @Override
        public void onSelect(boolean isSelectAll) {
            // Applies select-all or select-none in the adapter and redraws, then refreshes the
            // selected count and panel buttons.
            mListAdapter.selectAllItem(isSelectAll);
            mListAdapter.notifyDataSetChanged();
            updateSelectAndManagePanel(false);
        }

        @Override
        public void onDismiss() {
            // Dismissing the select panel leaves multi-select mode; the position argument is
            // ignored when leaving.
            setMultiModel(false, 0);
        }
    };

    /**
     * 文件管理监听
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v, ArrayList<?> selectedList, FileManageAction action) {
            // An empty selection stops here with a toast before any manager is created.
            if (EmptyUtils.isEmpty(selectedList)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // Completion callback: ATTR returns without refreshing; delete, rename and move-in
            // change names or membership, so the search is re-run to reflect them; any other
            // action only stops the refresh indicators and exits multi-select.
            OneFileManage oneFileManage = new OneFileManage(SearchActivity.this, mLoginSession, mRootView, (isSuccess, msg) -> {
                if (action.equals(FileManageAction.ATTR)) {
                    return;
                }
                if (action.equals(FileManageAction.DELETE) || action.equals(FileManageAction.RENAME)
                        || action.equals(FileManageAction.MOVE_IN)) {
                    searchOneFile();
                } else {
                    notifyRefreshComplete();
                    setMultiModel(false, 0);
                }
            });
            // MORE runs no action; it rebuilds the manage panel with isAppend true so the panel
            // can show further items.
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else {
                oneFileManage.manage(mFileType, action, (ArrayList<OneFile>) selectedList);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    private void initAdapter() {
        // The adapter holds mFileList and mSelectedList by reference, so the listeners below edit
        // those lists directly and then call notifyDataSetChanged.
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        RecyclerView recyclerView = $(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // In select mode a tap toggles the item: a checked box means it is already selected
            // and is removed, otherwise it is added, and then the box flips. Outside select mode
            // the file opens with its position and the whole result list.
            if (mListAdapter.isSelectMode) {
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile selected = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(selected);
                } else {
                    mSelectedList.add(selected);
                }
                checkBox.toggle();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                OneFile oneFile = mFileList.get(position);
                FileUtils.openOneFile(mLoginSession, SearchActivity.this,
                        position, mFileList, mFileType);
            }
        });
        // Long-press enters multi-select with the pressed item preselected, or toggles that item
        // when already selecting; in both cases the panel count is refreshed and true is returned.
        mListAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (!mListAdapter.isSelectMode) {
                setMultiModel(true, position);
            } else {
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile selected = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(selected);
                } else {
                    mSelectedList.add(selected);
                }
                checkBox.toggle();
                mListAdapter.notifyDataSetChanged();
            }
            updateSelectAndManagePanel(false);
            updateSelectAndManagePanel(false);
            return true;
        });
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        // Same toggle as long-press for the select button, but the checkbox is fetched through the
        // adapter for that position instead of from the clicked view.
        mListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ibtn_select) {
                if (!mListAdapter.isSelectMode) {
                    setMultiModel(true, position);
                } else {
                    CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    OneFile selected = mFileList.get(position);
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(selected);
                    } else {
                        mSelectedList.add(selected);
                    }
                    checkBox.toggle();
                    mListAdapter.notifyDataSetChanged();
                }
                updateSelectAndManagePanel(false);
            }
        });
    }

    private void initEmptyLayout() {
        // Starts hidden; updateSearchNav later shows either this layout or the refresh layout
        // depending on whether results came back.
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_search_no_result);
    }

    private void initViews() {
        //输入框
        searchEdit = $(R.id.search_edit);

        clearAll = $(R.id.search_clear);

        mFlowLayout = $(R.id.search_flow_layout);

        // Each tag's long-press deletes the history row at the same index and reloads; a tap fills
        // the edit box and searches without adding a new history row.
        mTagAdapter = new TagAdapter<String>(historyContentList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search_history, mFlowLayout, false);
                tv.setText(s);
                tv.setOnLongClickListener(v -> {
                    SearchHistoryDao.delete(historyList.get(position));
                    getHistoryList(uid);
                    return true;
                });
                tv.setOnClickListener(v -> {
                    mSearchFilter = historyContentList.get(position);
                    searchEdit.setText(mSearchFilter);
                    searchOneFile();
                });
                return tv;
            }

        };
        mFlowLayout.setAdapter(mTagAdapter);
        // Must come after mTagAdapter, clearAll and mFlowLayout are assigned, since getHistoryList
        // uses all three.
        getHistoryList(uid);

        //添加上拉加载更多和下拉刷新
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull-down re-runs the current search after 350 ms, so it repeats the last keyword rather
        // than reading the edit box.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(SearchActivity.this::searchOneFile, 350));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Load-more never fetches further pages; it only shows the all-loaded toast and stops the
        // footer after 350 ms.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        initEmptyLayout();
        initAdapter();
        mSelectPanel = $(R.id.layout_select_top_panel);
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        Button buttonCancel = $(R.id.button_cancel);
        buttonCancel.setOnClickListener(v -> finish());
        // The cancel button becomes mRootView, which is later handed to OneFileManage.
        mRootView = buttonCancel;
        mSearchResultTv = $(R.id.tv_search_count, View.GONE);
        mListAdapter.setSearchResult(true);
        showSearchLayout();

    }

    /**
     * Ends a search round: redraws the list, sorts results by name, stops both refresh indicators
     * and hides the panels, which also clears mSelectedList.
     */
    final void notifyRefreshComplete() {
        mListAdapter.notifyDataSetChanged();
        Collections.sort(mFileList, new OneFileNameComparator());
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        showSelectAndOperatePanel(false);
    }

    final void searchOneFile() {
        // While the token needs refreshing, the search is retried every 2 seconds without a
        // request being sent.
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(this::searchOneFile, 2000);
        } else {
            SearchOneDeviceApi searchOneDeviceApi = new SearchOneDeviceApi(mLoginSession);
            searchOneDeviceApi.setOnFileListListener(new SearchOneDeviceApi.OnSearchFileListener() {
                @Override
                public void onStart(String tag) {
                    showLoading(R.string.searching_file);
                }

                @Override
                public void onFailure(String tag, int errId, String meg) {
                    dismissLoading();
                    // A not-logged-in error refreshes the token and retries after 2 seconds unless
                    // the activity is already destroyed; other errors toast a device message. Both
                    // paths stop the refresh indicators.
                    if (errId == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> {
                            if (!isDestroyed()) {
                                searchOneFile();
                            }
                        }, 2000);
                    } else {
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errId, meg));
                    }
                    notifyRefreshComplete();
                }

                @Override
                public void onSuccess(String tag, int total, int page, int pageSize, ArrayList<OneFile> list) {
                    dismissLoading();
                    // The previous selection is dropped together with the old results, because the
                    // list now holds the new result objects.
                    mTotal = total;
                    mFileList.clear();
                    mSelectedList.clear();
                    if (!EmptyUtils.isEmpty(list)) {
                        mFileList.addAll(list);
                    }
                    updateSearchNav();
                    // The keyword is split into parts and handed to the adapter together with the
                    // refreshed list.
                    String[] splits = Utils.searchKeywords(mSearchFilter);
                    mListAdapter.setSearchFilter(splits);
                    notifyRefreshComplete();
                }
            });
            // An empty filter, for example on pull-down before any search, ends the refresh and
            // shows the dialog instead of querying.
            if (EmptyUtils.isEmpty(mSearchFilter)) {
                notifyRefreshComplete();
                showSearchEmptyDialog();
            } else {
                searchOneDeviceApi.setPath(mSearchPath);
                searchOneDeviceApi.setUuid(mCurBackupUuid);
                // The default type is added only while the list is empty, and the list is never
                // cleared afterwards, so that entry stays for later searches.
                if (EmptyUtils.isEmpty(mFileTypeList)) {
                    mFileTypeList.add(OneFileType.getSearchType(mFileType));
                }
                searchOneDeviceApi.search(mFileTypeList, mClientList, mSearchFilter);
            }
        }
    }

    /**
     * 进入或退出多选模式
     */
    final void setMultiModel(boolean isSelected, int position) {
        // Returns early when already in the requested mode, so repeated long-presses do not add
        // the same item again. Leaving hides the panels, which clears the selection.
        if (mListAdapter.isSelectMode == isSelected) {
            return;
        }
        if (isSelected) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            mSelectedList.add(mFileList.get(position));
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
    }


    private void showSearchEmptyDialog() {
        // Cannot be cancelled by back or an outside touch; only the neutral button closes it.
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.search_please_input_content)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> dialog.dismiss())
                .show();
    }


    private void showSearchLayout() {
        searchEdit.setHint(R.string.search_please_input_content);
        searchEdit.requestFocus();
        // Focuses the edit box and shows the keyboard after a 200 ms delay.
        InputMethodUtils.showKeyboard(this, searchEdit, 200);
        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Acts only on Enter key-up so each press searches once. Empty input shows the dialog
            // and input over 256 characters shows a toast; valid input is saved to history with
            // the current time, the tags are reloaded and the search runs. Returning false lets
            // the key event continue to default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                mSearchFilter = String.valueOf(searchEdit.getText());
                //收起软键盘
                InputMethodUtils.hideKeyboard(this);
                if (EmptyUtils.isEmpty(mSearchFilter)) {
                    showSearchEmptyDialog();
                } else if (mSearchFilter.length() > 256) {
                    ToastHelper.showToast(R.string.search_please_input_more);
                } else {
                    SearchHistoryDao.insert(new SearchHistory(uid, mSearchFilter,
                            System.currentTimeMillis()));
                    getHistoryList(uid);
                    searchOneFile();
                }
            }
            return false;
        });
    }

    private void showSelectAndOperatePanel(boolean isShow) {
        if (isShow) {
            mSelectPanel.showPanel(true);
            mManagePanel.showPanel(true);
        } else {
            // Hiding always clears mSelectedList, so callers need not clear it themselves.
            mSelectPanel.hidePanel(true);
            mManagePanel.hidePanel(true, true);
            mSelectedList.clear();
        }
    }

    /**
     * 刷新导航栏搜索结果
     */
    final void updateSearchNav() {
        mSearchResultTv.setVisibility(View.VISIBLE);
        String format = getResources().getString(R.string.search_result);
        // Example: a total of 350 is shown as "200+", and a total of 37 is shown as "37", inserted
        // into the search_result format string.
        String value = String.format(format, mTotal > 200 ? "200+" : String.valueOf(mTotal));
        mSearchResultTv.setText(value);
        // Empty results show the empty layout in place of the list, and a non-empty result brings
        // the list back.
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新顶部选择栏上的选定数量，更新管理栏按钮状态
     */
    final void updateSelectAndManagePanel(boolean isAppend) {
        // The listener is reattached on each call, and the count passes the current result size as
        // the total before the selected size.
        mSelectPanel.setOnSelectListener(mFileSelectListener);
        //注意：先更新当前的总数
        mSelectPanel.updateCount(mFileList.size(), mSelectedList.size());
        mManagePanel.updatePanelItems(mFileType, isAppend, mSelectedList);
    }

    public void autoPullToRefresh() {
        // Runs the search after the same 350 ms delay as pull-down.
        new Handler().postDelayed(this::searchOneFile, 350);
    }

    @Override
    public void finish() {
        super.finish();
        // Adds the slide-out animation to every exit, including the cancel button and back.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // Back while selecting hides the panels and clears the selection instead of closing the
        // screen.
        if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
            mSelectedList.clear();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        uid = mLoginSession.getUserInfo().getUid().intValue();
        Intent intent = getIntent();
        if (intent != null) {
            // An "mFileType" extra overrides the default SEARCH type; "docTypeList" and "client"
            // replace their lists only when present.
            OneFileType fileType = (OneFileType) intent.getSerializableExtra("mFileType");
            if (fileType != null) {
                mFileType = fileType;
            }
            ImmersionBar.with(SearchActivity.this)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.white)
                    .init();
            if (intent.hasExtra("docTypeList")) {
                mFileTypeList.clear();
                mFileTypeList.addAll((ArrayList<String>) intent.getSerializableExtra("docTypeList"));
            }
            if (intent.hasExtra("client")) {
                mClientList.clear();
                mClientList.addAll((ArrayList<String>) intent.getSerializableExtra("client"));
            }
            mCurBackupUuid = intent.getStringExtra("uuid");
            String path = intent.getStringExtra("mSearchPath");
            if (!EmptyUtils.isEmpty(path)) {
                mSearchPath = path;
            }
        }
        initViews();
        // Logs one analytics event each time the screen is created.
        AnalyticsTracker.getInstance().trackEvent("appaction","search");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Works like showSelectAndOperatePanel but also sets the manage panel's visibility and passes
     * false as the second hide flag.
     */
    public void showSelectedView(boolean isShowBottom) {
        if (isShowBottom) {
            mSelectPanel.showPanel(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mSelectPanel.hidePanel(true);
            mManagePanel.setVisibility(View.GONE);
            mSelectedList.clear();
            mManagePanel.hidePanel(true, false);
        }
    }
}
