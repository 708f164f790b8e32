/*
 * A ListView that measures its height to fit all its rows instead of scrolling, so a surrounding
 * scroll container handles the scrolling.
 */
package com.lenovo.homeedgeserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Desc:  用于ScrollView嵌套ListView的情况.
 */

public class StickListView extends ListView {

    public StickListView(Context context) {
        super(context);
    }

    public StickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以AT_MOST模式和最大尺寸测量高度，使列表展开全部内容
        int measureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
