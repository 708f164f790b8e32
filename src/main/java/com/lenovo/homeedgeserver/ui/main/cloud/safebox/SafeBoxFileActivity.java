/*
 * Shows the safe box folder tree stored on the device and lets the user browse it, select files,
 * run file actions, change the sort order and see a transfer badge. getOneFileList asks
 * ListDirOneDeviceApi for a folder, refills mFileList (the list the adapter draws) and clears
 * mSelectedList, then notifyRefreshComplete brings the empty view, counters and selection mode
 * back in line. Folder moves must keep curPath and the title stack (mTitleNameList with
 * curTitleNameIndex) in step: opening a folder pushes a name and going up pops one. Between
 * onResume and onPause a UiThread posts a message every two seconds, and the main-thread handler
 * then recounts transfers for the badge.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.safebox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.transfer.GetTaskListOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.homeedgeserver.ui.trans.boxtrans.BoxTransActivity;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.NetCheckUtil;
import com.lenovo.homeedgeserver.widget.BadgeView;
import com.lenovo.homeedgeserver.widget.ClearEditText;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.SelectManageTypeView;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.homeedgeserver.widget.popmenu.MenuItem;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SafeBoxFileActivity extends MyBaseActivity {
    private static final String TAG = SafeBoxFileActivity.class.getSimpleName();
    /**
     * Message code the UiThread sends so that handler knows to run refreshTransferList.
     */
    private static final int MSG_REFRESH_UI = 0x0a;
    /**
     * Folder the list shows now; it starts at the safe box root and is replaced by the path the
     * server returns after each successful listing.
     */
    public String curPath = Constants.PATH_SAFE_BOX_MY_ROOT;
    /**
     * Stack of folder titles, root title first; curTitleNameIndex always points at the entry shown
     * in the title bar.
     */
    private final ArrayList<String> mTitleNameList = new ArrayList<>();
    /**
     * 文件名导航条列表的当前位置
     */
    int curTitleNameIndex = 0;
    final OneFileType mFileType = OneFileType.SAFEBOX;
    /**
     * The TIME_DESC default is overwritten from the saved user setting on every listing and
     * toggled by the sort menu.
     */
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * 整体视图布局
     */
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private EmptyLayout mEmptyLayout;
    private ImageView mSortBtn;
    /**
     * Shared by reference with the adapter, so changes here show up after notifyDataSetChanged.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    //已选中的文件
    final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    private OneFileListAdapter mListAdapter;
    /**
     * Loaded once from the session on the first listing; the sort menu reads and saves the chosen
     * order through it.
     */
    private UserSettings mUserSettings = null;
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // In select mode the checkbox still shows the old state, so a checked box means the
            // tap removes the file and an unchecked box means it adds it.
            if (mListAdapter.isSelectMode) {
                // 多选状态下
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile cur = mFileList.get(position);
                if (checkBox.isChecked()) {
                    // 已选中, 则移除
                    mSelectedList.remove(cur);
                } else {
                    // 未选中, 则添加
                    mSelectedList.add(cur);
                }
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                // 单次点击状态下
                OneFile cur = mFileList.get(position);
                // Opening a folder pushes its name and advances the index before the reload, so
                // backToParentDir can pop it later.
                if (cur.isDirectory()) {
                    curTitleNameIndex++;
                    curPath = cur.getPath();
                    mTitleNameList.add(cur.getName());
                    updateTitle(cur.getName());
                    // The reload runs 350 ms later on the folder just stored in curPath.
                    autoPullToRefresh(); // 文件夹则自动刷新
                } else {
                    // Files are handed over with their position and the whole list, not opened in
                    // this activity.
                    FileUtils.openOneFile(mLoginSession, SafeBoxFileActivity.this, position, mFileList, mFileType);
                }
            }
        }
    };

    /**
     * A long press toggles an item in select mode; otherwise it starts select mode with that item
     * preselected, but only for files, so long-pressing a folder changes nothing.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            if (mListAdapter.isSelectMode) {
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile cur = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(cur);
                } else {
                    mSelectedList.add(cur);
                }
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
            } else {
                OneFile oneFile = mFileList.get(position);
                if (!oneFile.isDirectory()) {
                    setMultiModel(true, position);
                }
            }
            updateSelectView();
            updateSelectAndManagePanel(false);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    /**
     * Handles the select button on each row; unlike a long press it also starts select mode on
     * folders.
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            if (id == R.id.ibtn_select) {
                //多选
                if (mListAdapter.isSelectMode) {
                    // The checkbox is fetched through the adapter because the clicked view is the
                    // button, not the checkbox.
                    CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    OneFile cur = mFileList.get(position);
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(cur);
                    } else {
                        mSelectedList.add(cur);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    setMultiModel(true, position);
                }
                updateSelectView();
                updateSelectAndManagePanel(false);
            }
        }
    };

    /**
     * Runs the bottom panel actions on the selected files; MORE and BACK only switch which set of
     * panel items is shown.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View tab, ArrayList<?> data, FileManageAction action) {
            // Nothing selected means no action, only a hint toast.
            if (EmptyUtils.isEmpty(data)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // The callback reloads the folder after an action so renames, deletes and moves show
            // up; ATTR only shows details, so no reload is needed.
            OneFileManage fileManage = new OneFileManage(SafeBoxFileActivity.this, mLoginSession, mTitleLayout, (b, s) -> {
                if (!action.equals(FileManageAction.ATTR)) {
                    autoPullToRefresh();
                }
            });
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else if (action.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else {
                // The panel hands its data over untyped; here it holds the selected OneFile
                // objects.
                fileManage.manage(mFileType, action, (ArrayList<OneFile>) data);
            }
        }
        @Override
        public void onDismiss() {
        }
    };


    /**
     * Back steps through the layers in order: first it closes the title selection bar and clears
     * the selection, then it leaves list select mode, then it goes up a folder, and only at the
     * root does it open MainActivity and finish.
     */
    @Override
    public void onBackPressed() {
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
            return;
        }
        if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
            return;
        }
        if (tryBackToParentDir()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("whereFrom", "safeBox");
            startActivity(intent);
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the caller should leave the screen (already at the root); returns false
     * after moving up one folder and starting a reload.
     */
    private boolean tryBackToParentDir() {
        Log.d(TAG, "tryBackToParentDir: " + curPath);
        if (Constants.PATH_SAFE_BOX_MY_ROOT.equals(curPath)) {
            return true;
        } else if (mFileType == OneFileType.SAFEBOX) {
            backToParentDir(curPath);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: with the stack [Safe, A, B] and index 2, going up removes B, sets the index to 1
     * and shows A as the title.
     */
    private void backToParentDir(String curPath) {
        this.curPath = getParentPath(curPath);
        String title;
        // Reaching the root always shows the safe box title string and puts the root constant back
        // into curPath.
        if (Constants.PATH_SAFE_BOX_MY_ROOT.equals(this.curPath)) {
            title = getResources().getString(R.string.item_type_safe);
            this.curPath = Constants.PATH_SAFE_BOX_MY_ROOT;
        } else {
            mTitleNameList.remove(curTitleNameIndex);
            curTitleNameIndex--;
            title = mTitleNameList.get(curTitleNameIndex);
        }
        updateTitle(title);
        autoPullToRefresh();
    }

    /**
     * A Handler built here posts to this thread's looper; the 350 ms delay matches the
     * pull-to-refresh delay.
     */
    public void autoPullToRefresh() {
        new Handler().postDelayed(() -> getOneFileList(curPath), 350L);
    }

    /**
     * Turns the title selection bar, the bottom panel and the adapter's select mode on or off
     * together.
     */
    public void showSelectedView(boolean showView) {
        if (showView) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        mListAdapter.setSelectMode(showView);
    }

    /**
     * Sets the listener again before refreshing the panel items for the current selection, with
     * isMore choosing the extended item set.
     */
    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> list, boolean isMore) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, isMore, list);
    }

    public void updateSelectBar(int total, int selected) {
        mTitleLayout.updateCount(total, selected);
    }

    /**
     * The sort button appears only when the title equals one of five category names; any folder
     * title hides it.
     */
    public void updateTitle(String name) {
        if (name.equals(getResources().getString(R.string.file_type_pic)) ||
                name.equals(getResources().getString(R.string.file_type_audio)) ||
                name.equals(getResources().getString(R.string.file_type_video)) ||
                name.equals(getResources().getString(R.string.item_type_doc)) ||
                name.equals(getResources().getString(R.string.upload_type_other))) {
            mSortBtn.setVisibility(View.VISIBLE);
        } else {
            mSortBtn.setVisibility(View.GONE);
        }
        mTitleLayout.setTitle(name);
    }


    /**
     * Select all copies every listed file into the selection; deselect clears it. Either way the
     * counter and the rows are redrawn.
     */
    public void doAll(boolean selectAll) {
        mSelectedList.clear();
        if (selectAll) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
    }


    /**
     * The session must be loaded before initView because initAdapter passes it to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box_file);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        initTransViews();
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the badge polling and drops select mode; setMultiModel returns early when select mode
     * is already off.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRefreshUiThread();
        setMultiModel(false, 0);
    }

    /**
     * With no network the empty view is shown and neither polling nor loading starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(R.string.network_not_available);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
            return;
        } else {
            startRefreshUiThread();
        }
        // Loads only when nothing is listed yet, so coming back to this screen keeps the current
        // folder until a pull refresh.
        if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(curPath);
        }
    }

    /**
     * While the token needs a refresh the request is retried every 2000 ms instead of being sent.
     */
    final void getOneFileList(String path){
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(path), 2000);
            return;
        }
        if (mFileType != OneFileType.SAFEBOX) {
            dismissLoading();
            return;
        }
        // The session is read again on every call because a token refresh can replace it.
        mLoginSession = LoginManage.getInstance().getLoginSession();

        if (mUserSettings == null) {
            mUserSettings = mLoginSession.getUserSettings();
        }
        String deviceType = "all";

        // Callbacks update the UI; onSuccess replaces both the file list and the selection.
        ListDirOneDeviceApi listDirOneDeviceApi = new ListDirOneDeviceApi(mLoginSession, path);
        listDirOneDeviceApi.setOnFileListListener(new ListDirOneDeviceApi.OnFileListListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFailure(String method, int code, String msg) {
                dismissLoading();
                // Refused or unresolved connections show a blocking dialog, but only while the
                // activity is alive.
                switch (code) {
                    case HttpErrorNo.ERR_CONNECT_REFUSED:  //跳转错误提醒弹框
                    case HttpErrorNo.ERR_UNABLE_HOST:
                        if (!isDestroyed()) {
                            new LenovoDialog.Builder(SafeBoxFileActivity.this)
                                    .title(R.string.tips)
                                    .content(R.string.request_connection_refused)
                                    .neutral(R.string.know)
                                    .setCancelable(false)
                                    .setTouchCancelable(false)
                                    .onNeutral((dialog, which) -> dialog.dismiss()).show();
                        }
                        break;
                    // A not-logged-in reply starts a token refresh and retries the same path 2000
                    // ms later if the activity still exists.
                    case HttpErrorNo.ERR_ONE_NO_LOGIN:
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> {
                            if (!isDestroyed()) {
                                getOneFileList(path);
                            }
                        }, 2000);
                        break;
                    default:
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                        break;
                }
                // Runs for every failure so the refresh header and footer stop spinning.
                notifyRefreshComplete();

            }

            @Override
            public void onStart(String method) {
                showLoading(R.string.loading, true);
            }

            @Override
            public void onSuccess(String method, String curPath, ArrayList<OneFile> fileList) {
                dismissLoading();
                // An empty request path keeps curPath unchanged; otherwise the path the server
                // reports becomes the current folder.
                if (!"".equals(path)) {
                    SafeBoxFileActivity.this.curPath = curPath;
                }
                // The selection is cleared on each reload, so notifyRefreshComplete will then
                // leave select mode.
                mFileList.clear();
                mSelectedList.clear();
                if (!EmptyUtils.isEmpty(fileList)) {
                    mFileList.addAll(fileList);
                    // Only the first entry decides whether the transfer button shows: yes if its
                    // path contains DEVICE_UUID, or if it is a folder whose path does not end in a
                    // backslash.
                    String curFile = mFileList.get(0).getPath();
                    boolean isFilePath = curFile.contains(Constants.DEVICE_UUID)
                            || (!curFile.endsWith("\\") && mFileList.get(0).isDirectory());
                    if (isFilePath) {
                        mTitleLayout.setTransBtnVisible(View.VISIBLE);
                    } else {
                        mTitleLayout.setTransBtnVisible(View.GONE);
                    }
                } else {
                    // An empty folder resets the empty view text for root or subfolder;
                    // notifyRefreshComplete then makes it visible.
                    initEmptyLayout();
                }
                notifyRefreshComplete();
            }
        });
        // The order comes from the saved setting each time, so a choice made in the sort menu is
        // used on this and later listings.
        mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
        listDirOneDeviceApi.setOrder(mOrderType.toString());

        // deviceType is fixed to "all", so this always passes true.
        listDirOneDeviceApi.setDirType("all".equalsIgnoreCase(deviceType));
        listDirOneDeviceApi.setArea(2);
        listDirOneDeviceApi.list(deviceType);
    }

    private void showSelectAndOperatePanel(boolean show) {
        showSelectedView(show);
    }

    /**
     * 刷新完成后更新视图，默认显示列表
     */
    final void notifyRefreshComplete() {
        // Either the empty view or the list is visible, never both.
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        // After a reload the selection is empty, so select mode is closed.
        if (mSelectedList.isEmpty()) { // 刷新后，有可能并没有选中任何item，这时自动退出选择模式
            showSelectAndOperatePanel(false);
        }
        dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private void updateSelectView() {
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * updateSelectAndManagePanel already refreshes the counter; the second updateCount sets the
     * same numbers again.
     */
    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * Refreshes the selected-count title and rebuilds the panel items from mSelectedList.
     */
    final void updateSelectAndManagePanel(boolean isMore) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, isMore);
    }

    /**
     * The empty view is looked up again and hidden; its text depends on whether curPath is the
     * safe box root.
     */
    final void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        int emptyResId;
        if (mFileType == OneFileType.SAFEBOX) {
            if (curPath.equals(Constants.PATH_SAFE_BOX_MY_ROOT)) {
                emptyResId = R.string.txt_empty_safe_box;
            } else {
                emptyResId = R.string.txt_empty_file_list;
            }
        } else {
            emptyResId = R.string.txt_empty_file_list;
        }
        mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
        mEmptyLayout.setEmptyContent(emptyResId);
    }

    /**
     * Example: a\b\c\ loses its trailing backslash to become a\b\c, and the result is a\b\
     * including the separator; a path with no backslash gives an empty string.
     */
    private String getParentPath(String curPath) {
        if (curPath.endsWith("\\")) {
            curPath = curPath.substring(0, curPath.length() - 1);
        }
        return curPath.substring(0, curPath.lastIndexOf("\\") + 1);
    }

    /**
     * The title layout is set up before the adapter so mTitleLayout exists when list callbacks
     * update counts.
     */
    private void initView() {
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull-to-refresh reloads the current folder after 350 ms.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> getOneFileList(curPath), 350));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Each listing returns the whole folder, so load-more only shows an all-loaded toast and
        // stops the footer.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));
        mSortBtn = $(R.id.ibtn_sort, view -> showOrderPopView(view));
        initTitleLayout();
        initEmptyLayout();
        initAdapter();

        showSearchLayout();

        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
    }

    private SelectManageTypeView mSelectMangeTypeView;

    TitleBackLayout mTitleLayout;

    /**
     * The root title is pushed as entry 0 of the stack, matching curTitleNameIndex starting at 0.
     */
    private void initTitleLayout() {
        mTitleLayout = $(R.id.all_file_title);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTransButtonRes(R.drawable.nav_right_switch);


        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setUploadButtonRes(R.drawable.icon_add);


        mTitleNameList.add(getResources().getString(R.string.item_type_safe));
        updateTitle(getResources().getString(R.string.item_type_safe));
        //返回上一级
        mTitleLayout.addBackClickListener(v -> {
            // The title back arrow goes up like the back key, but at the root it only opens
            // MainActivity and does not finish this screen.
            if (tryBackToParentDir()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("whereFrom", "safeBox");
                startActivity(intent);
            }
        });

        mTitleLayout.addTransClickListener(v -> {
            // The fast-click check stops a double tap from opening the transfer screen twice.
            if (ClickUtils.isFastClick()) {
                Intent intent = new Intent(this, BoxTransActivity.class);
                startActivity(intent);
            }
        });

        // The add button opens a fresh type picker popup centred on the title bar each time.
        mTitleLayout.setOnUploadClickListener(v -> {
            mSelectMangeTypeView = new SelectManageTypeView(this);
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);
        });

        // Select-all in the title bar maps to doAll; closing the bar clears the selection and
        // leaves select mode.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean selectOrNot) {
                doAll(selectOrNot);
            }

            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }
        });
    }

    private BadgeView mTransferBadgeView;

    /**
     * The badge is attached to the title transfer button and stays hidden until
     * refreshTransferList finds a count above zero.
     */
    private void initTransViews() {
        ImageView ibtnTitleTrans = $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        mTransferBadgeView.setBadgeMargin(25, 0, 0, 25);
        mTransferBadgeView.setTargetView(ibtnTitleTrans);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    private FileManagePanel mManagePanel;

    /**
     * The adapter gets the same list objects this activity changes; only ibtn_select is registered
     * for child clicks.
     */
    private void initAdapter() {
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView recyclerView = $(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recyclerView.setAdapter(mListAdapter);
    }


    /**
     * 文件排序方式
     */
    private int selectedSortId;

    /**
     * Uses mUserSettings, so it depends on a listing having loaded it first.
     */
    private void showOrderPopView(View anchor) {
        int selectedColor = ContextCompat.getColor(this, R.color.main_color);
        int normalColor = ContextCompat.getColor(this, R.color.text_main_color);


        // Saved order codes 0-1 mark name, 4-5 size and 2-3 time; any other code keeps the
        // previous selectedSortId.
        if (mUserSettings.getFileOrderType() == 0 || mUserSettings.getFileOrderType() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType() == 4 || mUserSettings.getFileOrderType() == 5) {
            selectedSortId = 2;
        } else if (mUserSettings.getFileOrderType() == 2 || mUserSettings.getFileOrderType() == 3) {
            selectedSortId = 3;
        }

        List<MenuItem> menuItemList = new ArrayList<>();
        // On the active criterion an even code shows the ascending icon and an odd code the
        // descending one; the others get a neutral icon.
        if (selectedSortId == 1) {
            menuItemList.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), selectedColor, false, false));
        } else {
            menuItemList.add(new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), normalColor, false, false));
        }
        if (selectedSortId == 2) {
            menuItemList.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), selectedColor, false, false));
        } else {
            menuItemList.add(new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), normalColor, false, false));
        }

        if (selectedSortId == 3) {
            menuItemList.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3, getString(R.string.title_cmd_time_sort), selectedColor, true, false, false, false));
        } else {
            menuItemList.add(new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), normalColor, true, false, false, false));
        }

        DropPopMenu mPopMenu = new DropPopMenu(this);
        mPopMenu.setTriangleIndicatorViewColor(0x0f000000);
        mPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        mPopMenu.setItemTextColor(0x0f271c0c);
        mPopMenu.setIsShowIcon(true);
        mPopMenu.setIsShowConfirm(true);
        mPopMenu.setOnItemClickListener((dropPopMenu, menuItem, position, id, item) -> {
            selectedSortId = position + 1;
            // Tapping a criterion toggles its direction: e.g. position 0 gives NAME_DESC when the
            // order is NAME_ASC, and NAME_ASC from any other order.
            mOrderType = position == 0 ? (mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC) :
                    position == 1 ? (mOrderType == FileOrderType.SIZE_ASC ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC) :
                            position == 2 ? (mOrderType == FileOrderType.TIME_ASC ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC) : null;
            // The new order is saved in the session and through UserSettingDao before the reload,
            // so the listing reads it back.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage loginManage = LoginManage.getInstance();
            LoginSession loginSession = loginManage.getLoginSession();
            loginSession.setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(curPath);
        });
        mPopMenu.setMenuList(menuItemList);
        mPopMenu.show(anchor);
        // Keeps the window fully opaque after the popup is shown.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * The search bar stays hidden; its field, if tapped, opens SearchActivity with the file type
     * and current folder.
     */
    private void showSearchLayout() {
        RelativeLayout searchLayout = $(R.id.layout_search);
        searchLayout.setVisibility(View.GONE);
        ClearEditText searchEditText = $(R.id.search_edit);
        searchEditText.setHint(R.string.hint_search_content);
        searchEditText.setOnClickListener(v -> {
            Intent intent = new Intent(SafeBoxFileActivity.this, SearchActivity.class);
            intent.putExtra("mFileType", mFileType);
            intent.putExtra("mSearchPath", curPath);
            startActivity(intent);
        });
    }

    /**
     * 是否处于多选状态
     */
    private void setMultiModel(boolean multi, int position) {
        // Does nothing if the adapter is already in the requested mode, so the seed item is not
        // added twice.
        if (mListAdapter.isSelectMode == multi) return;
        if (multi) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            // Entering select mode seeds the selection with the item at position; leaving it
            // clears the selection.
            OneFile cur = mFileList.get(position);
            mSelectedList.add(cur);
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
            mSelectedList.clear();
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Created with the activity, so messages run on the main thread where the badge can be
     * changed.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                refreshTransferList();
            }
            super.handleMessage(msg);
        }
    };
    private UiThread mThread = null;

    /**
     * Sends a refresh message, then sleeps 2000 ms, until stopped; pauseThread makes it wait on
     * its own monitor until resumeThread notifies it.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                // The flag is checked again inside the lock so a resume that lands between the two
                // checks does not leave the thread waiting.
                if (pause) {
                    try {
                        synchronized (this) {
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from stopThread ends up here or in the sleep handler, and
                        // the loop then exits on the stop flag.
                        e.printStackTrace();
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Interrupting is needed because the thread may be asleep or waiting; the flag alone would
         * only be seen after that ends.
         */
        public void stopThread() {
            stop = true;
            this.interrupt();
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    private void startRefreshUiThread() {
        // Starts a new thread only when none exists or the old one has ended, so repeated onResume
        // calls do not stack pollers.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * The reference is cleared so the next start makes a new thread; a stopped Thread cannot be
     * restarted.
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Badge count = box downloads + box uploads + other device tasks; for example 60 + 30 + 15 =
     * 105 is shown as 99+.
     */
    private synchronized void refreshTransferList() {

        OneSpaceService oneSpaceService = MyApplication.getService();
        if (oneSpaceService == null) {
            return;
        }
        // Without the service or its upload list the badge is left as it is.
        if (oneSpaceService.getUploadList() == null) {
            return;
        }
        // otherTransformCount holds the value stored by the last callback; if the request
        // completes asynchronously, the badge shows the previous poll's count.
        getOtherTaskList();
        int space = oneSpaceService.getBoxDownloadList().size();
        int safebox = oneSpaceService.getBoxUploadList().size();
        int otherCount = otherTransformCount;
        int count = space + safebox + otherCount;

        if (count > 0) {
            if (count > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(count));
            }
            mTransferBadgeView.setVisibility(View.VISIBLE);
        } else {
            mTransferBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Written by the task-count callbacks and read by refreshTransferList.
     */
    private int otherTransformCount = 0;

    private void getOtherTaskList() {
        if (mLoginSession == null) {
            return;
        }
        GetTaskListOneDeviceApi getTaskListOneDeviceApi = new GetTaskListOneDeviceApi(mLoginSession);
        getTaskListOneDeviceApi.setOnTaskLisListener(new GetTaskListOneDeviceApi.OnTaskLisListener() {
            @Override
            public void onStart(String method) {

            }

            @Override
            public void onSuccess(String method, int code, List<OtherTransferElement> data) {
                // The code argument of onSuccess is used as the task count.
                otherTransformCount = code;

            }

            @Override
            public void onFailure(String method, int code, String msg) {
                // A failed request counts as zero other tasks.
                otherTransformCount = 0;
            }
        });
        getTaskListOneDeviceApi.getCount(1);
    }
}
