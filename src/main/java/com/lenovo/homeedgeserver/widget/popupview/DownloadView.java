/*
 * Shows a centred progress dialog while one device file is fetched into the session's download
 * folder, then opens the file in a viewer or hands it to the share helper. Either constructor
 * builds and shows the dialog at once, and the caller then starts the work with doDownload.
 * doDownload reuses a local copy if one exists; otherwise it starts a worker HandlerThread whose
 * callback runs downloadFile once and then quits its looper. Transfer callbacks push progress to
 * the UI thread through updateUI, and dismiss closes the dialog, stops any running download and
 * removes its temporary file.
 */
package com.lenovo.homeedgeserver.widget.popupview;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.DownloadFileOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.glide.CircleProgressView;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.MIMETypeUtils;
import com.lenovo.homeedgeserver.utils.ShareUtils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;

public class DownloadView {
    private static final String TAG = "DownloadView";
    private CircleProgressView progressView;
    private Button mMiddleBtn;
    private Dialog dialog;
    private MyBaseActivity mContext;
    private OnItemClickListener mListener;
    private boolean isShare = false;
    private int downPosition;
    private OneFile mDownloadFile = null;
    private String savePath;
    private String localFilename;
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    private DownloadElement downloadElement = null;
    private DownloadFileOneDeviceApi downloadFileApi = null;

    /**
     * Copies the caller's list into this object's own list, so later changes to the caller's list
     * have no effect; position indexes that copy. On a null context or an empty list it returns
     * early, so no dialog is built and doDownload cannot work.
     */
    public DownloadView(MyBaseActivity context, ArrayList<OneFile> mFileList, int position, boolean isShare) {
        if (context == null || EmptyUtils.isEmpty(mFileList)) {
            Log.d(TAG, "UpgradePopupView: context == null");
            return;
        }
        this.mContext = context;
        this.isShare = isShare;
        this.downPosition = position;
        this.mFileList.addAll(mFileList);
        inView(mContext);
    }

    /**
     * Single-file form: isShare stays false, so a finished download is always opened, never
     * shared, and the list stays empty.
     */
    public DownloadView(MyBaseActivity context, OneFile mFile) {
        if (context == null || mFile == null) {
            Log.d(TAG, "UpgradePopupView: context == null");
            return;
        }
        this.mContext = context;
        this.mDownloadFile = mFile;
        inView(mContext);
    }

    /**
     * Besides hiding the dialog, this stops and forgets the download API and deletes the file at
     * toPath + separator + tmpName. When a local copy already existed, downloadFileApi is null and
     * nothing is deleted. Any error while deleting is printed and swallowed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (downloadFileApi != null) {
            downloadFileApi.stopDownload();
            downloadFileApi = null;
            try {
                if (downloadElement != null) {
                    String filePath = downloadElement.getToPath() + File.separator + downloadElement.getTmpName();
                    DeleteFileApi deleteFileApi = new DeleteFileApi();
                    File file = new File(filePath);
                    deleteFileApi.delete(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void inView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_download_view, null);
        TextView tvTitle = view.findViewById(R.id.txt_dialog_title);

        if (isShare) {
            String title = "正在下载，完成后分享";
            tvTitle.setText(title);
        } else {
            tvTitle.setText(R.string.txt_download_open);
        }
        mMiddleBtn = view.findViewById(R.id.btn_dialog_mid);
        // Stops the transfer, closes the dialog and then reports the press to the listener, which
        // must already be set.
        mMiddleBtn.setOnClickListener(v -> {
            if (downloadFileApi != null) {
                downloadFileApi.stopDownload();
            }
            dismiss();
            mListener.onItemClick(mMiddleBtn);
        });

        progressView = view.findViewById(R.id.progress_download);

        // The decor padding of 38dp on each side, together with MATCH_PARENT width, keeps the
        // dialog inset from the screen edges.
        dialog = new Dialog(context, R.style.LenovoDialogTheme);
        Window window = dialog.getWindow();
        //Dialog左右两端留出边距
        window.getDecorView().setPadding(DisplayUtil.dip2px(context, 38), 0, DisplayUtil.dip2px(context, 38), 0);
        //自定义Dialog大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);

        // The back key can close the dialog, but touches outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // Showing a dialog on a destroyed activity would fail, so in that case the dialog is built
        // but left hidden.
        if (!mContext.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * The single file passed to the constructor takes priority; otherwise the file at downPosition
     * in the list is used.
     */
    public void doDownload() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (mDownloadFile == null) {
            mDownloadFile = mFileList.get(downPosition);
        }
        Log.d(TAG, "doDownload: fileName:" + mDownloadFile.getName());

