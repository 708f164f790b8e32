/*
 * Lists WeChat files found by a background scan of four fixed folders, filters them by the
 * selected tab's file type, and lets the user multi-select files and queue them for upload to the
 * backup root or to the safe box. A scan starts through loadFileList or getFileList. The
 * ScanningDirThread reports to mScanListener, which refills mFileList and mSelectedList on the UI
 * thread. notifyRefreshComplete then sorts and redraws the list, and it reopens the requestEnd
 * gate 350 ms later. Select mode is entered by a long click or the row's select button, and left
 * by back, the title's dismiss, a rescan or a finished upload.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.LocalFileListAdapter;
import com.lenovo.homeedgeserver.model.backup.wechat.ScanningDirThread;
import com.lenovo.homeedgeserver.model.comp.FileTimeComparator;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileManage;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @Title: 微信备份界面
 */
public class WeChatActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Titles for the five tabs in display order. The index of each entry is the position that
     * changeTypeView maps to a LocalFileType, so reordering here changes which filter a tab
     * applies.
     */
    private static final int[] TAB_ITEM_TITLE = {
            R.string.item_type_all,
            R.string.file_type_pic,
            R.string.file_type_video,
            R.string.item_type_doc,
            R.string.document_type_other
    };

    private static final String TAG = "WeChatActivity";

    private LocalFileListAdapter mListAdapter;

    private CommonTabLayout mTabLayout;
    private EmptyLayout mEmptyLayout;
    private TitleBackLayout mTitleBackLayout;
    private CardView mManageLayout;
    private Button mUploadBackupRootBtn;
    private Button mUploadBoxBtn;

    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    private ScanningDirThread mScanFileThread;

    /**
     * File type passed to the scanner on each scan. It starts as WECHAT, which tab 0 also selects,
     * and only changeTypeView changes it.
     */
    private LocalFileType mFileType = LocalFileType.WECHAT;
    /**
     * Scan result shown by the adapter. It is final and is only cleared and refilled in place, on
     * the UI thread, by the scan listener.
     */
    private final ArrayList<LocalFile> mFileList = new ArrayList<>();
    /**
     * Files chosen in select mode. It holds entries of mFileList and is handed to LocalFileManage
     * on upload.
     */
    private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();
    /**
     * Read once from the launching intent. When true, only the safe box upload button is offered,
     * widened, and the backup-root layout is hidden.
     */
    private boolean isFromBoxPage;
    /**
     * Destination folder for the next upload. The backup-root button sets PATH_BACKUP_OTHER and a
     * safe box upload with a pin sets PATH_WECHAT_OTHER, so the field holds the last chosen
     * target.
     */
    private String uploadPath = Constants.PATH_WECHAT_OTHER;

    public WeChatActivity() {
        // The scan result is copied on the delivering thread, and the lists are refilled and the
        // view refreshed on the UI thread. The selection is cleared on every rescan, so no file
        // from the previous result can stay selected.
        mScanListener = list -> {
            ArrayList<LocalFile> result = new ArrayList<>(list);
            runOnUiThread(() -> {
                mFileList.clear();
                mSelectedList.clear();
                mFileList.addAll(result);
                notifyRefreshComplete();
            });
        };
    }

    /**
     * Disabled buttons are also drawn at half opacity. For example, with no file selected both
     * upload buttons get enabled false and alpha 0.5.
     */
    private void setBtnEnable(Boolean isEnable, Button btn) {
        if (isEnable) {
            btn.setEnabled(true);
            btn.setAlpha(1.0f);
        } else {
            btn.setEnabled(false);
            btn.setAlpha(0.5f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_wechat);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to false, which gives the normal layout with both upload
            // targets.
            isFromBoxPage = intent.getBooleanExtra("isFromBoxPage", false);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the existing instance requests a fresh scan with the current
        // tab's type; if a scan is still pending, getFileList skips it.
        loadFileList();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only a press outside select mode closes the screen.
        if (getFileAdapter().isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            finish();
        }
    }

    private void initViews() {
        mTabLayout = $(R.id.tab_layout);
        initTitleLayout();
        initEmptyLayout();
        initAdapter();

        LinearLayout uploadBackupLayout = $(R.id.layout_upload_backup);
        mUploadBackupRootBtn = $(R.id.btn_upload_backup_root, this);
        mUploadBoxBtn = $(R.id.btn_upload_box, this);
        // From the safe box page the box button is shown 240 dp wide with the orange selector;
        // otherwise it is 120 dp wide with the box selector.
        if (isFromBoxPage) {
            int width1 = DisplayUtil.dip2px(this, 240);
            mUploadBoxBtn.setWidth(width1);
            Drawable drawable1 = ContextCompat.getDrawable(this, R.drawable.selector_upload_button_orange);
            mUploadBoxBtn.setBackground(drawable1);
            mUploadBoxBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            int width2 = DisplayUtil.dip2px(this, 120);
            mUploadBoxBtn.setWidth(width2);
            Drawable drawable2 = ContextCompat.getDrawable(this, R.drawable.selector_upload_box_button);
            mUploadBoxBtn.setBackground(drawable2);
            mUploadBoxBtn.setTextColor(ContextCompat.getColor(this, R.color.selector_orange_to_white));
        }
        uploadBackupLayout.setVisibility(isFromBoxPage ? View.GONE : View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull to refresh calls getFileList directly after 350 ms, so no loading dialog is shown,
        // and the requestEnd gate ignores it while a scan is running.
        mRefreshHeaderView.setOnRefreshListener(v -> v.postDelayed(this::getFileList, 350));

        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // The whole list arrives from one scan, so load more never fetches anything. It only
        // reports that all items are loaded and stops the footer.
        mRefreshFooterView.setOnLoadListener(v -> v.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        mManageLayout = $(R.id.layout_manage, View.GONE);
        // The four WeChat folders used as scan roots are added once here, before the scanner is
        // built with this list.
        mPathList.add(Constants.WECHATPATH_WEIXIN);
        mPathList.add(Constants.WECHATPATH_WEIXIN_NEW);
        mPathList.add(Constants.WECHATPATH_DOWNLOAD);
        mPathList.add(Constants.WECHATPATH_DOWNLOAD_NEW);
        mScanFileThread = new ScanningDirThread(mPathList, mScanListener, mFileType, false);
        setBtnEnable(true, mUploadBackupRootBtn);
        setBtnEnable(true, mUploadBoxBtn);
        // This first load scans with WECHAT. The changeTypeView(0) call inside initTabLayout then
        // finds requestEnd false, so it does not start a second scan while the first is pending.
        loadFileList();
        initTabLayout();
    }

    private void loadFileList() {
        // The loading dialog is shown on the UI thread whatever thread calls this;
        // notifyRefreshComplete dismisses it after the scan result arrives.
        runOnUiThread(() -> showLoading(R.string.loading, false));
        getFileList();
    }

    private void initTitleLayout() {
        mTitleBackLayout = $(R.id.layout_title);
        // The title bar also serves as the root view that LocalFileManage receives in doUpload.
        mRootView = mTitleBackLayout;
        mTitleBackLayout.setOnClickBack(this);
        mTitleBackLayout.setTitle(R.string.backup_wechat_file);
        mTitleBackLayout.setTransBtnVisible(View.GONE);
        mTitleBackLayout.setTitleLineVisible(false);
        mTitleBackLayout.setRightTxtVisible(View.GONE);
        mTitleBackLayout.setRightTxt(R.string.txt_setting);
        // onClick opens WechatSettingActivity for the tv_title_right id.
        mTitleBackLayout.setOnRightTxtClickListener(this);
        mTitleBackLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onDismiss() {
                // Dismissing the title's selection view clears every selection before leaving
                // select mode.
                doAll(false);
                showSelectAndOperatePanel(false);
            }

            @Override
            public void onSelect(boolean isSelect) {
                // The title's select-all toggle either selects every listed file or clears the
                // selection.
                doAll(isSelect);
            }
        });
    }

    private void initAdapter() {
        mListAdapter = new LocalFileListAdapter(this, false, mFileList, mSelectedList);
        RecyclerView recyclerView = $(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener((adapter, view, pos) -> {
            //多选模式
            LocalFileListAdapter adapter1 = getFileAdapter();
            if (adapter1.isSelectMode) {
                mTabLayout.setVisibility(View.GONE);
                CheckBox mCheckBox = $(view, R.id.cb_select);
                LocalFile file = mFileList.get(pos);
                // The checkbox still shows the state from before this tap. A checked row is
                // therefore removed from the selection and an unchecked row added; then the count
                // and buttons are updated and the list redrawn.
                if (mCheckBox.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                updateSelectPosition();
                adapter1.notifyDataSetChanged();
            } else {
                //打开某项
                FileUtils.openLocalFile(this, pos, mFileList);
            }
        });
        // A long press outside select mode enters it with the pressed file as the only selection;
        // inside select mode it toggles like a click. Returning true consumes the long press.
        mListAdapter.setOnItemLongClickListener((adapter, view, pos) -> {
            LocalFileListAdapter adapter1 = getFileAdapter();
            if (!adapter1.isSelectMode) {
                mTabLayout.setVisibility(View.GONE);
                setMultiModel(true, pos);
            } else {
                CheckBox mCheckBox = $(view, R.id.cb_select);
                LocalFile file = mFileList.get(pos);
                if (mCheckBox.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                adapter1.notifyDataSetChanged();
            }
            updateSelectPosition();
            return true;
        });
        // The select button on each row behaves like a long press: it opens select mode on its row
        // or toggles that row.
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ibtn_select) {
                if (!mListAdapter.isSelectMode) {
                    mTabLayout.setVisibility(View.GONE);
                    setMultiModel(true, position);
                } else {
                    CheckBox mCheckBox = $(view, R.id.cb_select);
                    LocalFile file = mFileList.get(position);
                    if (mCheckBox.isChecked()) {
                        mSelectedList.remove(file);
                    } else {
                        mSelectedList.add(file);
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                updateSelectPosition();
            }
        });
    }

    /**
     * 设置空布局展示
     */
    private void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        // The initial text matches tab 0; changeTypeView swaps it for each tab.
        mEmptyLayout.setEmptyContent(R.string.txt_empty_wechat_all);
    }

    private void setEmptyContent(int content) {
        mEmptyLayout.setEmptyContent(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_right:
                startActivity(new Intent(this, WechatSettingActivity.class));
                break;
            case R.id.btn_upload_box:
                getBoxPin();
                break;
            case R.id.btn_upload_backup_root:
                // A backup-root upload goes straight to the file manager as a WECHAT upload into
                // PATH_BACKUP_OTHER, whereas the safe box button first checks the pin in
                // getBoxPin.
                uploadPath = Constants.PATH_BACKUP_OTHER;
                doUpload(LocalFileType.WECHAT);
                break;
            default:
                break;
        }
    }

    private void getBoxPin() {

        // Without a login session nothing happens and no message is shown.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null) {
            return;
        }
        String token = session.getSession();
        String sn = session.getDeviceInfo().getSn();
        OneServerGetSafePinApi api = new OneServerGetSafePinApi(token, sn);
        api.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String api) {
            }

            @Override
            public void onSuccess(String api, String salt, String initUid) {
                Log.d(TAG, "onSuccess: salt" + salt + "initUid:" + initUid);
                // An empty salt sends the user to pin setup instead of uploading. With a salt, the
                // selected files are queued as a SAFEBOX upload into PATH_WECHAT_OTHER.
                if (EmptyUtils.isEmpty(salt)) {
                    Intent intent = new Intent(WeChatActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "wechatupload");
                    startActivity(intent);
                } else {
                    uploadPath = Constants.PATH_WECHAT_OTHER;
                    doUpload(LocalFileType.SAFEBOX);
                }
            }

            @Override
            public void onFailure(String api, int errCode, String errMsg) {
                // A not-found error also leads to pin setup, with a different salt extra; any
                // other error only shows the server's message.
                if (errCode == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    Intent intent = new Intent(WeChatActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("fromWhere", "wechatupload");
                    intent.putExtra("salt", "needBuild");
                    startActivity(intent);
                } else {
                    String msg = HttpErrorNo.getServerMsg(errCode, errMsg);
                    ToastHelper.showToast(msg);
                }
            }
        });
        api.getPin();
    }

    private void doUpload(LocalFileType type) {

        // When isFinish is true the task is queued, so select mode closes and the screen finishes.
        // When it is false nothing changes and the selection stays for another try.
        LocalFileManage manage = new LocalFileManage(this, mRootView, new LocalFileManage.OnManageCallback() {
            @Override
            public void onComplete(boolean isFinish, String desc) {
                if (!isFinish) {
                    return;
                }
                ToastHelper.showToast(R.string.tip_add_upload_task_success);
                showSelectAndOperatePanel(false);
                setMultiModel(false, 0);
                mTitleBackLayout.showSelectedView(false, false);
                finish();
            }
        });
        manage.setUploadPath(uploadPath);
        manage.manage(type, FileManageAction.UPLOAD, mSelectedList);
    }

    /**
     * Maps a tab position to a scan filter and an empty-view text, then reloads. For example,
     * position 2 sets VIDEO and the video empty text. Positions outside 0..4 return before any
     * state changes.
     */
    private void changeTypeView(int position) {
        int emptyType;
        switch (position) {
            case 0:
                mFileType = LocalFileType.WECHAT;
                emptyType = R.string.txt_empty_wechat_all;
                break;
            case 1:
                mFileType = LocalFileType.PICTURE;
                emptyType = R.string.txt_empty_wechat_pic;
                break;
            case 2:
                mFileType = LocalFileType.VIDEO;
                emptyType = R.string.txt_empty_wechat_video;
                break;
            case 3:
                mFileType = LocalFileType.DOC;
                emptyType = R.string.txt_empty_wechat_doc;
                break;
            case 4:
                mFileType = LocalFileType.OTHER;
                emptyType = R.string.txt_empty_wechat_more;
                break;
            default:
                return;
        }
        setEmptyContent(emptyType);
        loadFileList();
    }

    /**
     * Gate that lets only one scan run at a time. It is cleared when a scan starts and set again
     * 350 ms after that scan's result is shown. It starts true so the first load can scan.
     */
    private boolean requestEnd = true;
    /**
     * Assigned in the constructor because it is final and must exist before initViews hands it to
     * the scanner.
     */
    private final ScanningDirThread.OnScanFileListener mScanListener;
    private final ArrayList<String> mPathList = new ArrayList<>();

    /**
     * Requests made while a scan is pending are dropped, not queued. The type is pushed to the
     * scanner on each accepted request, so the current tab takes effect.
     */
    private void getFileList() {
        if (requestEnd) {
            requestEnd = false;
            if (mScanFileThread != null) {
                mScanFileThread.setFileType(mFileType);
                mScanFileThread.doScanFiles();
            }
        }
    }

    private void notifyRefreshComplete() {
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // The listener clears mSelectedList before calling this, so after a rescan select mode and
        // its panel are closed.
        if (mSelectedList.isEmpty()) {
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }
        mTitleBackLayout.updateCount(mFileList.size(), mSelectedList.size());
        synchronized (mFileList) {
            if (mFileList.isEmpty()) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                // The list is sorted with FileTimeComparator only when it is non-empty, and before
                // the redraw so rows appear in that order.
                Collections.sort(mFileList, new FileTimeComparator());
            }
            // The list is redrawn at once; the loading dialog is dismissed and scanning re-enabled
            // 350 ms after the result arrives. Empty-view visibility is set again here from the
            // list as it is at that moment.
            mListAdapter.notifyDataSetChanged();
            new Handler().postDelayed(() -> {
                dismissLoading();
                requestEnd = true;
                mEmptyLayout.setVisibility(mFileList.isEmpty() ? View.VISIBLE : View.GONE);
            }, 350);
        }
    }

    /**
     * Does nothing if the adapter is already in the requested mode. Opening calls
     * showSelectAndOperatePanel first, which clears mSelectedList, and only then adds the pressed
     * file, so the selection starts with exactly that file; reversing the order would lose it.
     */
    private void setMultiModel(boolean isOpen, int pos) {
        if (getFileAdapter().isSelectMode != isOpen) {
            if (isOpen) {
                showSelectAndOperatePanel(true);
                mListAdapter.setSelectMode(true);
                mSelectedList.add(mFileList.get(pos));
            } else {
                showSelectAndOperatePanel(false);
                mListAdapter.setSelectMode(false);
            }
            getFileAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Showing the panel hides the tabs, so the type cannot change during selection, and starts an
     * empty selection. Hiding keeps mSelectedList as it is, so callers that need it empty clear it
     * themselves, as onDismiss does through doAll(false).
     */
    private void showSelectAndOperatePanel(boolean isShow) {
        if (isShow) {
            mTabLayout.setVisibility(View.GONE);
            mSelectedList.clear();
            mTitleBackLayout.showSelectedView(true);
            mManageLayout.setVisibility(View.VISIBLE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTitleBackLayout.showSelectedView(false, false);
            mManageLayout.setVisibility(View.GONE);
        }
        mListAdapter.setSelectMode(isShow);
    }

    private void updateSelectPosition() {
        // Both upload buttons work only with at least one file selected. For example, deselecting
        // the last file disables them and the title count shows 0 selected of the list size.
        boolean isEnable = mSelectedList.size() > 0;
        setBtnEnable(isEnable, mUploadBackupRootBtn);
        setBtnEnable(isEnable, mUploadBoxBtn);
        mTitleBackLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * Replaces the selection rather than adding to it, so select-all after a partial selection
     * leaves no duplicates.
     */
    public void doAll(boolean isSelect) {
        mSelectedList.clear();
        if (isSelect) {
            mSelectedList.addAll(mFileList);
        }
        updateSelectPosition();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles only the title's selection view and the adapter mode; unlike
     * showSelectAndOperatePanel, it leaves the tabs, the bottom panel and the selection untouched.
     */
    public void showSelectedView(boolean isSelected) {
        if (isSelected) {
            mTitleBackLayout.showSelectedView(true);
        } else {
            mTitleBackLayout.showSelectedView(false, false);
        }
        mListAdapter.setSelectMode(isSelected);
    }

    private void initTabLayout() {
        ArrayList<CustomTabEntity> mTabItemList = new ArrayList<>();
        // The loop variable shadows the array name. Each string resource becomes a tab label in
        // array order.
        for (int TAB_ITEM_TITLE : TAB_ITEM_TITLE) {
            TabEntityTrans tabEntity = new TabEntityTrans(getString(TAB_ITEM_TITLE));
            mTabItemList.add(tabEntity);
        }
        mTabLayout.setTabData(mTabItemList);
        // Applies the initial tab's type and empty text; this also calls loadFileList once more.
        changeTypeView(mCurTabPosition);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurTabPosition = position;
                // For a position in 0..4 the loop calls changeTypeView with that same position
                // four times. At most the first call can start a scan, because getFileList then
                // finds requestEnd false; the other calls reapply the same type and text.
                for (int i = 0; i < 5; i++) {
                    if (i != position) {
                        changeTypeView(mCurTabPosition);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    public LocalFileListAdapter getFileAdapter() {
        return mListAdapter;
    }

    /**
     * Last selected tab index. It starts at 0, so the screen opens on the all-files tab.
     */
    public int mCurTabPosition = 0;
}
