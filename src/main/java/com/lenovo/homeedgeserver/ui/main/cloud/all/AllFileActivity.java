/*
 * Browses the device's folders in one uncategorised list, fetched through ListDirOneDeviceApi. A
 * tap on a folder pushes its name onto a title stack and sets curPath, then schedules a reload;
 * back navigation pops the stack and trims curPath to its parent. Each reload replaces mFileList,
 * clears mSelectedList and redraws the list, empty view and counts in notifyRefreshComplete. Long
 * press or the select button enters a multi-select mode, which drives the title select bar and the
 * bottom FileManagePanel. The sort menu writes the chosen order to UserSettings, the login session
 * and the database before listing again.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.all;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eli.midialog.DialogAction;
import com.eli.midialog.MiDialog;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.OneFileManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.ui.BaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.Utils;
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
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 不分类文件浏览
 */
public class AllFileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AllFileActivity";

    //文件列表, 文件夹
    private OneFileListAdapter mListAdapter;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private EmptyLayout mEmptyLayout;

    private FileManagePanel mManagePanel;
    private TitleBackLayout mTitleLayout;
    private SelectManageTypeView mSelectMangeTypeView;
    private ImageView mSortBtn;
    //当前目录
    public String curPath = "";
    /**
     * Stack of titles for the folders opened so far; the root title is added in initTitleLayout,
     * so index 0 is the root and curTitleNameIndex points at the title of the folder being shown.
     */
    private ArrayList<String> mTitleNameList = new ArrayList<>();
    int curTitleNameIndex = 0;
    /**
     * Only the ALL type makes getOneFileList call the device; any other type just dismisses the
     * loading dialog.
     */
    private OneFileType mFileType = OneFileType.ALL;

    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * Rows shown by the adapter; the adapter receives this list and mSelectedList at construction,
     * and every change here is followed by notifyDataSetChanged.
     */
    private ArrayList<OneFile> mFileList = new ArrayList<>();
    //选中文件
    private ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Loaded from the login session on the first getOneFileList call; showOrderPopView reads it,
     * so a listing must have run before the sort menu is used.
     */
    private UserSettings mUserSettings = null;

    /**
     * Sort category ticked in the sort menu: 1 name, 2 size, 3 time, 0 before any category has
     * been set.
     */
    private int selectedSortId;

    /**
     * Posts the delayed reloads and token-refresh retries; onDestroy clears its queue so none of
     * them runs after the screen is gone.
     */
    private final Handler mHandler = new Handler();

    private BaseQuickAdapter.OnItemClickListener mFileItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // In select mode a tap only toggles selection. The checkbox still shows the old state,
            // so a checked box means the file was selected and is removed.
            if (mListAdapter.isSelectMode) {
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile clickFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(clickFile);
                } else {
                    mSelectedList.add(clickFile);
                }
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
                return;
            }

            OneFile clickFile = mFileList.get(position);
            if (clickFile.isDirectory()) {
                // Opening a folder keeps three things in step: the title index, curPath and the
                // title stack, which backToParentDir later unwinds together.
                curTitleNameIndex++;
                curPath = clickFile.getPath();
                mTitleNameList.add(clickFile.getName());
                updateTitle(clickFile.getName());
                autoPullToRefresh();
            } else {
                // Plain files open in a viewer; the whole list and the tapped position are passed,
                // presumably so the viewer can page through neighbours of the same type.
                FileUtils.openOneFile(mLoginSession, AllFileActivity.this,
                    position, mFileList, mFileType);
            }
        }
    };

    private BaseQuickAdapter.OnItemLongClickListener mFileItemLongClickListener =
        new BaseQuickAdapter.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (mListAdapter.isSelectMode) {
                    CheckBox checkBox = $(view, R.id.cb_select);
                    OneFile clickFile = mFileList.get(position);
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(clickFile);
                    } else {
                        mSelectedList.add(clickFile);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // Outside select mode a long press enters it only for files; a long press on a
                    // folder does nothing but refresh the counts.
                    if (!mFileList.get(position).isDirectory()) {
                        setMultiModel(true, position);
                    }
                }
                updateSelectView();
                updateSelectAndManagePanel(false);
                return true;
            }
        };

    private BaseQuickAdapter.OnItemChildClickListener mFileItemChildClickListener =
        new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the row's select button is handled. Unlike a long press, it enters select
                // mode for folders as well as files.
                if (view.getId() == R.id.ibtn_select) {
                    if (mListAdapter.isSelectMode) {
                        // The checkbox is looked up through the adapter by position, because the
                        // clicked view here is the button, not the row.
                        CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                        OneFile clickFile = mFileList.get(position);
                        if (checkBox.isChecked()) {
                            mSelectedList.remove(clickFile);
                        } else {
                            mSelectedList.add(clickFile);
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

    private FileManagePanel.OnFileManageListener mFileManageListener
        = new FileManagePanel.OnFileManageListener() {

        @Override
        public void onDismiss() {

        }

        @Override
        public void onClick(View view, ArrayList<?> list, FileManageAction action) {
            // Every action, including MORE and BACK, needs at least one selected item; an empty
            // selection only shows a hint.
            if (EmptyUtils.isEmpty(list)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }

            OneFileManage oneFileManage = new OneFileManage(AllFileActivity.this, mLoginSession, mTitleLayout, new OneFileManage.OnManageCallback() {
                @Override
                public void onComplete(boolean isSuccess, String msg) {
                    // After a manage action finishes, the folder is listed again so renames, moves
                    // or deletes show up; viewing attributes changes nothing, so ATTR skips the
                    // reload.
                    if (!action.equals(FileManageAction.ATTR)) {
                        autoPullToRefresh();
                    }
                }
            });

            // MORE and BACK do not touch files; they rebuild the panel with or without the extra
            // items.
            if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else if (action.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else {
                oneFileManage.manage(mFileType, action, (ArrayList<OneFile>) list);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Leaves the current folder. If the parent path is empty or the top-level "backup\" folder,
     * the view returns to the root title and curPath becomes "". Otherwise the current title is
     * popped and the one below it is shown. The new folder is then listed after a short delay.
     */
    private void backToParentDir(String curPath) {
        String title;
        this.curPath = getParentPath(curPath);
        if ("".equals(this.curPath) || "backup\\".equals(this.curPath)) {
            title = getResources().getString(R.string.item_title_all);
            this.curPath = "";
        } else {
            mTitleNameList.remove(curTitleNameIndex);
            curTitleNameIndex--;
            title = mTitleNameList.get(curTitleNameIndex);
        }
        updateTitle(title);
        autoPullToRefresh();
    }

    /**
     * 获取文件列表
     */
    private void getOneFileList(final String path) {
        // While the token is being refreshed the request is retried every 2 seconds until
        // isNeedRefreshToken turns false.
        if (isNeedRefreshToken()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOneFileList(path);
                }
            }, 2000);
            return;
        }
        if (mFileType == OneFileType.ALL) {
            // The session is fetched again on each call so a session replaced after a token
            // refresh is used.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mUserSettings == null) {
                mUserSettings = mLoginSession.getUserSettings();
            }
            ListDirOneDeviceApi listApi = new ListDirOneDeviceApi(mLoginSession, path);
            listApi.setOnFileListListener(new ListDirOneDeviceApi.OnFileListListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onFailure(String dirPath, int errorCode, String errorMsg) {
                    dismissLoading();
                    // An unreachable device gets a dialog whose button leaves for the device
                    // screen; the isDestroyed check avoids showing a dialog for a closed activity.
                    if (errorCode == HttpErrorNo.ERR_CONNECT_REFUSED
                        || errorCode == HttpErrorNo.ERR_UNABLE_HOST) {
                        if (!isDestroyed()) {
                            new MiDialog.Builder(AllFileActivity.this)
                                .title(R.string.tips)
                                .content(R.string.request_connection_refused)
                                .neutral(R.string.confirm)
                                .onNeutral(new MiDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MiDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        gotoDeviceActivity(false);
                                    }
                                })
                                .show();
                        }
                    } else if (errorCode == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                        // Not logged in: ask for a new token and retry the same path after 2
                        // seconds, which goes through the isNeedRefreshToken wait above if the
                        // refresh is still running.
                        TokenManage.getInstance().refreshToken();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getOneFileList(path);
                            }
                        }, 2000);
                    } else {
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorCode, errorMsg));
                    }
                    notifyRefreshComplete();
                }

                @Override
                public void onStart(String dirPath) {
                    showLoading(R.string.loading, true);
                }

                @Override
                public void onSuccess(String dirPath, String currentPath, ArrayList<OneFile> fileList) {
                    dismissLoading();
                    // For the root request (empty path) curPath stays "", so the root stays
                    // recognisable to tryBackToParentDir and initEmptyLayout.
                    if (!"".equals(path)) {
                        curPath = currentPath;
                    }
                    mFileList.clear();
                    // Any reload drops the selection, since the old OneFile objects are no longer
                    // in the list.
                    mSelectedList.clear();
                    if (!EmptyUtils.isEmpty(fileList)) {
                        mFileList.addAll(fileList);
                    } else {
                        // Sets the empty message before notifyRefreshComplete shows the empty
                        // layout, so the text matches the folder just listed.
                        initEmptyLayout();
                    }
                    notifyRefreshComplete();
                }
            }
            );
            // The sort order is taken from the saved settings on every listing, so a change made
            // in showOrderPopView applies to this request.
            mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
            listApi.setOrder(mOrderType.toString());
            listApi.setDirType("all".equalsIgnoreCase("all"));
            listApi.list("all");
        } else {
            dismissLoading();
        }
    }

    /**
     * Paths use backslash separators and folder paths may end with one. The trailing separator is
     * cut, then everything after the last separator. Example: "a\b\c\" becomes "a\b\c", the last
     * separator is at index 3, and the result is "a\b\". For "a\" there is no separator left,
     * lastIndexOf gives -1 and the result is "".
     */
    private String getParentPath(String path) {
        if (path.endsWith("\\")) {
            path = path.substring(0, (path.length() - 1));
        }
        return path.substring(0, (path.lastIndexOf("\\") + 1));
    }

    /**
     * Wires the three click listeners above to the adapter; mLoginSession must already be set,
     * which onCreate does before initView.
     */
    private void initAdapter() {
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView recyclerView = $(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recyclerView.setAdapter(mListAdapter);
    }

    private void initEmptyLayout() {
        // The view starts hidden; notifyRefreshComplete and onResume decide when it appears.
        mEmptyLayout = $(R.id.layout_empty, View.GONE);

        // At the root the message names the private space; inside a folder it says the folder is
        // empty.
        int emptyContent = (mFileType == OneFileType.ALL && curPath.equals(""))
            ? R.string.txt_empty_private : R.string.txt_empty_file_list;

        mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
        mEmptyLayout.setEmptyContent(emptyContent);
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTitleLayout() {
        mTitleLayout = $(R.id.all_file_title);
        mTitleLayout.addBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title back arrow climbs one folder level at a time and closes the screen
                // only from the root.
                if (!tryBackToParentDir()) {
                    finish();
                }
            }
        });
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.GONE);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);

        mTitleNameList.add(getResources().getString(R.string.item_title_all));
        updateTitle(getResources().getString(R.string.item_title_all));
        mTitleLayout.setOnUploadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards the upload button so the popup is created only when
                // ClickUtils.isFastClick allows it.
                if (ClickUtils.isFastClick()) {
                    mSelectMangeTypeView = new SelectManageTypeView(AllFileActivity.this, false);
                    mSelectMangeTypeView.showPopupCenter(mTitleLayout);
                }
            }
        });
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onDismiss() {
                // Closing the title select bar clears the selection and leaves select mode.
                doAll(false);
                showSelectAndOperatePanel(false);
            }

            @Override
            public void onSelect(boolean isAllSelected) {
                doAll(isAllSelected);
            }
        });
    }

    private void initView() {
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener(new BaseHeaderView.OnRefreshListener() {
            @Override
            public void onRefresh(final BaseHeaderView headerView) {
                // The short delay lets the pull-down header animate before the request starts;
                // notifyRefreshComplete stops it.
                headerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOneFileList(curPath);
                    }
                }, 300);
            }
        });
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(new BaseFooterView.OnLoadListener() {
            @Override
            public void onLoad(final BaseFooterView footerView) {
                // Listings are not paged, so pulling up only reports that everything is loaded and
                // stops the footer.
                footerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(R.string.all_loaded);
                        mRefreshFooterView.stopLoad();
                    }
                }, 300);
            }
        });
        mSortBtn = $(R.id.ibtn_sort, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderPopView(v);
            }
        });
        // Order matters: the title layout must exist before initAdapter and the select helpers use
        // it, and initEmptyLayout must run before notifyRefreshComplete touches mEmptyLayout.
        initTitleLayout();
        initEmptyLayout();
        initAdapter();
        showSearchLayout();

        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
    }

    /**
     * Called after every listing, success or failure. It switches between the empty view and the
     * list, updates the count, and leaves select mode when nothing is selected. Finally it clears
     * the loading dialog and both pull indicators.
     */
    private void notifyRefreshComplete() {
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

    /**
     * Switches select mode and returns whether anything changed; asking for the mode already
     * active returns false. Entering the mode selects the item at position, so a long press
     * selects the pressed file at once; when leaving, position is not read, which lets onPause
     * pass 0.
     */
    private boolean setMultiModel(boolean isMultiMode, int position) {
        if (mListAdapter.isSelectMode == isMultiMode) {
            return false;
        }

        if (isMultiMode) {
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

    private void showOrderPopView(View v) {
        // Saved codes map to sort categories: 0 and 1 name, 4 and 5 size, 2 and 3 time. Any other
        // code leaves selectedSortId as it was.
        if (mUserSettings.getFileOrderType() == 0 || mUserSettings.getFileOrderType() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType() == 4 || mUserSettings.getFileOrderType() == 5) {
            selectedSortId = 2;
        } else if (mUserSettings.getFileOrderType() == 2 || mUserSettings.getFileOrderType() == 3) {
            selectedSortId = 3;
        }

        List<MenuItem> list = new ArrayList<>();
        if (selectedSortId == 1) {
            // Within a category an even code shows the ascending icon and an odd code the
            // descending one. Example: code 5 is size, odd, so the size row is highlighted with
            // the descending icon.
            list.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort),
                getResources().getColor(R.color.main_color), false, false));
        } else {
            list.add(new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort),
                getResources().getColor(R.color.text_main_color), false, false));
        }

        if (selectedSortId == 2) {
            list.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort),
                getResources().getColor(R.color.main_color), false, false));
        } else {
            list.add(new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort),
                getResources().getColor(R.color.text_main_color), false, false));
        }

        if (selectedSortId == 3) {
            list.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3, getString(R.string.title_cmd_time_sort),
                getResources().getColor(R.color.main_color), true, false, false, false));
        } else {
            list.add(new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort),
                getResources().getColor(R.color.text_main_color), true, false, false, false));
        }

        DropPopMenu dropPopMenu = new DropPopMenu(AllFileActivity.this);

        dropPopMenu.setTriangleIndicatorViewColor(0x0f000000);// 控件颜色
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap); // 背景
        dropPopMenu.setItemTextColor(0x0f271c0c);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setIsShowConfirm(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {
                FileOrderType orderType = null;
                // Tapping a category flips its direction when it is already ascending, and
                // otherwise starts at ascending. Example: from TIME_DESC, tapping time gives
                // TIME_ASC; from NAME_ASC, tapping name gives NAME_DESC.
                if (menuItem.getItemId() == 1) {
                    selectedSortId = 1;
                    orderType = mOrderType == FileOrderType.NAME_ASC
                        ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC;
                } else if (menuItem.getItemId() == 2) {
                    selectedSortId = 2;
                    orderType = mOrderType == FileOrderType.SIZE_ASC
                        ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC;
                } else if (menuItem.getItemId() == 3) {
                    selectedSortId = 3;
                    orderType = mOrderType == FileOrderType.TIME_ASC
                        ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC;
                }
                mOrderType = orderType;
                // The new order is saved in three places, the cached settings, the shared login
                // session and the database, so later listings and later sessions use it.
                mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
                LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);

                UserSettingDao.update(mUserSettings);
                getOneFileList(curPath);
            }
        });
        dropPopMenu.setMenuList(list);
        dropPopMenu.show(v);
        // Resets the window alpha to fully opaque after showing the menu so the screen behind it
        // is not left dimmed.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 1f;
        getWindow().setAttributes(wl);
    }

    private void showSearchLayout() {
        RelativeLayout searchLayout = $(R.id.layout_search);
        searchLayout.setVisibility(View.VISIBLE);
        ClearEditText mClearEditText = $(R.id.search_edit);
        mClearEditText.setHint(R.string.hint_search);
        mClearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllFileActivity.this, SearchActivity.class);
                // The search screen receives the current type and folder, so a search starts from
                // the folder being viewed; an empty path means the root.
                intent.putExtra("mFileType", mFileType);
                intent.putExtra("mSearchPath", curPath);
                startActivity(intent);
            }
        });
    }

    private void showSelectAndOperatePanel(boolean show) {
        showSelectedView(show);
    }

    private boolean tryBackToParentDir() {
        // An empty curPath means the root, where there is no parent to return to.
        if (EmptyUtils.isEmpty(curPath)) {
            return false;
        }
        if (mFileType == OneFileType.ALL) {
            backToParentDir(curPath);
            return true;
        }

        return false;
    }

    private void updateSelectAndManagePanel(boolean needMore) {
        // Shared by the click handlers: refreshes the selected/total count and rebuilds the panel
        // for the current selection; needMore chooses the extended item set.
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, needMore);
    }

    /**
     * 更新选中位置
     */
    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    public void autoPullToRefresh() {
        // The 350 ms delay lets pending UI changes such as the title update finish before the
        // listing starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getOneFileList(curPath);
            }
        }, 350);
    }

    public void doAll(boolean allSelect) {
        // Clears first so that both select-all and deselect-all start from empty; select-all
        // includes folders as well as files.
        mSelectedList.clear();
        if (allSelect) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: first the title select bar, then select mode, then one
        // folder level, and only at the root the screen itself.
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
        setContentView(R.layout.activity_all_file);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        // No listing happens here; onResume starts the first load because mFileList is still
        // empty.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Select mode is dropped whenever the screen is left, so it never survives a trip to
        // another activity.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network the empty view is shown and nothing is requested.
        if (!Utils.isNetworkAvailable(this)) {
            ToastHelper.showToast(R.string.network_not_available);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
            return;
        }
        // Loads only when nothing is shown yet, so returning from another screen keeps the current
        // folder and list.
        if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(curPath);
        }
    }

    public void showManageBar(boolean show) {
        if (show) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    public void showSelectBar(boolean show) {
        mTitleLayout.showSelectedView(show, false);
    }

    /**
     * Besides the title bar and bottom panel, this also switches the adapter's select mode, so
     * hiding the panel always leaves select mode too.
     */
    public void showSelectedView(boolean show) {
        if (show) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }

        mListAdapter.setSelectMode(show);
    }

    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectedList, boolean needMore) {
        // The listener is registered again on every update before the panel items are rebuilt.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, needMore, selectedList);
    }

    public void updateSelectBar(int totalCount, int selectedCount) {
        mTitleLayout.updateCount(totalCount, selectedCount);
    }

    public void updateTitle(String title) {
        // The sort button is shown only when the title equals one of the five category names; for
        // the root title it is hidden, and for a folder it is shown only if the folder has one of
        // those names.
        if (title.equals(getResources().getString(R.string.file_type_pic))
            || title.equals(getResources().getString(R.string.file_type_audio))
            || title.equals(getResources().getString(R.string.file_type_video))
            || title.equals(getResources().getString(R.string.item_type_doc))
            || title.equals(getResources().getString(R.string.upload_type_other))) {
            mSortBtn.setVisibility(View.VISIBLE);
        } else {
            mSortBtn.setVisibility(View.GONE);
        }
        mTitleLayout.setTitle(title);
    }
}
