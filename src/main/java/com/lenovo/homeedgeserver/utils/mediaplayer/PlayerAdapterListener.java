/*
 * Operations of a media player adapter: load a URI, play, pause, seek, reset, release, and signal
 * preparation.
 */
package com.lenovo.homeedgeserver.utils.mediaplayer;

public interface PlayerAdapterListener {

    void loadMedia(String mediaResourceUri);

    void release();

    boolean isPlaying();

    void play();

    void reset();

    void pause();

    void seekTo(int position);

    void medisaPreparedCompled();

}
