/*
 * Shows the document files stored on the home server as a paged, sortable list. The list is
 * filtered by a tab that picks file extensions and by a title menu that picks one backup user or
 * all devices. Every reload goes through getOneFileList, which asks ListDbOneDeviceApi for one
 * page of 100 entries and ends in notifyRefreshComplete. mFileList and mSelectedList are shared
 * with the adapter and drive the empty view, the title counts and the bottom manage panel. A long
 * press or the select button enters multi-select mode, and the panel runs file actions through
 * OneFileManage, reloading afterwards. While the activity is resumed, a background thread posts a
 * message every two seconds so the main-thread handler can refresh the transfer badge.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.document;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.OneFileManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetBackUpUserListOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.BackupUser;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TabEntityTrans;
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
import com.lenovo.homeedgeserver.widget.SelectManageTypeView;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.homeedgeserver.widget.popmenu.MenuItem;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DocDbActivity extends MyBaseActivity {
    private final static String TAG = "DocDbActivity";
    /**
     * Message code the UiThread posts every two seconds; the handler answers it by recounting
     * transfers.
     */
    private final static int MSG_REFRESH_UI = 10;
    /**
     * Titles of the six tabs, in the same order as the cases in initType, so tab 0 covers all
     * types and tab 5, titled as other, filters txt only.
     */
    private static final int[] TAB_ITEM_TITLE = {
            R.string.item_type_all, R.string.document_type_doc, R.string.document_type_xls,
            R.string.document_type_ppt, R.string.document_type_pdf, R.string.document_type_other};
    /**
     * Read in onCreate: mainColor marks the checked menu entry and textMainColor marks the rest.
     */
    private int mainColor;
    private int textMainColor;
    /**
     * Extensions sent with each list request and with the search intent; initType rebuilds this
     * list in place for the current tab before reloading.
     */
    private final ArrayList<String> mDocumentType = new ArrayList<>();
    private OneFileListAdapter mListAdapter;
    private BadgeView mTransferBadgeView;
    private EmptyLayout mEmptyLayout;
    private FileManagePanel mManagePanel;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    /**
     * mPage is the last page index that returned files and mPages is the page count from the
     * server; the footer requests mPage + 1 while mPage is below mPages - 1.
     */
    int mPage = 0;
    int mPages = 0;

    final OneFileType mFileType = OneFileType.DOC;
    TitleBackLayout mTitleLayout;
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * Backing list given to the adapter: page 0 replaces its contents and later pages append to
     * it. mSelectedList holds the checked entries and is given to the adapter as well.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Taken from the login session on the first list request. The sort menu writes the chosen
     * order back into it and into the database.
     */
    private UserSettings mUserSettings = null;
    /**
     * 1 for name, 2 for size, 3 for time; derived from the stored order code each time the sort
     * menu opens.
     */
    private int selectedSortId;
    private SelectManageTypeView mSelectMangeTypeView;
    /**
     * Index of the chosen tab, 0 to 5.
     */
    public int mCurTabPosition = 0;
    /**
     * Backup users listed in the title menu, without iOS clients; menu position n shows entry n -
     * 2.
     */
    private final ArrayList<BackupUser> mBackupUserList = new ArrayList<>();
    //init information of backUp userID
    protected String mCurBackupUuid = "";
    /**
     * Menu position of the chosen entry: 1 means all devices with an empty uuid, and 2 and above
     * select mBackupUserList.get(id - 2).
     */
    private int selectedBackupUserId = 1;

    private int uploadCount = 0;
    private int downloadCount = 0;
    /**
     * Running badge refresher; created in onResume, then stopped and set back to null in onPause.
     */
    private UiThread mThread = null;

    /**
     * Reloads page 0 after 350 ms, the same delay the pull-down header uses; the manage panel
     * calls it when an action finishes.
     */
    final void autoPullToRefresh() {
        new Handler().postDelayed(() -> {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }, 350);
    }

    /**
     * Fetches backup users for the android client and rebuilds mBackupUserList, which feeds the
     * title menu; runs on every onResume. On failure the earlier list is kept and only a toast is
     * shown.
     */
    private void getBackupUser() {
        ArrayList<String> clientList = new ArrayList<>();
        clientList.clear();
        clientList.add("android");
        GetBackUpUserListOneDeviceApi getBackUpUserListOneDeviceApi = new GetBackUpUserListOneDeviceApi(mLoginSession);
        getBackUpUserListOneDeviceApi.setOnRequestListener(new GetBackUpUserListOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String requestId) {
                //ToDo do nothing
            }

            @Override
            public void onSuccess(String requestId, ArrayList<BackupUser> userList) {
                // Cleared before filtering, so a successful empty reply leaves the menu with only
                // the header and all-devices entries.
                mBackupUserList.clear();
                if (!EmptyUtils.isEmpty(userList)) {
                    for (BackupUser backupUser : userList) {
                        // Entries whose client name is exactly iOS are skipped. For users flagged
                        // as deleted (flag 1), the deleted-user tip is appended to the display
                        // name.
                        if (!backupUser.getClientName().equals("iOS")) {
                            if (backupUser.getIsUserDelete() == 1) {
                                backupUser.setDisplayName(backupUser.getDisplayName() + getString(R.string.tips_user_delete));
                            }
                            mBackupUserList.add(backupUser);
                        }
                    }
                }
                Log.d(TAG, "onSuccess: userList" + mBackupUserList.toString());
            }

            @Override
            public void onFailure(String requestId, int errCode, String errMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
            }
        });
        getBackUpUserListOneDeviceApi.setClientList(clientList);
        getBackUpUserListOneDeviceApi.getUserInfo();
    }

    /**
     * Requests one page of files. While a token refresh is pending it retries every 2 s, and with
     * no session it only resets the views. Results go to onSuccess or onFailure, and both end in
     * notifyRefreshComplete.
     */
    final void getOneFileList(int page) {
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2000);
            return;
        }
        // Re-read on every call instead of reusing the session taken in onCreate.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            notifyRefreshComplete();
            return;
        }
        // Settings are cached after the first lookup; the order type below is read from them.
        if (mUserSettings == null) {
            mUserSettings = mLoginSession.getUserSettings();
        }

        final ListDbOneDeviceApi request = new ListDbOneDeviceApi(mLoginSession, mFileType);
        request.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {

            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onSuccess(String requestId, OneFileType fileType, int totalCount, int pages, int page, ArrayList<OneFile> list) {
                // Page 0 is a fresh load, so both lists are reset and any selection is dropped;
                // later pages only append.
                if (page == 0) {
                    mFileList.clear();
                    mSelectedList.clear();
                }
                // mPage and mPages change only when the page has files, so an empty reply leaves
                // the footer's next request unchanged.
                if (!EmptyUtils.isEmpty(list)) {
                    mFileList.addAll(list);
                    mPage = page;
                    mPages = pages;
                }
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String requestId, int errCode, String errMsg) {
                // An unreachable device shows a dialog whose button leaves for device selection.
                // An expired login refreshes the token and requests the same page again after 2 s,
                // unless the activity is destroyed by then. Any other error only shows a toast.
                if (errCode == HttpErrorNo.ERR_CONNECT_REFUSED || errCode == HttpErrorNo.ERR_UNABLE_HOST) {
                    new LenovoDialog.Builder(DocDbActivity.this)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.confirm)
                            .onNeutral((dialog, which) -> {
                                dialog.dismiss();
                                gotoDeviceActivity(false);
                            })
                            .show();
                } else if (errCode == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> {
                        if (!isDestroyed()) {
                            getOneFileList(page);
                        }
                    }, 2000);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
                }
                // Runs after every failure branch so that the loading and refresh indicators stop.
                notifyRefreshComplete();
            }
        });
        // The order comes from the stored settings on each call, so the sort menu only has to save
        // its choice before calling this method.
        mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
        request.setDocumentType(mDocumentType);
        // Page size of 100 entries per request.
        request.setPageNum(100);
        // An empty uuid lists files for all devices; otherwise only the chosen backup user's files
        // are listed.
        request.setUuid(mCurBackupUuid);
        request.setOrder(mOrderType.toString());
        request.list(page);
    }

    /**
     * The adapter is built over mFileList and mSelectedList. Checkable rows and the ibtn_select
     * child click feed the three listeners declared below.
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

    private void initEmptyLayout() {
        // The empty view starts hidden; notifyRefreshComplete shows it when the list is empty.
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_doc);
    }

    /**
     * Builds the six tabs from TAB_ITEM_TITLE and loads the current tab's types once, before the
     * listener is attached.
     */
    private void initTabLayout() {
        ArrayList<CustomTabEntity> mCustomTabEntityList = new ArrayList<>();
        for (int i : TAB_ITEM_TITLE) {
            mCustomTabEntityList.add(new TabEntityTrans(getString(i)));
        }
        CommonTabLayout mTabLayout = $(R.id.tab_layout);
        mTabLayout.setTabData(mCustomTabEntityList);
        // This call already triggers the first list request, with its loading dialog.
        initType(mCurTabPosition);
        // listener for tab item clicked
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The position is stored first so that later reloads and the search intent stay on
                // the chosen tab; initType then sets the extensions and requests page 0.
                mCurTabPosition = position;
                for (int i = 0; i < 6; i++) {
                    if (i != position) {
                        initType(mCurTabPosition);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                //needn't do anything
            }
        });
    }

    /**
     * Tapping the title opens the backup user menu, and back finishes the activity. The transfer
     * button opens TransActivity, and the upload button shows a SelectManageTypeView centred on
     * the title.
     */
    private void initTitleLayout() {
        mTitleLayout = $(R.id.audio_title);
        mTitleLayout.setTitle(R.string.txt_all_device);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTitleLineVisible(false);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setArrowVisible(View.VISIBLE);
        mTitleLayout.addTitleClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                showBackupUserPopView(mTitleLayout);
            }
        });
        mTitleLayout.addBackClickListener(v -> {
            finish();
        });
        mTitleLayout.addTransClickListener(v -> {
            startActivity(new Intent(this, TransActivity.class));
        });
        mTitleLayout.setOnUploadClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                mSelectMangeTypeView = new SelectManageTypeView(this);
                mSelectMangeTypeView.showPopupCenter(mTitleLayout);
            }
        });
        // Select-all goes through doAll. Dismissing the selection bar clears the selection and
        // leaves select mode.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {

            @Override
            public void onSelect(boolean isCheckAll) {
                doAll(isCheckAll);
            }

            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }
        });
    }

    /**
     * Badge on the transfer button, hidden until refreshTransferList counts at least one transfer.
     */
    private void initTransViews() {
        ImageView ibtnTrans = $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(ibtnTrans);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    /**
     * Maps the tab index to extensions: 0 takes doc, txt, xls, pdf and ppt, tabs 1 to 4 take one
     * type each, and 5 takes only txt. Any other index leaves the list unchanged. Page 0 is
     * reloaded in every case.
     */
    private void initType(int position) {
        switch (position) {
            case 0:
                mDocumentType.clear();
                mDocumentType.add("doc");
                mDocumentType.add("txt");
                mDocumentType.add("xls");
                mDocumentType.add("pdf");
                mDocumentType.add("ppt");
                break;
            case 1:
                mDocumentType.clear();
                mDocumentType.add("doc");
                break;
            case 2:
                mDocumentType.clear();
                mDocumentType.add("xls");
                break;
            case 3:
                mDocumentType.clear();
                mDocumentType.add("ppt");
                break;
            case 4:
                mDocumentType.clear();
                mDocumentType.add("pdf");
                break;
            case 5:
                mDocumentType.clear();
                mDocumentType.add("txt");
                break;
        }
        //向服务器请求文件列表
        showLoading(R.string.loading, true);
        getOneFileList(0);
    }

    /**
     * The panel listener is set before the list views. initTabLayout runs last because its first
     * initType call requests data, and with no session it calls notifyRefreshComplete at once,
     * which needs the adapter, empty layout and refresh views already in place.
     */
    private void initView() {
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        initTitleLayout();
        initEmptyLayout();
        initTransViews();
        initAdapter();

        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);

        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull-down waits 350 ms, then shows loading and reloads from page 0.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }, 350));

        mRefreshFooterView = $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            // Pages are numbered from 0, so with mPages = 3 the last page is 2 and loading stops
            // once mPage reaches it. mPage is advanced only by onSuccess, when the page has files.
            if (mPage < mPages - 1) {
                showLoading(R.string.loading, true);
                getOneFileList(mPage + 1);
                // Keeps select mode on while files are selected; index 0 is added to the selection
                // only if this call is what switches select mode on.
                setMultiModel(!mSelectedList.isEmpty(), 0);
            } else {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            }
        }, 350));

        // The sort button opens the order menu anchored on itself.
        ImageButton ibtnOrder = $(R.id.ibtn_sort, view -> showOrderPopView(view));
        initTabLayout();
        showSearchLayout();
    }

    /**
     * In select mode, a tap flips the row's checkbox and the file's membership in mSelectedList.
     * Otherwise the file is opened, with its position and the whole list passed along.
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (mListAdapter.isSelectMode) {
                CheckBox cbSelect = $(view, R.id.cb_select);
                OneFile item = mFileList.get(position);
                // The checkbox state decides the direction: checked means remove, unchecked means
                // add. The toggle after it keeps the view and the list in step.
                if (cbSelect.isChecked()) {
                    mSelectedList.remove(item);
                } else {
                    mSelectedList.add(item);
                }
                cbSelect.toggle();
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                FileUtils.openOneFile(mLoginSession, DocDbActivity.this, position, mFileList, mFileType);
            }
        }
    };

    /**
     * A long press outside select mode enters it with the pressed file selected; inside select
     * mode it toggles the file like a tap. Returning true consumes the event.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            if (!mListAdapter.isSelectMode) {
                setMultiModel(true, position);
            } else {
                //update select checkbox
                CheckBox cbSelect = $(view, R.id.cb_select);
                OneFile item = mFileList.get(position);
                if (cbSelect.isChecked()) {
                    mSelectedList.remove(item);
                } else {
                    mSelectedList.add(item);
                }
                cbSelect.toggle();
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
            }
            updateSelectView();
            updateSelectAndManagePanel(false);

            return true;
        }
    };

    /**
     * Only ibtn_select is registered as a child view. It toggles the row while selecting, or
     * starts select mode on that row.
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            boolean isSelectMode = mListAdapter.isSelectMode;
            int iid = view.getId();
            if (iid == R.id.ibtn_select) {
                if (isSelectMode) {
                    //update select checkbox
                    CheckBox cbSelect = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                    OneFile item = mFileList.get(position);
                    if (cbSelect.isChecked()) {
                        mSelectedList.remove(item);
                    } else {
                        mSelectedList.add(item);
                    }
                    cbSelect.toggle();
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
     * Common end of every list request. When nothing is selected or the list is empty, it clears
     * the selection and hides the panel, then swaps the empty view and the list and dismisses
     * loading. Without settings it only redraws the rows and returns before the counts and refresh
     * indicators are updated.
     */
    final void notifyRefreshComplete() {
        if (mSelectedList.isEmpty() || mFileList.isEmpty()) {
            mSelectedList.clear();
            showSelectAndOperatePanel(false);
        }
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        dismissLoading();
        if (mUserSettings == null) {
            mListAdapter.notifyDataSetChanged();
            return;
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    /**
     * Suspends the badge refresher until resumeRefreshUiThread is called; it does nothing when no
     * thread exists.
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Recounts the transfer lists on the main thread when the handler receives MSG_REFRESH_UI.
     * Example: 60 uploads and 45 downloads give 105, shown as 99+, while 0 hides the badge. It
     * returns early while the service or its upload list is not available.
     */
    private synchronized void refreshTransferList() {
        OneSpaceService service = MyApplication.getService();
        if (service == null) {
            return;
        }
        if (service.getUploadList() == null) {
            return;
        }
        downloadCount = service.getDownloadList().size();
        uploadCount = service.getUploadList().size();

        int transferringCount = uploadCount + downloadCount;
        if (transferringCount > 0) {
            if (transferringCount > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(transferringCount));
            }
            mTransferBadgeView.setVisibility(View.VISIBLE);
        } else {
            mTransferBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Wakes a paused badge refresher; it does nothing when no thread exists.
     */
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * Switches the list's select mode, and a call that matches the current mode does nothing.
     * Entering shows the panels and selects the file at position; leaving hides them.
     */
    private void setMultiModel(boolean mulitModel, int position) {
        if (mListAdapter.isSelectMode == mulitModel) {
            return;
        }
        if (mulitModel) {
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

    /**
     * The menu has mBackupUserList.size() + 2 entries: position 0 is a header, 1 is all devices,
     * and each n from 2 up shows user n - 2. Example with 3 users: positions 0 to 4, where
     * position 3 shows mBackupUserList.get(1). The entry equal to selectedBackupUserId gets the
     * confirm icon and the main color.
     */
    private void showBackupUserPopView(View anchor) {
        List<MenuItem> menuList = new ArrayList<>();
        for (int i = 0; i <= mBackupUserList.size() + 1; i++) {
            MenuItem item;
            if (i == 0) {
                item = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_select_check_device), textMainColor, true, false, true, false);
            } else if (i == 1) {
                if (selectedBackupUserId == i) {
                    item = new MenuItem(R.drawable.icon_sort_confirm, 0, getString(R.string.txt_all_device), mainColor, true, false, true, false);
                } else {
                    item = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_all_device), textMainColor, true, false, true, false);
                }
            } else if (1 < i && i < mBackupUserList.size() + 1) {
                if (selectedBackupUserId == i) {
                    item = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, true, false);
                } else {
                    item = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, true, false);
                }
            } else {
                // The last user entry, at i == size + 1, differs from the other user rows only in
                // the seventh MenuItem argument.
                if (selectedBackupUserId == i) {
                    item = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, false, false);
                } else {
                    item = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, false, false);
                }
            }
            menuList.add(item);
        }
        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0f000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0f271c0c);
        dropPopMenu.setIsShowIcon(false);
        dropPopMenu.setIsShowConfirm(false);
        // Tapping the header (position 0) keeps the earlier choice but still reloads. Any other
        // entry sets the uuid filter and the title. Either way the selection bar closes and page 0
        // is requested.
        dropPopMenu.setOnItemClickListener((parent, view, position, id, item) -> {
            mTitleLayout.showSelectedView(false, true);

            if (position != 0) {
                selectedBackupUserId = position;
            }
            if (selectedBackupUserId != 0) {
                if (selectedBackupUserId == 1) {
                    mCurBackupUuid = "";
                    mTitleLayout.setTitle(R.string.txt_all_device);
                } else {
                    mCurBackupUuid = mBackupUserList.get(selectedBackupUserId - 2).getUuid();
                    mTitleLayout.setTitle(mBackupUserList.get(selectedBackupUserId - 2).getDisplayName());
                }
            }
            showLoading(R.string.loading, true);
            getOneFileList(0);
        });
        dropPopMenu.setMenuList(menuList, 12);
        dropPopMenu.show(anchor);

        // The window alpha is set back to fully opaque after the menu is shown.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1f;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Maps the stored order code to the highlighted entry: 0 or 1 is name, 4 or 5 is size, 2 or 3
     * is time, and an even code draws the ascending icon. Any other code keeps the previous
     * selectedSortId.
     */
    private void showOrderPopView(View anchor) {
        if (mUserSettings.getFileOrderType() == 0 || mUserSettings.getFileOrderType() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType() == 4 || mUserSettings.getFileOrderType() == 5) {
            selectedSortId = 2;
        } else if (mUserSettings.getFileOrderType() == 2 || mUserSettings.getFileOrderType() == 3) {
            selectedSortId = 3;
        }
        List<MenuItem> menuList = new ArrayList<>();
        MenuItem item;

        if (selectedSortId == 1) {
            item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc,
                    1, getString(R.string.title_cmd_name_sort), mainColor, false, false);
        } else {
            item = new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textMainColor, false, false);
        }
        menuList.add(item);
        if (selectedSortId == 2) {
            item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc,
                    2, getString(R.string.title_cmd_space_sort), mainColor, false, false);
        } else {
            item = new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textMainColor, false, false);
        }
        menuList.add(item);
        if (selectedSortId == 3) {
            item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc,
                    3, getString(R.string.title_cmd_time_sort), mainColor, true, false, false, false);
        } else {
            item = new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false);
        }
        menuList.add(item);

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0f000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0f271c0c);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setIsShowConfirm(true);
        // Menu positions 0, 1 and 2 are name, size and time. Tapping the field that is already
        // ascending flips it to descending; otherwise it becomes ascending. Example: from
        // TIME_DESC, a tap on time gives TIME_ASC, and a second tap gives TIME_DESC.
        dropPopMenu.setOnItemClickListener((parent, view, position, id, menuItem) -> {
            selectedSortId = position + 1;
            mOrderType = position == 0 ? (mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC) :
                    position == 1 ? (mOrderType == FileOrderType.SIZE_ASC ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC) :
                            position == 2 ? (mOrderType == FileOrderType.TIME_ASC ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC) : null;
            // The new order is saved to the session and the database before reloading, because
            // getOneFileList takes the order from mUserSettings rather than from mOrderType.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(0);   //get result after sort basis type
        });
        dropPopMenu.setMenuList(menuList);
        dropPopMenu.show(anchor);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1f;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows the search bar; tapping it opens SearchActivity with the doc type, an empty path, the
     * current backup uuid, the tab's extensions, and both the android and ios clients.
     */
    private void showSearchLayout() {
        ((RelativeLayout) $(R.id.layout_search)).setVisibility(View.VISIBLE);
        ClearEditText etSearch = $(R.id.search_edit);
        etSearch.setHint(R.string.hint_search_doc);
        etSearch.setOnClickListener(view -> {
            ArrayList<String> clientList = new ArrayList<>();
            clientList.clear();
            clientList.add("android");
            clientList.add("ios");
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("mFileType", mFileType);
            intent.putExtra("mSearchPath", "");
            intent.putExtra("uuid", mCurBackupUuid);
            intent.putExtra("docTypeList", mDocumentType);
            intent.putExtra("client", clientList);
            startActivity(intent);
        });
    }

    private void showSelectAndOperatePanel(boolean show) {
        showSelectedView(show);
    }

    /**
     * Starts a refresher only when none is alive, so repeated onResume calls do not stack threads.
     */
    private void startRefreshUiThread() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * Interrupts the thread so a pending sleep or wait ends, and drops the reference so that the
     * next start creates a new thread.
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Pushes the counts to the title and the selection to the manage panel; isExpand is forwarded
     * to the panel, where MORE passes true and every other caller passes false.
     */
    final void updateSelectAndManagePanel(boolean isExpand) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, isExpand);
    }

    /**
     * Same as updateSelectAndManagePanel(false), followed by a title count update.
     */
    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * Selects all files (checked) or none; the selection is rebuilt from scratch each time.
     */
    public void doAll(boolean checked) {
        mSelectedList.clear();
        if (checked) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false);
    }

    /**
     * Bottom panel actions. An empty list only shows a tip, and BACK and MORE only redraw the
     * panel, MORE in expanded form. Any other action goes to OneFileManage, whose callback reloads
     * page 0 after 350 ms unless the action was ATTR, whether or not it succeeded.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        @RequiresApi(api = 23)
        public void onClick(View v, ArrayList<?> list, FileManageAction action) {
            if (EmptyUtils.isEmpty(list)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            OneFileManage oneFileManage = new OneFileManage(DocDbActivity.this, mLoginSession, mTitleLayout,
                    (success, msg) -> {
                        if (!action.equals(FileManageAction.ATTR)) {
                            autoPullToRefresh();
                        }
                    });

            if (action.equals(FileManageAction.BACK)) {
                updateSelectAndManagePanel(false);
            } else if (action.equals(FileManageAction.MORE)) {
                updateSelectAndManagePanel(true);
            } else {
                oneFileManage.manage(mFileType, action, (ArrayList<OneFile>) list);
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * Back first closes the selection title bar and clears the selection, then leaves select mode,
     * and only after that closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_db);

        mLoginSession = LoginManage.getInstance().getLoginSession();
        mainColor = ContextCompat.getColor(this, R.color.main_color);
        textMainColor = ContextCompat.getColor(this, R.color.text_main_color);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaves select mode and stops the badge refresher so no messages are posted while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        setMultiModel(false, 0);
        stopRefreshUiThread();
    }

    /**
     * Refreshes the backup users and restarts the badge refresher on every resume. Files load only
     * when the list is empty, and the selection is cleared without changing select mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        getBackupUser();
        startRefreshUiThread();
        if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }
        mSelectedList.clear();
    }

    /**
     * Shows or hides the title selection bar and the bottom panel together, and sets the adapter's
     * select mode to match.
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

    /**
     * The listener is set again on each update, before the panel rebuilds its items for the
     * current selection.
     */
    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectedList, boolean isExpand) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, isExpand, selectedList);
    }

    public void updateSelectBar(int fileCount, int selectCount) {
        mTitleLayout.updateCount(fileCount, selectCount);
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshTransferList();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ticker that posts MSG_REFRESH_UI every 2 s until stopThread is called. pauseThread makes it
     * wait before its next post until resumeThread notifies it.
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
                // pause is checked again inside the lock so that a resume arriving between the two
                // checks is not missed.
                if (pause) {
                    try {
                        synchronized (this) {
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);

                    // An interrupt from stopThread ends the sleep; the exception is logged, and
                    // the loop then sees stop and exits.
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
