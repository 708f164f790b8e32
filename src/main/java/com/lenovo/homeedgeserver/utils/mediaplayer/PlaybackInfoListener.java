/*
 * Callbacks a player uses to report errors, position, state, duration, preparation and playback
 * completion.
 */
package com.lenovo.homeedgeserver.utils.mediaplayer;

public interface PlaybackInfoListener {
    void getOnError(int place, int play);
    void onPositionChanged(int position);
    void onStateChanged(int state);
    void preparedCompled();
    void onPlaybackCompleted();
    void onDurationChanged(int duration);
}
