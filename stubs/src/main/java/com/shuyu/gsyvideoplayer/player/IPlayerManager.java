// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.player;

import android.media.MediaPlayer;

/** Makes the engine a player plays with; here every kind hands on to Android's MediaPlayer. */
public interface IPlayerManager {
    default MediaPlayer newPlayer() {
        return new MediaPlayer();
    }
}
