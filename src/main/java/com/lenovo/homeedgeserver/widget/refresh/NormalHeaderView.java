/*
 * Shows pull-down refresh feedback with the same layout, fields and constructor chain as the
 * footer, translating integer states from its pull-refresh base class into a label and a state
 * image. States 1 and 2 show pull and release labels with arrows, state 3 shows a refreshing label
 * over a Glide-loaded GIF, and state 4 shows a completed label. Unlike the footer, it ignores
 * state changes until both views exist.
 */
package com.lenovo.homeedgeserver.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.homeedgeserver.R;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

/***
 * Description：
 * 默认样式的header
 *
 ***/

public class NormalHeaderView extends BaseHeaderView {

    private ImageView mStateIv;
    private TextView mTipsTv;

    public NormalHeaderView(Context context) {
        this(context, null);
    }

    public NormalHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_footer_normal, this, true);
        mTipsTv = findViewById(R.id.tips_info);
        mStateIv = findViewById(R.id.iv_state);
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    protected void onStateChange(int state) {
        // Guards against a call arriving before init has assigned both views; in that case nothing
        // is changed.
        if (mTipsTv == null || mStateIv == null) {
            return;
        }
        mTipsTv.setVisibility(VISIBLE);
        mStateIv.setVisibility(VISIBLE);
        // The arrows are the reverse of the footer's: state 1 shows a down arrow and state 2 an up
        // arrow, matching a downward pull.
        switch (state) {
            // pull to refresh
            case 1:
                mTipsTv.setText(R.string.pull_down_to_refresh_pull_label);
                mStateIv.setImageResource(R.drawable.ic_pull_arrow_down);
                break;
            // refreshing
            case 3:
                mTipsTv.setText(R.string.pull_down_to_refresh_refreshing_label);
                // The GIF is loaded with its decoded resource cached on disk, and the same
                // drawable is set as the error image, so a failed load still shows it.
                Glide.with(getContext())
                        .asGif()
                        .load(R.drawable.loading)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .fitCenter()
                                .error(R.drawable.loading))
                        .into(mStateIv);
                break;
            // release to refresh
            case 2:
                mTipsTv.setText(R.string.pull_down_to_refresh_release_label);
                mStateIv.setImageResource(R.drawable.ic_pull_arrow_up);
                break;
            // refresh completed
            case 4:
                // The completed label is the same string resource the footer uses, and the image
                // is left as the previous state set it.
                mTipsTv.setText(R.string.pull_up_to_refresh_refreshing_completed);
                break;
        }
    }

    @Override
    public float getSpanHeight() {
        // The span height is the view's full current height, so it is 0 until the view has been
        // laid out.
        return getHeight();
    }
}
