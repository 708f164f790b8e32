// Stand-in for the PullRefreshView library (com.ybao, not served by any registry here), written from the app's callers.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** What the header and the footer share: a state (1 pull, 2 release, 3 working, 4 done; 0 idle). */
abstract class PullView extends FrameLayout {
    int state;

    PullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract int getLayoutType();

    protected abstract void onStateChange(int state);

    /** How far the view must be pulled out before a release starts its work. */
    public abstract float getSpanHeight();

    void setState(int s) {
        if (s != state) {
            state = s;
            if (s != 0) {
                onStateChange(s);
            }
        }
    }

    /** Runs the work (refresh or load), with the view held out. */
    abstract void begin();

    PullRefreshLayout layout() {
        return getParent() instanceof PullRefreshLayout ? (PullRefreshLayout) getParent() : null;
    }

    /** Holds the view out by its height, or (stop) shows "done" briefly and slides it back. */
    void hold(boolean stop) {
        PullRefreshLayout l = layout();
        if (stop) {
            if (state == 0) {
                return;
            }
            setState(4);
            postDelayed(() -> {
                if (state == 4) {
                    setState(0);
                    if (l != null) {
                        l.moveTo(0);
                    }
                }
            }, 300);
        } else if (l != null) {
            int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
            l.moveTo(this instanceof BaseHeaderView ? h : -h);
        }
    }
}
