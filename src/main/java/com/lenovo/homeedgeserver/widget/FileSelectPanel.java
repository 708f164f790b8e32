/*
 * Shows a select-mode bar and passes its button taps to the one listener set through
 * setOnSelectListener. It keeps the total and selected counts last passed to updateCount. Both the
 * select button's label and the value it reports come from those two stored counts, so callers
 * must call updateCount after each change in selection for the two to match. Taps made before a
 * listener is set do nothing. The panel starts at zero of zero.
 */
package com.lenovo.homeedgeserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homeedgeserver.R;

/**
 * Top bar of select mode: cancel, the number of selected files, and select all / select none.
 */
public class FileSelectPanel extends LinearLayout {

    private final TextView mCountTv;
    private final Button mSelectBtn;
    private OnFileSelectListener mListener;
    /**
     * Last counts given to updateCount; the select button compares them on each tap.
     */
    private int totalCount = 0;
    private int selectCount = 0;

    public FileSelectPanel(Context context) {
        this(context, null);
    }

    public FileSelectPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.widget_white);
        LayoutInflater.from(context).inflate(R.layout.widget_file_select_panel, this);
        mCountTv = findViewById(R.id.widget_select_count);
        mSelectBtn = findViewById(R.id.widget_select_all);
        Button cancelBtn = findViewById(R.id.widget_select_cancel);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDismiss();
            }
        });
        // Asks for select all while some items are unselected, and for select none once all are.
        mSelectBtn.setOnClickListener(v -> {
            if (mListener != null) {
                // With 10 items and 3 selected this passes true; with 10 of 10 it passes false,
                // and so it does with 0 of 0.
                mListener.onSelect(totalCount > selectCount);
            }
        });
        // Fills the label and the count text before any caller does; with 0 of 0 the button reads
        // select none.
        updateCount(0, 0);
    }

    public void setOnSelectListener(OnFileSelectListener listener) {
        this.mListener = listener;
    }

    public void updateCount(int totalItemCount, int selectedCount) {
        this.totalCount = totalItemCount;
        this.selectCount = selectedCount;
        // The label changes only on exact equality, so a selected count above the total, or a
        // negative one, still shows select all.
        mSelectBtn.setText(totalItemCount == selectedCount ? R.string.panel_select_none : R.string.panel_select_all);
        // A negative count is shown as 0; the number goes into the string resource's format as
        // text.
        mCountTv.setText(String.format(getResources().getString(R.string.panel_selected_item),
                String.valueOf(Math.max(selectedCount, 0))));
    }

    public void showPanel(boolean isAnim) {
        setVisibility(VISIBLE);
        if (isAnim) {
            // Slides down from one full own height above its place (Y goes from -1 to 0 of its own
            // size) over 250 ms; X does not move.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(250);
            startAnimation(animation);
        }
    }

    /**
     * Hides the bar at once, with or without isAnim; only showing slides it in.
     */
    public void hidePanel(boolean isAnim) {
        setVisibility(GONE);
    }

    public interface OnFileSelectListener {
        void onSelect(boolean selectAll);

        void onDismiss();
    }
}
