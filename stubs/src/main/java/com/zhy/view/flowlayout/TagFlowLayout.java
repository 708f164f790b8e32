// Stand-in for the FlowLayout library (com.zhy, not served by any registry here), written from the app's callers.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/** A FlowLayout whose children are the views a TagAdapter makes for its items. */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.observer = null;
        }
        this.adapter = adapter;
        adapter.observer = this::rebuild;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        fill(adapter);
    }

    private <T> void fill(TagAdapter<T> a) {
        for (int i = 0; i < a.data.size(); i++) {
            addView(a.getView(this, i, a.data.get(i)));
        }
    }
}
