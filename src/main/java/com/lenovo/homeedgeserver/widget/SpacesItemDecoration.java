/*
 * Sets spacing for items in a RecyclerView driven by a GridLayoutManager. The gap is split between
 * neighbouring cells so that every column or row gap, and both outer edges, equal the configured
 * value. In vertical orientation, leftRight spaces the columns and topBottom separates rows. In
 * horizontal orientation the roles swap. Only the first span group gets a leading-edge gap, while
 * every item gets a trailing gap. The layout manager and item layout params are cast directly, so
 * any other layout manager fails with ClassCastException.
 */
package com.lenovo.homeedgeserver.widget;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int leftRight;
    private int topBottom;

    public SpacesItemDecoration(int leftRight, int topBottom) {
        super();
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        int position = parent.getChildAdapterPosition(view);

        //列数
        int spanCount = layoutManager.getSpanCount();


        int grout = layoutManager.getOrientation();
        if (grout == GridLayoutManager.VERTICAL) {
            // In vertical orientation the group index is the row, so only row 0 gets top spacing.
            int groupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);

            if (groupIndex == 0) {
                outRect.top = topBottom;
            }
            outRect.bottom = topBottom;

            // An item that fills the whole row has no neighbours in it, so it gets the full gap on
            // both sides.
            boolean fullSpan = layoutParams.getSpanSize() == spanCount;

            if (fullSpan) {
                outRect.left = leftRight;
                outRect.right = outRect.left;
            } else {
                // With spanCount 3 and leftRight 30, the right side is always 40 minus the left.
                // Columns 0, 1 and 2 get left/right of 30/10, 20/20 and 10/30, so every inner gap
                // is 10 + 20 = 30 and each outer edge is 30.
                outRect.left = (int) ((spanCount - layoutParams.getSpanIndex()) / (float) spanCount * leftRight);
                outRect.right = (int) ((float) leftRight * (spanCount + 1) / (float) spanCount - outRect.left);
            }
        } else {
            int groupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);

            if (groupIndex == 0) {
                outRect.left = leftRight;
            }
            outRect.right = leftRight;

            boolean fullSpan = layoutParams.getSpanSize() == spanCount;

            if (fullSpan) {
                outRect.top = topBottom;
                outRect.bottom = outRect.top;
            } else {
                // This is the same split applied along the vertical axis: with spanCount 3 and
                // topBottom 30, the rows get 30/10, 20/20 and 10/30.
                outRect.top = (int) ((spanCount - layoutParams.getSpanIndex()) / (float) spanCount * topBottom);
                outRect.bottom = (int) ((float) topBottom * (spanCount + 1) / (float) spanCount - outRect.top);
            }
        }

    }


}
