/*
 * Runs a file action the user picked on a selection of OneFile entries and reports the end through
 * OnManageCallback. manage stores the selection in fileList, which later code reads: the attribute
 * result reads its first entry, and downloadFiles prunes it and writes history rows from it.
 * Attribute, delete, rename and star requests go through fileManageAPI, whose results arrive in
 * mListener; it shows loading and result messages, then calls onComplete. Download does not use
 * the API: it queues tasks on the service, logs them on a background thread and calls back at
 * once. msg carries a new name from rename to every later callback.
 */
package com.lenovo.homeedgeserver.model.deviceapi;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import com.eli.midialog.DialogAction;
import com.eli.midialog.LenovoDialog;
import com.eli.midialog.ListItemGenerator;
import com.eli.midialog.MiDialog;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.FileManageOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.BaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件管理类
 */
public class OneFileManage {

	@SuppressWarnings("unused")
	private static final String TAG = "OneFileManage";

	/**
	 * The caller's own list, not a copy, so entries that downloadFiles removes also disappear from
	 * the caller's list.
	 */
	private List<OneFile> fileList;
	private LoginSession loginSession;
	private BaseActivity mActivity;
	private FileManageOneDeviceApi fileManageAPI;
	private OnManageCallback callback;
	/**
	 * Stays null until a rename is sent. It is never reset, so later callbacks for any action pass
	 * the last new name.
	 */
	private String msg = null;

	public interface OnManageCallback {
		/**
		 * doAfter is true after success, after an empty request and once downloads are queued, and
		 * false after an API failure.
		 */
		void onComplete(boolean doAfter, String msg);
	}

	public OneFileManage(BaseActivity context, LoginSession session, View anchorView, OnManageCallback callback) {
		mActivity = context;
		loginSession = session;
		this.callback = callback;

		// The listener is set once here, so every request this object makes reports through
		// mListener.
		fileManageAPI = new FileManageOneDeviceApi(loginSession.getIp(), loginSession.getPort(),
				loginSession.getSession());
		fileManageAPI.setOnFileManageListener(mListener);
	}

	/**
	 * 文件管理
	 */
	public void manage(OneFileType fileType, FileManageAction fileAction, final ArrayList<OneFile> selectedList) {

		// Set before the empty check so the listener and downloadFiles always see the selection of
		// the latest call.
		this.fileList = selectedList;

		// An empty selection or a null action sends no request and calls back at once with doAfter
		// true.
		if (EmptyUtils.isEmpty(selectedList) || fileAction == null) {
			// 空就不处理， 主动回调函数
			if (callback != null) {
				callback.onComplete(true, msg);
			}
			return;
		}

		// 获取属性
		if (fileAction == FileManageAction.ATTR) {

			// Only the first selected file is queried, with the user's show-hidden-files setting.
			fileManageAPI.attr(selectedList.get(0), loginSession.getUserSettings().getShowHiddenFiles());

			// 删除
		} else if (fileAction == FileManageAction.DELETE) {

			// Deletion is sent only on confirm; cancel closes the dialog without any callback.
			new LenovoDialog.Builder(mActivity).title(R.string.title_delete_file).content(R.string.tip_delete_file)
					.positive(R.string.confirm).onPositive(new LenovoDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
							fileManageAPI.delete(selectedList);
						}
					}).negative(R.string.cancel).onNegative(new LenovoDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).show();

