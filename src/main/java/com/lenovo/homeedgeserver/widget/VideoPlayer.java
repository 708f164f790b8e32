/*
 * Video player view built on the GSY standard player that adds a button cycling the picture's
 * display mode and plays one entry from a list of video sources. A click on the scale button moves
 * mType through 0 to 4 and back, and resolveTypeUI turns that value into a label and a show type,
 * then lays out the texture view again. When going full screen the list, position and mode are
 * copied to the new player, and when returning they are copied back and the source is set up
 * again, so both players show the same mode.
 */
package com.lenovo.homeedgeserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.deviceapi.bean.videoplayer.SwitchVideoModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends StandardGSYVideoPlayer {

    /**
     * Sources to choose from; mSourcePosition indexes into this list.
     */
    private List<SwitchVideoModel> mUrlList = new ArrayList<>();
    //当前显示比例
    private int mType = 0;
    private int mTransformSize = 0;
    //当前播放地址在列表中的位置，全屏时传给全屏的Player
    private int mSourcePosition = 0;
    /**
     * Copied between the normal and full-screen players along with mType.
     */
    private String mTypeText = getResources().getString(R.string.standard);

    /**
     * Button whose click cycles the mode and whose text shows the current mode label.
     */
    private TextView mMoreScale;

    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_player;
    }

    /**
     * The base init inflates the layout from getLayoutId, so the scale button can only be looked
     * up after it.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        initView();
    }

    private void initView() {
        mMoreScale = findViewById(R.id.moreScale);

        //切换显示比例
        mMoreScale.setOnClickListener(v -> {
            // Clicks before playback has started are ignored, leaving mType unchanged.
            if (!mHadPlay) {
                return;
            }
            // Cycles 0, 1, 2, 3, 4 and back to 0; four clicks from the default reach 4 and a fifth
            // returns to 0.
            switch (mType) {
                case 0:
                    mType = 1;
                    break;
                case 1:
                    mType = 2;
                    break;
                case 2:
                    mType = 3;
                    break;
                case 3:
                    mType = 4;
                    break;
                case 4:
                    mType = 0;
                    break;
            }
            resolveTypeUI();
        });
    }

    /**
     * 处理显示逻辑
     */
    private void resolveTypeUI() {
        if (!mHadPlay) {
            return;
        }
        // Each mode sets the button label and then the show type through a static call on
        // GSYVideoType rather than on this instance.
        switch (mType) {
            case 1: {
                mMoreScale.setText("16:9");
                GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9);
            }
            break;
            case 2: {
                mMoreScale.setText("4:3");
                GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_4_3);
            }
            break;
            case 3: {
                mMoreScale.setText("全屏");
                GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
            }
            break;
            case 4: {
                mMoreScale.setText("拉伸全屏");
                GSYVideoType.setShowType(-4);
            }
            break;
            case 0: {
                mMoreScale.setText("默认比例");
                GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
            }
            break;
        }

        // Applies the new show type to the current texture view and requests a layout pass so the
        // picture is measured again.
        changeTextureViewShowType();
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        super.onSurfaceSizeChanged(surface, width, height);
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            VideoPlayer sampleCoverVideo = (VideoPlayer) gsyVideoPlayer;
            mSourcePosition = sampleCoverVideo.mSourcePosition;
            mType = sampleCoverVideo.mType;
            mTransformSize = sampleCoverVideo.mTransformSize;
            mTypeText = sampleCoverVideo.mTypeText;
            setUp(mUrlList, mCache, mCachePath, mTitle);
            resolveTypeUI();
        }
    }

    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, File cachePath, String title) {
        this.mUrlList = url;
        // The list must be non-empty with mSourcePosition inside it, or get throws; only the URL
        // at that position goes to the base setUp.
        return setUp(mUrlList.get(mSourcePosition).getUrl(), cacheWithPlay, cachePath, title);
    }

    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, String title) {
        this.mUrlList = url;
        return setUp(mUrlList.get(mSourcePosition).getUrl(), cacheWithPlay, title);
    }

    /**
     * The base returns the new full-screen player, cast here to this class; it receives this
     * player's list, position and mode before its mode UI is applied.
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        VideoPlayer sampleCoverVideo = (VideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        sampleCoverVideo.mSourcePosition = mSourcePosition;
        sampleCoverVideo.mType = mType;
        sampleCoverVideo.mTransformSize = mTransformSize;
        sampleCoverVideo.mUrlList = mUrlList;
        sampleCoverVideo.mTypeText = mTypeText;
        sampleCoverVideo.resolveTypeUI();
        return sampleCoverVideo;
    }
}
