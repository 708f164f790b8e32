/*
 * Full-screen player for a media file on the device. The intent supplies either a serialized
 * OneFile or a path with a cover and a name; initViews builds the open URL from the login session,
 * picks the player engine by extension and starts the GSY player widget. A progress listener
 * records the play position. When playback fails, or a sticky EventZenviVioMsg reports a usable
 * port, the URL is rebuilt from the current session and play resumes at that position. While the
 * activity is resumed, a background UiThread posts a message every 3.5 s, and the handler checks
 * free memory and re-seeks when it runs low.
 */
package com.lenovo.homeedgeserver.ui.media;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.eventbus.EventZenviVioMsg;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.DeviceUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.VideoPlayer;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerManager;

public class VideoPlayerActivity extends MyBaseActivity {
    private final static String TAG = VideoPlayerActivity.class.getSimpleName();
    private final static int MSG_REFRESH_UI = 10;
    private VideoPlayer videoPlayer;
    private OneFile mOneFile;
    private String mVideoPath;
    private String url;
    private String title;
    private String mCoverUrl;
    private LoginSession mLoginSession;
    /**
     * Set by onPrepared and cleared after the first retry in onPlayError, so the next error takes
     * the other branch.
     */
    private boolean isPrepared = false;
    /**
     * Last position reported by the progress listener, used as the seek target when playback is
     * restarted.
     */
    private long playPosition;

    private OrientationUtils orientationUtils;

    /**
     * Only onPrepared, onClickStartError and onPlayError do anything; the other callbacks are
     * empty.
     */
    private final VideoAllCallBack videoAllCallBack = new VideoAllCallBack() {
        @Override
        public void onStartPrepared(String url, Object... objects) {

        }

        @Override
        public void onPrepared(String url, Object... objects) {
            Log.d(TAG, "================ video onPrepared ================");
            isPrepared = true;
        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {

        }

        @Override
        public void onClickStartError(String url, Object... objects) {
            Log.d(TAG, "================ video onClickStartError ================");
        }

        @Override
        public void onClickStop(String url, Object... objects) {

        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickResume(String url, Object... objects) {

        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {

        }

        @Override
        public void onAutoComplete(String url, Object... objects) {

        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {

        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {

        }

        @Override
        public void onQuitSmallWidget(String url, Object... objects) {

        }

        @Override
        public void onEnterSmallWidget(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekLight(String url, Object... objects) {

        }

        @Override
        public void onPlayError(String url, Object... objects) {
            Log.e(TAG, "onPlayError, url is " + url);
            Log.e(TAG, "onPlayError, playPosition is " + playPosition);
            // If the player had prepared, playback restarts through startPlayAgain, which also
            // checks the M2M port. Otherwise, if some progress was recorded, the URL is rebuilt
            // from a fresh session and set up again without a seek. With neither, the error is
            // only logged.
            if (isPrepared) {
                startPlayAgain();
                isPrepared = false;
            } else if (playPosition > 0) {
                mLoginSession = LoginManage.getInstance().getLoginSession();
                String newUrl = genPlayUrl();
                Log.e(TAG, "onPlayError, update url to  " + newUrl);
                videoPlayer.setUp(newUrl, true, title);
            }
        }

        @Override
        public void onClickBlank(String url, Object... objects) {

        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {

        }
    };

    /**
     * Sets the static PlayerFactory and CacheFactory choices, which apply to players set up
     * afterwards. The vendor test runs first: for files over 3,221,225,472 bytes (3 × 1024³) it
     * forces Ijk and leaves the cache manager as it was. Each listed extension selects Exo with
     * the Exo cache, and the match is case-sensitive, so "clip.MKV" falls through to Ijk. A null
     * title would throw here.
     */
    private boolean availExoPlayer(String videoTitle, long fileSize) {
        if (DeviceUtils.getDeviceVendor(this).toLowerCase().contains("meizu")
                && fileSize > 3221225472L) {
            Log.d(TAG, "availExoPlayer: phohne is meizu, file size more than 3G  ");
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            return false;
        }

        // The extension checks that follow all end the same way: Exo player, Exo cache, return
        // true.
        if (videoTitle.endsWith(".mp3")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".flac")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".flv")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".mov") || videoTitle.endsWith(".mkv")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".ogg")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".wav")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".3gp")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".f4v")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".m4v")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }


