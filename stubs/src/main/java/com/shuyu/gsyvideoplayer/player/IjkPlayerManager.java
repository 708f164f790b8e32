// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.player;

/** The default engine choice; plays through Android's MediaPlayer. */
public class IjkPlayerManager implements IPlayerManager {
}
