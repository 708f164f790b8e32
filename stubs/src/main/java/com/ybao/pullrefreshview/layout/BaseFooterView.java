// Stand-in for the PullRefreshView library (com.ybao, not served by any registry here), written from the app's callers.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;

/** The view below a PullRefreshLayout's content; pulling it out past its span height loads more. */
public abstract class BaseFooterView extends PullView {
    private OnLoadListener listener;

    public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void stopLoad() {
        hold(true);
    }

    @Override
    void begin() {
        setState(3);
        hold(false);
        if (listener != null) {
            listener.onLoad(this);
        }
    }

    public interface OnLoadListener {
        void onLoad(BaseFooterView footerView);
    }
}
