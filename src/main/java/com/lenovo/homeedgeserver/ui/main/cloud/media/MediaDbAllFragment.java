/*
 * Shows a paged list of picture or video files from a device database listing, with
 * pull-to-refresh, load-more, multi-select and file operations. onCreateView reads the session and
 * the host MediaActivity's file type, then builds the views and an adapter over the shared
 * mFileList and mSelectedList. onResume loads page 0 while the list is empty. getOneFileList
 * requests 100 entries per page; its result replaces or extends the list and ends in
 * notifyRefreshComplete, which syncs the empty view, indicators and selection bars. Selection
 * state lives in mAdapter.isSelectMode plus mSelectedList, switched by setMultiModel and toggled
 * by the item listeners, and panel actions are handed to OneFileManage.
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
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;

/**
 * 数据库列举
 */
public class MediaDbAllFragment extends Fragment {
    private static final String TAG = "MediaDbAllFragment";

    /**
     * Default used until onCreateView copies the type from the host activity; only PICTURE and
     * VIDEO get their own empty-state image and text in initViews.
     */
    OneFileType mFileType = OneFileType.PICTURE;

    /**
     * Set in onCreateView by casting the host activity; it supplies view lookup, the loading
     * dialog, the title bar counts, the backup uuid and the token-refresh check.
     */
    MediaActivity mMainActivity;

    private FileManagePanel mManagePanel;

    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    RecyclerView mRecyclerView;
    private OneFileListAdapter mAdapter;
    /**
     * mPage is the last page index that returned files and mPages the page total from that
     * response. Example: after page 0 of 3 pages, mPage is 0 and mPages is 3, so load-more asks
     * for page 1.
     */
    int mPage = 0;
    int mPages = 0;

    LoginSession mLoginSession = null;
    private UserSettings mUserSettings = null;
    /**
     * Both lists are handed by reference to the adapter, so changes here appear after
     * notifyDataSetChanged.
     */
    ArrayList<OneFile> mFileList = new ArrayList<>();
    ArrayList<OneFile> mSelectedList = new ArrayList<>();

