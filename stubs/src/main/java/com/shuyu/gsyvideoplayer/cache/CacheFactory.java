// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.cache;

/** Which cache manager is in use. */
public class CacheFactory {
    private static Class<? extends ICacheManager> type = ProxyCacheManager.class;

    public static void setCacheManager(Class<? extends ICacheManager> managerClass) {
        type = managerClass;
    }

    public static ICacheManager getCacheManager() {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return new ProxyCacheManager();
        }
    }
}
