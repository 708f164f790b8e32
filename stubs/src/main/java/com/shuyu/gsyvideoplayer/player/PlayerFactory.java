// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.player;

/** Which engine kind the next player opens with. */
public class PlayerFactory {
    private static Class<? extends IPlayerManager> type = IjkPlayerManager.class;

    public static void setPlayManager(Class<? extends IPlayerManager> managerClass) {
        type = managerClass;
    }

    public static IPlayerManager getPlayManager() {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return new IjkPlayerManager();
        }
    }
}
