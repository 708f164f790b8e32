/*
 * Decides the region from the first locale's country, and caches the host app's label in a single
 * static instance between init and release.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/** Region of the device (overseas means outside mainland China) and the host app's name. */
public final class RegionUtil {
    private static final RegionUtil INSTANCE = new RegionUtil();
    private String applicationName;

    public static RegionUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isOverseas(Context ctx) {
        // Any country code but CN, compared ignoring case, returns true; a locale with no country
        // gives an empty code and so also counts as overseas.
        return !"CN".equalsIgnoreCase(ctx.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static boolean isOversea(Context ctx) { return isOverseas(ctx); }

    public synchronized void init(Context ctx) {
        applicationName = String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    public synchronized void release() {
        applicationName = null;
    }

    public synchronized String getApplicationName() {
        return applicationName;
    }
}
