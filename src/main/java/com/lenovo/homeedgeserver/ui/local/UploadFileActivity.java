/*
 * Lets the user browse local storage, or a type-sorted list of local files, pick files and queue
 * them for upload to either a backup folder or the safe box. onCreate reads the "fileType" and
 * "isFromBoxPage" extras, builds the views, loads the storage volumes and fills mFileList. PRIVATE
 * and SAFEBOX types list folders directly from curDir; other types load through LocalSortTask.
 * mSelectedList is shared with the adapter, and every reload clears it. A safe-box upload first
 * asks the server for the box pin, and only uploads when a pin exists.
 */
package com.lenovo.homeedgeserver.ui.local;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.LocalFileUploadAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileManage;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.phone.LocalSortTask;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.SDCardUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = UploadFileActivity.class.getSimpleName();
    /**
     * Rows shown by the adapter. It is cleared and refilled in place because the adapter was given
     * this same list object.
     */
    private final ArrayList<LocalFile> mFileList = new ArrayList<>();
    /**
     * Chosen files, shared with the adapter so it can draw the checkboxes. Item clicks and
     * select-all add only non-directories.
     */
    private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();

    /**
     * PRIVATE and SAFEBOX browse folders via curDir; any other type gets its list from
     * LocalSortTask. onCreate replaces this with the "fileType" extra.
     */
    public LocalFileType mFileType = LocalFileType.PRIVATE;
    private LocalFileUploadAdapter mFileDbAdapter;
    private boolean isSelectAll = false;

    private Button mUploadBoxBtn;
    private Button mUploadBackupRootBtn;
    private TextView mSelectTv;
    private TextView mTitleTv;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private EmptyLayout mEmptyLayout;
    /**
     * Null means the root level, where the storage volumes in mSdCardList are listed instead of a
     * folder's contents.
     */
    private File curDir = null;
    private ArrayList<File> mSdCardList = new ArrayList<>();
    private boolean isFromBoxPage;

    /**
     * Target folder handed to LocalFileManage. Each upload path sets it first: the backup folder
     * for the backup button, the safe-box folder once a pin is found.
     */
    private String uploadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_file_db);
        Intent intent = getIntent();
        if (intent != null) {
            mFileType = (LocalFileType) intent.getSerializableExtra("fileType");
            isFromBoxPage = intent.getBooleanExtra("isFromBoxPage", false);
        }
        //默认参数
        uploadPath = Constants.PATH_BACKUP_OTHER;
        // Views must exist before the first load, because notifyRefreshComplete uses the adapter,
        // empty layout and refresh views created here.
        initViews();
        // Must be filled before the first listing: at the root, curDir is null, and getFileList
        // shows these volumes.
        mSdCardList = SDCardUtils.getSDCardList();
        getSortFileList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks whether the upload buttons should be enabled, for example after returning from
        // the safe-box password screen.
        updateSelectPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * At a storage volume, going up returns to the root (curDir null) titled with the app name.
     * Otherwise it moves to the parent folder and shows its name. Either way the list is reloaded
     * through the delayed pull-to-refresh.
     */
    private void backToParentDir(File file) {
        String title;
        if (mSdCardList.contains(file)) {
            title = getString(R.string.app_name);
            curDir = null;
        } else {
            curDir = file.getParentFile();
            title = curDir.getName();
        }
        updateTitle(title);
        autoPullToRefresh();
    }

    private void doUpload(LocalFileType localFileType) {
        // When the task is added, the page shows the success toast and closes. The upload work
        // itself belongs to LocalFileManage.
        LocalFileManage localFileManage = new LocalFileManage(this, mRootView, (isAdd, errorNo) -> {
            if (!isAdd) {
                return;
            }
            ToastHelper.showToast(R.string.tip_add_upload_task_success);
            setMultiModel(false, 0);
            finish();
        });
        // The path must be set before manage() is called, since manage starts the upload of
        // mSelectedList.
        localFileManage.setUploadPath(this.uploadPath);
        localFileManage.manage(localFileType, FileManageAction.UPLOAD, mSelectedList);
    }

    /**
     * 验证保险箱是否初始化
     */
    private void getBoxPin() {
        // Without a login session nothing happens and no message is shown.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            return;
        }
        String session = loginSession.getSession();
        String sn = loginSession.getDeviceInfo().getSn();

        OneServerGetSafePinApi getSafePinApi = new OneServerGetSafePinApi(session, sn);
        getSafePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String apiName) {

            }

            @Override
            public void onSuccess(String apiName, String pin, String uid) {
                Log.d(TAG, "onSuccess: initUid:" + uid);
                // A blank pin sends the user to the password screen with salt "noPin" instead of
                // uploading. The upload is not retried afterwards; the user has to press the
                // button again.
                if (EmptyUtils.isEmpty(pin)) {
                    Intent intent = new Intent(UploadFileActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    uploadPath = Constants.PATH_SAFE_BOX_OTHER;
                    doUpload(LocalFileType.SAFEBOX);
                }
            }

            @Override
            public void onFailure(String apiName, int statusCode, String mError) {
                // A not-found status opens the password screen with salt "needBuild". Any other
                // error only shows the server message.
                if (statusCode == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    Intent intent = new Intent(UploadFileActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(statusCode, mError));
                }
            }
        });
        getSafePinApi.getPin();
    }

    /**
     * Waits 350 ms, then starts the header refresh. It is used after curDir changes, so the list
     * is reloaded through the header's refresh path.
     */
    private void autoPullToRefresh() {
        new Handler().postDelayed(() -> mRefreshHeaderView.startRefresh(), 350);
    }

    private void initAdapter() {
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // A pull refresh leaves multi-select mode and reloads after a further 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(headerView -> headerView.postDelayed(() -> {
            setMultiModel(false, 0);
            getSortFileList();
        }, 350));

        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // The whole list is loaded at once, so loading more only reports that everything is loaded
        // and stops the footer.
        mRefreshFooterView.setOnLoadListener(footerView -> footerView.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        RecyclerView recyclerView = $(R.id.recycler_view);
        mFileDbAdapter = new LocalFileUploadAdapter(R.layout.item_listview_filelist, mFileList, mSelectedList, true);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recyclerView.setAdapter(mFileDbAdapter);

        mFileDbAdapter.setOnItemClickListener((adapter, view, position) -> {
            mFileDbAdapter.setSelectMode(true);

            LocalFile localFile = mFileList.get(position);
            // Clicking a folder opens it. Clicking a file toggles its selection.
            if (localFile.isDirectory()) {
                curDir = localFile.getFile();
                updateTitle(localFile.getName());
                autoPullToRefresh();
            } else {
                CheckBox checkBox = $(view, R.id.cb_select);
                // The checkbox reflects whether the file is already in mSelectedList, so a checked
                // box means the click removes it.
                if (checkBox.isChecked()) {
                    mSelectedList.remove(localFile);
                } else {
                    mSelectedList.add(localFile);
                }
                updateSelectPosition();
                // All rows are redrawn, then the select-all label and button states are
                // recomputed.
                mFileDbAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel();
            }
        });
    }

    /**
     * With a null dir, the rows are the storage volumes. Otherwise they are the folder's
     * non-hidden entries in whatever order listFiles returns, unsorted. listFiles returns null for
     * an unreadable folder, which leaves the list empty so the empty layout shows.
     */
    private void getFileList(File dir) {
        mFileList.clear();

        if (dir == null) {
            for (File file : mSdCardList) {
                LocalFile localFile = new LocalFile(file);
                mFileList.add(localFile);
            }
        } else {
            File[] listFiles = dir.listFiles(file -> !file.isHidden());
            if (listFiles != null) {
                for (File file : listFiles) {
                    LocalFile localFile = new LocalFile(file);
                    mFileList.add(localFile);
                }
            }
        }

        notifyRefreshComplete();
    }

    /**
     * Get sort list
     */
    private void getSortFileList() {
        // Folder browsing is synchronous. The sorted types load asynchronously, with a loading
        // dialog shown from onStart until onComplete.
        if (mFileType == LocalFileType.PRIVATE || mFileType == LocalFileType.SAFEBOX) {
            getFileList(curDir);
        } else {
            new LocalSortTask(this, mFileType, null, new LocalSortTask.onLocalSortListener() {
                @Override
                public void onComplete(LocalFileType type, List<LocalFile> sortedList, List<String> appNames) {
                    mFileList.clear();
                    mFileList.addAll(sortedList);
                    notifyRefreshComplete();
                    dismissLoading();
                }

                @Override
                public void onStart(LocalFileType fileType) {
                    showLoading(R.string.loading, true);
                }
            }).execute(0);
        }
    }

    /**
     * Reset selection, refresh adapter data and stop the refresh views
     */
    private void notifyRefreshComplete() {
        // The old selection is dropped because its entries may not be in the new list. This also
        // disables the upload buttons via updateSelectAndManagePanel.
        mSelectedList.clear();
        mFileDbAdapter.setSelectMode(true);
        mFileDbAdapter.notifyDataSetChanged();
        // The empty layout shows only when the list has no rows at all, folders included.
        mEmptyLayout.setVisibility(EmptyUtils.isEmpty(mFileList) ? View.VISIBLE : View.GONE);
        mRefreshHeaderView.stopRefresh();
        mRefreshFooterView.stopLoad();
        updateSelectAndManagePanel();
    }

    /**
     * Picks the empty-state picture and text by type: AUDIO, VIDEO and DOC have their own, and
     * every other type gets the generic file-list one.
     */
    private void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        if (mFileType == LocalFileType.AUDIO) {
            mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
        } else if (mFileType == LocalFileType.VIDEO) {
            mEmptyLayout.setEmptyImage(R.drawable.empty_video);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
        } else if (mFileType == LocalFileType.DOC) {
            mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_doc);
        } else {
            mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_file_list);
        }
    }

    private void initViews() {
        LinearLayout llUploadBackup = $(R.id.layout_upload_backup);

        mUploadBackupRootBtn = $(R.id.btn_upload_backup_root, this);
        mUploadBoxBtn = $(R.id.btn_upload_box, this);

        // Coming from the box page, only the safe-box button is offered. It is 240 dp wide with
        // the orange style, and the backup row is hidden below. Otherwise the button is 120 dp
        // beside the backup button.
        if(isFromBoxPage){
            int bw = DisplayUtil.dip2px( this,240.0F );
            mUploadBoxBtn.setWidth( bw );
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.selector_upload_button_orange);
            mUploadBoxBtn.setBackground( drawable );
            mUploadBoxBtn.setTextColor( ContextCompat.getColor(this, R.color.white) );
        }else{
            int bw = DisplayUtil.dip2px( this,120.0F );
            mUploadBoxBtn.setWidth( bw );
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.selector_upload_box_button);
            mUploadBoxBtn.setBackground( drawable );
            mUploadBoxBtn.setTextColor( ContextCompat.getColor(this, R.color.selector_orange_to_white) );
        }

        llUploadBackup.setVisibility( isFromBoxPage ? View.GONE : View.VISIBLE );

        initEmptyLayout();
        initAdapter();

        TextView cancelTv = $(R.id.txt_cancel, this);
        mSelectTv = $(R.id.txt_select, this);
        // Both buttons start enabled, but the first load's notifyRefreshComplete disables them
        // again while nothing is selected.
        setBtnEnable(true, mUploadBackupRootBtn);
        setBtnEnable(true, mUploadBoxBtn);
        mTitleTv = $(R.id.txt_dir_name);
        TextView titleTv = $(R.id.txt_title, View.VISIBLE);
        titleTv.setText(getString(R.string.title_select_file));
    }

    /**
     * A disabled button is also dimmed to half alpha so the state is visible.
     */
    private void setBtnEnable(Boolean enable, Button button) {
        if (enable) {
            button.setEnabled(true);
            button.setAlpha(1.0f);
        } else {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }
    }

    /**
     * Returns early when the adapter's isSelectMode already equals status. Entering with true also
     * adds the row at position to the selection.
     */
    private void setMultiModel(boolean status, int position) {
        if (mFileDbAdapter.isSelectMode == status) {
            return;
        }
        if (status) {
            updateSelectAndManagePanel();
            mFileDbAdapter.setSelectMode(true);
            mSelectedList.add(mFileList.get(position));
        } else {
            mFileDbAdapter.setSelectMode(true);
        }
        mFileDbAdapter.notifyDataSetChanged();
    }

    /**
     * Going up is only possible for the folder-browsing types below the root. It returns true when
     * it handled the back step itself.
     */
    private boolean tryBackToParentDir() {
        if ((mFileType == LocalFileType.PRIVATE || mFileType == LocalFileType.SAFEBOX) && curDir != null) {
            backToParentDir(curDir);
            return true;
        }
        return false;
    }

    private void updateSelectAndManagePanel() {
        // Only files can be selected, so the selection is compared with the file count; the size
        // check stops a list without files from showing "select none".
        int fileCount = 0;
        for (LocalFile localFile : mFileList) {
            if (!localFile.isDirectory()) {
                fileCount++;
            }
        }
        // Example: 2 folders and 3 files with all 3 selected gives fileCount 3, so the label
        // becomes "select none" and isSelectAll is true. With 2 selected it stays "select all".
        if (fileCount > 0 && mSelectedList.size() == fileCount) {
            mSelectTv.setText(R.string.panel_select_none);
            isSelectAll = true;
        } else {
            mSelectTv.setText(R.string.panel_select_all);
            isSelectAll = false;
        }
        updateSelectPosition();
    }


    /**
     * The upload buttons are enabled only while at least one file is selected.
     */
    private void updateSelectPosition() {
        boolean notNone = mSelectedList.size() > 0;  //选择位置
        setBtnEnable(notNone, mUploadBackupRootBtn);
        setBtnEnable(notNone, mUploadBoxBtn);
    }

    private void updateTitle(String path) {
        mTitleTv.setText(path);
    }

    @Override
    public void onBackPressed() {
        // Back first climbs one folder. At the root, or for sorted types, it falls through to the
        // normal back behavior, which closes the screen.
        if ((mFileType == LocalFileType.PRIVATE || mFileType == LocalFileType.SAFEBOX) && tryBackToParentDir()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.btn_upload_box) {
            // The safe-box upload waits for the pin check, which decides between uploading and
            // opening the password screen.
            getBoxPin();
        } else if (viewId == R.id.btn_upload_backup_root) {
            // The path is reset here because an earlier safe-box attempt may have left uploadPath
            // pointing at the safe-box folder.
            uploadPath = Constants.PATH_BACKUP_OTHER;
            doUpload(LocalFileType.PRIVATE);
        } else if (viewId == R.id.txt_cancel) {
            finish();
        } else if (viewId == R.id.txt_select) {
            // The label acts as a toggle. When every file is selected it clears the selection;
            // otherwise it rebuilds the selection from all files, skipping folders.
            if (isSelectAll) {
                mSelectedList.clear();
            } else {
                //全选
                mSelectedList.clear();
                for (LocalFile localFile : mFileList) {
                    if (!localFile.isDirectory()) {
                        mSelectedList.add(localFile);
                    }
                }
            }
            mFileDbAdapter.notifyDataSetChanged();
            updateSelectAndManagePanel();
        }
    }
}
