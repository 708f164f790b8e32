/*
 * Browses the phone's local folders, starting from the login session's download path, or from the
 * SD card roots when there is no session (curDir null). Each reload goes through getFileList,
 * which refills mFileList and then calls notifyRefreshComplete to sort, redraw and choose between
 * the list and the empty layout. Tapping a folder moves curDir down and schedules a delayed
 * reload. Back moves curDir up until it reaches rootPath, then finishes. Long-press or the select
 * button enters multi-select mode, which shows the top select panel and the bottom manage panel.
 * Manage actions go to LocalFileManage, whose callback triggers a reload that also leaves select
 * mode.
 */
package com.lenovo.homeedgeserver.ui.local;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.LocalFileListAdapter;
import com.lenovo.homeedgeserver.model.comp.FileTimeComparator;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileManage;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.SDCardUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.FileSelectPanel;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFilesActivity extends MyBaseActivity {
    private static final String TAG = LocalFilesActivity.class.getSimpleName();
    /**
     * A null value means the list holds SD card roots instead of a folder's contents; getFileList
     * and tryBackToParentDir both branch on it.
     */
    private File curDir = null;
    /**
     * Back navigation stops at this path: once curDir equals it, the activity finishes.
     */
    private String rootPath = null;
    /**
     * Set only in directBackParentDir, and always ends with a separator because getParentPath
     * keeps the trailing one.
     */
    public String curPath = null;

    private TitleBackLayout mTitleLayout;
    private ArrayList<File> mSdCardList = new ArrayList<>();
    private final List<String> mBackupList = new ArrayList<>();


    public LocalFileType mFileType = LocalFileType.DOWNLOAD;
    /**
     * Both lists are handed to the adapter in initAdapter and are only cleared and refilled in
     * place, never reassigned.
     */
    private final ArrayList<LocalFile> mFileList = new ArrayList<>();
    private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();

    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    private EmptyLayout mEmptyLayout;
    private LocalFileListAdapter mListAdapter;

    private FileSelectPanel mSelectPanel;
    private FileManagePanel mManagePanel;

    /**
     * Success and message are ignored, so every finished manage action reloads curDir after the
     * delay and drops any selection.
     */
    private LocalFileManage.OnManageCallback mFileManageCallback = (success, message) -> autoPullToRefresh();
    private FileSelectPanel.OnFileSelectListener mFileSelectListener = new FileSelectPanel.OnFileSelectListener() {
        @Override
        public void onSelect(boolean selectAll) {
            // Selects or clears all items through the adapter, then refreshes the panel counts
            // without the extra "more" items.
            getFileAdapter().selectAllItem(selectAll);
            getFileAdapter().notifyDataSetChanged();
            updateSelectAndManagePanel(false);
        }
        @Override
        public void onDismiss() {
            // Leaving multi mode hides both panels and clears mSelectedList.
            setMultiModel(false, 0);
        }
    };
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        public void onClick(View view, ArrayList<?> selectedList, FileManageAction action) {
            // A new LocalFileManage is built for each click, bound to the title layout and the
            // reload callback.
            LocalFileManage fileManage = new LocalFileManage(LocalFilesActivity.this, mTitleLayout, mFileManageCallback);
            // MORE performs no action; it only redraws the manage panel with its extra items
            // shown.
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else {
                // selectedList is whatever the panel passes back, cast raw to the list type manage
                // expects.
                fileManage.manage(mFileType, action, (ArrayList) selectedList);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        initViews();
        // getFileList runs before mSdCardList is filled below, so with no session the first list
        // is built from the still-empty card list; onResume then reloads because mFileList is
        // empty.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null) {
            rootPath = loginSession.getDownloadPath();
            curDir = new File(rootPath);
        }
        getFileList(curDir);
        mSdCardList = SDCardUtils.getSDCardList();
        // Only a toast is shown; the activity stays open with whatever list was built.
        if (EmptyUtils.isEmpty(mSdCardList)) {
            ToastHelper.showToast(R.string.tips_no_sd_card);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A reload happens on resume only while the list is empty, so returning from an opened
        // file keeps the current listing and scroll.
        if (EmptyUtils.isEmpty(mFileList)) {
            setMultiModel(false, 0);
            getFileList(curDir);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation applies to every finish, including the one from back navigation
        // at the root.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    private void initTitleLayout() {
        mTitleLayout = $(R.id.layout_title);
        mTitleLayout.setTitle(R.string.item_tool_download);
        mTitleLayout.setTransBtnVisible(View.GONE);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setOnClickBack(this);
    }

    private void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_download);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_download);
    }

    private void initViews() {
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull-down waits 350 ms, leaves select mode, then re-lists curDir.
        mRefreshHeaderView.setOnRefreshListener(headerView -> headerView.postDelayed(() -> {
            setMultiModel(false, 0);
            getFileList(curDir);
        }, 350L));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // There is no paging; load-more just reports that everything is loaded and stops the
        // footer.
        mRefreshFooterView.setOnLoadListener(footerView -> footerView.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350L));

        initTitleLayout();
        initEmptyLayout();
        initAdapter();
        mSelectPanel = $(R.id.layout_select_top_panel);
        mManagePanel = $(R.id.layout_operate_bottom_panel);
    }

    private void initAdapter() {
        mListAdapter = new LocalFileListAdapter(this, false, mFileList, mSelectedList);

        RecyclerView mRecyclerView = $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        mRecyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener((adapter, view, position) -> {
            LocalFileListAdapter fileAdapter = getFileAdapter();
            // In select mode a tap toggles membership based on the checkbox state before the
            // toggle: checked means the file is removed, unchecked means it is added.
            if (fileAdapter.isSelectMode) {
                CheckBox mCheckBox = $(view, R.id.cb_select);
                LocalFile file = mFileList.get(position);
                if (mCheckBox.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                mCheckBox.toggle();
                fileAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                LocalFile localFile = mFileList.get(position);
                if (localFile.isDirectory()) {
                    // Entering an SD card from the card list sets rootPath to the card's parent,
                    // so backing out above the card stops one level up.
                    if (curDir == null) {
                        rootPath = localFile.getFile().getParent();
                    }
                    curDir = localFile.getFile();
                    updateTitle(localFile.getName());
                    autoPullToRefresh();
                } else {
                    // The whole list and the position are passed, not just the tapped file.
                    FileUtils.openLocalFile(this, position, mFileList);
                }
            }
        });

        // Same toggle as a tap, but outside select mode a long-press starts multi mode with the
        // pressed item preselected; returning true consumes the event.
        mListAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            LocalFileListAdapter fileAdapter = getFileAdapter();
            if (fileAdapter.isSelectMode) {
                CheckBox mCheckBox = $(view, R.id.cb_select);
                LocalFile file = mFileList.get(position);
                if (mCheckBox.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                mCheckBox.toggle();
                fileAdapter.notifyDataSetChanged();
            } else {
                setMultiModel(true, position);
            }
            updateSelectAndManagePanel(false);
            return true;
        });

        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ibtn_select) {
                LocalFileListAdapter fileAdapter = mListAdapter;
                if (fileAdapter.isSelectMode) {
                    // The checkbox is fetched from the adapter by position rather than from the
                    // clicked child view.
                    CheckBox mCheckBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    LocalFile file = mFileList.get(position);
                    if (mCheckBox.isChecked()) {
                        mSelectedList.remove(file);
                    } else {
                        mSelectedList.add(file);
                    }
                    mCheckBox.toggle();
                    fileAdapter.notifyDataSetChanged();
                } else {
                    setMultiModel(true, position);
                }
                updateSelectAndManagePanel(false);
            }
        });
    }

    /**
     * Enabling refreshes the panel counts before the item is added, so callers refresh again
     * afterwards. Disabling clears mSelectedList through showSelectAndOperatePanel.
     */
    private void setMultiModel(boolean enableMutil, int pos) {
        if (enableMutil) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            // pos must be a valid index into mFileList.
            mSelectedList.add(mFileList.get(pos));
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);

        }
        getFileAdapter().notifyDataSetChanged();
    }

    private void showSelectAndOperatePanel(boolean show) {
        if (show) {
            mSelectPanel.setVisibility(View.VISIBLE);
            mManagePanel.setVisibility(View.VISIBLE);
        } else {
            mSelectPanel.setVisibility(View.GONE);
            mManagePanel.setVisibility(View.GONE);
            // Hiding the panels is also what drops the selection; onBackPressed relies on this to
            // leave select mode.
            mSelectedList.clear();
        }
        mListAdapter.setSelectMode(show);
    }

    private void updateSelectAndManagePanel(boolean showMore) {
        // The listeners are set again on every update along with the counts.
        updateSelectBar(mFileList.size(), mSelectedList.size(), mFileSelectListener);
        updateManageBar(mFileType, mSelectedList, showMore, mFileManageListener);
    }

    /**
     * 设置文件的上一级目录按钮处理，比如之前点击进入了
     * Download-Test-Pic， 那么这个方法就会设置当前目录为Test
     */
    private boolean tryBackToParentDir() {
        Log.d(TAG, "=====Current Path: " + curDir + "========");
        // At the SD card list there is no parent to return to, so back finishes.
        if (curDir == null) {
            return false;
        }
        // Example: with rootPath /x/Download and curDir /x/Download/Test/Pic, the paths differ, so
        // curDir becomes /x/Download/Test.
        if (!curDir.getAbsolutePath().equals(rootPath)) {
            directBackParentDir(curDir);
            return true;
        }
        return false;
    }

    private void directBackParentDir(File file) {
        // Example: for /x/Download/Test, curDir becomes /x/Download and curPath becomes
        // /x/Download/, which matches rootPath plus "/", so the title resets to the download
        // label.
        curDir = file.getParentFile();
        String path = file.getPath();
        String parentPath = getParentPath(path);
        Log.d(TAG, "----Parent Path: " + parentPath + "------");
        curPath = parentPath;
        // Guards the case where the file passed in is itself the root; the activity finishes
        // instead of listing above it.
        if (path.equals(rootPath)) {
            finish(); //退出当前activity
            return;
        }
        if (curPath.equals(rootPath + "/")) {
            updateTitle(getResources().getString(R.string.item_tool_download));
        } else {
            // String.split drops the trailing empty string, so /x/Download/Test/ gives the last
            // segment Test.
            updateTitle(curPath.split("/")[curPath.split("/").length - 1]);
        }
        autoPullToRefresh();
    }

    /**
     * Example: /a/b/c/ trims to /a/b/c and returns /a/b/. A path with no separator returns an
     * empty string, because lastIndexOf gives -1.
     */
    private String getParentPath(String path) {
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(0, path.lastIndexOf(File.separator) + 1);
    }

    /**
     * 更新头部布局的标题
     */
    public void updateTitle(String title) {
        mTitleLayout.setTitle(title);
    }

    /**
     * 更新多选栏的监听与选中数量
     */
    public void updateSelectBar(int total, int selectCount, FileSelectPanel.OnFileSelectListener onFileSelctListener) {
        mSelectPanel.setOnSelectListener(onFileSelctListener);
        mSelectPanel.updateCount(total, selectCount);
    }

    public void updateManageBar(LocalFileType fileType, ArrayList<LocalFile> selectedList, boolean displayMore, FileManagePanel.OnFileManageListener onFileManageListener) {
        mManagePanel.setOnOperateListener(onFileManageListener);
        mManagePanel.updatePanelItems(fileType, displayMore, selectedList);
    }

    @Override
    public void onBackPressed() {
        // In select mode back only leaves select mode and does not navigate.
        if (getFileAdapter().isSelectMode) {
            showSelectAndOperatePanel(false);
            return;
        }
        // False means curDir is null or already at rootPath.
        if (!tryBackToParentDir()) {
            finish();
        }
    }

    public LocalFileListAdapter getFileAdapter() {
        return mListAdapter;
    }

    private void getFileList(File parendDir) { //创建文件列表
        // Cleared first, so a failed listing leaves an empty list and the empty layout appears.
        mFileList.clear();
        if (parendDir == null) {
            for (File sdCard : mSdCardList) {
                mFileList.add(new LocalFile(sdCard));
            }
        } else {
            // Hidden files are skipped. listFiles returns null when the path is not a readable
            // directory, which leaves the list empty.
            File[] files = parendDir.listFiles(
                    new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            if (file.isHidden()) {
                                return false;
                            }
                            return true;
                        }
                    }
            );
            if (null != files) {
                mBackupList.clear();
                String downloadPath = null;
                // The download flag is only set while logged in; it marks the entry whose absolute
                // path equals the session download path.
                if (LoginManage.getInstance().isLogin()) {
                    downloadPath = LoginManage.getInstance().getLoginSession().getDownloadPath();
                }
                for (File file : files) {
                    LocalFile localFile = new LocalFile(file);
                    localFile.setIsBackupDir(isBackupDirectory(file));
                    localFile.setIsDownloadDir(downloadPath != null && file.getAbsolutePath().equals(downloadPath));
                    mFileList.add(localFile);
                }
            }
        }
        // Called on every path, including a null listing, so the refresh header and footer always
        // stop.
        notifyRefreshComplete();
    }

    /**
     * Matches by exact getPath string equality, a linear scan over mBackupList.
     */
    public boolean isBackupDirectory(File file) {
        if (null != mBackupList) {
            for (String path : mBackupList) {
                if (path.equals(file.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void autoPullToRefresh() {
        // The no-argument Handler posts to the calling thread's looper, here the main thread.
        // After 350 ms it leaves select mode and re-lists curDir.
        new Handler().postDelayed(() -> {
            setMultiModel(false, 0);
            getFileList(curDir);
        }, 350);
    }

    private void notifyRefreshComplete() {
        dismissLoading();
        // Both indicators are stopped, whichever one started the reload.
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // Sorting happens before the notify, so the adapter never draws the unsorted order.
        Collections.sort(mFileList, new FileTimeComparator());
        mListAdapter.notifyDataSetChanged();
        // The visibility switch waits 350 ms. While the list is empty the pull layout is hidden,
        // so a reload then comes from onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFileList.isEmpty()) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mPullRefreshLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    mPullRefreshLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 350L);
    }

}
