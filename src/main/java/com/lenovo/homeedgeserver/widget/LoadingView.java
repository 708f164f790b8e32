/*
 * Keeps at most one loading dialog in a single shared instance. Every show overload ends in the
 * six-argument show, which first dismisses the current dialog and then builds a new Dialog from
 * the widget_loading layout on the given activity. dismiss closes that dialog and forgets it, and
 * isShown reports whether the last one is still on screen. Exceptions while showing or dismissing
 * are logged, not thrown. All calls read and write one shared field without any locking.
 */
package com.lenovo.homeedgeserver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;

/***
 * 显示加载中的单例 dialog: a spinner with a line of text. Showing it again replaces the one on
 * screen.
 */
public class LoadingView {
    private static final String TAG = "LoadingView";
    private static final LoadingView INSTANCE = new LoadingView();

    /**
     * Dialog shown last, or null after dismiss or when show returned early.
     */
    private Dialog mDialog;

    private LoadingView() {
    }

    public static LoadingView getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        show(activity, R.string.loading);
    }

    public void show(Activity activity, int textId) {
        show(activity, textId, false);
    }

    public void show(Activity activity, int textId, boolean isFullScreen) {
        // -1 for both bg and textColor keeps the layout's defaults; no dismiss listener.
        show(activity, textId, -1, isFullScreen, -1, null);
    }

    public void show(Activity activity, int textId, int textColor, DialogInterface.OnDismissListener onDismissListener) {
        show(activity, textId, -1, false, textColor, onDismissListener);
    }

    public void show(Activity activity, int textId, int bg, int textColor, boolean isFullScreen) {
        show(activity, textId, bg, isFullScreen, textColor, null);
    }

    /**
     * @param bg           background resource of the box, or -1 for the default dark box
     * @param isFullScreen true covers the whole screen and dims it; false shows just the box
     * @param textColor    colour resource of the text, or -1 for the default
     */
    public void show(Activity activity, int textId, int bg, boolean isFullScreen, int textColor,
                     DialogInterface.OnDismissListener onDismissListener) {
        // Runs before the activity check, so a call with a null or finishing activity still closes
        // the old dialog and leaves none.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_loading, null);
        TextView textView = view.findViewById(R.id.widget_loading_text);
        textView.setText(textId);
        // textColor is a colour resource id resolved against the activity, not a colour value.
        if (textColor != -1) {
            textView.setTextColor(ContextCompat.getColor(activity, textColor));
        }
        if (bg != -1) {
            view.findViewById(R.id.widget_loading_box).setBackgroundResource(bg);
        }
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // A tap outside does not close it; back can still cancel it, since cancelable is left at
        // the Dialog default.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(onDismissListener);
        Window window = mDialog.getWindow();
        if (window != null) {
            // Transparent window, so only the layout's own box shows and not the dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (isFullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Any exception from show is logged and swallowed; mDialog stays set, so isShown then
        // reports false until the next dismiss or show.
        try {
            mDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "show: ", e);
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dismiss: ", e);
            }
        }
        // Cleared even when the dialog was not showing or its dismiss threw.
        mDialog = null;
    }

    public boolean isShown() {
        return mDialog != null && mDialog.isShowing();
    }
}
