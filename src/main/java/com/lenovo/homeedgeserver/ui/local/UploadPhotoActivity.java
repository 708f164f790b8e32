/*
 * Lets the user pick photos from phone albums and queue them for upload either to a backup folder
 * or to the device's safe box. On start, album directories come from the media store into a list;
 * tapping one fills a four-column grid with its photos and swaps the directory list for the grid
 * and a manage panel. Item taps and the select-all text edit one shared selected list, and its
 * size drives whether both upload buttons are enabled. The backup button uploads at once as
 * PRIVATE, while the safe box button first fetches the safe box pin from the server and uploads
 * only when a salt comes back. Once an upload task is accepted the screen finishes.
 */
package com.lenovo.homeedgeserver.ui.local;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.LocalFileUploadAdapter;
import com.lenovo.homeedgeserver.model.adapter.PhotoDirAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileManage;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.phone.PhotoDirectory;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.MediaStoreHelper;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.SpacesItemDecoration;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class UploadPhotoActivity extends MyBaseActivity implements View.OnClickListener {
	private static final String TAG = "UploadPhotoActivity";
	/**
	 * Replaced in onCreate by the "fileType" extra whenever an intent is present.
	 */
	public LocalFileType mFileType = LocalFileType.PRIVATE;
	private Button mUploadBackupRootBtn, mUploadBoxBtn;
	private TextView mSelectTv;
	private TextView mDirNameTv;
	private CardView mManageLayout;
	private EmptyLayout mEmptyLayout;
	private NormalHeaderView mRefreshHeaderView;
	private NormalFooterView mRefreshFooterView;
	private PullRefreshLayout mGridLayout;
	private ImageView mArrowIv;

	private PhotoDirAdapter mPhotoDirAdapter;
	/**
	 * Both lists are final and the same instances are given to LocalFileUploadAdapter, so they are
	 * cleared and refilled in place, never reassigned.
	 */
	private final ArrayList<LocalFile> mFileList = new ArrayList<>();
	private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();
	private LocalFileUploadAdapter mFileAdapter;
	/**
	 * Filled by getPhotoDir; while it is empty, onResume reloads it.
	 */
	private final List<PhotoDirectory> directories = new ArrayList<>();
	private RecyclerView mDirListView;
	private boolean isSelectAll = false;
	/**
	 * Set by the chosen upload button just before doUpload reads it.
	 */
	private String uploadPath;
	/**
	 * Holds the cover path of the opened directory; updateDirFiles picks directories whose cover
	 * path contains this text.
	 */
	private String mSelectedDirPath = Constants.PHONE_CAMERA_DIR;

	private boolean isFromBoxPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_file_db);
		uploadPath = Constants.PATH_BACKUP_PIC;
		Intent intent = getIntent();
		if (intent != null) {
			mFileType = (LocalFileType) intent.getSerializableExtra("fileType");
			isFromBoxPage = intent.getBooleanExtra("isFromBoxPage", false);
		}
		// initViews must run first: showUploadLayout(false) inside initPhotoView touches the
		// manage panel, select text, grid, arrow and title views that initViews assigns.
		initViews();
		initPhotoView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading only when no directories are held keeps the open grid and selection when
		// returning from the password screen; the button state is then re-synced from the current
		// selection.
		if (EmptyUtils.isEmpty(directories)) {
			getPhotoDir();
		}
		updateSelectPosition();
	}

	/**
	 * On failure the callback returns early, so the selection stays and the user can retry; on
	 * success it leaves select mode and closes the screen.
	 */
	private void doUpload(LocalFileType type) {
		UploadPhotoActivity context = this;
		LocalFileManage localFileManage = new LocalFileManage(context, mRootView, (success, message) -> {
			if (!success) {
				return;
			}
			ToastHelper.showToast(R.string.tip_add_upload_task_success);
			setMultiModel(false, 0);
			finish();
		});
		localFileManage.setUploadPath(uploadPath);
		localFileManage.manage(type, FileManageAction.UPLOAD, mSelectedList);
	}

	/**
	 * Without a login session nothing happens and no upload starts.
	 */
	private void getBoxPin() {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null) {
            return;
        }
		String cookies = session.getSession();
		String deviceId = session.getDeviceInfo().getSn();
        OneServerGetSafePinApi pinApi = new OneServerGetSafePinApi(cookies, deviceId);
        pinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
			@Override
			public void onStart(String url) {

			}

			@Override
			public void onFailure(String url, int errno, String errdesc) {
				// -40004: the safe box has not been set up yet
				if (errno == HttpErrorNo.ERR_ONE_NO_FOUND) {
					Intent intent = new Intent(UploadPhotoActivity.this, SafeBoxPwdActivity.class);
					intent.putExtra("isInitialized", false);
					intent.putExtra("salt", "needBuild");
					intent.putExtra("fromWhere", "safeBox");
					startActivity(intent);
				}
				else {
					ToastHelper.showToast(HttpErrorNo.getServerMsg(errno, errdesc));
				}
			}

			@Override
			public void onSuccess(String url, String salt, String initUid) {
				Log.d(TAG, "onSuccess: salt" + salt + "initUid:" + initUid);
				// An empty salt opens the password screen marked "noPin"; a non-empty salt
				// switches the target to the safe box path and uploads as SAFEBOX.
				if (EmptyUtils.isEmpty(salt)) {
					Intent intent = new Intent(UploadPhotoActivity.this, SafeBoxPwdActivity.class);
					intent.putExtra("isInitialized", false);
					intent.putExtra("salt", "noPin");
					intent.putExtra("fromWhere", "safeBox");
					startActivity(intent);
				}
				else {
					uploadPath = Constants.PATH_SAFE_BOX_OTHER;
					doUpload(LocalFileType.SAFEBOX);
				}
			}
		});
        pinApi.getPin();
    }

	/**
	 * Each load also empties the file grid and hides it, leaving the directory list or, when no
	 * directory is found, the empty layout.
	 */
	private void getPhotoDir() {
		showLoading(R.string.loading, true);
		Bundle args = new Bundle();
		args.putInt("backupType", 1);
		args.putBoolean("SHOW_GIF", false);
		UploadPhotoActivity context = this;
		MediaStoreHelper.getPhotoDirs(context, args, dirs -> {
			// The query answers asynchronously, so views are not touched if the activity is
			// already finishing.
			if (!context.isFinishing()) {
				dismissLoading();
				directories.clear();
				directories.addAll(dirs);
				mPhotoDirAdapter.notifyDataSetChanged();
                mFileList.clear();
                mFileAdapter.notifyDataSetChanged();
                if (EmptyUtils.isEmpty(directories)) {
                	mEmptyLayout.setVisibility(View.VISIBLE);
                	mDirListView.setVisibility(View.GONE);
				} else {
					mEmptyLayout.setVisibility(View.GONE);
					mDirListView.setVisibility(View.VISIBLE);
				}
				mGridLayout.setVisibility(View.GONE);
			}
		});
	}

	private void initAdapter() {
		mRefreshHeaderView = $(R.id.pull_refresh_header);
		UploadPhotoActivity context = this;
		// Pull-to-refresh leaves select mode and reloads the open directory from the held
		// directories, not from the media store.
		mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> {
			setMultiModel(false, 0);
			updateDirFiles();
		}, 350));
		mRefreshFooterView = $(R.id.pull_load_more_footer);
		// A directory's photos are loaded in one go, so load-more only reports that everything is
		// loaded.
		mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
			ToastHelper.showToast(R.string.all_loaded);
			mRefreshFooterView.stopLoad();
		}, 350));
		RecyclerView recyclerView = $(R.id.recycler_view);
		mFileAdapter = new LocalFileUploadAdapter(R.layout.item_gridview_filelist, mFileList, mSelectedList, false);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.dipToPx(5.0F), Utils.dipToPx(5.0F)));
		recyclerView.setAdapter(mFileAdapter);
		mFileAdapter.setOnItemClickListener((adapter, view, position) -> {
			context.mFileAdapter.setSelectMode(true);
			LocalFile file = mFileList.get(position);
			CheckBox checkBox = $(view, R.id.cb_select);
			// The checkbox still shows the state before this tap: checked means the file was
			// selected and is removed, unchecked means it is added.
			if (checkBox.isChecked()) {
				mSelectedList.remove(file);
			} else {
				mSelectedList.add(file);
			}
			updateSelectPosition();
			mFileAdapter.notifyDataSetChanged();
			updateSelectAndManagePanel();
		});
	}

	private void initEmptyLayout() {
		mEmptyLayout = $(R.id.layout_empty, View.GONE);
		mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
		mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
	}

	private void initPhotoView() {
		mPhotoDirAdapter = new PhotoDirAdapter(this, directories, false);
		mDirListView = $(R.id.listview_photo_dir, View.VISIBLE);
		mDirListView.setLayoutManager(new RecyclerLinearLayoutManager(this));
		mDirListView.setAdapter(mPhotoDirAdapter);
		UploadPhotoActivity context = this;
		// Opening a directory replaces the file list, clears the selection and switches to the
		// grid.
		mPhotoDirAdapter.setOnItemClickListener((adapter, view, position) -> {
			PhotoDirectory itemDir = directories.get(position);
			context.mSelectedDirPath = itemDir.getCoverPath();
			updateDirFiles();
			context.showUploadLayout(true);
			notifyRefreshComplete();
			String name = itemDir.getName();
			// Example: a 25-character name shows its first 20 characters plus "...", and a name of
			// exactly 20 characters also gets "...".
			if (name.length() >= 20) {
				name = name.substring(0, 20) + "...";
			}
			mDirNameTv.setText(name);
		});
		showUploadLayout(false);
	}

	private void initViews() {
		initEmptyLayout();
		initAdapter();
		LinearLayout uploadBackupLayout = $(R.id.layout_upload_backup);
		mUploadBackupRootBtn = $(R.id.btn_upload_backup_root, this);
		mUploadBoxBtn = $(R.id.btn_upload_box, this);
		TextView mCancelTv = $(R.id.txt_cancel, this);
		// Opened from the box page, only the safe box button is offered, widened to 240dp with
		// white text, and the backup layout is hidden.
		if (isFromBoxPage) {
			int width = DisplayUtil.dip2px(this, 240f);
			mUploadBoxBtn.setWidth(width);
			Drawable shape = ContextCompat.getDrawable(this, R.drawable.selector_upload_button_orange);
			mUploadBoxBtn.setBackground(shape);
			mUploadBoxBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
		}
		else {
			int width = DisplayUtil.dip2px(this, 120f);
			mUploadBoxBtn.setWidth(width);
			Drawable shape = ContextCompat.getDrawable(this, R.drawable.selector_upload_box_button);
			mUploadBoxBtn.setBackground(shape);
			mUploadBoxBtn.setTextColor(ContextCompat.getColor(this, R.color.selector_orange_to_white));
		}
		uploadBackupLayout.setVisibility(isFromBoxPage ? View.GONE : View.VISIBLE);
		mGridLayout = $(R.id.layout_pull_refresh);
		mDirNameTv = $(R.id.txt_dir_name, this);
		mSelectTv = $(R.id.txt_select, this);
		RelativeLayout mTitleLayout = $(R.id.layout_title_name, this);
		mManageLayout = $(R.id.layout_manage, View.GONE);
		// Both start enabled; onResume's updateSelectPosition disables them while nothing is
		// selected.
		setBtnEnable(true, mUploadBackupRootBtn);
		setBtnEnable(true, mUploadBoxBtn);

		mArrowIv = $(R.id.iv_right_arrow, View.VISIBLE);

	}

	/**
	 * Every reload of the grid clears the selection, so a refresh or a new directory starts with
	 * nothing chosen.
	 */
	private void notifyRefreshComplete() {
		mSelectedList.clear();
		mGridLayout.setVisibility(View.VISIBLE);
		// The empty layout appears when the opened directory holds no photos.
		mEmptyLayout.setVisibility(EmptyUtils.isEmpty(mFileList) ?
				View.VISIBLE : View.GONE);
		mFileAdapter.setSelectMode(true);
		mFileAdapter.notifyDataSetChanged();
		mRefreshHeaderView.stopRefresh();
		mRefreshFooterView.stopLoad();
		updateSelectAndManagePanel();
	}

	private void setBtnEnable(Boolean isEnable, Button btn) {
		if (isEnable) {
			btn.setEnabled(true);
			btn.setAlpha(1.0f);
		} else {
			btn.setEnabled(false);
			btn.setAlpha(0.5f);
		}
	}

	/**
	 * Does nothing when the adapter is already in the requested mode; pos is read only when
	 * enabling.
	 */
	private void setMultiModel(boolean isEnable, int pos) {
		if (mFileAdapter.isSelectMode == isEnable) {
			return;
		}
		if (isEnable) {
			updateSelectAndManagePanel();
			mFileAdapter.setSelectMode(true);
			mSelectedList.add(mFileList.get(pos));
		} else {
			mFileAdapter.setSelectMode(false);
		}
		mFileAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches between directory-list mode (false) and photo-grid mode (true); false also resets
	 * the title to the app name.
	 */
	private void showUploadLayout(Boolean isShow) {
		if (isShow) {
			mManageLayout.setVisibility(View.VISIBLE);
			mSelectTv.setClickable(true);
			mSelectTv.setVisibility(View.VISIBLE);
			mDirListView.setVisibility(View.GONE);//目录隐藏
			mGridLayout.setVisibility(View.VISIBLE);
			mArrowIv.setVisibility(View.VISIBLE);
		} else {
			mManageLayout.setVisibility(View.GONE);
			mSelectTv.setClickable(false);
			mSelectTv.setVisibility(View.INVISIBLE);
			mDirListView.setVisibility(View.VISIBLE);//目录显示
			mGridLayout.setVisibility(View.GONE);
			mArrowIv.setVisibility(View.GONE);
			mDirNameTv.setText(R.string.app_name);
		}
	}

	/**
	 * If several directories match, the last one's photos win; if none match, the previous file
	 * list is kept.
	 */
	private void updateDirFiles() {
		for (PhotoDirectory dir : directories) {
			if (dir.getCoverPath().contains(mSelectedDirPath)) {
				mFileList.clear();
				mFileList.addAll(dir.getPhotos());
			}
		}
		notifyRefreshComplete();
	}

	private void updateSelectAndManagePanel() {
		// With an empty grid, 0 selected equals 0 files, so the text offers "select none" and
		// isSelectAll becomes true.
		if (mSelectedList.size() == mFileList.size()) {
			isSelectAll = true;
			mSelectTv.setText(R.string.panel_select_none);
		} else {
			isSelectAll = false;
			mSelectTv.setText(R.string.panel_select_all);
		}
		updateSelectPosition();
	}

	private void updateSelectPosition() {
		// Example: one selected file enables both buttons, zero disables and dims them to half
		// opacity.
		boolean isBtnEnable = mSelectedList.size() > 0;
		setBtnEnable(isBtnEnable, mUploadBackupRootBtn);
		setBtnEnable(isBtnEnable, mUploadBoxBtn);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The safe box path goes through the pin check first, while the backup path uploads to the
		// backup folder straight away.
		if (id == R.id.btn_upload_box) {
			getBoxPin();
		} else if (id == R.id.btn_upload_backup_root) {
			uploadPath = Constants.PATH_BACKUP_OTHER;
			doUpload(LocalFileType.PRIVATE);
		} else if (id == R.id.txt_cancel) {
			finish();
		} else if (id == R.id.layout_title_name || id == R.id.txt_dir_name) {
			showUploadLayout(false);
		} else if (id == R.id.txt_select) {
			// isSelectAll comes from updateSelectAndManagePanel, so the text toggles between
			// selecting every file and clearing the selection.
			if (isSelectAll) {
				mSelectedList.clear();
			} else {
				mSelectedList.clear();
				mSelectedList.addAll(mFileList);
			}
			mFileAdapter.notifyDataSetChanged();
			updateSelectAndManagePanel();
		}
	}
}
