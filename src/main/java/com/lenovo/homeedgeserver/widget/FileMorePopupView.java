/*
 * Builds a bottom-sheet dialog of actions for one or more selected files and reports the chosen
 * action through a callback. The constructor copies the selection, fills the inflated layout
 * through initData, then wraps that layout in a full-width dialog anchored to the bottom, which
 * showPopupBottom opens. Each tap dismisses the dialog first and then passes the matching
 * FileManageAction to the listener. setReadOnly refills the layout so that rename availability
 * follows the new flag.
 */
package com.lenovo.homeedgeserver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.SystemUtil;

import java.util.ArrayList;

public class FileMorePopupView implements View.OnClickListener {

    private OneFileType fileType;
    private View view;
    private Context mContext;
    /**
     * Holds its own copy of the selection, so later adds or removes on the caller's list do not
     * change what the popup shows.
     */
    private ArrayList<OneFile> mFileList = new ArrayList<>();
    private OnActionClickListener mClickListener;
    private boolean isAllStar = true; // 选中文件是否全都已收藏
    private boolean readOnly = false;
    private Dialog mDialog;


    public FileMorePopupView(Context c, OneFileType fileType, ArrayList<OneFile> fileArrayList, DialogInterface.OnDismissListener dismissListener, OnActionClickListener listener) {
        mContext = c;
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_file_manage_more, null);
        mClickListener = listener;
        mFileList.clear();
        mFileList.addAll(fileArrayList);
        this.fileType = fileType;
        // Runs before the dialog exists, which works because it needs only view, mClickListener
        // and mFileList, all of which are set above.
        initData();

        //初始化一个Dialog
        mDialog = new Dialog(c, R.style.LenovoDialogTheme);

        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//(宽度,高度)

