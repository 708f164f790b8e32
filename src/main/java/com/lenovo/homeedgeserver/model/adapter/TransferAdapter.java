/*
 * Renders transfer sections: headers with an optional right-hand control, and rows that are either
 * an active upload or download, or a history record. convert reads the section's transfer element
 * and, for active tasks, fills the name, size, status text, status icon and progress. For records
 * it fills the time and size instead. It then chooses a thumbnail: a server thumbnail for
 * downloads, the local file for uploads, or a type icon otherwise. Header clicks open a
 * confirmation dialog that either pauses or resumes every task through OneSpaceService, or clears
 * the stored history for the direction last passed to setUpload.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.homeedgeserver.model.transfer.TransferException;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.List;

public class TransferAdapter extends BaseSectionQuickAdapter<TransferSection, BaseViewHolder> {
    private static final String TAG = TransferAdapter.class.getSimpleName();

    private final Context context;
    private final boolean isSafeBox = false;
    /**
     * Used only by the header control, to pause or resume downloads and uploads together.
     */
    private final OneSpaceService mService;
    /**
     * Captured once at construction and used only to build download thumbnail URLs. clearAllRecord
     * reads the current session again when the user confirms.
     */
    private final LoginSession mLoginSession;
    /**
     * Starts as true, so the clear-all action targets upload history until setUpload(false) is
     * called.
     */
    private boolean isUpload = true;

    public TransferAdapter(Context context, OneSpaceService service, List<TransferSection> data) {
        super(R.layout.layout_transfer_header, R.layout.item_recyclerview_transfer, data);
        this.context = context;
        this.mService = service;
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    /**
     * Asks for confirmation, then removes stored history for the current user, the current device
     * serial and the direction chosen by isUpload. The DAO's boolean result picks the success or
     * failure toast. Type is computed before the dialog opens, so a later setUpload call does not
     * change a dialog already shown.
     */
    private void clearAllRecord() {
        // history type: 2 for uploads, 1 for downloads
        int type = isUpload ? 2 : 1;
        new LenovoDialog.Builder(context).title(R.string.confirm_clear_all).positive(R.string.confirm)
                .onPositive((ctx, action) -> {
                    ctx.dismiss();
                    // The uid is narrowed through intValue() before being widened to long.
                    long uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue();
                    String sn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                    Log.d(TAG, "onClick: issafeboxfalse");
                    boolean issafeboxfalse = TransferHistoryDao.clear(uid, sn, type, true);
                    ToastHelper.showToast(issafeboxfalse ? R.string.tip_clear_success : R.string.tip_clear_failed);
                }).negative(R.string.cancel).show();
    }

    /**
     * Turns the element's TransferException into a user-facing message. It returns null for NONE
     * and for any exception not listed below.
     */
    private String getFailedInfo(BaseTransferElement value) {

        // This check runs first and overwrites the element's stored exception. Whenever Wi‑Fi is
        // unavailable, the Wi‑Fi message is shown whatever the earlier cause was, and the element
        // keeps WIFI_UNAVAILABLE afterwards.
        if (!Utils.isWifiAvailable(context)) {
            value.setException(TransferException.WIFI_UNAVAILABLE);
        }
        Resources resources;
        if (value.getException() == TransferException.NONE) {
            return null;
        } else {
            if (value.getException() == TransferException.LOCAL_SPACE_INSUFFICIENT) {
                resources = context.getResources();
                return resources.getString(R.string.trans_local_space_insufficient);
            }
            if (value.getException() == TransferException.SERVER_SPACE_INSUFFICIENT) {
                resources = context.getResources();
                return resources.getString(R.string.trans_server_space_insufficient);
            }
            if (value.getException() == TransferException.FAILED_REQUEST_SERVER) {
                resources = context.getResources();
                return resources.getString(R.string.tip_request_failed);
            }
            if (value.getException() == TransferException.ENCODING_EXCEPTION) {
                resources = context.getResources();
                return resources.getString(R.string.trans_decoding_exception);
            }
            if (value.getException() == TransferException.IO_EXCEPTION) {
                resources = context.getResources();
                return resources.getString(R.string.trans_io_exception);
            }
            // A missing file on a download gets its own message. Uploads share the plain not-found
            // text with SERVER_FILE_NOT_FOUND.
            if (value.getException() == TransferException.FILE_NOT_FOUND) {
                if (value.isDownload()) {
                    resources = context.getResources();
                    return resources.getString(R.string.trans_touch_file_failed);
                }
                return context.getResources().getString(R.string.file_not_found);
            }
            if (value.getException() == TransferException.SERVER_FILE_NOT_FOUND) {
                return context.getResources().getString(R.string.file_not_found);
            }
            if (value.getException() == TransferException.UNKNOWN_EXCEPTION) {
                resources = context.getResources();
                return resources.getString(R.string.trans_unknown_exception);
            }
            if (value.getException() == TransferException.SOCKET_TIMEOUT) {
                resources = context.getResources();
                return resources.getString(R.string.trans_socket_timeout);
            }
            if (value.getException() == TransferException.WIFI_UNAVAILABLE) {
                resources = context.getResources();
                return resources.getString(R.string.trans_wifi_connect_break);
            }
            return null;
        }
    }

    /**
     * Percent done is length divided by size. For example, 512 of 2048 gives 0.25 × 100 = 25. The
     * result is capped at 100. Float division means a size of 0 gives Infinity, which casts to
     * Integer.MAX_VALUE and is capped to 100, or gives NaN when length is also 0, which casts to
     * 0.
     */
    private int getLoadRatio(BaseTransferElement value) {
        int ratio = (int) ((value.getLength() / ((float) value.getSize())) * 100.0f);
        return ratio > 100 ? 100 : ratio;
    }

    private void pauseOrResumeAllTask(TransferSection value) {
        // The action is inferred from the header's current control label. If it equals the stop
        // text, everything is paused; any other label resumes everything.
        boolean pause = value.getCtrlTitle().equals(context.getString(R.string.txt_stop));
        int msgRes = pause ? R.string.tip_pause_all_transfer_task : R.string.tip_resume_all_transfer_task;
        new LenovoDialog.Builder(context).title(msgRes)
                .positive(R.string.confirm)
                .onPositive((ctx, action) -> {
                    ctx.dismiss();
                    // Both directions are always paused or resumed together, whichever section
                    // header was tapped.
                    if (pause) {
                        mService.pauseDownload();
                        mService.pauseUpload();
                    } else {
                        mService.continueDownload();
                        mService.continueUpload();
                    }
                })
                .negative(R.string.cancel).show();
    }

    /**
     * Builds the icon for a file on the phone. GIF, picture and video files are loaded from their
     * local file Uri with a matching placeholder. Directories get the folder icon, and any other
     * file gets the icon chosen from its name.
     */
    private void showFileIcon(ImageView imageView, String path) {
        LocalFile localFile = new LocalFile(new File(path));
        if (FileUtils.isGifFile(localFile.getName())) {
            Glide.with(context).load(Uri.fromFile(localFile.getFile()))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic).centerCrop())
                    .into(imageView);
        } else if (FileUtils.isPictureFile(localFile.getName())) {
            Glide.with(context).load(Uri.fromFile(localFile.getFile()))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic).centerCrop())
                    .into(imageView);
        } else if (FileUtils.isVideoFile(localFile.getName())) {
            Glide.with(context).load(Uri.fromFile(localFile.getFile()))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_video)
                            .error(R.drawable.file_icon_video).centerCrop())
                    .into(imageView);
        } else {
            int imgRes;
            if (localFile.isDirectory()) {
                if (localFile.isDownloadDir()) {
                    imgRes = R.drawable.file_icon_folder;
                } else if (localFile.isBackupDir()) {
                    imgRes = R.drawable.file_icon_folder;
                } else {
                    imgRes = R.drawable.file_icon_folder;
                }
            } else {
                imgRes = FileUtils.fmtFileIcon(localFile.getName());
            }
            // Cancels any pending Glide load on this recycled view so it cannot replace the static
            // icon set next.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(imgRes);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TransferSection item) {
        ProgressBar progressBar = helper.getView(R.id.progress_speed);
        BaseTransferElement t = item.getTransferElement();
        String name = t.getSrcName();
        // Stays empty unless the task is started, showing its speed, or failed, showing the
        // failure text. A failed task with no matching message leaves it null.
        String status = "";
        String filesize = Utils.formatSize(t.getSize());
        ImageView imgIcon = helper.itemView.findViewById(R.id.iv_icon);
        // Default status icon, kept when the state matches none of the branches below.
        int statusIc = R.drawable.icon_task_pause;
        // Active tasks first get a downloading or uploading label. The state branches then replace
        // the label, colour, progress style and status icon.
        if (!t.isRecord()) {
            // 传输列表
            helper.setText(R.id.tv_status_action, t.isDownload() ? R.string.downloading : R.string.uploading);
            if (t.getState() == TransferState.PAUSE) {
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed_pause));
                helper.setText(R.id.tv_status_action, R.string.txt_stopped);
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.main_color));
                statusIc = R.drawable.icon_task_start;
            } else if (t.getState() == TransferState.START) {
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed));
                int res = t.isDownload() ? R.string.downloading : R.string.uploading;
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
                helper.setText(R.id.tv_status_action, res);
                status = FileUtils.fmtFileSize(t.getSpeed()) + "/s";
                statusIc = R.drawable.icon_task_pause;
            } else if (t.getState() == TransferState.WAIT) {
                helper.setText(R.id.tv_status_action, R.string.waiting);
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
                statusIc = R.drawable.icon_task_pause;
            } else if (t.getState() == TransferState.CHECKING) {
                helper.setText(R.id.tv_status_action, R.string.checking);
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
                statusIc = R.drawable.icon_task_pause;
            } else if (t.getState() == TransferState.FAILED) {
                int res = t.isDownload() ? R.string.download_failed : R.string.upload_failed;
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.red));
                helper.setText(R.id.tv_status_action, res);
                status = getFailedInfo(t);
                statusIc = R.drawable.icon_task_try;
            }
            helper.setText(R.id.tv_filename, name);
            helper.setText(R.id.tv_item_space, filesize);
            // Active rows make the speed, progress, status icon and status label visible again,
            // because a recycled view may have been bound as a history row, which hides some of
            // them.
            helper.setGone(R.id.tv_speed, false);
            helper.setText(R.id.tv_speed, status);
            helper.setImageResource(R.id.icon_status, statusIc);
            // Progress comes from getLoadRatio, so it stays within 0 to 100 even when the length
            // is past the size.
            progressBar.setProgress(getLoadRatio(t));
            helper.setGone(R.id.progress_speed, false);
            helper.setGone(R.id.icon_status, false);
            helper.setGone(R.id.tv_status_action, false);
        } else {
            // transfer history
            String fmtTime = FileUtils.formatTime(t.getTime(), "yyyy-MM-dd HH:mm");
            helper.setText(R.id.tv_filename, name);
            helper.setText(R.id.tv_status_action, fmtTime);
            helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
            helper.setText(R.id.tv_speed, filesize);
            helper.setGone(R.id.tv_speed, false);
            // History rows hide the progress bar and status icon and reuse the speed field to show
            // the file size.
            helper.setGone(R.id.progress_speed, true);
            helper.setGone(R.id.icon_status, true);
        }
        if (FileUtils.isPictureOrVideo(t.getSrcName())) {
            if (t.isDownload()) {
                // For downloads the source lives on the device, so the thumbnail is requested from
                // the server by the source path. A downloaded media file that is neither picture
                // nor video gets no new image here.
                String thumbnailPath = OneDeviceApi.genThumbnailUrl(mLoginSession, t.getSrcPath());
                if (FileUtils.isPictureFile(t.getSrcName())) {
                    Glide.with(context).load(thumbnailPath)
                            .apply(new RequestOptions().placeholder(R.drawable.file_icon_pic)
                                    .error(R.drawable.file_icon_pic).centerCrop())
                            .into(imgIcon);
                } else if (FileUtils.isVideoFile(t.getSrcName())) {
                    Glide.with(context).load(thumbnailPath)
                            .apply(new RequestOptions().placeholder(R.drawable.file_icon_video)
                                    .error(R.drawable.file_icon_video).centerCrop())
                            .into(imgIcon);
                }
            } else {
                // For uploads the source path is local, so the file itself is decoded for the
                // icon.
                showFileIcon(imgIcon, t.getSrcPath());
            }
        } else {
            // Non-media files get an extension icon. The pending Glide load is cleared first so it
            // cannot replace the icon afterwards.
            Glide.with(context).clear(imgIcon);
            helper.setImageResource(R.id.iv_icon, FileUtils.fmtFileIcon(name));
        }
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, TransferSection item) {
        // The header's text control acts as a button. A record header clears history, and any
        // other header pauses or resumes all tasks.
        TextView recordHeaderCtrl = helper.getView(R.id.tv_header_right);
        helper.setText(R.id.tv_header_left, item.getHeader());
        if (item.isEnableHeaderControl()) {
            // The right-hand control is visible whenever header control is enabled.
            helper.setGone(R.id.tv_header_right, false);
            helper.setText(R.id.tv_header_right, item.getCtrlTitle());
            // The listener is set again on each bind, so it always acts on the section currently
            // bound to this view.
            recordHeaderCtrl.setOnClickListener(v -> {
                if (!item.isRecordHeader()) {
                    pauseOrResumeAllTask(item);
                } else {
                    clearAllRecord();
                }
            });
        } else {
            // Only the text is blanked here; the view's visibility is left as it was.
            helper.setText(R.id.tv_header_right, "");
        }
    }

    /**
     * Sets which history type clearAllRecord removes: true for uploads, false for downloads.
     */
    public void setUpload(boolean upload) {
        isUpload = upload;
    }
}