    private void initAdapter(View layout) {
        // The adapter receives the same list objects, so later clear, addAll, add and remove on
        // these fields are what it draws.
        mAdapter = new OneFileListAdapter(mMainActivity, mLoginSession, mFileList, mSelectedList);
        // set adapter
        mAdapter.setCheckAble(true);
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Registers the select button so its taps reach mFileItemChildClickListener instead of the
        // row click listener.
        mAdapter.addChildClickViewIds(R.id.ibtn_select);
        mAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        mRecyclerView = mMainActivity.$(layout, R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mMainActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initLoginSession() {
        // Any exception is printed and swallowed, leaving the session and settings fields null;
        // getOneFileList reads the session again before each request.
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View layout) {
        mPullRefreshLayout = mMainActivity.$(layout,
                R.id.layout_recycler_view, View.VISIBLE);
        mManagePanel = mMainActivity.$(layout, R.id.layout_operate_bottom_panel);

        mRefreshHeaderView = mMainActivity.$(layout, R.id.pull_refresh_header);
        // Pull-down reloads from page 0 after a 350 ms delay; page 0 clears both lists in
        // onSuccess.
        mRefreshHeaderView.setOnRefreshListener(refreshView ->
                refreshView.postDelayed(() -> getOneFileList(0), 350));
        mRefreshFooterView = mMainActivity.$(layout, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(loadView ->
                loadView.postDelayed(() -> {
                    // The next index equal to the page total means everything is loaded. Example:
                    // mPages 3 and mPage 2 gives 2 + 1 == 3, so a toast shows and loading stops.
                    if (mPage + 1 == mPages) {
                        ToastHelper.showToast(R.string.all_loaded);
                        mRefreshFooterView.stopLoad();
                    } else {
                        // With items selected this passes true and keeps the current select mode;
                        // with none selected it leaves select mode before the next page is
                        // fetched.
                        setMultiModel(!mSelectedList.isEmpty(), 0);
                        getOneFileList(mPage + 1);
                    }
                }, 350));

        mEmptyLayout = mMainActivity.$(layout, R.id.layout_empty);
        // Any other type keeps whatever image and text the layout already has.
        if (mFileType == OneFileType.PICTURE) {
            mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
        } else if (mFileType == OneFileType.VIDEO) {
            mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
            mEmptyLayout.setEmptyImage(R.drawable.empty_video);
        }
        // Stays hidden until the first request finishes and notifyRefreshComplete decides between
        // it and the list.
        mEmptyLayout.setVisibility(View.GONE);
        // init adapter
        initAdapter(layout);
    }

    /**
     * Runs after every request outcome and after file operations. It swaps the empty layout and
     * the list by whether mFileList is empty and stops the loading dialog and both refresh
     * indicators. Select mode and panels are left only when nothing is selected, and the count is
     * updated afterwards, so the title bar shows the cleared selection.
     */
    final void notifyRefreshComplete() {
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }

        mMainActivity.dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();

        // Pages after 0 do not clear mSelectedList, so a selection survives load-more and select
        // mode stays on.
        if (mSelectedList.isEmpty()) {
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }
        updateSelectBar(mFileList.size(), mSelectedList.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 隐藏/显示底部文件选择操作面板
     *
     * @param isSelectable 是否能够进行相关操作
     */
    private void showManageBar(boolean isSelectable) {
        // 底部菜单
        if (isSelectable) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    /**
     * 隐藏/显示主窗口相关操作（顶部文件选择操作条&底部文件选择操作面板）
     *
     * @param isSelectable 是否能够进行相关操作
     */
    private void showSelectAndOperatePanel(boolean isSelectable) {
        if (isSelectable) {
            showManageBar(true);
            showSelectBar(true);
        } else {
            showManageBar(false);
            showSelectBar(false);

            // Hiding the bars always discards the current selection as well.
            mSelectedList.clear();
        }
    }

    /**
     * 隐藏/显示主窗口顶部文件选择操作条
     *
     * @param isSelectable 是否能够进行相关操作
     */
    private void showSelectBar(boolean isSelectable) {
        mMainActivity.mTitleLayout.showSelectedView(isSelectable, false);
    }

    private void updateManageBar(OneFileType type, ArrayList<OneFile> selectFiles, boolean hide) {
        // The listener is set again on each update, then the items are rebuilt for the file type
        // and current selection; the hide flag is passed through unchanged.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(type, hide, selectFiles);
    }

    /**
     * Called after each selection change so the count and the panel items match mSelectedList.
     */
    final void updateSelectAndManagePanel(boolean hide) {
        // update select top bar counts
        updateSelectBar(mFileList.size(), mSelectedList.size());

        // update manage panel items
        updateManageBar(mFileType, mSelectedList, hide);
    }

    private void updateSelectBar(int allCount, int selectedCount) {
        mMainActivity.mTitleLayout.updateCount(allCount, selectedCount);
    }

    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, ArrayList<?> selected, FileManageAction action) {
            // With nothing selected a toast is shown and no operation runs.
            if (EmptyUtils.isEmpty(selected)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // The callback runs when the operation finishes. ATTR changes nothing, delete and
            // rename reload page 0 (which clears both lists), and every other action redraws the
            // list and leaves select mode.
            OneFileManage manage = new OneFileManage(mMainActivity, mLoginSession, mRecyclerView, (isSuccess, message) -> {
                if (action.equals(FileManageAction.ATTR)) {
                    return;
                }
                // After delete or rename, reload the file list
                if (action.equals(FileManageAction.DELETE) || action.equals(FileManageAction.RENAME)) {
                    getOneFileList(0);
                } else {
                    notifyRefreshComplete();
                    setMultiModel(false, 0);
                }
            });

            // MORE and BACK only rebuild the panel items, with hide set to true or false; every
            // other action runs on the selection.
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else if (action.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else {
                // Raw cast, since the listener only provides ArrayList<?>.
                manage.manage(mFileType, action, (ArrayList) selected);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Outside select mode a tap opens the viewer with the position and the whole list. In
            // select mode the row's checkbox as currently drawn decides whether the file is
            // removed or added, then the list and panels are redrawn.
            if (!mAdapter.isSelectMode) {
                //打开文件查看页面（查看所有文件，包括图片、视频、文档、其它）
                FileUtils.openOneFile(mLoginSession, mMainActivity, position, mFileList, mFileType);
            } else {
                CheckBox checkBox = mMainActivity.$(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                mAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            }
        }
    };
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // A long press on an idle list enters select mode with the pressed file preselected;
            // in select mode it toggles like a tap. The panel is refreshed in both branches, after
            // the file was added by setMultiModel.
            if (!mAdapter.isSelectMode) {
                setMultiModel(true, position);
            } else {
                CheckBox checkBox = mMainActivity.$(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                mAdapter.notifyDataSetChanged();
            }

            updateSelectAndManagePanel(false);
            return true;
        }
    };
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only ibtn_select is registered as a child view, so other ids fall through.
            switch (view.getId()) {
                case R.id.ibtn_select:
                    if (mAdapter.isSelectMode) {
                        CheckBox checkBox = mMainActivity.$(view, R.id.cb_select);
                        OneFile oneFile = mFileList.get(position);
                        if (checkBox.isChecked()) {
                            mSelectedList.remove(oneFile);
                        } else {
                            mSelectedList.add(oneFile);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        setMultiModel(true, position);
                    }
                    updateSelectAndManagePanel(false);
                    break;
                default:
                    break;
            }
        }
    };

    public void doAll(boolean isSelectAll) {
        // The adapter applies select-all itself; the counts are then read from the shared lists it
        // was built with.
        mAdapter.selectAllItem(isSelectAll);
        mAdapter.notifyDataSetChanged();

        mMainActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false);
    }

    protected void getOneFileList(int page) {
        // While the activity reports that the token needs refreshing, the same page is retried
        // every 2 seconds without a request.
        if (mMainActivity.isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2000);
        } else {
            // The session is read again on each call. A null session sends no request, so the
            // loading and refresh indicators are stopped here.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) {
                notifyRefreshComplete();
                return;
            }
            // A new API object is made per call, and its listener captures the requested page for
            // retries.
            ListDbOneDeviceApi deviceApi = new ListDbOneDeviceApi(mLoginSession, mFileType);
            deviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onFailure(String url, int errno, String error) {
                    // Refused connections and unknown hosts get a modal dialog. A not-logged-in
                    // error refreshes the token and retries the same page after 2 seconds, only if
                    // the fragment is still attached. Other errors show a toast.
                    // notifyRefreshComplete runs in every case so the indicators stop.
                    if (errno == HttpErrorNo.ERR_CONNECT_REFUSED || errno == HttpErrorNo.ERR_UNABLE_HOST) {
                        new LenovoDialog.Builder(mMainActivity)
                                .title(R.string.tips)
                                .content(R.string.request_connection_refused)
                                .neutral(R.string.know)
                                .setCancelable(false)
                                .setTouchCancelable(false)
                                .onNeutral((dialog, which) -> dialog.dismiss())
                                .show();
                    } else if (errno == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> {
                            if (isAdded()) {
                                getOneFileList(page);
                            }
                        }, 2000);
                    } else {
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errno, error));
                    }
                    notifyRefreshComplete();
                }

                @Override
                public void onSuccess(String url, OneFileType fileType, int count,
                                      int pages, int page, ArrayList<OneFile> files) {
                    // Page 0 replaces the list and drops the selection; later pages append.
                    if (page == 0) {
                        mFileList.clear();
                        mSelectedList.clear();
                    }
                    // An empty result leaves mPage and mPages unchanged, so the next load-more
                    // asks for the same page again.
                    if (!EmptyUtils.isEmpty(files)) {
                        mFileList.addAll(files);
                        mPage = page;
                        mPages = pages;
                    }
                    notifyRefreshComplete();
                }
            });

            mUserSettings = mLoginSession.getUserSettings();
            // The sort order comes from the user's stored setting, and mCurBackupUuid scopes the
            // listing.
            FileOrderType orderType = FileOrderType.getType(mUserSettings.getFileOrderType());
            // 设置列举条目数：100
            deviceApi.setPageNum(100);
            deviceApi.setUuid(mMainActivity.mCurBackupUuid);
            deviceApi.setOrder(orderType.toString());
            // The request is sent last, after the listener and all parameters are set.
            deviceApi.list(page);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_media_db_all, container, false);

        // Runs before mMainActivity is assigned because it needs only the login manager.
        initLoginSession();

        // The cast requires the host to be a MediaActivity; without an activity the type stays
        // PICTURE.
        mMainActivity = (MediaActivity) getActivity();
        if (mMainActivity != null) {
            mFileType = mMainActivity.getFileType();
        }

        // init Views
        initViews(layout);

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen exits select mode, which also clears mSelectedList through
        // showSelectAndOperatePanel.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty list triggers a load with the loading dialog; a filled list is kept as it
        // is on return.
        if (mFileList.isEmpty()) {
            mMainActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    /**
     * 设置多选操作模式
     *
     * @param isSelectable 是否使能多选操作模式，否则允许使用单选操作
     */
    public boolean setMultiModel(boolean isSelectable, int selectPosition) {
        // Returns false and changes nothing when the adapter is already in the requested mode.
        if (mAdapter.isSelectMode == isSelectable) {
            return false;
        }
        if (isSelectable) {
            // update manage panel items
            updateSelectAndManagePanel(false);

            // show select bar and operate panel
            showSelectAndOperatePanel(true);
            mAdapter.setSelectMode(true);

            // A negative position enters select mode with nothing selected. Example: a long press
            // on row 5 adds mFileList.get(5).
            if (selectPosition >= 0) {
                mSelectedList.add(mFileList.get(selectPosition));
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // hide select bar and operate panel
            showSelectAndOperatePanel(false);
            mAdapter.setSelectMode(false);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }
}
