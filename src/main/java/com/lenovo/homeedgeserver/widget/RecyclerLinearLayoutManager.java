package com.lenovo.homeedgeserver.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout of the app's RecyclerViews.
 */
public class RecyclerLinearLayoutManager extends LinearLayoutManager {

    public RecyclerLinearLayoutManager(Context context) {
        super(context);
    }
}
