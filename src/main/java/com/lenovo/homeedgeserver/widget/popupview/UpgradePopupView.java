/*
 * Builds and shows an upgrade prompt from the pending upgrade info provided by Bugly Beta, listing
 * version, size, publish date and feature text. Everything happens in the constructor; if there is
 * no upgrade info, the dialog is never created. Both buttons close the dialog and report the press
 * to the listener. The cancel button optionally stores the offered versionCode in shared
 * preferences, while the confirm button sets the APK storage folder, starts the download and, when
 * saveVersion is set, resets the stored code to 0.
 */
package com.lenovo.homeedgeserver.widget.popupview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.io.File;

public class UpgradePopupView {
    private static final String TAG = "UpgradePopupView";
    private TextView mTitleTv, mVersionTv, mSizeTv, mTimeTv, mContentTv;
    private Button mCancelBtn, mConfirmBtn;
    private Dialog dialog;
    private Context mContext;
    private OnItemClickListener mListener;

    /**
     * saveVersion decides whether the two buttons write the "versionCode" preference; it is read
     * each time a button is pressed.
     */
    public UpgradePopupView(Context context, Boolean saveVersion) {
        if (context == null) {
            Log.d(TAG, "UpgradePopupView: context == null");
            return;
        }
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.layout_sys_upgrade, null, false);
        mTitleTv = view.findViewById(R.id.txt_dialog_title);
        LinearLayout layoutRoot = view.findViewById(R.id.layout_root);

        Animation mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimShow.setDuration(300);

        Animation mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom);
        mAnimHide.setDuration(300);

        mVersionTv = view.findViewById(R.id.txt_ver);
        mSizeTv = view.findViewById(R.id.txt_size);
        mTimeTv = view.findViewById(R.id.txt_time);
        mContentTv = view.findViewById(R.id.txt_content);

        mCancelBtn = view.findViewById(R.id.btn_dialog_left);
        // With saveVersion set, records the versionCode of the offered upgrade, if there is one,
        // before closing.
        mCancelBtn.setOnClickListener(v -> {
            UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
            if(saveVersion) {
                if (upgradeInfo != null) {
                    SharedPreferencesHelper.put("versionCode", upgradeInfo.versionCode);
                }
            }
            dismiss();
            mListener.onItemClick(mCancelBtn);
        });

        mConfirmBtn = view.findViewById(R.id.btn_dialog_right);
        // The dialog is closed and the listener notified before the download begins. mkdir creates
        // only the last folder level, and its result is not checked.
        mConfirmBtn.setOnClickListener(v -> {
            dismiss();
            mListener.onItemClick(mConfirmBtn);

            File storageDir = new File("/storage/emulated/0/Android/data/com.lenovo.homeedgeserver/apk/");
            if (!storageDir.exists()) {
                //如果apk更新文件存储的目录不存在
                storageDir.mkdir();
            }
            Beta.storageDir = storageDir;
            //开始下载apk
            Beta.startDownload();
            if(saveVersion) {
                SharedPreferencesHelper.put("versionCode", 0);
            }
        });

        // Without upgrade info the constructor stops here, so dialog stays null and dismiss does
        // nothing.
        if (!initUpgrade()) {
            return;
        }
        dialog = new Dialog(mContext, R.style.LenovoDialogTheme);
        // Each use of the window is guarded separately because getWindow may return null.
        Window window = dialog.getWindow();
        //Dialog左右两端留出边距
        if (window != null) {
            window.getDecorView().setPadding(DisplayUtil.dip2px(mContext, 38), 0, DisplayUtil.dip2px(mContext, 38), 0);
        }
        //自定义Dialog大小
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            lp = window.getAttributes();
        }
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (window != null) {
            window.setAttributes(lp);
        }
        dialog.setContentView(view);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Fills the labels and title from the upgrade info and returns false when there is none.
     * publishTime is divided by 1000 before being formatted as yyyy-MM-dd, so for example a value
     * of 5000 is passed on as 5.
     */
    private boolean initUpgrade() {
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo == null) {
            Log.d(TAG, "initUpgrade: 无升级信息");
            return false;
        }
        String version = String.format(mContext.getResources().getString(R.string.txt_upgrade_version), upgradeInfo.versionName);
        String size = String.format(mContext.getResources().getString(R.string.txt_upgrade_size), FileUtils.fmtFileSize(upgradeInfo.fileSize));
        String time = String.format(mContext.getResources().getString(R.string.txt_upgrade_time), FileUtils.fmtTimeByZone(upgradeInfo.publishTime / 1000, "yyyy-MM-dd"));
        mVersionTv.setText(version);
        String title = String.format(mContext.getResources().getString(R.string.txt_check_app_update), upgradeInfo.versionName);
        mTitleTv.setText(title);
        mSizeTv.setText(size);
        mTimeTv.setText(time);
        mContentTv.setText(upgradeInfo.newFeature);
        return true;
    }

    /**
     * Called with whichever button was pressed, after the dialog has been closed.
     */
    public interface OnItemClickListener {
        void onItemClick(Button button);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
