/*
 * Shows at most one tracked loading dialog at a time through a shared instance. show dismisses any
 * current dialog, builds a new LoadingProgressDialog with a transparent window background and the
 * given dismiss listener, then shows it; exceptions from showing are logged, not thrown. The inner
 * dialog sets its layout in onCreate, loads the wakeup_loading drawable into its image view with
 * Glide, turns off background dimming and applies the cancelable flag. updateImgRes only reaches a
 * dialog that is showing, so onCreate has already set the image view.
 */
package com.lenovo.homeedgeserver.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.homeedgeserver.R;

/***
 * 显示唤醒加载图片的单例 dialog
 */
public class WakeUpLoadingView {
    private static final String TAG = "WakeUpLoadingView";
    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same
     * mProgressDialog.
     */
    private static WakeUpLoadingView INSTANCE = new WakeUpLoadingView();

    /**
     * Replaced on each show; only the latest dialog is tracked, so dismiss, isShown and
     * updateImgRes act on it alone.
     */
    private LoadingProgressDialog mProgressDialog;

    private WakeUpLoadingView() {

    }

    public static WakeUpLoadingView getInstance() {
        return INSTANCE;
    }

    /**
     * 消失
     */
    public void dismiss() {
        // With no dialog, or one already hidden, dismiss does nothing; exceptions from dismissing
        // are printed and ignored.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShown() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void show(Context context, boolean cancelable) {
        show(context, cancelable, null);
    }

    public void show(Context context, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        // A null context returns early and leaves any current dialog as it is.
        if (context == null) {
            return;
        }

        // Without this, the previous dialog would stay on screen with no reference left to dismiss
        // it.
        dismiss();
        mProgressDialog = new LoadingProgressDialog(context, cancelable);
        if (mProgressDialog.getWindow() != null) {
            mProgressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        // The two-argument show passes null here, so no dismiss listener is set.
        mProgressDialog.setOnDismissListener(onDismissListener);

        try {
            mProgressDialog.show();
        } catch (Exception exception) {
            Log.e(TAG, "TipDialog Exception: ", exception);
        }
    }

    public void updateImgRes(int resId) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateImgRes(resId);
        }
    }

    private static class LoadingProgressDialog extends ProgressDialog {
        private final Context context;
        /**
         * Kept because setCancelable is applied later in onCreate, not in the constructor.
         */
        private final boolean isCancelable;
        private RoundImageView mWakeupIv;

        LoadingProgressDialog(Context context, boolean isCancelable) {
            super(context);
            this.context = context;
            this.isCancelable = isCancelable;
        }

        /**
         * 设置屏幕亮度
         */
        private void setScreenBrightness() {
            Window window = getWindow();
            if (window != null) {
                //背景不变暗
                WindowManager.LayoutParams lp = window.getAttributes();
                // 0.0f means the content behind the dialog is not dimmed at all.
                lp.dimAmount = 0.0f;
                window.setAttributes(lp);
            }
        }

        private void updateImgRes(int resId) {
            try {
                // The placeholder is the same resource, so the view shows it while Glide loads.
                Glide.with(context)
                        .load(resId)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(resId )
                                .fitCenter())
                        .into(mWakeupIv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_wakeup_loading);
            mWakeupIv = findViewById(R.id.iv_wakeup_loading);

            Glide.with(context)
                    .load(R.drawable.wakeup_loading)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.wakeup_loading)
                            .fitCenter())
                    .into(mWakeupIv);

            setScreenBrightness();
            setCancelable(isCancelable);
        }
    }

}
