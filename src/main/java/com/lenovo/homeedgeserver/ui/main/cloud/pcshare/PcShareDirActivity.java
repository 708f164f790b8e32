/*
 * Lists the PC-share directories on the device and lets the user browse them, select files and run
 * file actions on the selection. Each load calls ListDirOneDeviceApi for curPath, refills
 * mFileList, mNoDirFileList and mSelectedList in place, and notifies OneFileListAdapter, which was
 * built over the same lists. An empty curPath means the top-level listing; the user goes down by
 * tapping a folder and up by cutting the backslash-separated path. The sort order comes from the
 * user settings, can be changed from a drop menu, and is saved back to the settings. While the
 * activity is resumed, a UiThread posts MSG_REFRESH_UI every 2 seconds, and the handler updates
 * the transfer badge with the combined upload and download count.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.pcshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.homeedgeserver.ui.trans.othertrans.TransActivity;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.BadgeView;
import com.lenovo.homeedgeserver.widget.ClearEditText;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.homeedgeserver.widget.popmenu.MenuItem;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * PC分享文件列表
 */
public class PcShareDirActivity extends MyBaseActivity {
    private static final String TAG = "PcShareDirActivity";
    /**
     * Message code that UiThread sends and handler handles to refresh the transfer badge.
     */
    private static final int MSG_REFRESH_UI = 0x0A;
    private FileManagePanel mManagePanel;
    /**
     * 文件列表相关
     */
    final OneFileType mFileType = OneFileType.PCSHARE;
    /**
     * Refilled in place on each successful listing. Click positions from the adapter are used as
     * indexes into this list, so it must stay in the order shown.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    // 不带文件夹的文件列表
    final ArrayList<OneFile> mNoDirFileList = new ArrayList<>();
    /**
     * Files picked in select mode. The same instance goes to the adapter, and it is cleared on
     * every reload and at the start of doAll.
     */
    final ArrayList<OneFile> mSelectedList = new ArrayList<>();

    LoginSession mLoginSession;
    TitleBackLayout mTitleLayout;
    // 空显示
    EmptyLayout mEmptyLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    OneFileListAdapter mListAdapter;
    /**
     * 1 is name, 2 is size and 3 is time. It is derived from the stored order type when the menu
     * opens, or set to the clicked position plus one.
     */
    private int selectedSortId;  //选中排序id
    private BadgeView mTransferBadgeView;
    private int mainColor;
    private int textMainColor;


    /**
     * Paths of every entry in the listing from which a folder is first opened. It is filled only
     * while empty. backToParentDir checks whether the path being left is in this list to decide
     * whether to return to the top level.
     */
    private final ArrayList<String> mRootPathList = new ArrayList<>();
    /**
     * An empty string means the top-level share listing, and tryBackToParentDir then reports that
     * there is nowhere to go back to.
     */
    public String curPath = "";
    private UserSettings mUserSettings = null;
    /**
     * Overwritten from the user settings at the start of every listing request, so the default
     * only matters before the first load.
     */
    private FileOrderType mOrderType = FileOrderType.NAME_ASC;
    // 当前目录级次
    private int dirLevel = 0;

