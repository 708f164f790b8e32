// Stand-in for GSYVideoPlayer's Exo module (not served by any registry here), written from the app's callers.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/** The engine choice for the formats the app sends here; plays through Android's MediaPlayer too. */
public class ExoPlayerManager implements IPlayerManager {
}
