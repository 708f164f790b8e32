// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import java.io.File;

public interface ICacheManager {
    /** Deletes the cache folder (cacheDir, or the manager's own one when null). */
    void clearCache(Context context, File cacheDir, String url);
}
