/*
 * Builder collects sizes in dp, a colour and the last-line flag, and the private constructor turns
 * the sizes into pixels once. getItemOffsets reserves space to the right of and below each cell,
 * worked out from its adapter position and the column count. onDraw then paints the right and
 * bottom space it reads back from the layout manager, so the lines follow whatever the offsets
 * reserved. A layout manager other than GridLayoutManager is treated as one column.
 */
package com.lenovo.homeedgeserver.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.model.glide.DisplayUtil;

/**
 * Grid lines between the cells of a RecyclerView: a vertical line between columns, a horizontal
 * one under each row, and under the last row only when asked for. Built with Builder.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Colour comes from the builder; it stays 0, a fully transparent colour, if setColorResource
     * was never called.
     */
    private final Paint mPaint = new Paint();
    private final int mHorizontalSpan;
    private final int mVerticalSpan;
    private final boolean mShowLastLine;

    private MyItemDecoration(Builder builder) {
        mPaint.setColor(builder.color);
        // Converted to pixels once here; offsets and drawing both use these pixel values.
        mHorizontalSpan = DisplayUtil.dip2px(builder.context, builder.horizontalSpan);
        mVerticalSpan = DisplayUtil.dip2px(builder.context, builder.verticalSpan);
        mShowLastLine = builder.showLastLine;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets at all.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Span size lookups are not read: each item counts as one column wide, so offsets follow
        // position alone.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int count = state.getItemCount();
        // For example 4 columns and 6 items: items 4 and 5 form the last row.
        boolean lastColumn = position % spanCount == spanCount - 1;
        boolean lastRow = position / spanCount == (count - 1) / spanCount;
        // Left and top stay 0, so each line belongs to the cell on its left or above it.
        outRect.set(0, 0, lastColumn ? 0 : mHorizontalSpan, lastRow && !mShowLastLine ? 0 : mVerticalSpan);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Reads back the offsets set in getItemOffsets rather than working them out again.
            int right = manager.getRightDecorationWidth(child);
            int bottom = manager.getBottomDecorationHeight(child);
            // The right strip runs down past the cell into the bottom gap, filling the corner
            // where two lines cross.
            canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + right, child.getBottom() + bottom, mPaint);
            // The bottom strip spans only the cell's width; the right strip already covers the
            // corner.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + bottom, mPaint);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Both spans default to 0 dp, which leaves no gap.
         */
        private float horizontalSpan;
        private float verticalSpan;
        private int color;
        /**
         * Defaults to true: the last row gets a bottom line unless this is turned off.
         */
        private boolean showLastLine = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Width in dp of the lines between columns.
         */
        public Builder setHorizontalSpan(float dp) {
            this.horizontalSpan = dp;
            return this;
        }

        /**
         * Height in dp of the lines between rows.
         */
        public Builder setVerticalSpan(float dp) {
            this.verticalSpan = dp;
            return this;
        }

        public Builder setColorResource(int colorRes) {
            // Resolved to a colour value now, with the builder's context.
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public MyItemDecoration build() {
            return new MyItemDecoration(this);
        }
    }
}
