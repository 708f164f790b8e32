/*
 * Reads the phone maker's name from the build information the system provides.
 */
package com.lenovo.homeedgeserver.utils;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the phone.
 */
public class DeviceUtils {

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }
}
