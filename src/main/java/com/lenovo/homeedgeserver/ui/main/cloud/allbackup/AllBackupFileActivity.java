/*
 * Shows the backup files stored on the device for either PC or phone clients, chosen by the
 * "client" intent extra. The user can browse into folders and back out, sort, search, and select
 * files for batch operations. getOneFileList sends a ListDirOneDeviceApi request whose
 * AllBackupFileListListener refills mFileList, mNoDirFileList and mSelectedList, then calls
 * notifyRefreshComplete. Folder position lives in curPath, dirLevel, mTitleNameList and
 * curTitleNameIndex, which must move together on entering and leaving a folder. While the activity
 * is resumed, a UiThread messages the handler every two seconds to update the transfer badge, and
 * the bottom FileManagePanel sends selection actions to AllBackupFileManageListener.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.allbackup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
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
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AllBackupFileActivity extends MyBaseActivity {
    /**
     * Also read by AllBackupFileListListener for its depth log line.
     */
    static final String TAG = AllBackupFileActivity.class.getSimpleName();
    /**
     * Message code that UiThread sends and the handler matches to refresh the transfer badge.
     */
    private static final int MSG_REFRESH_UI = 0x0A;
    /**
     * Device path of the folder being shown, using backslash separators; the empty string means
     * the backup root. It is public because AllBackupFileListListener overwrites it with the path
     * the server returns.
     */
    public String curPath = "";
    /**
     * Stack of titles: index 0 is the root title added in initTitleLayout, and curTitleNameIndex
     * points at the title of the folder currently shown.
     */
    private final ArrayList<String> mTitleNameList = new ArrayList<>();
    private int curTitleNameIndex = 0;
    /**
     * Final and set to ALL, so every check in this class against OneFileType.ALL takes the ALL
     * branch.
     */
    final OneFileType mFileType = OneFileType.ALL;
    TitleBackLayout mTitleLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private SelectManageTypeView mSelectMangeTypeView;
    private OneFileListAdapter mListAdapter;
    private FileManagePanel mManagePanel;
    private EmptyLayout mEmptyLayout;
    private BadgeView mTransferBadgeView;
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * Subset of mFileList without directories, refilled on each listing; select-all counts and the
     * selection bar use its size because only files can be selected in the item and long-click
     * paths.
     */
    final ArrayList<OneFile> mNoDirFileList = new ArrayList<>();
    /**
     * Current listing, shared by reference with the adapter, so after changing it the adapter must
     * be told with notifyDataSetChanged.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Files picked in select mode, also shared with the adapter, which draws the checkboxes from
     * it; cleared on resume, on every successful listing and by doAll.
     */
    final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Client filter sent with each listing and passed to SearchActivity; onCreate fills it with
     * "win" for PC or "android" and "ios" for phone.
     */
    private final ArrayList<String> mClientList = new ArrayList<String>();
    private UserSettings mUserSettings = null;
    private int selectedSortId;
    private boolean isPcClient = false;
    /**
     * Folder depth below the backup root; the list listener shows the sort button only when it is
     * 2 or more.
     */
    int dirLevel = 0;
    /**
     * Tap on a row: in select mode it toggles a file in mSelectedList and ignores directories;
     * otherwise it opens a directory by pushing it onto the navigation state, or opens a file.
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (mListAdapter.isSelectMode) {
                // The checkbox still shows the state from before the tap, so a checked box means
                // the file was selected and must now be removed.
                CheckBox mCurrentCheckBox = $(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (!oneFile.isDirectory()) {
                    if (mCurrentCheckBox.isChecked()) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                    updateSelectAndManagePanel(false);
                }
            } else {
                OneFile oneFile = mFileList.get(position);
                boolean isDir = oneFile.isDirectory();
                if (isDir) {
                    // The index, path, title stack and depth all advance together so that
                    // backToParentDir can undo exactly one step.
                    curTitleNameIndex++;
                    curPath = oneFile.getPath();
                    mTitleNameList.add(oneFile.getName());
                    dirLevel += 1;
                    updateTitle(oneFile.getName());
                    // The new folder loads 350 ms later through autoPullToRefresh; the title
                    // changes at once.
                    autoPullToRefresh();
                } else {
                    FileUtils.openOneFile(mLoginSession, AllBackupFileActivity.this,
                            position, mFileList, mFileType);
                }
            }
        }
    };
    /**
     * Long press on a file outside select mode enters select mode with that file selected; inside
     * select mode it toggles the file like a tap. The event is always consumed by returning true.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            if (mListAdapter.isSelectMode) {
                CheckBox mCurrentCheckBox = $(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (!oneFile.isDirectory()) {
                    if (mCurrentCheckBox.isChecked()) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                }
            } else {
                OneFile oneFile = mFileList.get(position);
                boolean isDir = oneFile.isDirectory();
                if (!isDir) {
                    // setMultiModel adds the pressed file to mSelectedList itself, so it is not
                    // added here.
                    setMultiModel(true, position);
                }
            }
            updateSelectView();
            updateSelectAndManagePanel(false);
            return true;
        }
    };
    /**
     * Tap on a row's select button; this path toggles the row without checking whether it is a
     * directory.
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            if (id == R.id.ibtn_select) {
                if (mListAdapter.isSelectMode) {
                    // The checkbox is looked up through the adapter by position because the
                    // clicked view is the button, not the row.
                    CheckBox mCurrentCheckBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    OneFile oneFile = mFileList.get(position);
                    if (mCurrentCheckBox.isChecked()) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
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
     * Gets a reference to this activity so that, after an operation, it can reload the folder or
     * leave select mode.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new AllBackupFileManageListener(AllBackupFileActivity.this);
    /**
     * Null until onResume starts it, and set back to null by stopRefreshUiThread on pause.
     */
    private UiThread mThread = null;
    ImageView mSortBtn;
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

    /**
     * Moves to the parent of the given path. Example: "backup\\a\\b\\" gives "backup\\a\\" and
     * pops "b" from the title stack. If the parent is "" or "backup\\", the view returns to the
     * root: curPath becomes "", the depth becomes 0 and the root title for the client type is
     * shown.
     */
    private void backToParentDir(String directory) {
        curPath = getParentPath(directory);
        String name;
        if ("".equals(curPath) || "backup\\".equals(curPath)) {
            curPath = "";
            if (isPcClient) {
                name = getResources().getString(R.string.item_tool_pc_backup);
            } else {
                name = getResources().getString(R.string.item_title_all);
            }
            dirLevel = 0;
        } else {
            mTitleNameList.remove(curTitleNameIndex);
            curTitleNameIndex--;
            dirLevel -= 1;
            name = mTitleNameList.get(curTitleNameIndex);
        }
        updateTitle(name);
        autoPullToRefresh();
    }

    /**
     * Loads the folder at path. While a token refresh is needed it retries every 2 s. Otherwise it
     * takes the current session, caches the user settings on the first call, and sends the saved
     * sort order, client filter and directory flag to the device. The result arrives later in
     * AllBackupFileListListener.
     */
    final void getOneFileList(final String path) {
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(path), 2000);
            return;
        }
        if (mFileType == OneFileType.ALL) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            // Later sort changes write into this same object, so the cached settings stay in step
            // with what is persisted.
            if (mUserSettings == null) {
                mUserSettings = mLoginSession.getUserSettings();
            }
            ListDirOneDeviceApi listDirOneDeviceApi = new ListDirOneDeviceApi(mLoginSession, path);
            listDirOneDeviceApi.setOnFileListListener(new AllBackupFileListListener(AllBackupFileActivity.this, path));
            // The saved order is read again for each request, which overwrites any mOrderType set
            // earlier.
            mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
            listDirOneDeviceApi.setOrder(mOrderType.toString());
            listDirOneDeviceApi.setClientList(mClientList);
            listDirOneDeviceApi.setDirType(mFileType == OneFileType.ALL);
            listDirOneDeviceApi.list("all");
        } else {
            dismissLoading();
        }
    }

    /**
     * Strips one trailing backslash and then cuts after the last remaining one. Example: "a\\b\\"
     * becomes "a\\b", the last backslash is at index 1, and the result is "a\\". A path with no
     * backslash gives index -1 and returns "".
     */
    private String getParentPath(String directory) {
        if (directory.endsWith("\\")) {
            directory = directory.substring(0, directory.length() - 1);
        }
        int index = directory.lastIndexOf("\\");
        return directory.substring(0, index + 1);
    }

    /**
     * The adapter receives the live file and selection lists, so changes to them show after
     * notifyDataSetChanged without copying.
     */
    private void initAdapter() {
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Without registering this id, taps on the select button would not reach
        // mFileItemChildClickListener.
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView mRecyclerView = $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        mRecyclerView.setAdapter(mListAdapter);
    }

    /**
     * Chooses the empty-state text: at the root it names PC or phone backups, and inside a folder
     * it uses the generic empty-list text. The list listener calls it again when a listing comes
     * back empty, so the text matches the current folder.
     */
    final void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        int textId;

        if (mFileType == OneFileType.ALL && curPath.equals("")) {
            if (isPcClient) {
                textId = R.string.txt_empty_pc_backup;
            } else {
                textId = R.string.txt_empty_phone_backup;
            }
        } else {
            textId = R.string.txt_empty_file_list;
        }
        mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
        mEmptyLayout.setEmptyContent(textId);
    }

    private void initTitleLayout() {
        mTitleLayout = $(R.id.all_file_title);
        // The back arrow climbs one folder and closes the activity only when already at the root.
        mTitleLayout.addBackClickListener(v -> {
            if (!tryBackToParentDir()) {
                finish();
            }
        });
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setUploadBtnVisible(View.GONE);
        String name = "";
        if (isPcClient) {
            name = getResources().getString(R.string.item_tool_pc_backup);
        } else {
            name = getResources().getString(R.string.item_title_all);
        }
        // The root title becomes entry 0 of the title stack that folder navigation pushes to and
        // pops from.
        mTitleNameList.add(name);
        dirLevel = 0;
        updateTitle(name);

        mTitleLayout.addTransClickListener(v -> startActivity(new Intent(AllBackupFileActivity.this, TransActivity.class)));
        mTitleLayout.setOnUploadClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                mSelectMangeTypeView = new SelectManageTypeView(AllBackupFileActivity.this);
                mSelectMangeTypeView.showPopupCenter(mTitleLayout);

            }
        });
        // Select-all and deselect-all from the title bar go through doAll; closing the select bar
        // also clears the selection and hides the panels.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean isAll) {
                doAll(isAll);
            }

            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }
        });
    }

    /**
     * The badge is attached to the title's transfer button and stays hidden until
     * refreshTransferList finds pending transfers.
     */
    private void initTransViews() {
        ImageView mTransBtn = $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(mTransBtn);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    private void initView() {
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull-to-refresh reloads the current folder after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> getOneFileList(curPath), 350));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Load-more never fetches anything: after 350 ms it shows the all-loaded toast and stops
        // the footer animation.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));
        mSortBtn = $(R.id.ibtn_sort, v -> showOrderPopView(v));
        // Must run after onCreate sets isPcClient, because the title and empty text depend on it;
        // initAdapter must run before anything calls mListAdapter.
        initTitleLayout();
        initTransViews();
        initEmptyLayout();
        initAdapter();
        showSearchLayout();
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
    }

    /**
     * Called after every listing, whether it succeeded or failed. It swaps the list for the empty
     * layout when nothing was returned, refreshes the counts and rows, hides the select panels if
     * nothing is selected, and stops the loading dialog and both refresh animations.
     */
    final void notifyRefreshComplete() {
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        if (mSelectedList.isEmpty()) {
            showSelectAndOperatePanel(false);
        }

        dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Totals the upload and download queues of the app service and shows the sum on the badge.
     * Example: 5 gives "5", 120 gives "99+", and 0 hides the badge. It returns without change when
     * the service or its upload list is missing.
     */
    private synchronized void refreshTransferList() {
        OneSpaceService mService = MyApplication.getService();
        if (mService == null || mService.getUploadList() == null) {
            return;
        }
        int upSize = mService.getUploadList().size();
        int downSize = mService.getDownloadList().size();
        int size = upSize + downSize;
        if (size > 0) {
            if (size > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(size));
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
     * Switches select mode and returns false when the adapter is already in the requested mode.
     * Entering select mode also selects the file at position; leaving ignores position, which is
     * why onPause passes 0.
     */
    final boolean setMultiModel(boolean isToEdit, int position) {
        if (mListAdapter.isSelectMode == isToEdit) {
            return false;
        }
        if (isToEdit) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            mSelectedList.add(mFileList.get(position));
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Builds the sort menu. It maps the saved order code to a row: 0 or 1 to name (row 1), 4 or 5
     * to size (row 2), and 2 or 3 to time (row 3). The selected row gets the ascending icon for an
     * even code and the descending icon for an odd one. Example: a stored 5 gives row 2 with the
     * descending icon.
     */
    private void showOrderPopView(View view) {
        int selectedTextColor = ContextCompat.getColor(this, R.color.main_color);
        int unselectedTextColor = ContextCompat.getColor(this, R.color.text_main_color);
        // order type values: 0/1 name, 4/5 size, 2/3 time
        if (mUserSettings.getFileOrderType().intValue() == 0 ||
                mUserSettings.getFileOrderType().intValue() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType().intValue() == 4 ||
                mUserSettings.getFileOrderType().intValue() == 5) {
            selectedSortId = 2;
        }
        else if (mUserSettings.getFileOrderType().intValue() == 2 ||
                mUserSettings.getFileOrderType().intValue() == 3) {
            selectedSortId = 3;
        }

        List<MenuItem> items = new ArrayList<>();
        if (selectedSortId == 1 ) {
            // Even order codes are drawn as ascending and odd ones as descending.
            MenuItem menuItem = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0? R.drawable.sort_asc : R.drawable.sort_desc,
                    1, getString(R.string.title_cmd_name_sort), selectedTextColor,
                    false, false);
            items.add(menuItem);
        } else {
            MenuItem menuItem = new MenuItem(R.drawable.icon_sort_none,
                    1, getString(R.string.title_cmd_name_sort), unselectedTextColor,
                    false, false);
            items.add(menuItem);
        }
        if (selectedSortId == 2 ) {
            MenuItem menuItem = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0? R.drawable.sort_asc : R.drawable.sort_desc,
                    2, getString(R.string.title_cmd_space_sort), selectedTextColor,
                    false, false);
            items.add(menuItem);
        } else {
            MenuItem menuItem = new MenuItem(R.drawable.icon_sort_none,2,
                    getString(R.string.title_cmd_space_sort), unselectedTextColor,
                    false, false);
            items.add(menuItem);
        }
        if (selectedSortId == 3 ) {
            MenuItem menuItem = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0? R.drawable.sort_asc : R.drawable.sort_desc,
                    3, getString(R.string.title_cmd_time_sort), selectedTextColor,
                    true, false, false, false);
            items.add(menuItem);
        } else {
            MenuItem menuItem = new MenuItem(R.drawable.icon_sort_none,3,
                    getString(R.string.title_cmd_time_sort), unselectedTextColor,
                    true, false, false, false);
            items.add(menuItem);
        }

        DropPopMenu dropMenu = new DropPopMenu(this);
        // Both colours are ARGB values with a low alpha byte.
        dropMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropMenu.setItemTextColor(0x0F271C0C);
        dropMenu.setIsShowIcon(true);
        dropMenu.setIsShowConfirm(true);
        // Picking a row toggles between ascending and descending when that key is already the
        // current order; otherwise it starts ascending. Example: NAME_ASC with "name" picked gives
        // NAME_DESC, and TIME_DESC with "name" picked gives NAME_ASC. The choice is stored in the
        // session and the database, and the folder is reloaded.
        dropMenu.setOnItemClickListener((parent, view1, position, id, item) -> {
            selectedSortId = position + 1;
            if (position == 0) {
                mOrderType = mOrderType == FileOrderType.NAME_ASC ?
                        FileOrderType.NAME_DESC : FileOrderType.NAME_ASC;
            } else if (position == 1) {
                mOrderType = mOrderType == FileOrderType.SIZE_ASC ?
                        FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC;
            } else if(position == 2) {
                mOrderType = mOrderType == FileOrderType.TIME_ASC ?
                        FileOrderType.TIME_DESC : FileOrderType.TIME_ASC;
            } else {
                mOrderType = null;
            }
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(curPath);
        });
        dropMenu.setMenuList(items);
        dropMenu.show(view);
        // Sets the window alpha back to fully opaque after the menu is shown.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    /**
     * The search box only opens SearchActivity, passing the file type, the current folder and the
     * client filter so the search stays inside this backup set.
     */
    private void showSearchLayout() {
        RelativeLayout mRlayoutName = $(R.id.layout_search);
        mRlayoutName.setVisibility(View.VISIBLE);
        ClearEditText mEditSearch = $(R.id.search_edit);
        mEditSearch.setHint(R.string.hint_search_content);
        mEditSearch.setOnClickListener(v -> {
            Intent mIntent = new Intent(AllBackupFileActivity.this, SearchActivity.class);
            mIntent.putExtra("mFileType", mFileType);
            mIntent.putExtra("mSearchPath", curPath);
            mIntent.putExtra("client",mClientList);
            startActivity(mIntent);
        });
    }

    private void showSelectAndOperatePanel(boolean isShow) {
        showSelectedView(isShow);
    }

    /**
     * Starts a new ticker only when there is none or the old one has ended, so repeated resumes do
     * not stack threads.
     */
    private void startRefreshUiThread() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * stopThread sets the flag and interrupts the sleep; the reference is dropped so the next
     * resume makes a fresh thread.
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Returns false at the root (empty curPath), which tells callers to close the screen or use
     * the default back action instead.
     */
    private boolean tryBackToParentDir() {
        if (EmptyUtils.isEmpty(curPath)) {
            return false;
        }
        if (mFileType == OneFileType.ALL) {
            backToParentDir(curPath);
            return true;
        }
        return false;

    }

    /**
     * The selection bar counts only files (mNoDirFileList), because directories cannot be picked
     * in the tap and long-press paths; isMore is true only for the panel's MORE action.
     */
    final void updateSelectAndManagePanel(boolean isMore) {
        updateSelectBar(mNoDirFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, isMore);
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mManagePanel.updatePanelItems(mFileType, false, mSelectedList);
        mTitleLayout.updateCount(mNoDirFileList.size(), mSelectedList.size());
    }

    public void autoPullToRefresh() {
        new Handler().postDelayed(() -> getOneFileList(curPath), 350);
    }

    /**
     * Rebuilds the selection from scratch: it is emptied, then filled with every non-directory
     * file when isAll is true.
     */
    public void doAll(boolean isAll) {
        mSelectedList.clear();
        if (isAll) {
            for (OneFile mFile : mFileList) {
                if (!mFile.isDirectory()) {
                    mSelectedList.add(mFile);
                }
            }

        }
        mTitleLayout.updateCount(mNoDirFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false);
    }

    @Override
    public void onBackPressed() {
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else if (!tryBackToParentDir()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String client = intent.getStringExtra("client");
            // "PcClient" filters the listing to "win", "PhoneClient" to "android" and "ios"; any
            // other value leaves the client list empty.
            if (client.equals("PcClient")) {
                isPcClient = true;
                mClientList.clear();
                mClientList.add("win");
            } else if (client.equals("PhoneClient")) {
                isPcClient = false;
                mClientList.clear();
                mClientList.add("android");
                mClientList.add("ios");

            }
        }
        setContentView(R.layout.activity_all_file);
        // The session must be set before initView, because initAdapter passes it to the adapter.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves select mode and stops the badge ticker while the screen is not visible.
        setMultiModel(false, 0);
        stopRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefreshUiThread();
        // The selection is reset on each resume, but the list is fetched only when it is empty, so
        // coming back from another screen keeps the current folder's listing.
        mSelectedList.clear();
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(R.string.network_not_available);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(curPath);
        }
    }

    /**
     * Besides showing or hiding the title select bar and the bottom panel, this also sets the
     * adapter's select mode, so hiding it leaves select mode too.
     */
    public void showSelectedView(boolean isShow) {
        if (isShow) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        mListAdapter.setSelectMode(isShow);
    }

    public void updateManageBar(OneFileType type, ArrayList<OneFile> selectList, boolean isMore) {

        // Sets the listener again before updating the panel items for the current selection.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(type, isMore, selectList);
    }

    public void updateSelectBar(int pos, int selected) {
        mTitleLayout.updateCount(pos, selected);
    }

    public void updateTitle(String title) {
        mTitleLayout.setTitle(title);

    }

    /**
     * Ticker that messages the handler every 2 s until stopped. While paused it blocks on its own
     * monitor until resumeThread notifies it.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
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
                            // pause is checked again while holding the lock, so a resumeThread
                            // call made between the outer check and wait is not missed.
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // An interrupt from stopThread ends this sleep early; the exception is caught
                    // and the loop then sees stop set and exits.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            interrupt();
        }
    }

}
