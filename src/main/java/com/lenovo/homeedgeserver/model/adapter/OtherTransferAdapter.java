/*
 * Binds a sectioned list of device-side move and copy tasks. Section headers get a title and an
 * optional clear-all control. Each item row shows a progress bar, a status or percent text
 * coloured by task state, a finish time and a file name. setFinishedTaskList fills pidList, which
 * the header click checks when tapped. If pidList holds pids, a confirmation dialog leads to
 * clearAllRecord, which sends them all to TaskManageOneDeviceApi.delete and shows a toast with the
 * outcome. The login session is read once, at construction, and is reused for every delete
 * request.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.transfer.TaskManageOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.OtherTransferSection;
import com.lenovo.homeedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.homeedgeserver.model.transfer.TaskFailed;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OtherTransferAdapter extends BaseSectionQuickAdapter<OtherTransferSection, BaseViewHolder> {

    private static final String TAG = "OtherTransferAdapter";
    private final Context context;
    private final LoginSession mLoginSession;
    /**
     * Pids of finished tasks, replaced as a whole by setFinishedTaskList and read by the header
     * click and clearAllRecord. When it is empty, the clear-all control only shows a toast.
     */
    private final ArrayList<String> pidList = new ArrayList<>();

    public OtherTransferAdapter(Context context, List<OtherTransferSection> data) {
        // Section headers use the first layout and task rows use the second.
        super(R.layout.layout_transfer_header, R.layout.item_recyclerview_other_transfer, data);
        this.context = context;
        // Captured once, so a later change of login is not seen by delete requests from this
        // adapter.
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }
    private void clearAllRecord() {
        TaskManageOneDeviceApi taskManageOneDeviceApi = new TaskManageOneDeviceApi(mLoginSession);
        taskManageOneDeviceApi.setOnDeleteTaskLisListener(new TaskManageOneDeviceApi.OnDeleteTaskLisListener() {
            @Override
            public void onStart(String pid) {
            }

            @Override
            public void onSuccess(String pid) {
                ToastHelper.showToast(R.string.tip_clear_success);
            }

            @Override
            public void onFailure(String pid, int errno, String errMsg) {
                ToastHelper.showToast(R.string.tip_clear_failed);
            }
        });
        // All stored pids go in one delete call. The listener above only shows toasts, so neither
        // pidList nor the shown rows are changed here.
        taskManageOneDeviceApi.delete(pidList,"delete");
    }
    private int getLoadRatio(OtherTransferElement res) {
        // Float percent, truncated. For example, 300 of 400 gives 75. With a size of 0 and a
        // length above 0 the division gives Infinity, and the cast turns it into
        // Integer.MAX_VALUE, which the clamp cuts to 100. With both at 0 it gives NaN, which casts
        // to 0.
        int ratio = (int) (((float)res.getLength() / (float) res.getSize()) * 100);
        if (ratio > 100) {
            ratio = 100;
        }
        return ratio;
    }

    private void showClearAllRecordDialog() {
        LenovoDialog.Builder builder = new LenovoDialog.Builder(context);
        builder.title(R.string.confirm_clear_all);
        builder.positive(R.string.confirm);
        // The dialog is dismissed before the request is sent.
        builder.onPositive((dialog, which) -> {
            dialog.dismiss();
            clearAllRecord();
        });
        builder.negative(R.string.cancel);
        builder.show();
    }

    @Override
    protected void convert(BaseViewHolder helper, OtherTransferSection item) {
        //step1：取task状态
        OtherTransferElement fileInfoBean = item.getTransferElement();
        int state = fileInfoBean.getState();
        long totalSize = fileInfoBean.getSize();
        long finishedSize = fileInfoBean.getLength();
        long progess = 0;
        // Guards the division. For example, 250 of 1000 bytes gives 25, and a zero or unknown
        // total leaves 0.
        if (totalSize > 0) {
            progess = (finishedSize * 100) / totalSize;
        }
        ProgressBar progressSpeed = helper.getView(R.id.progress_speed);
        // Visibility is reset on every bind because row holders are reused. The state branches
        // below hide these views again as needed.
        progressSpeed.setVisibility(View.VISIBLE);
        TextView tvPercent = helper.getView(R.id.tv_percent);
        tvPercent.setVisibility(View.VISIBLE);
        int loadRatio = getLoadRatio(fileInfoBean);
        progressSpeed.setProgress(loadRatio);

        int mainColor = ContextCompat.getColor(context, R.color.main_color);
        // Reset to the main colour on every bind because the failed branch turns a reused row red.
        helper.setTextColor(R.id.tv_percent, mainColor);
        // State -1 is shown as failed.
        if (state == -1) {
            helper.setGone(R.id.tv_path,true);
            tvPercent.setVisibility(View.VISIBLE);
            // A nonzero task error code is looked up through HttpErrorNo, with the generic failed
            // text passed as the second argument.
            if (fileInfoBean.getErrCode() != 0) {
                String err = HttpErrorNo.getDeviceMsg(fileInfoBean.getErrCode(), context.getString(R.string.txt_failed));
                tvPercent.setText(err);
                progressSpeed.setVisibility(View.GONE);
            } else {
                if (fileInfoBean.getErrCode() == 0
                        && !EmptyUtils.isEmpty(fileInfoBean.getTaskFailed())) {
                    try {
                        // Each entry overwrites the text, so only the last failed entry's message
                        // stays visible. On this path the progress bar stays visible.
                        for (int i = 0; i < fileInfoBean.getTaskFailed().size(); i++) {
                            tvPercent.setText(HttpErrorNo.getDeviceMsg(((TaskFailed) fileInfoBean.getTaskFailed().get(i)).getErrno(),
                                    ((TaskFailed) fileInfoBean.getTaskFailed().get(i)).getErrMsg()));
                        }
                    } catch (Exception e) {
                        // If reading the entries throws, the row falls back to the generic failed
                        // text and hides the bar.
                        e.printStackTrace();
                        tvPercent.setText(context.getString(R.string.txt_failed));
                        progressSpeed.setVisibility(View.GONE);
                    }
                } else {
                    tvPercent.setText(context.getString(R.string.txt_failed));
                    progressSpeed.setVisibility(View.GONE);
                }
            }
            helper.setTextColor(R.id.tv_percent, ContextCompat.getColor(context, R.color.red));
        } else if (state == 0 || state == 1) {
            helper.setGone(R.id.tv_path,true);
            tvPercent.setVisibility(View.GONE);
            // A type of "mv", in any case, picks the move label. Every other type picks the copy
            // label.
            String message = fileInfoBean.getType().equalsIgnoreCase("mv") ?
                    context.getString(R.string.file_manage_move) :
                    context.getString(R.string.file_manage_copy);
            String percent = "";
            // From 100 up, the localized full-percent string is used. Otherwise the number is
            // appended with a percent sign, such as the move label followed by "45%".
            if (progess >= 100) {
                percent = MessageFormat.format("{0}{1}",
                        message, context.getString(R.string.txt_100_percent));
            } else {
                percent = MessageFormat.format("{0}{1}%",
                        message, progess);
            }
            tvPercent.setText(percent);
        } else if (state == 3) {
            helper.setGone(R.id.tv_path,false);
            String percent = context.getString(R.string.txt_cancel);
            tvPercent.setText(percent);
            tvPercent.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            helper.setGone(R.id.tv_path,false);
            progressSpeed.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
        }
        // Only the first source path names the row, so getSrcPath must hold at least one entry.
        String path = (String) fileInfoBean.getSrcPath().get(0);

        //设置时间
        helper.setText(R.id.tv_path, FileUtils.formatTime(fileInfoBean.getEndTime() * 1000L, "yyyy-MM-dd HH:mm"));

        // Splits on a single backslash, since the regex escapes it. For example, "a\b\c.txt" gives
        // "c.txt", and a path with no backslash stays whole.
        String[] split = path.split("\\\\");
        String fileName = split[split.length - 1];
        int pathSize = fileInfoBean.getTotal();
        // For several files, the quoted first name is followed by the more-files text and the
        // total count.
        if (pathSize > 1) {
            helper.setText(R.id.tv_filename, "“" +
                            fileName + "”" + context.getString(R.string.txt_mor_file)
                            + pathSize + context.getString(R.string.txt_file)
                    );
        } else {
            helper.setText(R.id.tv_filename, fileName);
        }
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, OtherTransferSection item) {
        TextView headerTv = (TextView) helper.getView(R.id.tv_header_right);
        //设置头部信息
        helper.setText(R.id.tv_header_left, item.getHeader());
        // Without header control, the right text is blanked but its visibility is left as it was.
        if (item.isEnableHeaderControl()) {
            // The right-hand control is shown only on record headers.
            helper.setGone(R.id.tv_header_right, !item.isRecordHeader());
            helper.setText(R.id.tv_header_right, item.getCtrlTitle());
            headerTv.setOnClickListener(view -> {
                // pidList is checked when the header is tapped, not when it is bound.
                if (pidList.size() == 0) {
                    ToastHelper.showToast(R.string.tips_record_empty);
                } else {
                    showClearAllRecordDialog();
                }
            });
        } else {
            helper.setText(R.id.tv_header_right, "");
        }
    }

    /**
     * Replaces the pid list used by "clear all" with the pids of the given sections. A null or
     * empty list empties it.
     */
    public void setFinishedTaskList(List<OtherTransferSection> finishedTaskList) {
        ArrayList<String> pidLists = new ArrayList<>();
        // The old pids are cleared first, so none remain when the new list is null or empty.
        pidList.clear();
        if (!EmptyUtils.isEmpty(finishedTaskList)) {
            for (int i = 0; i < finishedTaskList.size(); i++) {
                pidLists.add(finishedTaskList.get(i).getTransferElement().getPid());
            }
            pidList.addAll(pidLists);
        }
    }
}
