/*
 * Binds transfer sections to a sectioned list. Header rows carry a title and an optional control
 * that either clears finished records or pauses and resumes all transfers. Item rows show either a
 * finished record or a live transfer with its state, speed, progress and failure reason. convert
 * splits on element.isRecord(), picks a state branch that sets status text, color, progress
 * drawable and action icon, then loads a thumbnail or type icon. Header clicks go through a
 * confirmation dialog before calling OneSpaceService or SafeBoxTransferDao, and the isUpload flag
 * only changes which record type gets cleared and the dialog title.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.net.Uri;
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
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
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

/**
 * 传输列表适配器，用于显示传输列表信息
 */
public class BoxTransferAdapter extends BaseSectionQuickAdapter<TransferSection, BaseViewHolder> {
    private static final String TAG = BoxTransferAdapter.class.getSimpleName();
    private final Context context;
    private final OneSpaceService mService;
    private final LoginSession mLoginSession;
    /**
     * Defaults to true until setUpload is called; only clearAllRecord reads it, to choose the
     * record type and the confirmation title.
     */
    private boolean isUpload = true;

    public BoxTransferAdapter(Context context, OneSpaceService service, List<TransferSection> data) {
        super(R.layout.layout_transfer_header, R.layout.item_recyclerview_transfer, data);
        this.context = context;
        this.mService = service;
        // The session is captured once here and used for download thumbnail URLs, while
        // clearAllRecord reads the session again each time it runs.
        this.mLoginSession = LoginManage.getInstance().getLoginSession();
    }


