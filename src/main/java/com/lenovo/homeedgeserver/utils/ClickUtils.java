package com.lenovo.homeedgeserver.utils;

import android.os.SystemClock;

/**
 * Filters repeated taps: isFastClick() is true for a tap that may go ahead, and false for one that
 * comes within 500 ms of the last tap that went ahead.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = -MIN_INTERVAL;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
