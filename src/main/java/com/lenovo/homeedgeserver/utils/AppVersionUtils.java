/*
 * Reads the installed version name from the package manager and formats it for display with a "V"
 * prefix.
 */
package com.lenovo.homeedgeserver.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.homeedgeserver.MyApplication;

/**
 * The installed app's version name and how it is shown.
 */
public class AppVersionUtils {

    public static String getAppVersion() {
        Context context = MyApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty if the app's own package cannot be found; formatAppVersion then gives just
            // "V".
            return "";
        }
    }

    public static String formatAppVersion(String version) {
        return "V" + version;
    }
}
