/*
 * Builds the tip bubble that the guideview library shows over a highlighted target. The
 * constructor stores the tip text, the isTop flag and a horizontal offset, and the library then
 * reads the fit position, offsets and anchor and calls getView to inflate the bubble. isTop flips
 * the sign of the Y offset, picks one of two anchors and chooses which triangle row is visible.
 * The same offset is negated as a raw value for the library, and is converted from dp to px as the
 * triangle's left margin.
 */
package com.lenovo.homeedgeserver.ui.main.guide;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.binioter.guideview.Component;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;

/**
 * 新手引导页.
 */
public class FreshmanGuideComponent implements Component {
    private String tips;
    private boolean isTop;
    private int mXOffset;
    private Context mContext;

    public FreshmanGuideComponent(Context context, String content, boolean isTop, int mxOffset) {
        this.tips = content;
        this.isTop = isTop;
        this.mXOffset = mxOffset;
        this.mContext = context;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return -mXOffset;
    }

    @Override
    public int getYOffset() {
        // The sign follows isTop: -10 when true, 10 when false.
        int yOffset = isTop ? -10 : 10;
        return yOffset;
    }

    @Override
    public int getAnchor() {
        return isTop ? 2 : 4;
    }


    @Override
    public View getView(LayoutInflater inflater) {
        View ll = inflater.inflate(R.layout.layer_freshman_guide, null);
        LinearLayout layout_top = ll.findViewById(R.id.layout_top_triangle);
        // Exactly one triangle row is visible: the top row when isTop is false, the bottom row
        // when it is true. Both rows get the same left margin, so the pointer lines up the same
        // way whichever one shows.
        layout_top.setVisibility(isTop?View.GONE:View.VISIBLE);
        setViewMargin(layout_top, (int)DisplayUtil.dip2px(mContext,mXOffset), 0, 0, 0);
        LinearLayout layout_bottom = ll.findViewById(R.id.layout_bottom_triangle);
        layout_bottom.setVisibility(isTop?View.VISIBLE:View.GONE);
        setViewMargin(layout_bottom, (int)DisplayUtil.dip2px(mContext,mXOffset), 0, 0, 0);
        LinearLayout layout_tips = ll.findViewById(R.id.layout_tip);
        setTipLayout(layout_tips);
        TextView tv = ll.findViewById(R.id.tips_guide);
        tv.setText(tips);
        return ll;
    }

    /**
     * Sets the tip width to the screen width in pixels minus 100, so a 1080 px wide screen gives
     * 980 px. The cast requires layout_tip's parameters to be LinearLayout.LayoutParams.
     */
    private void setTipLayout(LinearLayout layout) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = dm.widthPixels-100;
        layout.setLayoutParams(layoutParams);
    }

    /**
     * The arguments come in the order left, right, top, bottom, but they are passed to setMargins
     * as left, top, right, bottom. Returns null for a null view. Parameters that are not margin
     * parameters are wrapped in new MarginLayoutParams before the margins are set.
     */
    public static ViewGroup.LayoutParams setViewMargin(View view, int left, int right, int top,
                                                       int bottom) {
        if (view == null) {
            return null;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            marginParams = new ViewGroup.MarginLayoutParams(params);
        }
        marginParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(marginParams);
        return marginParams;
    }
}
