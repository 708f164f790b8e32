/*
 * Sends SDK messages to Android's Log at the debug, info, warning, error and verbose levels. Every
 * other method is an alias that forwards to one of these five or to logError, so the tag and
 * message reach Log unchanged.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

/** The SDK's log wrapper; callers use several names for the same levels. */
public final class Logger {
    /** Turns on the extra traces some callers guard with it. */
    public static boolean debugEnabled = false;

    private Logger() {
    }

    /**
     * String.valueOf turns a null message into the text "null", so Log is never handed a null
     * message.
     */
    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void verbose(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { error(tag, msg); }
    public static void log(String tag, String msg) { debug(tag, msg); }
    public static void logDebug(String tag, String msg) { debug(tag, msg); }
    public static void logInfo(String tag, String msg) { info(tag, msg); }
    public static void logWarn(String tag, String msg) { warn(tag, msg); }
    /**
     * The throwable is passed on, so Log appends its stack trace after the message.
     */
    public static void logError(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
    public static void logException(String tag, String msg, Throwable t) { logError(tag, msg, t); }
}
