/*
 * Custom view that draws a circular progress ring. setProgress clamps and stores the value, then
 * invalidates. onDraw redraws the grey track, the progress arc and the centred percent text at the
 * current size. The paints are set up once in the constructor, with dp sizes converted through
 * DisplayUtil.
 */
package com.lenovo.homeedgeserver.model.glide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;

/**
 * Round progress indicator: a grey ring, an arc from the top for the progress (0-100) and the
 * percentage in the middle.
 */
public class CircleProgressView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress = 0;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4dp stroke is shared by track and arc; onDraw insets the oval by half of it so the
        // stroke stays inside the view.
        float stroke = DisplayUtil.dip2px(context, 4);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.line_gray));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.text_main_color));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(DisplayUtil.dip2px(context, 14));
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Values outside 0-100 are clamped.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2;
        // The ring fits the shorter side and is centred on the longer one; e.g. 200x120 px with an
        // 8px stroke: size 120, left 40+4=44, top 0+4=4, oval from 44,4 to 156,116.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // Start angle -90 puts zero at twelve o'clock; the sweep scales 0-100 to 0-360 degrees,
        // e.g. 25 gives 90 degrees, a quarter turn clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mArcPaint);
        // Ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down enough to centre the glyphs vertically.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", getWidth() / 2f, y, mTextPaint);
    }
}
