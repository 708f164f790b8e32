/*
 * One Matrix maps picture pixels to view pixels, and both the on-screen ImageView and clip() use
 * it, so the cut matches what the user saw. setImageSrc decodes a downsampled bitmap, and fitImage
 * places it to cover a centred square frame. onSizeChanged recomputes the frame, touch events pan
 * and zoom by changing the matrix, and dispatchDraw dims everything outside the frame.
 */
package com.lenovo.homeedgeserver.ui.mine.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Avatar crop view: shows a picture behind a square frame in the middle, lets the user move it
 * with one finger and zoom it with two, and cuts out what lies inside the frame.
 */
public class ClipViewLayout extends FrameLayout {

    private static final String TAG = ClipViewLayout.class.getSimpleName();
    /**
     * Longest side a picture is decoded with, to keep big photos in memory bounds.
     */
    private static final int MAX_SIDE = 1440;

    private final ImageView mImageView;
    /**
     * Bitmap-to-view mapping; fitImage resets it and gestures add to it.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Square crop frame in view coordinates; empty until the first layout.
     */
    private final RectF mFrame = new RectF();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the focus point between the fingers, so that spot stays under them.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /**
     * Loads the picture and fits it so that it just covers the frame, centred.
     */
    public void setImageSrc(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: a 4000x3000 photo gives 4000 >
            // 1440, then 2000 > 1440, then 1000, so inSampleSize is 4 and about 1000x750 is
            // decoded.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                mBitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.e(TAG, "setImageSrc: " + uri, e);
            // On any failure the image is cleared and fitImage returns early, so clip() then gives
            // null.
            mBitmap = null;
        }
        mImageView.setImageBitmap(mBitmap);
        fitImage();
    }

    /**
     * The part of the picture inside the frame, or null before a picture is shown and laid out.
     */
    public Bitmap clip() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return null;
        }
        // The frame's size in view pixels, truncated to int; parts of the frame the picture does
        // not cover stay transparent.
        Bitmap bitmap = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's top-left puts that corner at (0,0), so drawing with the same
        // matrix copies what lies inside the frame on screen.
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The side is 80% of the shorter view side: a 1080x1920 view gives 864, placed from (108,
        // 528) to (972, 1392).
        float side = Math.min(w, h) * 0.8f;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // Refitting here means any resize discards the user's pan and zoom.
        fitImage();
    }

    private void fitImage() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        // The larger ratio makes the picture cover the frame on both axes: an 864 frame and a
        // 1000x750 bitmap give max(0.864, 1.152) = 1.152, so 1152x864, overflowing sideways.
        float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2, mFrame.centerY() - mBitmap.getHeight() * scale / 2);
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event so pinches work alongside drags; returning true keeps the
        // move events coming.
        mScaleDetector.onTouchEvent(event);
        // A drag moves the picture only between one-finger events, so lifting one of two fingers
        // doesn't make it jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && mLastPointerCount == 1) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            mImageView.setImageMatrix(mMatrix);
        }
        // Updated on every event, so the next move is measured from the latest finger position.
        mLastX = event.getX();
        mLastY = event.getY();
        mLastPointerCount = event.getPointerCount();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        canvas.clipOutRect(mFrame);
        // Translucent black outside the frame; the clip is undone before the outline so the border
        // is not cut away.
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(mFrame, mFramePaint);
    }
}