        if (videoTitle.endsWith(".mts")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        if (videoTitle.endsWith(".ts")) {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            return true;
        }

        // Any extension not listed above uses Ijk with the proxy cache.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        CacheFactory.setCacheManager(ProxyCacheManager.class);
        return false;
    }

    private void initViews() {
        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.setShowPauseCover(false);

        Intent intent = getIntent();
        if (intent != null) {
            mOneFile = (OneFile) intent.getSerializableExtra("file");
            // Path mode is used only when there is no OneFile extra and a videoPath is present.
            // Every other case takes the OneFile branch, which expects a "file" extra.
            if (mOneFile == null && intent.hasExtra("videoPath")) {
                String videoPath = intent.getStringExtra("videoPath");
                mVideoPath = videoPath;
                // Relies on mLoginSession, which onCreate sets before calling initViews.
                url = OneDeviceApi.genOpenUrl(mLoginSession, videoPath);
                mCoverUrl = intent.getStringExtra("videoCoverPath");
                title = intent.getStringExtra("videoName");
            } else {
                url = OneDeviceApi.genOpenUrl(mLoginSession, mOneFile);
                mCoverUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, mOneFile);
                title = mOneFile.getName();
            }
        }

        // A video opened by path has no OneFile, so its size is unknown
        availExoPlayer(title, mOneFile != null ? mOneFile.getSize() : 0L);
        // availExoPlayer has already run, so the factories are set before this setUp and the start
        // call below.
        videoPlayer.setUp(url, true, title);
        ImageView imageView = new ImageView(this);
        Glide.with(this)
                .load(mCoverUrl)
                .apply(new RequestOptions().centerCrop())
                .into(imageView);
        imageView.setImageResource(R.drawable.icon_launcher_default);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // The fullscreen button toggles orientation through OrientationUtils. The back button goes
        // through onBackPressed, so leaving fullscreen is handled there.
        videoPlayer.getFullscreenButton().setOnClickListener(view -> orientationUtils.resolveByClick());
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(view -> onBackPressed());
        videoPlayer.startPlayLogic();
        videoPlayer.setDialogProgressColor(R.color.transparent, R.color.transparent);
        videoPlayer.getCurrentPositionWhenPlaying();
        videoPlayer.setVideoAllCallBack(videoAllCallBack);
        // Each progress tick overwrites playPosition, which startPlayAgain later passes to
        // setSeekOnStart.
        videoPlayer.setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) ->
                playPosition = currentPosition);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void Event(EventZenviVioMsg m) {

        Log.d(TAG,"onM2mChange "+String.format("Event: p2pType is %d, port is %d",
                m.getP2pType(), m.getPort()));
        int port = m.getPort();
        if (port < 0) {
            return;
        }

        LoginManage.getInstance().getM2mDeviceManager().getCameraInfo();
        if (m.getP2pType() > 0) {
            if (m.getP2pType() == 1) {
                startPlayAgain();
            } else {
                handler.postDelayed(this::startPlayAgain, 2000);
            }
        }
    }

    /**
     * Returns without change if there is no M2M manager, if the local port mapped for the camera's
     * HTTP port is 0 or less, or if playPosition is negative. Otherwise it refreshes the session,
     * rebuilds the URL and restarts at playPosition.
     */
    private void startPlayAgain() {
        M2MDeviceManager m2mDeviceManager = LoginManage.getInstance().getM2mDeviceManager();
        if (m2mDeviceManager == null) {
            return;
        }

        Log.d(TAG, " m2m type is " + m2mDeviceManager.getP2PType());
        CameraInfo info = (CameraInfo) m2mDeviceManager.getCameraInfo();
        int port = m2mDeviceManager.getLocalPort(info.HTTP_PORT);
        Log.d(TAG, "startPlayAgain: port:" + port);
        if (port <= 0) {
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        Log.d(TAG, "onM2mChange: playPosition is " + playPosition);
        if (playPosition < 0) {
            return;
        }
        Log.d(TAG, "onM2mChange: playPosition is " + playPosition);
        url = genPlayUrl();
        Log.d(TAG, "startPlayAgain: url:" + url);

        videoPlayer.setUp(url, true, title);
        videoPlayer.setSeekOnStart(playPosition);
        videoPlayer.startPlayLogic();
    }

    /**
     * Uses the stored path when the activity was opened by path, and the OneFile otherwise,
     * matching the choice made in initViews.
     */
    private String genPlayUrl() {
        if (mOneFile == null && mVideoPath != null) {
            return OneDeviceApi.genOpenUrl(mLoginSession, mVideoPath);
        }
        return OneDeviceApi.genOpenUrl(mLoginSession, mOneFile);
    }


    @Override
    public void onBackPressed() {
        // While OrientationUtils reports screen type 0, back clicks the fullscreen button and
        // stays on the screen.
        if (orientationUtils.getScreenType() == 0) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }

        // Clearing the callback first means a playback error raised while the activity closes no
        // longer triggers a restart.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
        // The refresh thread is stopped, not paused; onResume starts a fresh one.
        stopRefreshUiThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
        startRefreshUiThread();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setEventMsgListener(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Must precede initViews, which builds the open and thumbnail URLs from this session.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
        EventBus.getDefault().register(this);
        // Clears the cache of whichever manager availExoPlayer selected; onDestroy clears it
        // again.
        CacheFactory.getCacheManager().clearCache(this, null, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any delayed startPlayAgain and pending refresh messages so none run after destroy.
        handler.removeCallbacksAndMessages(null);
        GSYVideoManager.releaseAllVideos();
        videoPlayer.release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }

        if(EventBus.getDefault().isRegistered(this)){
            // removeAllStickyEvents clears every sticky event on the default bus, not only the
            // ones this activity received.
            EventBus.getDefault().removeAllStickyEvents();//移除所有的Sticky事件
            EventBus.getDefault().unregister(this);
        }

        CacheFactory.getCacheManager().clearCache(this, null, "");
    }

    /**
     * Posts a refresh message every 3500 ms until stopped. pauseThread makes the loop wait on the
     * thread's monitor, and resumeThread notifies it. stopThread sets the flag and interrupts the
     * thread to break a sleep or a wait. If the interrupt lands in wait, one more message is sent
     * before the loop sees the flag.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        UiThread() {
            super();
        }

        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // The flag is checked again under the lock, so a resumeThread that
                            // runs between the outer check and wait does not leave the thread
                            // waiting.
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    //休眠，避免过多发送刷新UI
                    Thread.sleep(3500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            interrupt();
        }

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }
    }


    /**
     * Null whenever no refresh thread is running; stopRefreshUiThread resets it.
     */
    private UiThread mThread = null;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    getFreeMem();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The threshold is 500 × 1024 × 1024 = 524,288,000 bytes. Below it, the player seeks to its
     * current position.
     */
    public void getFreeMem() {
        //取得ActivityManager
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        //取得内存信息
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        long availMem = mi.availMem;
        Log.d(TAG, "getFreeMem: availMemory is " + Utils.formatSize(availMem));
        if (availMem < 500 * 1024 * 1024) {
            long curPos = videoPlayer.getCurrentPositionWhenPlaying();
            videoPlayer.seekTo(curPos);
        }
    }

    private void startRefreshUiThread() {
        // Starts a new thread only when none exists or the previous one has ended, so repeated
        // resumes do not stack threads.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * Pauses the refresh thread by setting its pause flag; does nothing when no thread exists.
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Wakes a paused refresh thread through resumeThread; does nothing when no thread exists.
     */
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Dropping the reference makes the next startRefreshUiThread create a new thread,
            // because a stopped Thread cannot be started again.
            mThread = null;
        }
    }
}
