// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import java.io.File;

/** Owns the folder "video-cache" under the app's cache folder. */
public class ProxyCacheManager implements ICacheManager {
    protected String folderName() {
        return "video-cache";
    }

    @Override
    public void clearCache(Context context, File cacheDir, String url) {
        delete(cacheDir != null ? cacheDir : new File(context.getCacheDir(), folderName()));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
