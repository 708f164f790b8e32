package com.lenovo.homeedgeserver.utils;

import android.util.Log;

/**
 * App logger: writes to logcat at the given level; a call with enabled false writes nothing.
 */
public class LogUtils {

    public static void log(LogLevel level, String tag, String msg) {
        log(level, true, tag, msg);
    }

    public static void log(LogLevel level, boolean enabled, String tag, String msg) {
        if (!enabled || msg == null) {
            return;
        }
        switch (level) {
            case ERROR:
                Log.e(tag, msg);
                break;
            case WARN:
                Log.w(tag, msg);
                break;
            case INFO:
                Log.i(tag, msg);
                break;
            default:
                Log.d(tag, msg);
        }
    }
}