    /**
     * In select mode a tap toggles the row's selection. Otherwise it opens a folder, which reloads
     * with the new curPath, or opens a file.
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (mListAdapter.isSelectMode) {// 如果处于多选模式点击有别于点击事件
                CheckBox cbSelect = $(view, R.id.cb_select);
                OneFile selFile = mFileList.get(position);
                boolean selectedFlag = cbSelect.isChecked(); // 值为true表示已选择状态，点击后应该置为false即未选择状态，即执行移除操作;false表示未选择状态，点击后变为选择状态即执行添加操作
                if (!selFile.isDirectory()) {// 文件夹不作为选择项
                    if (selectedFlag) {
                        mSelectedList.remove(selFile);
                    } else {
                        mSelectedList.add(selFile);
                    }

                    // Refreshes the panel items and the selected-of-total count in the title bar.
                    updateSelectPosition();
                }
                // Runs even when a folder was tapped, so the checkboxes redraw from mSelectedList.
                mListAdapter.notifyDataSetChanged();
            } else {
                OneFile file = mFileList.get(position);
                if (file.isDirectory()) {
                    mTitleLayout.setTransBtnVisible(View.VISIBLE); //显示传输按钮
                    curPath = file.getPath();
                    // Root entries are captured only on the first descent. Later descents keep the
                    // first captured set.
                    if (EmptyUtils.isEmpty(mRootPathList)) {
                        for (OneFile dir : mFileList) {
                            mRootPathList.add(dir.getPath());
                        }
                    }
                    // dirLevel only chooses the empty-list message in initEmptyLayout.
                    dirLevel++;
                    updateTitle(file.getName());
                    // The reload happens 350 ms later and reads the curPath that was assigned
                    // above.
                    autoPullToRefresh();
                } else {
                    // Passes the whole list and the position, so the opener can work with
                    // neighbouring files as well as the tapped one.
                    FileUtils.openOneFile(mLoginSession, PcShareDirActivity.this, position, mFileList, mFileType);
                }
            }
        }

    };

    /**
     * Outside select mode, a long press on a file enters select mode with that file preselected,
     * and a long press on a folder changes nothing but the counts. Inside select mode it toggles
     * like a tap. It returns true so no plain click follows.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            if (!mListAdapter.isSelectMode) {
                if (!mFileList.get(position).isDirectory()) {
                    setMultiModel(true, position);
                }
            } else {
                CheckBox cbSelect = $(view, R.id.cb_select);
                OneFile selFile = mFileList.get(position);
                boolean selectedFlag = cbSelect.isChecked(); // 值为true表示已选择状态，点击后应该置为false即未选择状态，即执行移除操作;false表示未选择状态，点击后变为选择状态即执行添加操作
                if (!selFile.isDirectory()) {// 文件夹不作为选择项
                    if (selectedFlag) {
                        mSelectedList.remove(selFile);
                    } else {
                        mSelectedList.add(selFile);
                    }
                    updateSelectPosition();
                }
                mListAdapter.notifyDataSetChanged();
            }
            // Counts and panel items are refreshed on every branch, including the no-op folder
            // case.
            updateSelectView();
            updateSelectAndManagePanel(false);
            return true;
        }
    };
    /**
     * Handles the per-row select button. In select mode it toggles the row by reading its checkbox
     * through getViewByPosition; otherwise it enters select mode with that row preselected.
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            if (id == R.id.ibtn_select) {
                if (mListAdapter.isSelectMode) {
                    CheckBox cbSelect = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    OneFile selFile = mFileList.get(position);
                    boolean selectedFlag = cbSelect.isChecked(); // 值为true表示已选择状态，点击后应该置为false即未选择状态，即执行移除操作;false表示未选择状态，点击后变为选择状态即执行添加操作
                    if (selectedFlag) {
                        mSelectedList.remove(selFile);
                    } else {
                        mSelectedList.add(selFile);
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
     * Receives panel actions with the current selection. An empty selection only shows a tip and
     * returns before any action.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, final ArrayList<?> objList, final FileManageAction action) {
            // Unchecked cast: the panel is fed mSelectedList in updateSelectAndManagePanel and
            // updateSelectView.
            ArrayList<OneFile> list = (ArrayList<OneFile>) objList;
            if (EmptyUtils.isEmpty(list)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // After a manage action completes, the list is reloaded for every action except ATTR.
            OneFileManage fileManage = new OneFileManage(PcShareDirActivity.this, mLoginSession, mTitleLayout, (isSuccess, msg) -> {
                if (!action.equals(FileManageAction.ATTR)) {
                    autoPullToRefresh();
                }
            });
            // MORE and BACK only switch the panel between its extended and normal item sets; they
            // run no file action.
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else if (action.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else {
                fileManage.manage(mFileType, action, list);
            }
        }

        @Override
        public void onDismiss() {

        }
    };
    private UiThread mThread = null;
    /**
     * Created on the thread that builds the activity, so refreshTransferList runs there even
     * though UiThread sends the messages.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_REFRESH_UI) {
                refreshTransferList();
            }
            super.handleMessage(message);
        }
    };

    /**
     * 返回到父目录
     *
     * @param currPath 当前路径
     */
    private void backToParentDir(String currPath) {
        // The parent keeps its trailing backslash. For example, "D:\share\docs" becomes
        // "D:\share\".
        curPath = getParentPath(currPath);
        String nickName;
        // Leaving one of the captured root entries returns to the top-level listing: the path is
        // emptied, the level is reset and the share title comes back.
        if (mRootPathList.contains(currPath)) {
            nickName = getResources().getString(R.string.title_pc_share);
            mTitleLayout.setTransBtnVisible(View.VISIBLE);
            curPath = "";
            dirLevel = 0;
        } else {
            dirLevel--;
            mTitleLayout.setTransBtnVisible(View.VISIBLE);
            // String.split drops trailing empty strings, so for "D:\share\" the parts are "D:" and
            // "share" and the title becomes "share".
            nickName = curPath.split("\\\\")[curPath.split("\\\\").length - 1];
        }
        mTitleLayout.setTitle(nickName);
        autoPullToRefresh();
    }

