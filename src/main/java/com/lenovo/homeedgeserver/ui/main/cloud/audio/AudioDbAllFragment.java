/*
 * Shows a paged list of audio files fetched from a device database through ListDbOneDeviceApi,
 * inside the hosting AudioDbActivity, with pull-to-refresh, load-more and a multi-select mode that
 * feeds a file manage panel. getOneFileList requests one page, and its success callback replaces
 * or extends mFileList before notifyRefreshComplete syncs the empty view, loading indicators,
 * select bar and adapter. Row taps, long presses and the select button either toggle membership in
 * mSelectedList while select mode is on, or open the file or enter select mode otherwise.
 * setMultiModel switches the mode, shows or hides the panels and clears the selection on exit.
 * onResume loads the first page whenever the list is still empty.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.audio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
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

public class AudioDbAllFragment extends Fragment {

    private static final String TAG = "AudioDbAllFragment";
    /**
     * Fixed file type, passed to the list request, the manage panel, file opening and manage
     * operations.
     */
    final OneFileType mFileType = OneFileType.AUDIO;
    /**
     * Zero-based index of the last page that returned files; mPages holds the page count from the
     * same response. Load-more stops when mPage + 1 == mPages, e.g. mPage 2 with mPages 3. Both
     * stay 0 until a non-empty page arrives.
     */
    int mPage = 0;
    int mPages = 0;
    AudioDbActivity mAudioDbActivity;
    RecyclerView mRecyclerView;
    LoginSession mLoginSession = null;
    private UserSettings mUserSettings = null;
    /**
     * Both lists are final and handed to the adapter, so they are cleared and refilled in place;
     * the adapter only sees changes after notifyDataSetChanged.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private OneFileListAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private FileManagePanel mManagePanel;

    private void initAdapter(View view) {
        // The adapter gets the same list instances this fragment mutates, not copies made here.
        mAdapter = new OneFileListAdapter(mAudioDbActivity, mLoginSession, mFileList, mSelectedList);
        mAdapter.setCheckAble(true);
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Registering ibtn_select as a child click view routes taps on that button to
        // mFileItemChildClickListener instead of the row click listener.
        mAdapter.addChildClickViewIds(R.id.ibtn_select);
        mAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        mRecyclerView = mAudioDbActivity.$(view, R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mAudioDbActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Any exception is caught and printed, leaving the fields as they were; e.g. a null session
     * makes getUserSettings throw and mUserSettings stays null. getOneFileList reads the session
     * again before each request.
     */
    private void initLoginSession() {
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        mPullRefreshLayout = mAudioDbActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);
        mManagePanel = mAudioDbActivity.$(view, R.id.layout_operate_bottom_panel);
        // init itemView refresh and loadmore
        mRefreshHeaderView = mAudioDbActivity.$(view, R.id.pull_refresh_header);
        // Pull-down waits 350 ms, then reloads page 0; onSuccess treats page 0 as a full
        // replacement and clears the selection.
        mRefreshHeaderView.setOnRefreshListener(headerView -> headerView.postDelayed(() -> {
            mAudioDbActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }, 350));

        mRefreshFooterView = mAudioDbActivity.$(view, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(footerView -> footerView.postDelayed(() -> {
            // With mPage 0 and mPages 0 (nothing loaded yet) the check fails, so load-more asks
            // for page 1.
            if (mPage + 1 == mPages) {
                // 没有数（最后一页）据时
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            } else {
                // Aligns select mode with the current selection before appending: an empty
                // selection leaves select mode, while a non-empty one enters it if needed, which
                // also adds item 0 to the selection.
                setMultiModel(!mSelectedList.isEmpty(), 0);
                mAudioDbActivity.showLoading(R.string.loading, true);
                getOneFileList(mPage + 1);
            }
        }, 350));
        mEmptyLayout = mAudioDbActivity.$(view, R.id.layout_empty);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        mEmptyLayout.setVisibility(View.GONE);
        initAdapter(view);
    }

    /**
     * Called at the end of every load path, success or failure, so loading dialogs and pull
     * indicators are always stopped.
     */
    final void notifyRefreshComplete() {
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mAudioDbActivity.dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // A non-empty selection survives a load-more; only an empty one drops select mode and
        // hides the panels.
        if (mSelectedList.isEmpty()) {
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }
        updateSelectBar(mFileList.size(), mSelectedList.size());
        mAdapter.notifyDataSetChanged();
    }

    private void showManageBar(boolean isShow) {
        if (isShow) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    private void showSelectAndOperatePanel(boolean isShow) {
        if (isShow) {
            showManageBar(true);
            showSelectBar(true);
        } else {
            showManageBar(false);
            showSelectBar(false);
            // Clearing here is how leaving select mode through setMultiModel(false, ...) discards
            // the selection.
            mSelectedList.clear();
        }
    }

    private void showSelectBar(boolean isShow) {
        mAudioDbActivity.mTitleLayout.showSelectedView(isShow, false);
    }

    /**
     * Re-attaches the manage listener on each update before rebuilding the panel items for the
     * current selection.
     */
    private void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectedFiles, boolean isDirectory) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, isDirectory, selectedFiles);
    }

    final void updateSelectAndManagePanel(boolean isDirectory) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, isDirectory);
    }

    private void updateSelectBar(int totalCount, int selectCount) {
        mAudioDbActivity.mTitleLayout.updateCount(totalCount, selectCount);
    }

    // Selects or deselects all items and refreshes the select bar and manage panel
    public void doAll(final boolean is_select_all) {

        // Relies on the adapter to change the shared mSelectedList; the counts below are read from
        // it afterwards.
        mAdapter.selectAllItem(is_select_all);
        mAdapter.notifyDataSetChanged();
        mAudioDbActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false);
    }

    protected void getOneFileList(final int page) {
        // While the activity reports that a token refresh is needed, the call re-posts itself
        // every 2000 ms, so the request goes out only after the refresh is done.
        if (mAudioDbActivity.isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2000);
            return;
        }
        // The session is read fresh on each call; without one the refresh UI is still closed so no
        // spinner is left running.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            notifyRefreshComplete();
            return;
        }
        ListDbOneDeviceApi listDbOneDeviceApi = new ListDbOneDeviceApi(mLoginSession, mFileType);
        listDbOneDeviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
            @Override
            public void onStart(final String uuid) {
            }

            @Override
            public void onSuccess(final String uuid, final OneFileType fileType, int total, int maxPage, int page, ArrayList<OneFile> files) {
                // Page 0 replaces the list and drops the selection; later pages append to it.
                if (page == 0) {
                    mFileList.clear();
                    mSelectedList.clear();
                }
                // An empty result leaves mPage and mPages unchanged, e.g. an empty page 3 keeps
                // mPage at 2.
                if (!EmptyUtils.isEmpty(files)) {
                    mFileList.addAll(files);
                    mPage = page;
                    mPages = maxPage;
                }
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(final String uuid, int errorNo, String strMsg) {
                if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
                    // 网络已断开
                    new LenovoDialog.Builder(mAudioDbActivity)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know).setCancelable(false).setTouchCancelable(false).onNeutral((dialog, which) -> dialog.dismiss()
                    ).show();
                } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    // A missing login refreshes the token and retries the same page after 2000 ms,
                    // skipping the retry if the fragment is no longer attached.
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> {
                        if (isAdded()) {
                            getOneFileList(page);
                        }
                    }, 2000);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                }
                // Runs for every failure branch, so the loading UI stops even while a retry is
                // pending.
                notifyRefreshComplete();
            }

        });
        // The order comes from the settings of the session read above.
        mUserSettings = mLoginSession.getUserSettings();
        FileOrderType fileOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
        // Requests 100 entries per page; the page number comes from the caller.
        listDbOneDeviceApi.setPageNum(100);
        // The uuid comes from the hosting activity's mCurBackupUuid and goes with the request.
        listDbOneDeviceApi.setUuid(mAudioDbActivity.mCurBackupUuid);
        listDbOneDeviceApi.setOrder(fileOrderType.toString());
        listDbOneDeviceApi.list(page);
    }


    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter adapter, View view, int position) {
            // The toggle follows the row checkbox's current checked state, not a lookup in
            // mSelectedList, so the rendered state decides add or remove.
            if (mAdapter.isSelectMode) {
                CheckBox checkBox = mAudioDbActivity.$(view, R.id.cb_select);
                OneFile selectFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(selectFile);
                } else {
                    mSelectedList.add(selectFile);
                }
                mAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                // Outside select mode a tap opens the file, passing the whole list and position to
                // FileUtils.openOneFile.
                FileUtils.openOneFile(mLoginSession, mAudioDbActivity, position, mFileList, mFileType);
            }
        }
    };
    /**
     * In select mode a long press toggles like a tap; otherwise it enters select mode with the
     * pressed row preselected. Returning true consumes the event.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, View view, int position) {
            if (mAdapter.isSelectMode) {
                CheckBox checkBox = mAudioDbActivity.$(view, R.id.cb_select);
                OneFile selectFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(selectFile);
                } else {
                    mSelectedList.add(selectFile);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                setMultiModel(true, position);
            }
            updateSelectAndManagePanel(false);
            return true;
        }
    };
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            //Select button
            if (view.getId() == R.id.ibtn_select) {
                if (mAdapter.isSelectMode) {
                    // The checkbox is fetched through the adapter by position, because the clicked
                    // view is the button rather than the row.
                    CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    OneFile selectFile = mFileList.get(position);
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(selectFile);
                    } else {
                        mSelectedList.add(selectFile);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    setMultiModel(true, position);
                }
                updateSelectAndManagePanel(false);
            }
        }
    };
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v, final ArrayList<?> oneFiles, final FileManageAction operateAction) {
            // An empty selection only shows a hint and starts no operation.
            if (EmptyUtils.isEmpty(oneFiles)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // Result callback: ATTR changes nothing, DELETE and RENAME reload page 0 (which also
            // clears the selection), and every other action refreshes the view and leaves select
            // mode.
            OneFileManage oneFileManage = new OneFileManage(mAudioDbActivity, mLoginSession, mRecyclerView, (result, obj) -> {
                if (operateAction.equals(FileManageAction.ATTR)) {
                    return;
                } else if (operateAction.equals(FileManageAction.DELETE) || operateAction.equals(FileManageAction.RENAME)) {
                    mAudioDbActivity.showLoading(R.string.loading, true);
                    getOneFileList(0);
                } else {
                    notifyRefreshComplete();
                    setMultiModel(false, 0);
                }
            });
            // MORE and BACK only rebuild the panel, with isDirectory true and false respectively;
            // no file operation runs.
            if (operateAction.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else if (operateAction.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else {
                // The panel's list is cast to OneFile elements before being handed to
                // OneFileManage.
                oneFileManage.manage(mFileType, operateAction, (ArrayList<OneFile>) oneFiles);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initLoginSession runs first, then the activity is cast and stored before initViews,
        // because view lookups and adapter creation go through it; a host other than
        // AudioDbActivity fails the cast.
        View view = inflater.inflate(R.layout.fragment_media_db_all, container, false);
        initLoginSession();
        mAudioDbActivity = ((AudioDbActivity) getActivity());
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing leaves select mode, which hides both panels and clears the selection.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a fetch, so returning to the fragment keeps pages already
        // loaded.
        if (mFileList.isEmpty()) {
            mAudioDbActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    /**
     * Returns false with no change when already in the requested mode. Entering shows the panels
     * and preselects the item at position, e.g. setMultiModel(true, 3) adds mFileList.get(3); a
     * negative position enters without preselecting and returns before notifyDataSetChanged.
     */
    public boolean setMultiModel(boolean isMultiModel, int position) {
        if (mAdapter.isSelectMode == isMultiModel) {
            return false;
        }
        if (isMultiModel) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mAdapter.setSelectMode(true);
            if (position < 0) {
                return true;
            }
            // position must be a valid index into mFileList, otherwise get throws.
            mSelectedList.add(mFileList.get(position));
        } else {
            showSelectAndOperatePanel(false);
            mAdapter.setSelectMode(false);
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }


}
