package com.lenovo.homeedgeserver.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Height of the navigation bar where it takes room from the app.
 */
public class BarHeightUtils {

    /**
     * The part of the real screen height that the app window can't use (the navigation bar), or
     * 0 when the bar overlays the app or there is none.
     */
    public static int getNavigationBarHeightIfRoom(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
