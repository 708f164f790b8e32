// Stand-in for the PullRefreshView library (com.ybao, not served by any registry here), written from the app's callers.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;

/** The view above a PullRefreshLayout's content; pulling it out past its span height refreshes. */
public abstract class BaseHeaderView extends PullView {
    private OnRefreshListener listener;

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (state != 3) {
            begin();
        }
    }

    public void stopRefresh() {
        hold(true);
    }

    @Override
    void begin() {
        setState(3);
        hold(false);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(BaseHeaderView headerView);
    }
}