    /**
     * 展示文件的图标
     *
     * @param imageView 展示用的 view
     * @param filePath  文件路径
     */
    private void showFileIcon(ImageView imageView, String filePath) {
        // GIF, picture and video files load from the local path through Glide, with a
        // type-specific placeholder and error image; everything else gets a static drawable.
        LocalFile upFile = new LocalFile(new File(filePath));
        if (FileUtils.isGifFile(upFile.getName())) {
            Glide.with(context)
                    .load(Uri.fromFile(upFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic)
                            .centerCrop()).into(imageView);
        } else if (FileUtils.isPictureFile(upFile.getName())) {
            Glide.with(context)
                    .load(Uri.fromFile(upFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic)
                            .centerCrop()).into(imageView);
        } else if (FileUtils.isVideoFile(upFile.getName())) {
            Glide.with(context)
                    .load(Uri.fromFile(upFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_video)
                            .error(R.drawable.file_icon_video)
                            .centerCrop()).into(imageView);
        } else {
            int fileIcon;
            // Directories get the folder icon; other entries get an icon chosen from the file
            // name.
            if (upFile.isDirectory()) {
                fileIcon = R.drawable.file_icon_folder;
                if (upFile.isDownloadDir()) {

                } else if (upFile.isBackupDir()) {

                }
            } else {
                fileIcon = FileUtils.fmtFileIcon(upFile.getName());
            }
            // Clearing first cancels any Glide request still bound to this recycled view, so a
            // late image cannot replace the static icon set next.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(fileIcon);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TransferSection item) {
        // Holders are recycled between rows, so each bind sets the text, visibility and color of
        // every view it uses.
        ProgressBar progressBar = helper.getView(R.id.progress_speed);
        int speed;
        TransferState state = TransferState.WAIT;
        String operation = "";
        BaseTransferElement element = item.getTransferElement();
        String filename = element.getSrcName();
        // The size is formatted the same way for records and live transfers, but a record shows it
        // in the speed slot and a live transfer in the space slot.
        String fileSize = Utils.formatSize(element.getSize());
        ImageView iconView = helper.itemView.findViewById(R.id.iv_icon);
        // A finished record shows its completion time in grey in the status line and its size in
        // the speed slot, and hides the progress bar and the action icon.
        if (element.isRecord()) {
            String dateTime = FileUtils.formatTime(element.getTime(), "yyyy-MM-dd HH:mm");
            helper.setText(R.id.tv_filename, filename);
            helper.setText(R.id.tv_status_action, dateTime);
            helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
            helper.setText(R.id.tv_speed, fileSize);
            helper.setGone(R.id.tv_speed, false);
            helper.setGone(R.id.progress_speed, true);
            helper.setGone(R.id.icon_status, true);
        } else {
            // The pause icon is the default action; PAUSE and FAILED replace it, and WAIT and
            // CHECKING keep it together with an empty speed text.
            speed = R.drawable.icon_task_pause;
            // This status text is set before the state check, so a state outside the five handled
            // below keeps the downloading or uploading label.
            helper.setText(R.id.tv_status_action, element.isDownload() ? R.string.downloading : R.string.uploading);
            state = element.getState();
            // A paused task swaps to the pause-style progress drawable, offers the start icon and
            // shows the stopped label in the main color.
            if (state == TransferState.PAUSE) {
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed_pause));
                operation = "";
                speed = R.drawable.icon_task_start;
                helper.setText(R.id.tv_status_action, R.string.txt_stopped);
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.main_color));
            } else if (state == TransferState.START) {
                // Only a running task shows a rate, as the formatted size of element.getSpeed()
                // followed by "/s".
                operation = FileUtils.fmtFileSize(element.getSpeed()) + "/s";
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed));
                speed = R.drawable.icon_task_pause;
                int infoId = element.isDownload() ? R.string.downloading : R.string.uploading;
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
                helper.setText(R.id.tv_status_action, infoId);
            } else if (state == TransferState.WAIT) {
                int infoId = R.string.waiting;
                helper.setText(R.id.tv_status_action, infoId);
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
            } else if (state == TransferState.CHECKING) {
                int infoId = R.string.checking;
                helper.setText(R.id.tv_status_action, infoId);
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
            } else if (state == TransferState.FAILED) {
                // The failure reason takes the speed slot; it is null when the element records no
                // exception.
                operation = getFailedInfo(element);
                speed = R.drawable.icon_task_try;
                int infoId = element.isDownload() ? R.string.download_failed : R.string.upload_failed;
                // Failures are the only state shown in red, with the direction-specific failed
                // label and the retry icon.
                helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.red));
                helper.setText(R.id.tv_status_action, infoId);
            }
            helper.setText(R.id.tv_filename, filename);
            helper.setText(R.id.tv_item_space, fileSize);
            helper.setGone(R.id.tv_speed, false);
            helper.setText(R.id.tv_speed, operation);
            helper.setImageResource(R.id.icon_status, speed);
            // Progress is set in every live state, including paused and waiting, so the bar keeps
            // showing how much has moved.
            progressBar.setProgress(getLoadRatio(element));
            helper.setGone(R.id.progress_speed, false);
            helper.setGone(R.id.icon_status, false);
            helper.setGone(R.id.tv_status_action, false);
        }
        // Downloads take a server thumbnail URL built from the session and the remote source path,
        // while uploads read the local source file through showFileIcon.
        if (FileUtils.isPictureOrVideo(element.getSrcName())) {
            // 对图片和视频资源需要设置对应的缩略图
            if (element.isDownload()) {
                String downloadUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, element.getSrcPath());
                if (FileUtils.isPictureFile(element.getSrcName())) {
                    Glide.with(context).
                            load(downloadUrl).
                            apply(new RequestOptions().
                                    placeholder(R.drawable.file_icon_pic).
                                    error(R.drawable.file_icon_pic).
                                    centerCrop()).
                            into(iconView);
                } else if (FileUtils.isVideoFile(element.getSrcName())) {
                    Glide.with(context)
                            .load(downloadUrl).
                            apply(new RequestOptions().
                                    placeholder(R.drawable.file_icon_video).
                                    error(R.drawable.file_icon_video).
                                    centerCrop())
                            .into(iconView);
                }
            } else {
                showFileIcon(iconView, element.getSrcPath());
            }
        } else {
            // 对文件类型采用分类的方法处理
            Glide.with(context).clear(iconView);
            iconView.setImageResource(FileUtils.fmtFileIcon(filename));
        }
    }

    /**
     * Only headers with the control enabled show a right-side action, whose text comes from the
     * section. The click clears records for the record header and pauses or resumes everything for
     * other headers. Disabled headers just have the text emptied, and their visibility is left as
     * it was.
     */
    @Override
    protected void convertHeader(BaseViewHolder helper, TransferSection item) {
        TextView headerTxt = helper.getView(R.id.tv_header_right);
        helper.setText(R.id.tv_header_left, item.getHeader());
        if (item.isEnableHeaderControl()) {
            helper.setGone(R.id.tv_header_right, false);
            helper.setText(R.id.tv_header_right, item.getCtrlTitle());
            headerTxt.setOnClickListener(view -> {
                if (!item.isRecordHeader()) {
                    pauseOrResumeAllTask(item);
                } else {
                    clearAllRecord();
                }
            });
        } else {
            helper.setText(R.id.tv_header_right, "");
        }
    }

    /**
     * 清空所有记录
     */
    private void clearAllRecord() {
        // Upload mode clears type 2 with the confirm-clear-all title, otherwise type 1 with the
        // confirm-delete title; the number goes unchanged to SafeBoxTransferDao.clear.
        int type;
        int toastTitle;
        if (isUpload) {
            toastTitle = R.string.confirm_clear_all;
            type = 2;
        } else {
            toastTitle = R.string.confirm_delete;
            type = 1;
        }

        new LenovoDialog.Builder(context)
                .title(toastTitle)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // The user id and device serial are read when the user confirms, so the clear
                    // applies to whichever session is current at that moment.
                    int userId = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                    String deviceSn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                    boolean status = SafeBoxTransferDao.clear(userId, deviceSn, type, true);
                    // The boolean from clear only picks the success or failure toast.
                    ToastHelper.showToast(status ? R.string.tip_clear_success : R.string.tip_clear_failed);
                })
                .negative(R.string.cancel)
                .show();
    }

    /**
     * 暂停或恢复所有传输任务
     */
    private void pauseOrResumeAllTask(TransferSection section) {

        // The header's control text decides the action. If it equals the localized stop string,
        // confirming pauses everything; any other text, including one that matches neither label,
        // leads to resume.
        boolean isPause = section.getCtrlTitle().equals(context.getString(R.string.txt_stop));
        int message = isPause ? R.string.tip_pause_all_transfer_task : R.string.tip_resume_all_transfer_task;

        new LenovoDialog.Builder(context)
                .title(message)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // Downloads and uploads are paused or resumed together through the service.
                    if (isPause) {
                        mService.pauseBoxDownload();
                        mService.pauseBoxUpload();
                    } else {
                        mService.continueBoxDownload();
                        mService.continueBoxUpload();
                    }
                })
                .negative(R.string.cancel)
                .show();

    }


    /**
     * 获取当前传输任务的失败原因
     *
     * @param element 传输组件
     * @return 信息
     */
    private String getFailedInfo(BaseTransferElement element) {
        // When Wi-Fi is unavailable, the element's exception is overwritten with WIFI_UNAVAILABLE
        // before the lookup, so that message wins over any earlier cause and the change remains on
        // the element after this bind.
        String failedInfo = null;
        // 需要检测当前的 wifi 并更新传输失败状态
        if (!Utils.isWifiAvailable(context)) {
            element.setException(TransferException.WIFI_UNAVAILABLE);
        }
        TransferException exception = element.getException();
        // No recorded cause gives null.
        if (exception == TransferException.NONE) return failedInfo;

        if (exception == TransferException.LOCAL_SPACE_INSUFFICIENT) {
            failedInfo = context.getResources().getString(R.string.trans_local_space_insufficient);
        } else if (exception == TransferException.SERVER_SPACE_INSUFFICIENT) {
            failedInfo = context.getResources().getString(R.string.trans_server_space_insufficient);
        } else if (exception == TransferException.FAILED_REQUEST_SERVER) {
            failedInfo = context.getResources().getString(R.string.tip_request_failed);
        } else if (exception == TransferException.ENCODING_EXCEPTION) {
            failedInfo = context.getResources().getString(R.string.trans_decoding_exception);
        } else if (exception == TransferException.IO_EXCEPTION) {
            failedInfo = context.getResources().getString(R.string.trans_io_exception);
        } else if (exception == TransferException.FILE_NOT_FOUND) {
            // FILE_NOT_FOUND depends on direction: a download shows the touch-file-failed text and
            // an upload the file-not-found text, which SERVER_FILE_NOT_FOUND also uses.
            if (element.isDownload()) {
                failedInfo = context.getResources().getString(R.string.trans_touch_file_failed);
            } else {
                failedInfo = context.getResources().getString(R.string.file_not_found);
            }
        } else if (exception == TransferException.SERVER_FILE_NOT_FOUND) {
            failedInfo = context.getResources().getString(R.string.file_not_found);
        } else if (exception == TransferException.UNKNOWN_EXCEPTION) {
            failedInfo = context.getResources().getString(R.string.trans_unknown_exception);
        } else if (exception == TransferException.SOCKET_TIMEOUT) {
            failedInfo = context.getResources().getString(R.string.trans_socket_timeout);
        } else if (exception == TransferException.WIFI_UNAVAILABLE) {
            failedInfo = context.getResources().getString(R.string.trans_wifi_connect_break);
        }
        // An exception value not matched above also returns null.
        return failedInfo;
    }

    /**
     * 获取当前的进度信息
     *
     * @param element 传输组件
     * @return 进度
     */
    private int getLoadRatio(BaseTransferElement element) {
        // Gives the transferred length as a truncated percentage of size, for example 512 of 2048
        // bytes gives 0.25 * 100 = 25. Float division means a zero size gives Infinity (cast to
        // Integer.MAX_VALUE, then clamped) or NaN when length is also zero, which casts to 0.
        int progress = (int) ((element.getLength() / (element.getSize() * 1.0f)) * 100);
        // Caps the result at 100 for a length beyond the size and for the zero-size case.
        if (progress > 100) progress = 100;
        return progress;
    }

    /**
     * Only affects the next clear-records dialog; nothing is redrawn.
     */
    public void setUpload(boolean upload) {
        isUpload = upload;
    }
}
