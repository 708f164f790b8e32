// Stand-in for the PullRefreshView library (com.ybao, not served by any registry here), written from the app's callers.
package com.ybao.pullrefreshview.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a content view with a BaseHeaderView above it and a BaseFooterView below it (children in
 * any order, found by type). Dragging the content down at its top pulls the header out, dragging
 * it up at its end pulls the footer out; a release past the view's span height starts its work.
 */
public class PullRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private int offset;
    private float downY, lastY;
    private PullView dragged;
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int ch = c.getMeasuredHeight();
            if (c instanceof BaseHeaderView) {
                c.layout(0, offset - ch, r - l, offset);
            } else if (c instanceof BaseFooterView) {
                c.layout(0, h + offset, r - l, h + offset + ch);
            } else {
                c.layout(0, offset, c.getMeasuredWidth(), offset + ch);
            }
        }
    }

    private <T extends View> T find(Class<T> type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) {
                return type.cast(getChildAt(i));
            }
        }
        return null;
    }

    private void setOffset(int o) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(o - offset);
        }
        offset = o;
        invalidate();
    }

    void moveTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(200);
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        animator.start();
    }

    /** Picks the header or the footer to drag once the finger has moved far enough at an edge. */
    private void detect(float y) {
        BaseHeaderView header = find(BaseHeaderView.class);
        BaseFooterView footer = find(BaseFooterView.class);
        if (header != null && header.state != 0 || footer != null && footer.state != 0) {
            return;
        }
        View content = null;
        for (int i = 0; i < getChildCount() && content == null; i++) {
            content = getChildAt(i) instanceof PullView ? null : getChildAt(i);
        }
        float dy = y - downY;
        if (dy > touchSlop && header != null && (content == null || !content.canScrollVertically(-1))) {
            dragged = header;
        } else if (dy < -touchSlop && footer != null && (content == null || !content.canScrollVertically(1))) {
            dragged = footer;
        }
        lastY = y;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            dragged = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragged == null) {
            detect(ev.getY());
        }
        return dragged != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragged = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) {
                    detect(ev.getY());
                } else {
                    // Half the finger's travel, and never past the rest position the other way.
                    int o = offset + (int) ((ev.getY() - lastY) / 2);
                    setOffset(dragged instanceof BaseHeaderView ? Math.max(0, o) : Math.min(0, o));
                    lastY = ev.getY();
                    dragged.setState(Math.abs(offset) >= dragged.getSpanHeight() ? 2 : 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    if (dragged.state == 2 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        dragged.begin();
                    } else {
                        dragged.setState(0);
                        moveTo(0);
                    }
                    dragged = null;
                }
                return true;
            default:
                return true;
        }
    }
}