        // For example, with download path "/d" and isShare false, savePath is "/d/Files/".
        // localFilename keeps only the last path segment, so the name "a/b/c.pdf" gives "c.pdf".
        savePath = loginSession.getDownloadPath() + (isShare ? "/WechatShares/"
                : "/Files/");
        localFilename = new File(mDownloadFile.getName()).getName();
        File localFile = new File(savePath + localFilename);
        // An existing copy skips the network entirely: progress jumps to 100, the file is opened
        // or shared, and the dialog closes.
        if (localFile.exists()) {
            updateUI(100);
            if (isShare) {
                ShareUtils.shareWechatFriend(mContext, localFile);
            } else {
                openFile(localFile);
            }
            dismiss();
        } else {
            // Each call creates a new worker thread, and message code 1 is the only code the
            // callback acts on.
            HandlerThread handlerThread = new HandlerThread("downloadFile");
            handlerThread.start();
            Handler childHandler = new Handler(handlerThread.getLooper(), new ChildCallback());
            Message msg = new Message();
            msg.what = 1;
            childHandler.sendMessage(msg);
        }
    }

    private void openFile(File localFile) {
        Log.d(TAG, "openFile: " + localFile.toString());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The activity is started from the application context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = MIMETypeUtils.getMIMEType(localFile.getName());
            Uri uri = Uri.fromFile(localFile);
            intent.setDataAndType(uri, type);
            MyApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
        }
    }

    private void updateUI(int progress) {
        // Transfer callbacks may arrive off the main thread, so the progress view is only touched
        // through runOnUiThread.
        mContext.runOnUiThread(() -> progressView.setProgress(progress));
    }

    /**
     * Keeps the existing element and API if they are already set, but replaces the listener on
     * every call. The check flag is cleared each time before download() is called.
     */
    private void downloadFile() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (mDownloadFile == null) {
            mDownloadFile = mFileList.get(downPosition);
        }
        if (downloadElement == null) {
            downloadElement = new DownloadElement(mDownloadFile, savePath);
        }
        downloadElement.setCheck(false);
        if (downloadFileApi == null) {
            downloadFileApi = new DownloadFileOneDeviceApi(loginSession, downloadElement);
        }
        downloadFileApi.setOnDownloadFileListener(new OnTransferFileListener<DownloadElement>() {
            @Override
            public void onStart(String id, DownloadElement state) {
            }

            @Override
            public void onTransmission(String id, DownloadElement element) {
                long length = element.getLength();
                long size = element.getSize();
                // A size of 0 counts as 100 so the division is never by zero. Otherwise, for
                // example, 512 of 2048 bytes gives 100*512/2048 = 25. The 100L keeps the product
                // in long arithmetic.
                int progress = size == 0L ? 100 : (int) (100L * length / size);
                updateUI(progress);
            }

            @Override
            public void onComplete(String id, DownloadElement element) {
                long length = element.getLength();
                long size = element.getSize();
                int progress = size == 0L ? 100 : (int) (100L * length / size);
                // The code expects the result at savePath plus the file's full name and renames it
                // to savePath plus the base name. If the rename fails, the unrenamed path is
                // opened or shared. dismiss runs even when the transfer did not complete.
                if (progress == 100 || element.getState().equals(TransferState.COMPLETE)) {
                    updateUI(100);
                    File localFile = new File(savePath + mDownloadFile.getName());
                    File desFile = new File(savePath + localFilename);
                    if (localFile.renameTo(desFile)) {
                        localFile = desFile;
                    }
                    if (isShare) {
                        ShareUtils.shareWechatFriend(mContext, localFile);
                    } else {
                        openFile(localFile);
                    }
                }
                dismiss();
            }
        });
        downloadFileApi.download();
    }

    private class ChildCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        downloadFile();
                    } finally {
                        Looper.myLooper().quit();
                    }
                    break;
                default:
                    break;
            }
            //返回false表示不拦截该消息，消息会继续交给Handler自身处理
            return false;
        }
    }

    /**
     * Called with the middle button after it has stopped the download and closed the dialog.
     */
    public interface OnItemClickListener {
        void onItemClick(Button button);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

}