        // Read after setContentView, which attaches the view with layout params; a view inflated
        // with a null root has none before that, so moving this line up would hit null.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Sets the content width to the screen width in pixels, to go with the MATCH_PARENT window
        // width set above.
        layoutParams.width =  c.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        //设置关闭后回调
        if (dismissListener != null)
            mDialog.setOnDismissListener(dismissListener);
    }



    /**
     * Fills the header and action rows from mFileList and wires the click handlers; with no
     * listener it leaves the layout untouched. setReadOnly calls it again, so every step here must
     * be safe to repeat.
     */
    private void initData() {
        if (mClickListener != null) {
            ImageView ibtnInfo = view.findViewById(R.id.ibtn_info);
            ImageView ivIcon = view.findViewById(R.id.iv_icon);
            ImageView ivStatusIcon = this.view.findViewById(R.id.iv_rename);
            TextView txtTime = this.view.findViewById(R.id.txt_time);
            TextView txtName = this.view.findViewById(R.id.txt_name);
            TextView txtFileSize = this.view.findViewById(R.id.txt_size);
            TextView txtStatusInfo = this.view.findViewById(R.id.txt_rename);
            LinearLayout layoutStar = this.view.findViewById(R.id.layout_star);
            LinearLayout layoutRename = this.view.findViewById(R.id.layout_rename);
            LinearLayout itemMoreAttr = this.view.findViewById(R.id.layout_file_attr);

            ibtnInfo.setOnClickListener(this);
            layoutRename.setOnClickListener(this);
            itemMoreAttr.setOnClickListener(this);

            TextView moveBox = this.view.findViewById(R.id.tv_move_box);
            ImageView ivStarStatus = this.view.findViewById(R.id.iv_star_status);
            TextView tvStarStatus = this.view.findViewById(R.id.tv_star);
            ImageView ivFileAttrIcon = this.view.findViewById(R.id.iv_file_attr);
            TextView tvFileAttr = this.view.findViewById(R.id.tv_file_attr);

            ibtnInfo.setVisibility(View.GONE);
            itemMoreAttr.setVisibility(View.VISIBLE);
            // The star row stays hidden, though its icon, text and handler are still set below.
            layoutStar.setVisibility(View.GONE);

            // Any file with star 0 clears isAllStar; an empty list leaves it true, so the row
            // would offer cancelling.
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).getStar() == 0) {
                    isAllStar = false;
                    break;
                }
            }
            // 设置收藏状态
            if (isAllStar) {
                layoutStar.setAlpha(1.0f);
                layoutStar.setEnabled(true);
                ivStarStatus.setImageResource(R.drawable.file_edit_icon_star);
                tvStarStatus.setText(R.string.file_manage_cancel_star);
            } else {
                layoutStar.setAlpha(1.0f);
                layoutStar.setEnabled(true);
                ivStarStatus.setImageResource(R.drawable.file_edit_icon_unstar);
                tvStarStatus.setText(R.string.file_manage_star);
            }
            layoutStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Reads isAllStar at tap time: three files that are all starred give
                    // CANCEL_STAR, and one unstarred file among them gives STAR.
                    if (isAllStar) {
                        mClickListener.onItemClick(view, FileManageAction.CANCEL_STAR);
                    } else {
                        mClickListener.onItemClick(view, FileManageAction.STAR);
                    }
                }
            });
            // Rename is offered only for a single file listed under OneFileType.ALL whose path
            // contains the device MD5 value, and only while not read-only; every other case dims
            // the row to half opacity and disables it.
            if (mFileList.size() == 1) {
                // 单个文件点击按钮事件处理
                if (fileType.equals(OneFileType.ALL) && mFileList.get(0).getPath().contains(SystemUtil.getDeviceMd5()) && !readOnly) {
                    layoutRename.setAlpha(1.0f);
                    layoutRename.setEnabled(true);
                } else {
                    layoutRename.setAlpha(0.5f);
                    layoutRename.setEnabled(false);
                }

                OneFile file = mFileList.get(0);
                ivIcon.setImageResource(file.getIcon());
                txtName.setText(file.getName());
                txtFileSize.setText(file.getFmtSize());
                // cttime is in seconds and is multiplied by the long 1000L, so 1700000000 becomes
                // 1700000000000 ms without int overflow; a zero cttime falls back to the
                // preformatted time.
                txtTime.setText(file.getCttime() != 0 ? FileUtils.formatTime(file.getCttime() * 1000L) : file.getFmtTime());
            } else if (mFileList.size() > 1) {
                // 多个文件点击按钮事件处理
                layoutRename.setAlpha(0.5f);
                // With several files, rename and attributes are both dimmed and disabled, and size
                // and time are hidden.
                layoutRename.setEnabled(false);
                itemMoreAttr.setAlpha(0.5f);
                itemMoreAttr.setEnabled(false);
                OneFile file = mFileList.get(0);
                ibtnInfo.setVisibility(View.GONE);
                txtTime.setVisibility(View.GONE);
                txtFileSize.setVisibility(View.GONE);

                ivIcon.setImageResource(R.drawable.icon_file_default);
                // The header shows the first file's name followed by the format string filled with
                // the count, for example 3 for three files.
                txtName.setText(file.getName() + String.format(mContext.getResources().getString(R.string.fmt_more_file_name), mFileList.size()));
            }
        }
    }

    /**
     * Closes the dialog; every click handler calls it before notifying the listener.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Stays null for any id not matched below, and that null is still passed to the listener.
        FileManageAction action = null;
        // 单个文件
        switch (view.getId()) {
            case R.id.layout_file_attr:
            case R.id.ibtn_info:
                action = FileManageAction.ATTR;
                break;
            case R.id.layout_rename:
                action = FileManageAction.RENAME;
                break;
            default:
                break;
        }
        // Without a listener the tap does nothing and the dialog stays open, though initData wires
        // no handlers in that case.
        if (mClickListener != null) {
            dismiss();
            mClickListener.onItemClick(view, action);
        }
    }

    /**
     * Re-runs initData so the rename row reflects the new flag; the click listeners are simply set
     * again.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        initData();
    }

    public void showPopupBottom() {
        mDialog.show();
    }

    /**
     * Receives the tapped view and the chosen action, which can be null for unmatched ids in
     * onClick.
     */
    public interface OnActionClickListener {
        void onItemClick(View view, FileManageAction action);
    }

}