			// 重命名
		} else if (fileAction == FileManageAction.RENAME) {

			final OneFile file = selectedList.get(0);
			final String fileName = file.getName();
			final String finalFileType;
			// Keeps the old extension with its dot, for example "a.b.txt" gives ".txt".
			// Directories and names without a dot get "".
			if (!file.isDirectory() && fileName.lastIndexOf(".") >= 0) {
				finalFileType = fileName.substring(fileName.lastIndexOf("."));
			} else {
				finalFileType = "";
			}

			new LenovoDialog.Builder(mActivity).title(R.string.tip_rename_file).positive(R.string.confirm)
					.negative(R.string.cancel).onNegative(new LenovoDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).input(mActivity.getResources().getString(R.string.hint_rename_file), fileName, false,
							file.isDirectory(), new LenovoDialog.InputCallback() {
								@Override
								public void onInput(@NonNull LenovoDialog dialog, CharSequence input) {
									String newName = input.toString();
									String newNoType = newName;
									// Splits at the last dot, for example "report.pdf" gives the
									// base "report", while ".bashrc" gives a base of length zero.
									if (newName.lastIndexOf(".") >= 0) {
										newNoType = newName.substring(0, newName.lastIndexOf("."));
									}
									// The 256 limit counts the base only, not the extension. On
									// each failed check a toast is shown and dismiss is not
									// called.
									if (newNoType.length() > 256) {
										ToastHelper.showToast(R.string.tip_filename_too_long);
									} else if (EmptyUtils.isEmpty(newNoType)) {
										ToastHelper.showToast(R.string.tip_filename_not_empty);
									} else if (checkFileName(newName)) {
										ToastHelper.showToast(R.string.tip_filename_not_format);
									} else {
										dialog.dismiss();
										if (!file.isDirectory()) {
											String newFileType = "";
											if (newName.lastIndexOf(".") >= 0) {
												newFileType = newName.substring(newName.lastIndexOf("."));
											}
											// Extensions are compared ignoring case, so renaming
											// "a.TXT" to "b.txt" is sent directly. An unchanged
											// name returns with no request and no callback. A
											// different extension first asks for confirmation.
											if (finalFileType.equalsIgnoreCase(newFileType)) {
												if (fileName.equals(newName))
													return;
												// Set before the request so the callback that
												// follows gets the new name.
												msg = newName;
												fileManageAPI.rename(file, newName);
											} else {
												showRenameTypeDialog(file, newName);
											}
										} else {
											if (fileName.equals(newName))
												return;
											msg = newName;
											fileManageAPI.rename(file, newName);
										}
									}
								}
							}).show();

			// 下载
		} else if (fileAction == FileManageAction.DOWNLOAD) {
			// Starts at once on Wi-Fi or when the user turned off the mobile-data prompt;
			// otherwise asks first.
			if (Utils.isWifiAvailable(mActivity) || !loginSession.getUserSettings().getIsTipTransferNotWifi()) {
				downloadFiles();

			} else {
				new LenovoDialog.Builder(mActivity).title(R.string.tips).content(R.string.confirm_download_not_wifi)
						.positive(R.string.confirm).onPositive(new LenovoDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
								downloadFiles();
							}
						}).negative(R.string.cancel).onNegative(new LenovoDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						}).show();
			}

			// 星标 / 取消星标
		} else if (fileAction == FileManageAction.CANCEL_STAR || fileAction == FileManageAction.STAR) {

			// Starring and unstarring share one API call, told apart by the action passed in.
			fileManageAPI.star(fileAction, selectedList, null);

		}

	}

	// 文件名检测
	private boolean checkFileName(String filename) {
		// Rejects any of the nine characters \ / : * ? " < > |.
		return filename.contains("\\") || filename.contains("/") || filename.contains(":") || filename.contains("*")
				|| filename.contains("?") || filename.contains("\"") || filename.contains("<") || filename.contains(">")
				|| filename.contains("|");
	}

	// 文件类型确认对话框
	private void showRenameTypeDialog(final OneFile file, final String newName) {

		new LenovoDialog.Builder(mActivity).title(R.string.title_1).content(R.string.tips_file_cannot_use)
				.positive(R.string.confirm).onPositive(new LenovoDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						// Cancel leaves the file unchanged and sends no callback.
						if (!file.getName().equals(newName)) {
							msg = newName;
							fileManageAPI.rename(file, newName);
						}
					}
				}).negative(R.string.cancel).onNegative(new LenovoDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).show();
	}

	// 执行下载操作
	private void downloadFiles() {

		// The save path comes from the global login session, not the session given to the
		// constructor.
		final String savePath = LoginManage.getInstance().getLoginSession().getDownloadPath();
		OneSpaceService service = MyApplication.getService();

		// elements stays null without a service. It is read only inside the service != null
		// branch.
		List<DownloadElement> elements = service != null ? service.getDownloadList() : null;

		ToastHelper.showToast(R.string.tip_start_download);
		// Locked on fileList because the history thread below locks the same list.
		synchronized (fileList) {
			Iterator<OneFile> it = fileList.iterator();
			while (it.hasNext()) {
				OneFile file = it.next();
				// Files under /.SafeBox/ are queued without a duplicate check.
				if (file.getPath().startsWith("/.SafeBox/")) {
					if (service != null)
						service.addBoxDownloadTask(file, savePath);
				} else {
					if (service != null) {
						boolean flag = false;
						// 非保险柜文件
						Iterator<DownloadElement> iterator = elements.iterator();
						while (iterator.hasNext()) {
							DownloadElement element = iterator.next();
							// 已完成的任务不算重复下载
							if (element.getState() == TransferState.COMPLETE) {
								continue;
							}
							// A matching unfinished task means the file is already in progress. It
							// is removed from fileList, so it gets no second task and no second
							// history row. For example, picking a.jpg while a.jpg is still
							// downloading queues nothing.
							if (element.getSrcPath().equals(file.getPath())) {
								flag = true;
								it.remove();
								break;
							}
						}
						if (!flag) {
							service.addDownloadTask(file, savePath);
						}
					}
				}// End if/else
			} // End while
		} // End synchronize

		// Runs after the pruning loop, so it logs only the files that are left. The database
		// inserts stay off the calling thread.
		new Thread() {
			@Override
			public void run() {
				synchronized (fileList) {
					// Iterates a copy taken under the lock.
					List<OneFile> newList = new ArrayList<>(fileList);
					for (OneFile file : newList) {
						DownloadElement element = new DownloadElement(file, savePath);

						int userID = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
						String sn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
						// 判断下载是否进入保险柜传输历史
						if (file.getPath().startsWith("/.SafeBox/")) {
							SafeBoxTransferDao.insert(new SafeBoxTrans(null, (long) userID, sn, SafeBoxTransferDao
									.getTransferType(true), element.getSrcName(), element.getSrcPath(), element
											.getToPath(), element.getSize(), 0L, 0L, System.currentTimeMillis(),
									false));
						} else {
							TransferHistoryDao.insert(new TransferHistory(null, (long) userID, sn,
									TransferHistoryDao.getTransferType(true), element.getSrcName(), element.getSrcPath(),
									element.getToPath(), element.getSize(), 0L, 0L, System.currentTimeMillis(), false,
									false));
						}
					}
				}
			}
		}.start();

		// Fires right after queuing, before the history thread finishes.
		if (callback != null) {
			callback.onComplete(true, msg);
		}
	}

	private FileManageOneDeviceApi.OnFileManageListener mListener = new FileManageOneDeviceApi.OnFileManageListener() {

		@Override
		public void onStart(String srcPath, FileManageAction fileAction) {
			// Download never reaches here, so it shows no loading indicator.
			if (fileAction == FileManageAction.ATTR) {
				mActivity.showLoading(R.string.getting_file_attr);
			} else if (fileAction == FileManageAction.DELETE) {
				mActivity.showLoading(R.string.txt_deleting);
			} else if (fileAction == FileManageAction.RENAME) {
				mActivity.showLoading(R.string.renaming_file);
			} else if (fileAction == FileManageAction.STAR) {
				mActivity.showLoading(R.string.staring);
			} else if (fileAction == FileManageAction.CANCEL_STAR) {
				mActivity.showLoading(R.string.cancel_staring);
			}
		}

		@Override
		public void onSuccess(String srcPath, FileManageAction fileAction, String response) {

			// When the activity is destroyed, nothing is shown and no callback is made.
			if (mActivity.isDestroyed())
				return;

			if (fileAction == FileManageAction.ATTR) {
				// 获取文件属性
				mActivity.dismissLoading();

				try {

					OneFile onefile = fileList.get(0);
					Resources rt = mActivity.getResources();

					// Expects data.size, data.modtime and data.path in the response. modtime is
					// multiplied by 1000 before formatting.
					JSONObject result = new JSONObject(response);
					JSONObject data = result.getJSONObject("data");
					long size = data.getLong("size");
					long modtime = data.getLong("modtime");
					String path = data.getString("path");

					String name = rt.getString(R.string.file_attr_name) + onefile.getName();
					String time = rt.getString(R.string.file_attr_time) + FileUtils.formatTime(modtime * 1000);
					String mPath = rt.getString(R.string.file_attr_path) + " " + path;
					// The size appears twice, formatted and then as the exact byte count in
					// brackets.
					String mSize = rt.getString(R.string.file_attr_size) + " " + FileUtils.fmtFileSize(size) + " ("
							+ size + rt.getString(R.string.tail_file_attr_size_bytes) + ")";

					String[] attrs = { name, time, mSize, mPath };

					ArrayList<ListItemGenerator> items = new ArrayList<ListItemGenerator>();
					for (String attr : attrs) {
						items.add(new ListItemGenerator(attr, R.color.black80, false));
					}

					new MiDialog.Builder(mActivity).title(R.string.txt_file_attr).itemsCuston(items).hideButton()
							.show();

				} catch (Exception e) {
					e.printStackTrace();
					ToastHelper.showToast(R.string.request_error_json_exception);
				}

				// 删除文件成功
			} else if (fileAction == FileManageAction.DELETE) {
				ToastHelper.showToast(R.string.tip_delete_success);

				// 文件重命名成功
			} else if (fileAction == FileManageAction.RENAME) {
				ToastHelper.showToast(R.string.rename_file_success);

				// 文件星标添加成功
			} else if (fileAction == FileManageAction.STAR) {
				mActivity.showTipView(R.string.tip_star_success, true);

				// 文件星标删除成功
			} else if (fileAction == FileManageAction.CANCEL_STAR) {
				mActivity.showTipView(R.string.tip_cancel_star_success, true);

			}
			// Runs for every action that reaches this point, including an attribute request that
			// failed to parse.
			if (callback != null) {
				callback.onComplete(true, msg);
			}
		}

		@Override
		public void onFailure(String srcPath, FileManageAction fileAction, int errorNo, String strMsg) {

			String dMsg = HttpErrorNo.getDeviceMsg(errorNo, strMsg);
			mActivity.dismissLoading();
			// Delete failures always show the file-in-use message whatever errorNo is. Other
			// actions show the message mapped from the device error.
			if (fileAction == FileManageAction.DELETE) {
				ToastHelper.showToast(R.string.error_file_using);
			} else {
				ToastHelper.showToast(dMsg);
			}
			// 错误主动回调，不执行额外操作
			if (callback != null) {
				callback.onComplete(false, msg);
			}
		}
	};
}
