// Stand-in for GSYVideoPlayer's Exo module (not served by any registry here), written from the app's callers.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;

/** Owns the folder "exo-cache" under the app's cache folder. */
public class ExoPlayerCacheManager extends ProxyCacheManager {
    @Override
    protected String folderName() {
        return "exo-cache";
    }
}
