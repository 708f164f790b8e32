package com.lenovo.homeedgeserver.utils;

import android.os.Build;

import com.lenovo.homeedgeserver.constant.Constants;

/**
 * The phone's model and the hash that names it on the storage device.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The phone's client id, a hash of its build (UUIDUtils); the device keeps this phone's own
     * backup and safe-box folders under it, as OneFileManage's ownership check also reads paths.
     */
    public static String getDeviceMd5() {
        return Constants.DEVICE_UUID;
    }
}
