// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.io.File;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * A video view that plays a URL or file path with Android's MediaPlayer onto a TextureView. It
 * draws plain controls of its own (back button and title on top; play/pause, time, seek bar and
 * fullscreen button below; a thumbnail before playing) and puts the layout of getLayoutId(), when
 * there is one, over them. With touch gestures on, a sideways drag seeks, an up/down drag changes
 * the volume (right half) or the brightness (left half); a tap shows or hides the controls.
 * startWindowFullscreen moves playback into a copy of this player over the whole window; that
 * copy's back or fullscreen button brings it back.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3, DONE = 4, ERROR = 5;
    private static final int NONE = 0, SEEK = 1, VOLUME = 2, LIGHT = 3;

    protected boolean mHadPlay;
    protected TextureView mTextureView;
    protected boolean mCache;
    protected File mCachePath;
    protected String mTitle;

    // Set in init(), which runs from the constructor: no field initialisers below.
    private boolean mIfCurrentIsFullscreen;
    private String mUrl;
    private long mSeekOnStart;
    /**
     * Each player in this stub owns its own MediaPlayer. The library instead keeps the playing
     * media player in the GSYVideoManager singleton, which all players share.
     */
    private MediaPlayer mPlayer;
    private int mState;
    private int mBuffered;
    private boolean mPausedByLifecycle;
    private boolean mShowPauseCover;
    private boolean mTouchWidget;
    private Surface mSurface;
    private VideoAllCallBack mCallBack;
    private GSYVideoProgressListener mProgressListener;
    private GSYBaseVideoPlayer mSmallPlayer;
    private ImageView mBack, mStart, mFullscreen, mPauseCover;
    private TextView mTitleView, mCurrentTime, mTotalTime, mSeekText;
    private SeekBar mSeekBar;
    private ProgressBar mSeekProgress;
    private LinearLayout mTopBar, mBottomBar, mSeekDialog;
    private FrameLayout mThumb;
    private Runnable mTicker;
    private int mGesture;
    private float mDownX, mDownY, mStartLight;
    private long mStartPosition, mSeekTarget;
    private int mStartVolume;

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** A layout put over the player's own controls; 0 for none. */
    public int getLayoutId() {
        // Returns 0 here, so no layout is inflated over the controls this class draws itself. In
        // the library, getLayoutId is abstract and StandardGSYVideoPlayer supplies its standard
        // control layout.
        return 0;
    }

    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        FrameLayout surfaceContainer = new FrameLayout(context);
        addView(surfaceContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureView = new VideoTexture(context);
        mTextureView.setSurfaceTextureListener(this);
        surfaceContainer.addView(mTextureView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPauseCover = new ImageView(context);
        mPauseCover.setVisibility(GONE);
        addView(mPauseCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mThumb = new FrameLayout(context);
        mThumb.setOnClickListener(v -> clickStart());
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTopBar = bar(context, Gravity.TOP);
        mBack = button(context, mTopBar, android.R.drawable.ic_menu_revert);
        mTitleView = text(context, mTopBar);
        mTitleView.setVisibility(GONE);
        mBack.setVisibility(GONE);

        mBottomBar = bar(context, Gravity.BOTTOM);
        mStart = button(context, mBottomBar, android.R.drawable.ic_media_play);
        mStart.setOnClickListener(v -> clickStart());
        mCurrentTime = text(context, mBottomBar);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
        mBottomBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (prepared()) {
                    seekTo(seekBar.getProgress() * (long) mPlayer.getDuration() / 100);
                    fire(mIfCurrentIsFullscreen ? c -> c.onClickSeekbarFullscreen(mUrl, mTitle, GSYBaseVideoPlayer.this)
                            : c -> c.onClickSeekbar(mUrl, mTitle, GSYBaseVideoPlayer.this));
                }
            }
        });
        mTotalTime = text(context, mBottomBar);
        mFullscreen = button(context, mBottomBar, android.R.drawable.ic_menu_zoom);
        mFullscreen.setOnClickListener(v -> toggleFullscreen());
        if (mIfCurrentIsFullscreen) {
            mBack.setVisibility(VISIBLE);
            mBack.setOnClickListener(v -> toggleFullscreen());
        }

        mSeekDialog = new LinearLayout(context);
        mSeekDialog.setOrientation(LinearLayout.VERTICAL);
        mSeekDialog.setBackgroundColor(0x99000000);
        mSeekDialog.setPadding(dp(12), dp(8), dp(12), dp(8));
        mSeekDialog.setVisibility(GONE);
        mSeekText = text(context, mSeekDialog);
        mSeekProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mSeekProgress.setMax(100);
        mSeekDialog.addView(mSeekProgress, new LinearLayout.LayoutParams(dp(120), LayoutParams.WRAP_CONTENT));
        addView(mSeekDialog, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        }
        mTicker = () -> {
            updateProgress();
            if (mState == PLAYING) {
                postDelayed(mTicker, 500);
            }
        };
        showState();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private LinearLayout bar(Context context, int gravity) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48), gravity));
        return bar;
    }

    private ImageView button(Context context, LinearLayout bar, int icon) {
        ImageView b = new ImageView(context);
        b.setImageResource(icon);
        b.setScaleType(ImageView.ScaleType.CENTER);
        bar.addView(b, new LinearLayout.LayoutParams(dp(48), dp(48)));
        return b;
    }

    private TextView text(Context context, LinearLayout parent) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setSingleLine();
        t.setPadding(dp(4), 0, dp(4), 0);
        parent.addView(t, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return t;
    }

    private void fire(Consumer<VideoAllCallBack> call) {
        if (mCallBack != null) {
            call.accept(mCallBack);
        }
    }

    private boolean prepared() {
        return mPlayer != null && (mState == PLAYING || mState == PAUSED || mState == DONE);
    }

    // ---- set-up and playback ----

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (!TextUtils.equals(url, mUrl) || mPlayer == null) {
            releasePlayer();
            mUrl = url;
            mState = IDLE;
            mHadPlay = false;
        }
        // cacheWithPlay and cachePath are only stored and handed over on fullscreen; this stub
        // never caches while playing. In the library, true plays the URL through a local caching
        // proxy.
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mTitleView.setText(title);
        showState();
        return true;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    /** Opens the URL from the start (or from setSeekOnStart's position) and plays it once prepared. */
    public void startPlayLogic() {
        releasePlayer();
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        fire(c -> c.onStartPrepared(mUrl, mTitle, this));
        // Every engine kind here yields Android's MediaPlayer. With the library's default
        // IjkPlayerManager, playback goes through ijkplayer instead.
        mPlayer = PlayerFactory.getPlayManager().newPlayer();
        GSYVideoManager.track(this, true);
        bind();
        mState = PREPARING;
        showState();
        try {
            mPlayer.setDataSource(getContext(), Uri.parse(mUrl));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void bind() {
        mPlayer.setSurface(mSurface);
        mPlayer.setOnPreparedListener(this::onPrepared);
        mPlayer.setOnCompletionListener(mp -> {
            mState = DONE;
            updateProgress();
            showState();
            fire(c -> c.onAutoComplete(mUrl, mTitle, this));
        });
        mPlayer.setOnErrorListener(this::onError);
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBuffered = percent);
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            ((VideoTexture) mTextureView).setVideoSize(w, h);
            changeTextureViewShowType();
        });
    }

    private void onPrepared(MediaPlayer mp) {
        if (mSeekOnStart > 0) {
            mp.seekTo((int) mSeekOnStart);
            mSeekOnStart = 0;
        }
        // Paused by the activity while it was opening: stays paused until onVideoResume.
        if (mPausedByLifecycle) {
            mState = PAUSED;
        } else {
            mp.start();
            mState = PLAYING;
        }
        mHadPlay = true;
        showState();
        fire(c -> c.onPrepared(mUrl, mTitle, this));
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        mState = ERROR;
        showState();
        fire(c -> c.onPlayError(mUrl, mTitle, this, what, extra));
        return true;
    }

    private void releasePlayer() {
        removeCallbacks(mTicker);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            GSYVideoManager.track(this, false);
        }
        mState = IDLE;
    }

    /** The start button: start, pause or resume. */
    private void clickStart() {
        if (TextUtils.isEmpty(mUrl)) {
            fire(c -> c.onClickStartError(mUrl, mTitle, this));
        } else if (mState == PLAYING) {
            pause();
            fire(mIfCurrentIsFullscreen ? c -> c.onClickStopFullscreen(mUrl, mTitle, this) : c -> c.onClickStop(mUrl, mTitle, this));
        } else if (mState == PAUSED) {
            resume();
            fire(mIfCurrentIsFullscreen ? c -> c.onClickResumeFullscreen(mUrl, mTitle, this) : c -> c.onClickResume(mUrl, mTitle, this));
        } else if (mState != PREPARING) {
            fire(c -> c.onClickStartIcon(mUrl, mTitle, this));
            startPlayLogic();
        }
    }

    private void pause() {
        mPlayer.pause();
        mState = PAUSED;
        if (mShowPauseCover && mTextureView.isAvailable()) {
            mPauseCover.setImageBitmap(mTextureView.getBitmap());
            mPauseCover.setVisibility(VISIBLE);
        }
        showState();
    }

    private void resume() {
        mPlayer.start();
        mState = PLAYING;
        showState();
    }

    public void onVideoPause() {
        if (mState == PLAYING || mState == PREPARING) {
            mPausedByLifecycle = true;
            if (mState == PLAYING) {
                pause();
            }
        }
    }

    public void onVideoResume() {
        if (mState == PAUSED && mPausedByLifecycle) {
            resume();
        }
        mPausedByLifecycle = false;
    }

    public void release() {
        releasePlayer();
        mHadPlay = false;
        showState();
    }

    /** Seeks to ms now, or once prepared when still opening. */
    public void seekTo(long position) {
        if (prepared()) {
            mPlayer.seekTo((int) position);
            updateProgress();
        } else {
            mSeekOnStart = position;
        }
    }

    public void setSeekOnStart(long position) {
        mSeekOnStart = position;
    }

    public long getCurrentPositionWhenPlaying() {
        return prepared() ? mPlayer.getCurrentPosition() : 0;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    // ---- what the controls show ----

    public TextView getTitleTextView() {
        return mTitleView;
    }

    public ImageView getBackButton() {
        return mBack;
    }

    public ImageView getFullscreenButton() {
        return mFullscreen;
    }

    /** The view shown before playback starts (a tap on it starts playing). */
    public void setThumbImageView(View view) {
        mThumb.removeAllViews();
        mThumb.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether a paused video keeps showing its last frame as a still picture. */
    public void setShowPauseCover(boolean show) {
        mShowPauseCover = show;
    }

    public void setIsTouchWiget(boolean touch) {
        mTouchWidget = touch;
    }

    /** Colours of the bar shown while seeking by touch: the played part and the rest. */
    public void setDialogProgressColor(int highLightColor, int normalColor) {
        mSeekProgress.setProgressTintList(ColorStateList.valueOf(highLightColor));
        mSeekProgress.setProgressBackgroundTintList(ColorStateList.valueOf(normalColor));
    }

    private void showState() {
        boolean playing = mState == PLAYING;
        mStart.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mThumb.setVisibility(mHadPlay || mState == PREPARING ? GONE : VISIBLE);
        if (mState != PAUSED) {
            mPauseCover.setVisibility(GONE);
        }
        setKeepScreenOn(playing);
        removeCallbacks(mTicker);
        if (playing) {
            post(mTicker);
        }
        updateProgress();
    }

    private void updateProgress() {
        long pos = getCurrentPositionWhenPlaying(), duration = prepared() ? mPlayer.getDuration() : 0;
        int percent = duration > 0 ? (int) (pos * 100 / duration) : 0;
        mSeekBar.setProgress(percent);
        mSeekBar.setSecondaryProgress(mBuffered);
        mCurrentTime.setText(time(pos));
        mTotalTime.setText(time(duration));
        if (mProgressListener != null && mState == PLAYING) {
            mProgressListener.onProgress(percent, mBuffered, pos, duration);
        }
    }

    private static String time(long ms) {
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    // ---- the picture ----

    /** Re-measures the picture for GSYVideoType's current show type. */
    protected void changeTextureViewShowType() {
        mTextureView.requestLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        onSurfaceAvailable(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        onSurfaceSizeChanged(mSurface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** The picture's surface is ready: playback draws onto it. */
    public void onSurfaceAvailable(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        changeTextureViewShowType();
    }

    /** Sizes itself inside its parent by the video's size and GSYVideoType's show type. */
    private static class VideoTexture extends TextureView {
        private int videoW, videoH;

        VideoTexture(Context context) {
            super(context);
        }

        void setVideoSize(int w, int h) {
            videoW = w;
            videoH = h;
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
            int type = GSYVideoType.getShowType();
            float ratio = type == GSYVideoType.SCREEN_TYPE_16_9 ? 16 / 9f : type == GSYVideoType.SCREEN_TYPE_4_3 ? 4 / 3f
                    : videoW > 0 && videoH > 0 ? videoW / (float) videoH : 0;
            if (type >= 0 && ratio > 0 && w > 0 && h > 0) {
                // Fit inside, or (FULL) cover the parent, which crops what sticks out.
                if ((w / (float) h > ratio) != (type == GSYVideoType.SCREEN_TYPE_FULL)) {
                    w = Math.round(h * ratio);
                } else {
                    h = Math.round(w / ratio);
                }
            }
            setMeasuredDimension(w, h);
        }
    }

    // ---- touch: tap toggles the controls; drags seek, or change volume or brightness ----

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mGesture = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mGesture == NONE && mTouchWidget && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    startGesture(Math.abs(dx) > Math.abs(dy));
                }
                moveGesture(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mGesture = NONE;
                mSeekDialog.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }

    private void startGesture(boolean sideways) {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        Activity activity = activity();
        if (sideways) {
            if (prepared()) {
                mGesture = SEEK;
                mStartPosition = mSeekTarget = mPlayer.getCurrentPosition();
                mSeekDialog.setVisibility(VISIBLE);
            }
        } else if (mDownX > getWidth() / 2f) {
            mGesture = audio != null ? VOLUME : NONE;
            mStartVolume = audio != null ? audio.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        } else if (activity != null) {
            mGesture = LIGHT;
            float light = activity.getWindow().getAttributes().screenBrightness;
            mStartLight = light < 0 ? 0.5f : light;
        }
    }

    private void moveGesture(float dx, float dy) {
        if (mGesture == SEEK) {
            long duration = mPlayer.getDuration();
            mSeekTarget = Math.max(0, Math.min(duration, mStartPosition + (long) (dx / getWidth() * duration)));
            mSeekText.setText(time(mSeekTarget) + " / " + time(duration));
            mSeekProgress.setProgress(duration > 0 ? (int) (mSeekTarget * 100 / duration) : 0);
        } else if (mGesture == VOLUME) {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(-dy / getHeight() * max)));
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } else if (mGesture == LIGHT) {
            Activity activity = activity();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = Math.max(0.01f, Math.min(1f, mStartLight - dy / getHeight()));
            activity.getWindow().setAttributes(lp);
        }
    }

    private void endGesture() {
        int gesture = mGesture;
        mGesture = NONE;
        mSeekDialog.setVisibility(GONE);
        if (gesture == NONE) {
            int show = mBottomBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
            mTopBar.setVisibility(show);
            mBottomBar.setVisibility(show);
            fire(mIfCurrentIsFullscreen ? c -> c.onClickBlankFullscreen(mUrl, mTitle, this) : c -> c.onClickBlank(mUrl, mTitle, this));
        } else if (gesture == SEEK) {
            if (prepared()) {
                seekTo(mSeekTarget);
            }
            fire(c -> c.onTouchScreenSeekPosition(mUrl, mTitle, this));
        } else if (gesture == VOLUME) {
            fire(c -> c.onTouchScreenSeekVolume(mUrl, mTitle, this));
        } else {
            fire(c -> c.onTouchScreenSeekLight(mUrl, mTitle, this));
        }
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    // ---- fullscreen ----

    private void toggleFullscreen() {
        if (mIfCurrentIsFullscreen) {
            if (mSmallPlayer != null) {
                mSmallPlayer.quitFullscreen(this);
            }
        } else {
            startWindowFullscreen(getContext(), true, true);
        }
    }

    /**
     * Shows a new player of this class over the whole window and moves playback into it; hides
     * the action bar and/or the status bar when asked.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activity();
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.mSmallPlayer = this;
        handOver(this, full);
        if (activity != null) {
            if (statusBar) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (actionBar && activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(full,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        fire(c -> c.onEnterFullscreen(mUrl, mTitle, full));
        return full;
    }

    private void quitFullscreen(GSYBaseVideoPlayer full) {
        Activity activity = activity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (activity.getActionBar() != null) {
                activity.getActionBar().show();
            }
        }
        handOver(full, this);
        resolveNormalVideoShow(full, (ViewGroup) full.getParent(), (GSYVideoPlayer) full);
        fire(c -> c.onQuitFullscreen(mUrl, mTitle, this));
    }

    /** Takes the fullscreen player (oldF) out of its parent (vp) once playback is back here. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && vp != null) {
            vp.removeView(oldF);
        }
        showState();
    }

    private static void handOver(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mTitleView.setText(from.mTitle);
        to.mCache = from.mCache;
        to.mCachePath = from.mCachePath;
        to.mCallBack = from.mCallBack;
        to.mProgressListener = from.mProgressListener;
        to.mTouchWidget = from.mTouchWidget;
        to.mShowPauseCover = from.mShowPauseCover;
        to.mHadPlay = from.mHadPlay;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mBuffered = from.mBuffered;
        to.releasePlayer();
        to.mPlayer = from.mPlayer;
        to.mState = from.mState;
        from.removeCallbacks(from.mTicker);
        from.mPlayer = null;
        from.mState = IDLE;
        if (to.mPlayer != null) {
            GSYVideoManager.track(from, false);
            GSYVideoManager.track(to, true);
            to.bind();
        }
        to.showState();
    }
}
