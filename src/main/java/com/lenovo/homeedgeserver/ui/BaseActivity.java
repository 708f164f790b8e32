/*
 * Base activity that locks the screen to portrait, tints the status bar and gives subclasses
 * shared helpers for typed view lookup, a loading indicator and tip popups. onCreate fetches the
 * shared LoadingView and TipView instances, so the loading and tip methods work only after
 * onCreate has run. onResume re-reads the login session each time the activity comes to the
 * foreground. Tips are anchored to mRootView, which nothing here assigns; a subclass must set it.
 */
package com.lenovo.homeedgeserver.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.widget.LoadingView;
import com.lenovo.homeedgeserver.widget.TipView;

public class BaseActivity extends FragmentActivity {
    /**
     * Refreshed on every onResume, so it reflects a login or logout made while this activity was
     * paused.
     */
    public LoginSession mLoginSession;
    public View mRootView;
    private LoadingView mLoadingView;
    private TipView mTipView;

    /**
     * The generic return lets callers assign the result without a cast. A mismatched type fails
     * with ClassCastException at the call site, and an unknown id returns null.
     */
    public <T extends View> T $(int resId) {
        return super.findViewById(resId);
    }

    /**
     * With an unknown id the lookup returns null, so setVisibility throws NullPointerException.
     * The same holds for every overload that configures the found view.
     */
    public <T extends View> T $(int resId, int visibility) {
        T t = $(resId);
        t.setVisibility(visibility);
        return t;
    }

    public <T extends View> T $(int resId, View.OnClickListener onClickListener) {
        T t = $(resId);
        t.setOnClickListener(onClickListener);
        return t;
    }

    public <T extends View> T $(int resId, View.OnClickListener onClickListener, int visibility) {
        T t = $(resId);
        t.setOnClickListener(onClickListener);
        t.setVisibility(visibility);
        return t;
    }

    /**
     * Searches only the subtree of parentView, which is useful for inflated layouts and popups
     * that are not part of the activity's content view.
     */
    public <T extends View> T $(View parentView, int resId) {
        return parentView.findViewById(resId);
    }

    public <T extends View> T $(View parentView, int resId, int visibility) {
        T t = $(parentView, resId);
        t.setVisibility(visibility);
        return t;
    }

    public <T extends View> T $(View parentView, int resId, View.OnClickListener onClickListener) {
        T t = $(parentView, resId);
        t.setOnClickListener(onClickListener);
        return t;
    }

    public <T extends View> T $(View parentView, int resId, View.OnClickListener onClickListener, int visibility) {
        T t = $(parentView, resId);
        t.setOnClickListener(onClickListener);
        t.setVisibility(visibility);
        return t;
    }

    /**
     * Dismisses only when the indicator is visible, so calling this with nothing shown does
     * nothing.
     */
    public void dismissLoading() {
        if (mLoadingView.isShown()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait regardless of the manifest; the annotation silences the lint warning
        // about locking orientation in code.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.bg_title_gray).init();
        // These instances come from getInstance, so they are shared with other activities rather
        // than owned by this one.
        mLoadingView = LoadingView.getInstance();
        mTipView = TipView.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    public void showLoading() {
        mLoadingView.show(this);
    }

    public void showLoading(int resid) {
        mLoadingView.show(this, resid);
    }

    public void showLoading(int loadingId, int bg, int color, boolean isFull) {
        mLoadingView.show(this, loadingId, bg, color, isFull);
    }

    public void showLoading(int loadingId, int color, DialogInterface.OnDismissListener onDismissListener) {
        mLoadingView.show(this, loadingId, color, onDismissListener);
    }

    public void showLoading(int loadingId, boolean isFullScreen) {
        mLoadingView.show(this, loadingId, isFullScreen);
    }

    public void showLoading(int loadingId, boolean isFullScreen, DialogInterface.OnDismissListener onDismissListener) {
        mLoadingView.show(this, loadingId, -1, isFullScreen, -1, onDismissListener);
    }

    public void showTipView(int textId, boolean isError) {
        // Hides any loading indicator first so the tip is not left beneath a spinner.
        dismissLoading();
        // Skips the popup while the activity is finishing, since attaching a window to a finishing
        // activity can fail.
        if (!isFinishing()) {
            mTipView.show(this, mRootView, textId, isError);
        }
    }

    public void showTipView(int textId, boolean isError, PopupWindow.OnDismissListener onDismissListener) {
        dismissLoading();
        if (!isFinishing()) {
            mTipView.show(this, mRootView, textId, isError, onDismissListener);
        }
    }

    /**
     * Same flow as the resource-id variants, but takes literal text.
     */
    public void showTipView(String msg, boolean isError) {
        dismissLoading();
        if (!isFinishing()) {
            mTipView.show(this, mRootView, msg, isError);
        }
    }
}
