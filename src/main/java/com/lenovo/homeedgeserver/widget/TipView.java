/*
 * A single shared instance holds the one popup and a main-thread Handler. Each public show turns
 * its text into a string and ends in the private show. That method first dismisses any current
 * tip, then builds a PopupWindow around the widget_tip TextView and posts a dismiss to run after
 * SHOW_MILLIS. dismiss also removes pending posts, so the timer of a replaced tip cannot close the
 * newer one.
 */
package com.lenovo.homeedgeserver.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;

/***
 * 显示提示信息的单例弹窗: a coloured bar under the given view (or at the top of the screen without
 * one), red for an error and green otherwise, that closes itself after a moment. A new tip
 * replaces the one on screen.
 */
public class TipView {
    private static final String TAG = "TipView";
    private static final int SHOW_MILLIS = 2000;
    private static final TipView INSTANCE = new TipView();

    /**
     * removeCallbacksAndMessages(null) in dismiss clears every post of this handler, and the only
     * thing posted to it is the auto-close.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PopupWindow mPopupWindow;

    private TipView() {
    }

    public static TipView getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, View anchor, int textId, boolean isError) {
        // getString is called on activity first, so activity must not be null here.
        show(activity, anchor, activity.getString(textId), isError, null);
    }

    public void show(Activity activity, View anchor, int textId, boolean isError, PopupWindow.OnDismissListener onDismissListener) {
        show(activity, anchor, activity.getString(textId), isError, onDismissListener);
    }

    public void show(Activity activity, View anchor, String msg, boolean isError) {
        show(activity, anchor, msg, isError, null);
    }

    private void show(Activity activity, View anchor, String msg, boolean isError, PopupWindow.OnDismissListener onDismissListener) {
        dismiss();
        TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.widget_tip, null);
        textView.setText(msg);
        textView.setBackgroundColor(ContextCompat.getColor(activity, isError ? R.color.widget_tip_error : R.color.widget_tip_ok));
        mPopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a background set, taps outside the popup close it before the timer does.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(onDismissListener);
        try {
            if (anchor != null) {
                // Drops down directly below the anchor view.
                mPopupWindow.showAsDropDown(anchor);
            } else {
                // Without an anchor, placed at the top of the activity's window.
                mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
            }
            // Posted only after a show that did not throw.
            mHandler.postDelayed(this::dismiss, SHOW_MILLIS);
        } catch (Exception e) {
            Log.e(TAG, "show: " + msg, e);
        }
    }

    private void dismiss() {
        // Cancels the pending auto-close first, also when this call comes from that post itself.
        mHandler.removeCallbacksAndMessages(null);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dismiss: ", e);
            }
        }
        // Cleared in any case, so the next show starts from nothing.
        mPopupWindow = null;
    }
}