    /**
     * 获取列表数据
     */
    final void getOneFileList(String path) {
        // While isNeedRefreshToken reports true, the request schedules itself again every 2
        // seconds instead of running.
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(path), 2000L);
            return;
        }
        if (mFileType == OneFileType.PCSHARE) {
            // The session is read again on every load, while the settings are taken from it only
            // once, when still null.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mUserSettings == null) {
                mUserSettings = mLoginSession.getUserSettings();
            }
            ListDirOneDeviceApi api = new ListDirOneDeviceApi(mLoginSession, path);
            api.setOnFileListListener(new ListDirOneDeviceApi.OnFileListListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onFailure(String requestId, int errorNo, String strMsg) {
                    // Connection refused and unknown host show a blocking dialog, but only if the
                    // activity still exists.
                    if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
                        if (!isDestroyed()) {
                            new LenovoDialog.Builder(PcShareDirActivity.this)
                                    .title(R.string.tips)
                                    .content(R.string.request_connection_refused)
                                    .neutral(R.string.know)
                                    .setCancelable(false)
                                    .setTouchCancelable(false)
                                    .onNeutral((dialog, which) -> dialog.dismiss())
                                    .show();
                        }
                    } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                        // A not-logged-in error refreshes the token and retries the same path
                        // after 2 seconds, unless the activity has been destroyed by then.
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> {
                            if (!isDestroyed()) {
                                getOneFileList(path);
                            }
                        }, 2000L);
                    } else {
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    }
                    // Called on every failure branch so the loading indicator and the pull header
                    // always stop.
                    notifyRefreshComplete();
                }

                @Override
                public void onStart(String requestId) {
                    showLoading(R.string.loading, true);
                }

                @Override
                public void onSuccess(String requestId, String resultPath, ArrayList<OneFile> list) {
                    dismissLoading();
                    // A top-level request leaves curPath empty so the top level stays
                    // recognisable. Otherwise the path the server returned becomes current.
                    if (!"".equals(path)) {
                        curPath = resultPath;
                    }
                    mFileList.clear();
                    // Any selection is dropped on reload because the positions it relied on may
                    // have changed.
                    mSelectedList.clear();
                    mNoDirFileList.clear();
                    if (!EmptyUtils.isEmpty(list)) {
                        mFileList.addAll(list);
                        for (OneFile file : mFileList) {
                            if (!file.isDirectory()) {
                                mNoDirFileList.add(file);
                            }
                        }
                    } else {
                        // A fresh empty layout is built so its message matches the current
                        // dirLevel.
                        initEmptyLayout();
                    }
                    mListAdapter.setEmptyView(mEmptyLayout);
                    notifyRefreshComplete();
                }
            });
            // The stored integer order type is turned into the FileOrderType whose name is sent
            // with the request.
            mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
            api.setOrder(mOrderType.toString());
            api.setDirType(true);
            api.setArea(1);
            api.list("all");
        } else {
            dismissLoading();
        }
    }

    /**
     * 获取父文件夹路径
     *
     * @param currPath 当前路径
     */
    private String getParentPath(String currPath) {
        // Removes one trailing backslash, then keeps everything up to and including the last
        // remaining one. For example, "D:\a\b\" gives "D:\a\". A path with no backslash gives "".
        if (currPath.endsWith("\\")) {
            currPath = currPath.substring(0, currPath.length() - 1);
        }
        return currPath.substring(0, currPath.lastIndexOf("\\") + 1);
    }

    /**
     * 初始化
     */
    private void initAdapter() {
        // Built over the activity's own list instances, which are then changed in place and never
        // reassigned.
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // The select button must be registered as a child click view, or
        // mFileItemChildClickListener never fires.
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        RecyclerView recycleView = $(R.id.recycler_view);
        recycleView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recycleView.setAdapter(mListAdapter);

        // mEmptyLayout must already exist here, which is why initViews calls initEmptyLayout
        // before initAdapter.
        mListAdapter.setEmptyView(mEmptyLayout);
    }

    final void initEmptyLayout() {
        mEmptyLayout = new EmptyLayout(this);
        // Inside any folder an empty result shows the generic empty-file text; at the top level it
        // shows the PC-share text.
        if (dirLevel >= 1) {
            mEmptyLayout.setEmptyContent(R.string.txt_empty_file_list);
        } else {
            mEmptyLayout.setEmptyContent(R.string.txt_empty_pc_share);
        }
        mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
    }

    /**
     * 标题初始化
     */
    private void initTitleLayout() {
        mTitleLayout = $(R.id.cloud_title);
        mTitleLayout.setTitle(getString(R.string.title_pc_share));
        // Assigns the base class's root view to the title layout.
        mRootView = mTitleLayout;
        mTitleLayout.setLeftTextVisible(false);

        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setUploadButtonRes(R.drawable.icon_file_sort);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);

        final PcShareDirActivity activity = this;

        // Back in the title bar goes up one level, and closes the activity only when already at
        // the top level.
        mTitleLayout.addBackClickListener(v -> {
            if (!tryBackToParentDir()) {
                activity.finish();
            }
        });
        mTitleLayout.addTransClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                startActivity(new Intent(activity, TransActivity.class));
            }

        });
        // The upload button slot is reused as the sort button and opens the sort menu.
        mTitleLayout.setOnUploadClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                showNewOrderPopView(v);
            }
        });
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean isAll) {
                doAll(isAll);
            }

            // Closing the title's select bar clears the selection and leaves select mode.
            @Override
            public void onDismiss() {
                doAll(false);
                showSelectedView(false);
            }
        });
    }

    /**
     * 传输按钮角标初始化
     */
    private void initTransViews() {
        // The badge is attached to the title's transfer button and stays hidden until
        // refreshTransferList finds at least one transfer.
        final ImageView ibtnTrans = $(R.id.ibtn_title_trans);
        // 传输按钮
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(ibtnTrans);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    /**
     * 主页初始化
     */
    private void initViews() {
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        final PcShareDirActivity activity = this;
        // Pull-to-refresh reloads the current directory after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(heardView -> heardView.postDelayed(() -> activity.getOneFileList(activity.curPath), 350L));

        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Load-more fetches nothing. Each request lists the whole directory, so the footer only
        // reports that everything is loaded.
        mRefreshFooterView.setOnLoadListener(loadMoreView -> loadMoreView.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350L));

        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        // Order matters: the title layout must exist before the adapter and search box are wired,
        // and the empty layout must exist before initAdapter.
        initTitleLayout();
        initEmptyLayout();
        initTransViews();
        initAdapter();
        showSearchLayout();
    }

    /**
     * 通知刷新完成
     */
    final void notifyRefreshComplete() {
        dismissLoading();
        // Without settings, only the adapter is notified. The header and footer keep spinning and
        // the panel is left as it is.
        if (mUserSettings == null) {
            mListAdapter.notifyDataSetChanged();
            return;
        }

        mListAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // Every completed load also leaves select mode, which matches the selection cleared in
        // onSuccess.
        showSelectAndOperatePanel(false);
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Sums downloads and uploads. For example, 120 items show "99+", 5 show "5", and 0 hides the
     * badge.
     */
    private synchronized void refreshTransferList() {
        OneSpaceService service = MyApplication.getService();
        if (service == null || service.getUploadList() == null) {
            return;
        }

        int count;
        count = service.getDownloadList().size();
        count += service.getUploadList().size();

        // 下载 +  上传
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

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * Returns false when already in the requested mode, so a second call cannot add the same row
     * twice. When turning the mode off the position is ignored, which is why onPause passes 0.
     */
    private boolean setMultiModel(boolean isSelectMode, int position) {
        if (mListAdapter.isSelectMode == isSelectMode) {
            return false;
        }
        if (isSelectMode) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            // The row that started select mode is preselected.
            mSelectedList.add(mFileList.get(position));// 把当前选择的文件自动加入到选择列表中
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
        return true;
    }

    private void showNewOrderPopView(View v) {
        // Stored types 0 and 1 map to name, 4 and 5 to size, and 2 and 3 to time. Any other value
        // keeps the previous selectedSortId.
        if (mUserSettings.getFileOrderType() == 0 || mUserSettings.getFileOrderType() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType() == 4 || mUserSettings.getFileOrderType() == 5) {
            selectedSortId = 2;
        } else if (mUserSettings.getFileOrderType() == 2 || mUserSettings.getFileOrderType() == 3) {
            selectedSortId = 3;
        }
        final List<MenuItem> list = new ArrayList<>();
        MenuItem item1;
        if (selectedSortId == 1) {
            // An even stored type shows the ascending icon and an odd one the descending icon.
            // Only the active criterion is drawn in the main colour.
            item1 = (mUserSettings.getFileOrderType() % 2 == 0) ? new MenuItem(R.drawable.sort_asc, 1, getString(R.string.title_cmd_name_sort), mainColor, false, false) : new MenuItem(R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), mainColor, false, false);
        } else {
            item1 = new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textMainColor, false, false);
        }
        list.add(item1);

        MenuItem item2;
        if (selectedSortId == 2) {
            item2 = mUserSettings.getFileOrderType() % 2 == 0 ? new MenuItem(R.drawable.sort_asc, 2, getString(R.string.title_cmd_space_sort), mainColor, false, false) : new MenuItem(R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), mainColor, false, false);
        } else {
            item2 = new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textMainColor, false, false);
        }
        list.add(item2);

        MenuItem item3;
        if (selectedSortId == 3) {
            item3 = mUserSettings.getFileOrderType() % 2 == 0 ? new MenuItem(R.drawable.sort_asc, 3, getString(R.string.tv_time), mainColor, false, false) : new MenuItem(R.drawable.sort_desc, 3, getString(R.string.tv_time), mainColor, false, false);
        } else {
            item3 = new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.tv_time), textMainColor, false, false);
        }
        list.add(item3);
        DropPopMenu popMenu = new DropPopMenu(this);
        popMenu.setTriangleIndicatorViewColor(0x0F000000);
        popMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        popMenu.setItemTextColor(0x0F271C0C);
        popMenu.setIsShowIcon(true);
        popMenu.setIsShowConfirm(true);
        final PcShareDirActivity activity = this;
        popMenu.setOnItemClickListener((parent, view, position, id, item) -> {
            // Picking the active criterion flips its direction; any other criterion starts
            // ascending. For example, from NAME_ASC, position 0 gives NAME_DESC and position 1
            // gives SIZE_ASC.
            selectedSortId = position + 1;
            mOrderType = position == 0 ? mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC :
                    position == 1 ? mOrderType == FileOrderType.SIZE_ASC ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC :
                            position == 2 ? mOrderType == FileOrderType.TIME_ASC ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC :
                                    null;
            // The new order is stored in the session and in the database before reloading, because
            // getOneFileList reads the order back from mUserSettings.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            activity.getOneFileList(curPath);
        });
        popMenu.setMenuList(list);
        popMenu.show(v);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Resets the window to full opacity after showing the menu.
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    private void showSearchLayout() {
        final PcShareDirActivity activity = this;
        // The search box opens SearchActivity, passing this screen's file type and curPath as the
        // search scope.
        ClearEditText searchEdit = $(R.id.search_edit, v -> {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("mFileType", mFileType);
            intent.putExtra("mSearchPath", curPath);
            activity.startActivity(intent);
        });
        searchEdit.setHint(R.string.hint_search_content);
    }

    /**
     * Shows or hides the bottom panel, then switches the title select bar and the adapter mode to
     * match.
     */
    private void showSelectAndOperatePanel(boolean isShow) {
        if (isShow) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
        showSelectedView(isShow);
    }

    private void startRefreshUiThread() {
        // Starts a new thread only when there is none or the old one has ended.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // The reference is dropped so the next onResume creates a new thread rather than
            // reusing a stopped one.
            mThread.stopThread();
            mThread = null;
        }
    }

    private boolean tryBackToParentDir() {
        // An empty path means the top level, so the caller should finish instead.
        if (EmptyUtils.isEmpty(curPath)) {
            return false;
        }
        if (mFileType == OneFileType.PCSHARE) {
            backToParentDir(curPath);
            return true;
        }
        return false;
    }

    final void updateSelectAndManagePanel(boolean isShowMore) {
        // The listener is set again before each update so the panel always reports to this
        // activity.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(mFileType, isShowMore, mSelectedList);
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        // The total is the number of non-folder files, because folders cannot be selected through
        // the select-all path.
        mTitleLayout.updateCount(mNoDirFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mManagePanel.updatePanelItems(mFileType, false, mSelectedList);
        mTitleLayout.updateCount(mNoDirFileList.size(), mSelectedList.size());
    }

    public void autoPullToRefresh() {
        final PcShareDirActivity activity = this;
        new Handler().postDelayed(() -> activity.getOneFileList(curPath), 350L);
    }

    public void doAll(boolean isAll) {
        // Select-all rebuilds the selection from scratch with every non-folder file; deselect-all
        // leaves it empty.
        mSelectedList.clear();
        if (isAll) {// 如果是全选，就将所有的文件添加到已选列表中，并将顶部状态条的已选个数更改
            for (OneFile file : mFileList) {
                if (!file.isDirectory()) {
                    mSelectedList.add(file);
                }
            }
        }
        mTitleLayout.updateCount(mNoDirFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes the title select bar first, then leaves select mode, then goes up a
        // directory, and only at the top level finishes.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else {
            if (mListAdapter.isSelectMode) {
                showSelectAndOperatePanel(false);
            } else {
                if (!tryBackToParentDir()) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_share);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession != null) {
            mUserSettings = mLoginSession.getUserSettings();
        }
        mainColor = ContextCompat.getColor(this, R.color.main_color);
        textMainColor = ContextCompat.getColor(this, R.color.text_main_color);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Select mode is left and the badge thread stopped whenever the screen is hidden.
        setMultiModel(false, 0);
        stopRefreshUiThread();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the directory the user was in each time the screen returns, then restarts the
        // badge thread.
        getOneFileList(curPath);
        startRefreshUiThread();
    }

    /**
     * The title select bar, the bottom panel and the adapter's select mode are switched together.
     */
    public void showSelectedView(boolean enable) {
        if (enable) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        mListAdapter.setSelectMode(enable);
    }

    public void updateTitle(String content) {
        mTitleLayout.setTitle(content);
    }

    /**
     * Loops until stopped, sending MSG_REFRESH_UI and then sleeping 2 seconds. While paused it
     * waits on its own monitor until resumeThread notifies it.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
                // Clearing the flag and notifying under the same lock lets the waiting loop see
                // the cleared flag when it wakes.
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // The flag is checked again inside the lock, so a resume that lands
                            // before the wait does not leave the thread waiting.
                            if (pause) wait();
                        }
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                try {
                    // A new Message is made on each pass, because a message cannot be sent again
                    // while it is still queued.
                    Message refreshUI = new Message();
                    refreshUI.what = MSG_REFRESH_UI;
                    handler.sendMessage(refreshUI);
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // The interrupt ends a sleep or wait early. The caught exception is printed, and the
            // loop then sees the stop flag and exits.
            interrupt();
        }
    }
}
