// Stand-in for the analytics SDK's tracker (not served by any registry here), written from the app's callers.
package com.lenovo.lps.reaper.sdk;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Records events in the log while reporting is enabled (off until enableReport) and sends
 * nothing anywhere.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private volatile boolean enabled;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void enableReport() {
        enabled = true;
    }

    public void disableReport() {
        enabled = false;
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public void trackEvent(String category, String action, ParamMap params) {
        if (enabled) {
            Log.i(TAG, category + "/" + action + (params == null ? "" : " {" + params + "}"));
        }
    }

    /** Ends the session; there is nothing queued to flush or send. */
    public void unInitialize(boolean flush) {
        Log.i(TAG, "session ended");
    }
}
