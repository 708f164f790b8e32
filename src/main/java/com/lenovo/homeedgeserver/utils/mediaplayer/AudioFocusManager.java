/*
 * Manages audio focus for music playback and turns focus changes into start and pause calls.
 * requestTheAudioFocus lazily obtains the AudioManager and one focus-change listener, then asks
 * for transient focus on STREAM_MUSIC. Gain events call the registered AudioListener's start, and
 * loss events call its pause. releaseTheAudioFocus abandons focus with that same listener, so it
 * does nothing before the first request. The AudioListener field is read at event time, so
 * replacing it redirects later callbacks.
 */
package com.lenovo.homeedgeserver.utils.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.lenovo.homeedgeserver.MyApplication;

public class AudioFocusManager {

    private static final String TAG = AudioFocusManager.class.getSimpleName();

    private AudioManager mAudioManager;

    //音频焦点的改变获取的监听器
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    private AudioListener audioListener;

    /**
     * 释放音频焦点
     */
    public void releaseTheAudioFocus(){
        if(mAudioManager != null) {
            if(mAudioFocusChangeListener != null) {
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            }
        }
    }


    /**
     * 获取音频焦点
     */
    public int requestTheAudioFocus(){
        int requestCode = 0;
        // Below API level 8 no request is made and 0 is returned, which equals
        // AudioManager.AUDIOFOCUS_REQUEST_FAILED.
        if(Build.VERSION.SDK_INT < 8){
            return requestCode;
        }
        if(mAudioManager == null){
            //获取AudioManager
            mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

        }
        // Created once and reused, so abandonAudioFocus in releaseTheAudioFocus receives the same
        // listener that was registered.
        if(mAudioFocusChangeListener == null){
            //获取音频焦点改变事件的监听器
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                    Log.e(TAG,"focusChange ====== " + i);
                    // Focus codes other than the six listed are ignored.
                    switch (i) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            //您已获得音频焦点。
                            if(audioListener != null){
                                audioListener.start();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            //您已经失去了音频焦点。
                            if(audioListener != null){
                                audioListener.pause();
                            }
                            break;
                    }
                }
            };

        }
        //音频焦点获取成功会返回AUDIOFOCUS_REQUEST_GRANTED状态
        requestCode = mAudioManager.requestAudioFocus(mAudioFocusChangeListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return requestCode;
    }

    /**
     * Passing null stops start and pause callbacks without affecting the focus request itself.
     */
    public void setmAudioFocusChangeListener(AudioListener audioListener) {
        this.audioListener = audioListener;
    }

    /**
     * pause is called for any loss, including transient and duckable losses, and start is called
     * for any gain.
     */
    public interface AudioListener{
        void pause();
        void start();
    }
}
