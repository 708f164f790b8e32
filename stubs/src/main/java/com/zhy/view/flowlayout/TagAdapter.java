// Stand-in for the FlowLayout library (com.zhy, not served by any registry here), written from the app's callers.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/** Makes one view per item of a list; notifyDataChanged has the TagFlowLayout showing it rebuild. */
public abstract class TagAdapter<T> {
    final List<T> data;
    Runnable observer;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
