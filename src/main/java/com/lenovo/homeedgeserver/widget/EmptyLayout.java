/*
 * Inflates the image-and-text layout into itself, stacked vertically and centred, and keeps both
 * child views so callers can change them by resource id.
 */
package com.lenovo.homeedgeserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homeedgeserver.R;

/**
 * Empty-state placeholder of a list: an image above a line of text, centred.
 */
public class EmptyLayout extends LinearLayout {

    private final ImageView mEmptyIv;
    private final TextView mEmptyTv;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Passing this as the root attaches the layout's children straight to this view, so the
        // lookups below find them; ids missing from that layout would leave the fields null.
        LayoutInflater.from(context).inflate(R.layout.widget_empty_layout, this);
        mEmptyIv = findViewById(R.id.widget_empty_image);
        mEmptyTv = findViewById(R.id.widget_empty_text);
    }

    public void setEmptyImage(int resId) {
        mEmptyIv.setImageResource(resId);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setEmptyContent(int resId) {
        mEmptyTv.setText(resId);
    }
}
