/*
 * Shows backup progress as a sectioned list. Headers carry a title. Each item carries an icon
 * chosen by backup type, a done/total counter and a progress bar styled by TransferState. The
 * item's count is treated as the number still remaining: zero means finished, and progress is
 * (total − count) / total.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.BackupTrans;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TransBackupSection;
import com.lenovo.homeedgeserver.model.transfer.TransferState;

import java.util.List;

/**
 * 备份进展适配器.
 */
public class BackupTransAdapter extends BaseSectionQuickAdapter<TransBackupSection, BaseViewHolder> {

  private static final String TAG = "BackupTransAdapter";

  private final Context context;

  public BackupTransAdapter(Context context, List<TransBackupSection> data) {
    super(R.layout.layout_transfer_header, R.layout.item_recyclerview_transfer, data);
    this.context = context;
  }

  /**
   * Worked example: total 10 and count 3 give (10 − 3) / 10 × 100 = 70. A total of 0 reports 100,
   * and a negative count that would push the ratio past 100 is capped there.
   */
  private int getLoadRatio(BackupTrans backupTrans) {
    float count = backupTrans.getCount();
    float total = backupTrans.getTotal();
    if (total == 0.0f) {
      return 100;
    }
    int ratio = (int) ((total - count) / total * 100);
    return ratio > 100 ? 100 : ratio;
  }

  @Override
  protected void convert(BaseViewHolder helper, TransBackupSection item) {
    ProgressBar itemProgressBar = helper.getView(R.id.progress_speed);
    BackupTrans backupTransBean = item.getBackupTrans();
    String filename = backupTransBean.getBackupName();

    // 处理item
    helper.setGone(R.id.tv_item_space, true);

    // 条目图标以及状态文本显示确认
    int icon = R.drawable.icon_trans_folder;
    int backType = backupTransBean.getBackupType();
    // Types 1 to 5 pick picture, video, audio, file and WeChat icons; any other value keeps the
    // folder icon.
    switch (backType) {
      case 1:
        icon = R.drawable.icon_trans_pic;
        break;
      case 2:
        icon = R.drawable.icon_trans_video;
        break;
      case 3:
        icon = R.drawable.icon_trans_yinpin;
        break;
      case 4:
        icon = R.drawable.icon_trans_file;
        break;
      case 5:
        icon = R.drawable.icon_trans_wechat;
        break;
      default:
        break;
    }
    helper.setImageResource(R.id.iv_icon, icon);
    // Default status text, replaced below when the item is completed or paused.
    helper.setText(R.id.tv_status_action, R.string.txt_backup_ing);

    // 计算进度
    String sizeText = Math.max(backupTransBean.getTotal() - backupTransBean.getCount(), 0) +
        "/" + backupTransBean.getTotal();
    // The counter text shows done/total, e.g. total 10 with count 3 gives "7/10"; Math.max keeps
    // it at 0 or above if count exceeds total. A count of 0 means finished, so the speed, progress
    // and status icon views are all hidden.
    if (backupTransBean.getCount() == 0) {
      // 数目为0, 表示备份完成
      helper.setText(R.id.tv_status_action, R.string.completed);
      helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
      // 已完成,整个状态隐藏
      helper.setGone(R.id.tv_speed, true);
      helper.setGone(R.id.progress_speed, true);
      helper.setGone(R.id.icon_status, true);
      helper.setGone(R.id.layout_icon_status, true);
    } else {
      TransferState state = backupTransBean.getState();
      // Rows are recycled, so views hidden by the completed branch must be shown again here.
      helper.setGone(R.id.icon_status, false);
      helper.setGone(R.id.layout_icon_status, false);
      // A paused row keeps its progress bar in the pause style, hides the counter and offers the
      // start icon to resume.
      if(state == TransferState.PAUSE) {
        itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed_pause));
        helper.setGone(R.id.progress_speed, false);
        itemProgressBar.setProgress(getLoadRatio(backupTransBean));
        helper.setGone(R.id.tv_speed, true);
        helper.setText(R.id.tv_status_action,  R.string.txt_stopped);
        helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.main_color));
        helper.setImageResource(R.id.icon_status, R.drawable.icon_task_start);
      } else {
        // Only START shows the counter; any other unfinished state just gets the pause icon and
        // keeps the default status text set earlier.
        if(state == TransferState.START) {
          itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed));
          helper.setGone(R.id.progress_speed, false);
          itemProgressBar.setProgress(getLoadRatio(backupTransBean));
          // 设置进度
          helper.setText(R.id.tv_speed, sizeText);
          helper.setGone(R.id.tv_speed, false);
          helper.setText(R.id.tv_status_action, R.string.txt_backup_ing);
          helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.text_main_color_40));
        }
        helper.setImageResource(R.id.icon_status, R.drawable.icon_task_pause);
      }
    }

    // 设置文件名
    helper.setText(R.id.tv_filename, filename);

  }

  @Override
  protected void convertHeader(BaseViewHolder helper, final TransBackupSection item) {
    helper.setText(R.id.tv_header_left, item.getHeader());
    // With header control disabled the right-hand text is cleared; otherwise it is left as the
    // layout provides.
    if (!item.isEnableHeaderControl()) {
      helper.setText(R.id.tv_header_right, "");
    }
  }
}
