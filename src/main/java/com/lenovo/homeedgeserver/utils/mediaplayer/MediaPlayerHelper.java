/*
 * Keeps one MediaPlayer across loads, resetting it for each new address and building a fresh one
 * only after release. The player's prepared, completion and error callbacks, plus a main-thread
 * repeating task, feed the listener, and each notification checks that a listener is set. The
 * expected order is loadMedia, wait for STATE_PREPARED, then play; pause, seekTo and reset act
 * only when a player exists.
 */
package com.lenovo.homeedgeserver.utils.mediaplayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays one audio address with Android's MediaPlayer and reports to a PlaybackInfoListener: the
 * duration and the state once prepared, the position twice a second while playing, completion
 * and errors.
 */
public class MediaPlayerHelper implements PlayerAdapterListener {

    private static final String TAG = MediaPlayerHelper.class.getSimpleName();
    /**
     * Values handed to PlaybackInfoListener.onStateChanged.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_PREPARED = 4;
    private static final int POSITION_INTERVAL = 500;

    /**
     * Bound to the main looper, so position ticks run on the UI thread whichever thread called
     * play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;
    /**
     * Reports the position and posts itself again every 500 ms; once the player is no longer
     * playing, it stops posting, so the chain ends on its own.
     */
    private final Runnable mPositionTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (mPlaybackInfoListener != null) {
                    mPlaybackInfoListener.onPositionChanged(mMediaPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public void setmPlaybackInfoListener(PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
    }

    /**
     * Starts preparing the address in the background; the listener hears STATE_PREPARED when it
     * can play, or the error.
     */
    @Override
    public void loadMedia(String mediaResourceUri) {
        // The listeners are attached only when the player is built; a reused player is reset back
        // to idle, which setDataSource needs.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mMediaPlayer.setOnPreparedListener(mp -> medisaPreparedCompled());
            mMediaPlayer.setOnCompletionListener(mp -> {
                stopPositionUpdates();
                notifyState(STATE_COMPLETED);
            });
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                onError(what, extra);
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            });
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setDataSource(mediaResourceUri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "loadMedia: " + mediaResourceUri, e);
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void medisaPreparedCompled() {
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onDurationChanged(mMediaPlayer.getDuration());
        }
        notifyState(STATE_PREPARED);
    }

    @Override
    public void release() {
        stopPositionUpdates();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field lets the next loadMedia build a new player and attach its
            // listeners again.
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public void play() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            // Dropping any pending tick before posting keeps a single position chain running.
            mHandler.removeCallbacks(mPositionTask);
            mHandler.post(mPositionTask);
            notifyState(STATE_PLAYING);
        }
    }

    @Override
    public void reset() {
        // Ticks stop first; after reset the player holds no source until loadMedia runs again.
        stopPositionUpdates();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            stopPositionUpdates();
            notifyState(STATE_PAUSED);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            // Seeking sends no state or position to the listener; while playing, the next tick
            // reports the new spot.
            mMediaPlayer.seekTo(position);
        }
    }

    private void onError(int what, int extra) {
        stopPositionUpdates();
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.getOnError(what, extra);
        }
        notifyState(STATE_ERROR);
    }

    private void notifyState(int state) {
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onStateChanged(state);
        }
    }

    private void stopPositionUpdates() {
        mHandler.removeCallbacks(mPositionTask);
    }
}
