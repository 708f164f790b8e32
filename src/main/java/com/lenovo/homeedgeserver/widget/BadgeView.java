/*
 * Builds a red bubble with white 10 sp text, 16 dp tall and at least 16 dp wide, placed by default
 * at the top end of a FrameLayout. setTargetView moves the badge beside the target. If the
 * target's parent is already a FrameLayout, the badge is added to that parent. Otherwise a new
 * frame takes the target's slot and holds both views. The gravity and margin setters edit
 * FrameLayout params, which the constructor installs.
 */
package com.lenovo.homeedgeserver.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;

/**
 * Count bubble drawn over a corner of another view (the target). The target is wrapped in a
 * frame, in its own place, so the badge can sit on top of it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(context, 4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(DisplayUtil.dip2px(context, 16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.red));
        // A radius of half the 16 dp height rounds the ends fully, so one digit gives a circle and
        // longer counts a pill.
        background.setCornerRadius(DisplayUtil.dip2px(context, 8));
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dip2px(context, 16), Gravity.END | Gravity.TOP));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        // Setting the params again makes the new gravity take effect on the next layout.
        setLayoutParams(params);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(DisplayUtil.dip2px(getContext(), left), DisplayUtil.dip2px(getContext(), top),
                DisplayUtil.dip2px(getContext(), right), DisplayUtil.dip2px(getContext(), bottom));
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // A view can have only one parent, so the badge first leaves any earlier one; calling
        // again simply moves it.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // With no target, or one not inside a ViewGroup, the badge stays detached.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            // The badge is added last, so it draws over the target; its gravity then refers to the
            // whole existing frame, not to the target alone.
            parent.addView(this);
            return;
        }
        // The index and params are read before removal, so the frame can take the target's exact
        // slot and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        // The target fills the frame, so the badge's gravity and margins are measured against the
        // target's own bounds.
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
        parent.addView(frame, index, targetParams);
    }
}
