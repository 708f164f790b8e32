// Stand-in for the GuideView library (com.binioter, not served by any registry here), written from the app's callers.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * An overlay over the whole activity: dims it, leaves a hole around the target and shows the
 * components beside that hole. It takes every touch; a touch dismisses it as the builder says.
 */
public class Guide {
    private final GuideBuilder b;
    private Mask mask;

    Guide(GuideBuilder builder) {
        b = builder;
    }

    public void show(Activity activity) {
        if (mask != null) {
            return;
        }
        mask = new Mask(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component c : b.components) {
            View v = c.getView(inflater);
            v.setTag(c);
            mask.addView(v);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mask,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.listener != null) {
            b.listener.onShown();
        }
    }

    /**
     * Only a touch on the mask can dismiss the guide here, because this method is package-private
     * in this stub; the library's Guide has a public dismiss() that callers can use directly.
     */
    void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
        if (b.listener != null) {
            b.listener.onDismiss();
        }
    }

    private class Mask extends ViewGroup {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /** The highlighted area in this view's coordinates; empty when there is no target. */
        private final RectF hole = new RectF();

        Mask(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(Color.argb(b.alpha, 0, 0, 0));
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        private void findHole() {
            hole.setEmpty();
            View t = b.target;
            if (t != null && t.isAttachedToWindow() && t.getWidth() > 0) {
                int[] at = new int[2], me = new int[2];
                t.getLocationInWindow(at);
                getLocationInWindow(me);
                hole.set(at[0] - me[0], at[1] - me[1], at[0] - me[0] + t.getWidth(), at[1] - me[1] + t.getHeight());
                hole.inset(-b.padding, -b.padding);
            }
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.AT_MOST));
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
        }

        /** Where a child goes along one axis: before or after the hole, or lined up with it. */
        private float place(float start, float end, int size, boolean beside, boolean after, int fit) {
            if (beside) {
                return after ? end : start - size;
            }
            return fit == 16 ? start : fit == 48 ? end - size : (start + end - size) / 2f;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
            findHole();
            // Without a target the components sit around the middle of the screen.
            RectF area = hole.isEmpty() ? new RectF((r - l) / 2f, (bottom - t) / 2f, (r - l) / 2f, (bottom - t) / 2f) : hole;
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Component c = (Component) v.getTag();
                int anchor = c.getAnchor(), w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
                boolean side = anchor == 1 || anchor == 3, vertical = anchor == 2 || anchor == 4;
                float x = place(area.left, area.right, w, side, anchor == 3, c.getFitPosition());
                float y = place(area.top, area.bottom, h, vertical, anchor == 4, c.getFitPosition());
                int left = Math.round(x + c.getXOffset() * density), top = Math.round(y + c.getYOffset() * density);
                v.layout(left, top, left + w, top + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!hole.isEmpty()) {
                if (b.graphStyle == 1) {
                    path.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, Path.Direction.CW);
                } else {
                    path.addRoundRect(hole, b.corner, b.corner, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && (b.autoDismiss || hole.contains(ev.getX(), ev.getY()))) {
                dismiss();
            }
            return true;
        }
    }
}
