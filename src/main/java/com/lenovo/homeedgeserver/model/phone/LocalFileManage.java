/*
 * Runs delete, rename, upload, share and attribute actions on a selection of phone files from an
 * activity. manage stores the type, action and list in fields, then shows a confirmation or input
 * dialog, starts a LocalFileManageTask, or builds upload records directly. The shared listener
 * shows the loading view and result toasts. Uploads are split by LocalFileType: SAFEBOX files go
 * to the safe-box transfer table and queue, and all others go to transfer history. The destination
 * folder comes from mUploadPath, which setUploadPath seeds and updateUploadPath rewrites for each
 * file by media category.
 */
package com.lenovo.homeedgeserver.model.phone;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.phone.api.ShareFileApi;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileManage {
	private static final String TAG = "LocalFileManage";
	private static final int REQUEST_SELECT_FOLDER_TO_UPLOAD = 0;

	private final MyBaseActivity mActivity;
	/**
	 * Holds the new name entered in the rename dialog and is passed as the message to
	 * OnManageCallback; it stays null until a rename is started.
	 */
	private String msg=null;

	/**
	 * Set by manage on every call; the listener reads its first entry for ATTR and doUpload
	 * iterates it, so both depend on the latest manage call.
	 */
	private List<LocalFile> fileList;

	private LocalFileManageTask fileManageTask;

	private FileManageAction mAction;
	private LocalFileType mLocalFileType;
	private final OnManageCallback callback;

	/**
	 * Notified with a success flag and msg when an action finishes, including the immediate
	 * success reported for an empty list or a null action.
	 */
	public interface OnManageCallback {
		void onComplete(boolean success,String msg);
	}

	/**
	 * Shared by every LocalFileManageTask that manage starts, and also invoked directly for ATTR;
	 * it drives the loading view, the toasts and the callback.
	 */
	private final LocalFileManageTask.OnLocalFileManageListener listener = new LocalFileManageTask.OnLocalFileManageListener() {

		@Override
		public void onStart(FileManageAction action) {
			// Only delete and rename show a loading view; other actions start without one.
			if (action == FileManageAction.DELETE) {
				mActivity.showLoading(R.string.txt_deleting);
			} else if (action == FileManageAction.RENAME) {
				mActivity.showLoading(R.string.renaming_file);
			}
		}

		@Override
		public void onComplete(boolean success, FileManageAction action, String message) {

			// Dismissed on every completion, including ATTR, which is reported without any
			// onStart.
			mActivity.dismissLoading();
			if (success) {
				if (action == FileManageAction.ATTR) {
					try {
						// Attributes are shown only for the first selected file; its path,
						// formatted size with the exact byte count, and last-modified time become
						// three non-clickable rows.
						File file = fileList.get(0).getFile();
						Resources res = mActivity.getResources();
						List<String> titles = new ArrayList<String>();
						List<String> values = new ArrayList<String>();
						titles.add(res.getString(R.string.file_attr_path));
						Log.d(TAG, "onComplete: position = " + file.getAbsolutePath());
						values.add(file.getAbsolutePath());
						titles.add(res.getString(R.string.file_attr_size));
						// For a 2048-byte file this is fmtFileSize's text, then " (2048", then the
						// bytes suffix and ")".
						String fileSize = FileUtils.fmtFileSize(file.length()) + " (" +
								file.length() + res.getString(R.string.tail_file_attr_size_bytes) + ")";
						values.add(fileSize);
						titles.add(res.getString(R.string.file_attr_time));
						values.add(FileUtils.formatTime(file.lastModified()));
						String[] array = new String[3];
						array[0] = res.getString(R.string.file_attr_path) + " " + file.getAbsolutePath();
						array[1] = res.getString(R.string.file_attr_size) + " " + fileSize;
						array[2] = res.getString(R.string.file_attr_time) + " " + FileUtils.formatTime(file.lastModified());
						ArrayList<ListItemGenerator> generatorList = new ArrayList<>();
						for (String item : array) {
							generatorList.add(new ListItemGenerator(item, R.color.black80, false));
						}
						new LenovoDialog.Builder(mActivity)
								.title(R.string.txt_file_attr)
								.itemsCuston(generatorList)
								.hideButton()
								.show();

					} catch (Exception e) {
						// Any failure while reading the file or building the dialog shows an error
						// toast instead of the dialog.
						e.printStackTrace();
						ToastHelper.showToast(R.string.request_error_json_exception);
					}
				} else if (action == FileManageAction.DELETE) {
					ToastHelper.showToast(R.string.tip_delete_success);
				} else if (action == FileManageAction.RENAME) {
					ToastHelper.showToast(R.string.rename_file_success);
				}
			} else {
				ToastHelper.showToast(R.string.operate_failed);
			}

			// Runs after the toast, whether the action succeeded or failed.
			if (callback != null) {
				callback.onComplete(success,msg);
			}
		}
	};

	/**
	 * The anchor view is not stored; only the activity and the callback are kept.
	 */
	public LocalFileManage(MyBaseActivity activity, View anchor, OnManageCallback callback) {
		mActivity = activity;
		this.callback = callback;
	}

	/**
	 * Creates one database record per selected file and inserts them. It then rebuilds upload
	 * elements from the stored records, so each queued task carries that record's id, pid and
	 * length.
	 */
	private void doUpload() {
		OneSpaceService service = MyApplication.getService();
		ArrayList<TransferHistory> list = new ArrayList<TransferHistory>();
		ArrayList<SafeBoxTrans> listBox = new ArrayList<>();
		ArrayList<UploadElement> uploadList = new ArrayList<UploadElement>();
		ArrayList<UploadElement> safeBoxUploadList=new ArrayList<UploadElement>();

		// The logged-in user's uid and the device serial are stamped on every record; manage
		// checks the login before it calls here.
		long uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue();
		String sn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();

		for (LocalFile file : fileList) {
			// Resolved per file from its name, so a mixed selection can land in different category
			// folders; overwrite is disabled for every element.
			mUploadPath = updateUploadPath(file.getName());
			UploadElement element = new UploadElement(file.getFile(), mUploadPath);
			element.setOverwrite(false);
			// A millisecond timestamp is used as the record's pid.
			long pid = System.currentTimeMillis();

			// Safe-box uploads go to the SafeBoxTrans table; every other LocalFileType is recorded
			// as ordinary transfer history.
			if (mLocalFileType.equals(LocalFileType.SAFEBOX)){
				SafeBoxTrans safeBoxTrans = new SafeBoxTrans(
						Long.valueOf(pid),	//				pid
						Long.valueOf(uid),    //				uid
						sn,                    //				sn
						SafeBoxTransferDao.getTransferType(false),//					transferType
						element.getSrcName(),//				name
						element.getSrcPath(),//				srcPath
						element.getToPath(),//					toPath
						Long.valueOf(element.getSize()),//					length
						Long.valueOf(0),//					transfer
						Long.valueOf(0),//					reason
						System.currentTimeMillis(),//				currentTime
						Boolean.valueOf(false)        //				isOversize
				);
				listBox.add(safeBoxTrans);
			} else {
				TransferHistory history = new TransferHistory(
						Long.valueOf(pid),    //				pid
						Long.valueOf(uid),    //				uid
						sn,                    //				sn
						TransferHistoryDao.getTransferType(false),//					transferType
						element.getSrcName(),//				name
						element.getSrcPath(),//				srcPath
						element.getToPath(),//					toPath
						element.getSize(),//					length
						Long.valueOf(0),//					transfer
						Long.valueOf(0),//					reason
						System.currentTimeMillis(),//				currentTime
						Boolean.valueOf(false),        //				isOversize
						Boolean.valueOf(false)//				isForward
				);

				list.add(history);
			}
		}

		// Inserts run only for non-empty lists; the ids read back below come from the records
		// after insertion.
		if (!EmptyUtils.isEmpty(list)) {
			TransferHistoryDao.insert(list);
		}

		if (!EmptyUtils.isEmpty(listBox)) {
			SafeBoxTransferDao.insert(listBox);
		}

		// Files that no longer exist are skipped here, although their records were already
		// inserted.
		for (TransferHistory history: list) {
			File file = new File(history.getSrcPath());
			if (file.exists()) {
				UploadElement element = new UploadElement(file, history.getToPath());
				element.setId(history.getId());
				element.setPid(history.getPid());
				element.setLength(history.getLength());
				uploadList.add(element);
			}
		}

		for (SafeBoxTrans history: listBox) {
			File file = new File(history.getSrcPath());
			if (file.exists()) {
				UploadElement element = new UploadElement(file, history.getToPath());
				element.setId(history.getId());
				element.setPid(history.getPid());
				element.setLength(history.getLength());
				safeBoxUploadList.add(element);
			}
		}

		// Each queue is handed to the service only when it has elements. The callback then reports
		// success no matter how many files were queued.
		if (!EmptyUtils.isEmpty(uploadList)) {
			service.addUploadTask(uploadList);
		}
		if (!EmptyUtils.isEmpty(safeBoxUploadList))
			service.addBoxUploadTask(safeBoxUploadList);

		if (callback!=null)
			callback.onComplete(true,msg);
	}

	/**
	 * Base upload folder. Its markers choose the branch in updateUploadPath, and it is overwritten
	 * with the chosen category folder on each call.
	 */
	private String mUploadPath= Constants.PATH_BACKUP_OTHER;

	/**
	 * Picks a folder by media category, checked in the order audio, picture, video, document,
	 * other. A stored path containing "backup\\" gets backup folders. One containing "safebox\\"
	 * gets WeChat folders if it also contains PATH_WECHAT_START, otherwise safe-box folders. Any
	 * other path is returned unchanged. The result is stored back, so the next file is classified
	 * against it.
	 */
	private String updateUploadPath(String name){
		if (mUploadPath.contains("backup\\")) {
			if (FileUtils.isAudioFile(name)) {
				mUploadPath=Constants.PATH_BACKUP_AUDIO;
			}else if (FileUtils.isPictureFile(name)){
				mUploadPath = Constants.PATH_BACKUP_PIC;
			}else if (FileUtils.isVideoFile(name)){
				mUploadPath = Constants.PATH_BACKUP_VIDEO;
			}else if (FileUtils.isDoc(name)){
				mUploadPath = Constants.PATH_BACKUP_DOC;
			}else {
				mUploadPath = Constants.PATH_BACKUP_OTHER;
			}
		}else if (mUploadPath.contains("safebox\\")){
			if (mUploadPath.contains(Constants.PATH_WECHAT_START)) {
				if (FileUtils.isAudioFile(name)) {
					mUploadPath = Constants.PATH_WECHAT_AUDIO;
				} else if (FileUtils.isPictureFile(name)) {
					mUploadPath = Constants.PATH_WECHAT_PIC;
				} else if (FileUtils.isVideoFile(name)) {
					mUploadPath = Constants.PATH_WECHAT_VIDEO;
				}else if (FileUtils.isDoc(name)){
					mUploadPath = Constants.PATH_WECHAT_DOC;
				} else {
					mUploadPath = Constants.PATH_WECHAT_OTHER;
				}
			}else {
				if (FileUtils.isAudioFile(name)) {
					mUploadPath = Constants.PATH_SAFE_BOX_AUDIO;
				} else if (FileUtils.isPictureFile(name)) {
					mUploadPath = Constants.PATH_SAFE_BOX_PIC;
				} else if (FileUtils.isVideoFile(name)) {
					mUploadPath = Constants.PATH_SAFE_BOX_VIDEO;
				}else if (FileUtils.isDoc(name)){
					mUploadPath = Constants.PATH_SAFE_BOX_DOC;
				} else {
					mUploadPath = Constants.PATH_SAFE_BOX_OTHER;
				}
			}
		}
		return mUploadPath;
	}

	/**
	 * Stores the type, action and list, then dispatches by action; an empty list or a null action
	 * reports success at once without touching any file.
	 */
	public void manage(LocalFileType type, FileManageAction action, ArrayList<LocalFile> list) {
		mLocalFileType = type;
		mAction = action;
		fileList = list;
		if (EmptyUtils.isEmpty(fileList) || action == null) {
			if (callback!=null)
				callback.onComplete(true,msg);
			return;
		}
		// Deletion waits for confirmation; cancelling closes the dialog without calling the
		// callback.
		if (action == FileManageAction.DELETE) {
			new LenovoDialog.Builder(mActivity)
					.title(R.string.title_delete_file)
					.content(R.string.tip_delete_file)
					.positive(R.string.confirm)
					.onPositive((dialog1, action1) -> {
						dialog1.dismiss();
						fileManageTask = new LocalFileManageTask(list, mAction, null, listener);
						// The constant 0 is the argument given to the task's execute.
						fileManageTask.execute(REQUEST_SELECT_FOLDER_TO_UPLOAD);
					})
					.negative(R.string.cancel)
					.onNegative((dialog1, action1) -> {
						dialog1.dismiss();
					})
					.show();

		} else if (action == FileManageAction.RENAME) {
			// Only the first file is renamed, and the dialog is prefilled with its current name.
			LocalFile file = fileList.get(0);
			new LenovoDialog.Builder(mActivity)
					.title(R.string.tip_rename_file)
					.positive(R.string.confirm)
					.negative(R.string.cancel)
					.onNegative((dialog1, action1) -> {
						dialog1.dismiss();
					})
					.input(mActivity.getResources().getString(R.string.hint_rename_file), file.getName(), false, file.isDirectory(), (dialog, input) -> {
						String fileRename = input.toString();
						// Drops one leading dot. replaceFirst takes a regex whose "." matches any
						// character, which here is the leading dot, so ".a.txt" becomes "a.txt"
						// and "..a" becomes ".a".
						if (fileRename.startsWith(".")) {
							fileRename = fileRename.replaceFirst(".", "");
						}
						// An unchanged name starts no task and reports nothing.
						if (!file.getName().equals(fileRename)) {
							fileManageTask = new LocalFileManageTask(list, mAction, fileRename, listener);
							fileManageTask.execute(REQUEST_SELECT_FOLDER_TO_UPLOAD);
							msg=fileRename;
						}
						dialog.dismiss();
					})
					.show();
		} else if (action == FileManageAction.UPLOAD) {
			LoginManage loginManage = LoginManage.getInstance();
			// Uploading needs a login; without one a tip is shown and no callback fires.
			if (!loginManage.isLogin()) {
				mActivity.showTipView(R.string.please_login_first, false);
				return;
			}
			LoginSession session = loginManage.getLoginSession();

			// On a non-Wi-Fi network the user is asked first only when their settings request that
			// warning; otherwise the upload starts at once.
			if ((!Utils.isWifiAvailable(mActivity)) && session.getUserSettings().getIsTipTransferNotWifi()) {
				new LenovoDialog.Builder(mActivity)
						.title(R.string.tips)
						.content(R.string.confirm_upload_not_wifi)
						.positive(R.string.confirm)
						.onPositive((dialog1, action1) -> {
							dialog1.dismiss();
							doUpload();
						})
						.negative(R.string.cancel)
						.onNegative((dialog1, action1) -> {
							dialog1.dismiss();
						})
						.show();
			} else {				
				doUpload();
			}
		} else if (action == FileManageAction.SHARE) {
			// Sharing is refused for the whole selection if any item is a directory.
			for (LocalFile file: list) {
				if (file.isDirectory()) {
					ToastHelper.showToast(R.string.error_share_not_allow);
					return;
				}
			}
			ShareFileApi api = new ShareFileApi();
			api.share(list, mActivity);
		} else if (action == FileManageAction.ATTR) {
			// Attributes need no background work, so the listener's completion is invoked directly
			// with success.
			listener.onComplete(true, action, null);
		}

	}

	/**
	 * Call before an upload to choose among the backup, WeChat and safe-box folder families;
	 * without it the path starts as PATH_BACKUP_OTHER.
	 */
	public void setUploadPath(String path){
		mUploadPath = path;
	}

}
