// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Knows the players that have a media player open, so that all can be released at once. */
public class GSYVideoManager {
    private static final Set<GSYBaseVideoPlayer> OPEN = Collections.newSetFromMap(new WeakHashMap<>());

    /** Called by the players themselves as they open (open) and release their media player. */
    public static synchronized void track(GSYBaseVideoPlayer player, boolean open) {
        if (open) {
            OPEN.add(player);
        } else {
            OPEN.remove(player);
        }
    }

    public static void releaseAllVideos() {
        ArrayList<GSYBaseVideoPlayer> players;
        synchronized (GSYVideoManager.class) {
            players = new ArrayList<>(OPEN);
        }
        for (GSYBaseVideoPlayer p : players) {
            p.release();
        }
    }
}
