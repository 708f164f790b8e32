/*
 * A ListView that limits its visible height to a fixed number of rows. Once both an adapter and a
 * nonzero row cap are set, it measures the first row. If the adapter has more rows than the cap,
 * it sets an explicit height of row height times cap; otherwise it wraps content. Both setAdapter
 * and setFixItemCount recompute this, so they can be called in either order.
 */
package com.lenovo.homeedgeserver.widget.popmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FixItemListView extends ListView {
    private int mMaxItemCount;

    public FixItemListView(Context context) {
        super(context);
    }

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only row 0 is measured, so every row is taken to be that height. Example: a 48px row, a cap
     * of 5 and 8 items give a fixed height of 240px.
     */
    private void resetListViewHeight() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // With the cap at its default of 0, the layout params are left as they are.
        if (mMaxItemCount == 0 || adapter.getCount() == 0) {
            return;
        }
        View view = adapter.getView(0, null, this);
        // A spec value of 0 is UNSPECIFIED with size 0, so the row reports its natural height.
        view.measure(0, 0);
        int height = view.getMeasuredHeight();
        int count = adapter.getCount();
        LinearLayout.LayoutParams params;
        if (count <= mMaxItemCount) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * mMaxItemCount);
        }
        // This replaces any earlier params with new LinearLayout ones, so previously set margins
        // or weights do not carry over.
        setLayoutParams(params);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        resetListViewHeight();
    }

    public void setFixItemCount(int fixItemCount) {
        mMaxItemCount = fixItemCount;
        resetListViewHeight();
    }

}
