// Stand-in for GSYVideoPlayer (not served by any registry here), written from the app's callers.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Turns the activity between portrait and landscape: on a click, and when the device is turned
 * (after a click, the device must first reach the clicked way round before it is followed again).
 */
public class OrientationUtils {
    private final Activity activity;
    private final OrientationEventListener sensor;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int clicked = -1;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        this.activity = activity;
        sensor = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int deg) {
                int want = deg == ORIENTATION_UNKNOWN ? -1
                        : deg > 240 && deg < 300 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : deg > 60 && deg < 120 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : deg < 30 || deg > 330 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : -1;
                if (want == -1) {
                    return;
                }
                if (clicked != -1) {
                    // Wait until the device is held the way the click turned the screen.
                    if ((want == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) == (clicked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                        clicked = -1;
                    }
                } else if (want != screenType) {
                    set(want);
                }
            }
        };
        sensor.enable();
    }

    private void set(int type) {
        screenType = type;
        activity.setRequestedOrientation(type);
    }

    public void resolveByClick() {
        clicked = screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        set(clicked);
    }

    /** The requested orientation (ActivityInfo.SCREEN_ORIENTATION_*). */
    public int getScreenType() {
        return screenType;
    }

    public void releaseListener() {
        sensor.disable();
    }
}
