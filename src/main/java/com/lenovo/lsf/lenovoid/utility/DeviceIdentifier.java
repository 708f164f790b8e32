/*
 * Gathers device identifiers and request metadata for the app. getDeviceId and getDeviceType both
 * read the first line of a device.cfg file in another installed package's data directory, expected
 * as type=value, and cache the result in static fields under the class lock. When that file is
 * absent or unreadable they fall back to the same probe order (IMEI, then hardware serial, then
 * Wi-Fi MAC), so the id and its type label agree. getDeviceId has a final fallback: a random UUID
 * kept in system settings. The other methods read locale, user agent and subscriber id on demand.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class DeviceIdentifier {
    /**
     * Set by setUserAgent; while null, getUserAgent builds a default string on every call.
     */
    private static String userAgent;

    public static String getSerial() {
        try {
            // Build.SERIAL exists only from API level 9, so older releases report no serial.
            if (Build.VERSION.SDK_INT <= 8) {
                return null;
            }

            // A blank serial counts as absent, and embedded newlines are stripped.
            return (Build.SERIAL != null) && (Build.SERIAL.trim().length() > 0) ? Build.SERIAL.replaceAll("\n", "") : null;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Cached result; once it is non-null, later calls return it without reading the file or
     * settings.
     */
    private static volatile String deviceId = null;

    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }

        {
            BufferedReader bufferReader = null;
            try {
                String dataDir = context.getPackageManager().getApplicationInfo("com.lenovo.lsf.user", PackageManager.GET_META_DATA).dataDir;
                String fileName = dataDir + "/files/device.cfg";
                File file = new File(fileName);
                if(!file.exists()) {
                    deviceId = DeviceIdentifier.getFallbackId(context);
                } else {
                    bufferReader = new BufferedReader(new FileReader(file));
                    // Only the first line is read: for "imei=12345" the value is "12345". A line
                    // with no '=' throws on index 1 and lands in the catch below, which uses the
                    // fallback id. An empty file leaves the id null for the settings step.
                    String line = bufferReader.readLine();
                    if(null != line) {
                        deviceId = line.split("=")[1];
                    }
                }
            } catch (Exception ex) {
                deviceId = DeviceIdentifier.getFallbackId(context);
            } finally {
                if(null != bufferReader) {
                    try {
                        bufferReader.close();
                    } catch(Exception ig) {

                    }
                }
            }
        }

        // Reached when the file and probes gave null or empty text: an id stored under a fixed
        // system-settings key is reused, or a new one is created.
        if(TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = Settings.System.getString(context.getContentResolver(), "com.lenovo.lsf.uuid");
            } catch (Exception ignored) {

            }

            if (deviceId == null) {
                // A dashless random UUID is 32 hex characters. If the settings write fails, the
                // value lives only in this process's cache.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                try {
                    Settings.System.putString(context.getContentResolver(), "com.lenovo.lsf.uuid", deviceId);
                } catch (Exception ignored) {

                }
            }
        }

        return deviceId;
    }


    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    /**
     * Cached like deviceId, but a config file with no first line leaves it null, so the next call
     * reads the file again.
     */
    private static volatile String deviceType = null;

    public static synchronized String getDeviceType(Context context) {
        if (deviceType != null) {
            return deviceType;
        }

        {
            BufferedReader bufferReader = null;
            try {
                String dataDir = context.getPackageManager().getApplicationInfo("com.lenovo.lsf.user", PackageManager.GET_META_DATA).dataDir;
                String fileName = dataDir + "/files/device.cfg";
                File file = new File(fileName);
                if(!file.exists()) {
                    deviceType = DeviceIdentifier.getIdType(context);
                } else {
                    bufferReader = new BufferedReader(new FileReader(file));
                    String line = bufferReader.readLine();
                    if(null != line) {
                        String[] parts = line.split("=");
                        // For "sn=ABC" the type is "sn"; a line without '=' splits into one part,
                        // so the type is probed instead.
                        deviceType = parts.length > 1 ? parts[0] : DeviceIdentifier.getIdType(context);
                    }
                }
            } catch (Exception ex) {
                deviceType = DeviceIdentifier.getIdType(context);
            } finally {
                if(null != bufferReader) {
                    try {
                        bufferReader.close();
                    } catch(Exception ig) {

                    }
                }
            }
        }

        return deviceType;
    }

    /**
     * Tries three sources in order. First the value SimInfo gives for index 0, then a reflective
     * getDeviceIdGemini(0) when TelephonyManager's class has that non-standard method, then
     * getDeviceId(). Null or empty results from the first two count as absent, and any exception
     * yields null.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            String imei2 = SimInfo.getInstance(context).getValue(0);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (imei2 == null || imei2.length() == 0) {
                try {
                    Class<?> szParams[] = new Class[1];
                    szParams[0] = Integer.TYPE;
                    Object szValues[] = new Object[1];
                    szValues[0] = 0;
                    if (ResourceUtil.hasMethod(telephonyManager.getClass(), "getDeviceIdGemini")) {
                        imei2 = (String) telephonyManager.getClass().getMethod("getDeviceIdGemini", szParams).invoke(telephonyManager, szValues);
                    } else {
                        imei2 = null;
                    }
                } catch (Exception e) {
                    imei2 = null;
                }
            }
            if (imei2 != null && imei2.length() != 0) {
                imei = imei2;
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e2) {
        }
        return imei;
    }

    /**
     * The order must match getIdType: IMEI first, then a serial other than "unknown", then the
     * Wi-Fi MAC, which is null when there is no connection info.
     */
    private static String getFallbackId(Context context) {
        String fmac;
        String imei = DeviceIdentifier.getImei(context);
        String serial = DeviceIdentifier.getSerial();
        if (imei != null) {
            return imei;
        }
        if (serial != null && !serial.equalsIgnoreCase("unknown")) {
            return serial;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            fmac = wifiInfo.getMacAddress();
        } else {
            fmac = null;
        }

        imei = fmac;
        return imei;
    }

    /**
     * Returns the label for the source getFallbackId would use, probing only IMEI and serial.
     */
    private static String getIdType(Context context) {
        if (null != DeviceIdentifier.getImei(context)) return "imei";

        String serial = DeviceIdentifier.getSerial();
        if (serial == null || serial.equalsIgnoreCase("unknown")) return "mac";

        return "sn";
    }

    public static String getLocale(Context context) {
        String locale = context.getResources().getConfiguration().locale.toString().replace('_', '-');
        // Scripted locales carry a "#" part. "zh_CN_#Hans" becomes "zh-CN-#Hans", and cutting one
        // character before "#" gives "zh-CN", which also drops the dash.
        if (locale.contains("#")) {
            return locale.substring(0, locale.indexOf("#") - 1);
        }
        return locale;
    }

    /**
     * The default is "android:<package>-<versionName>", with "unknown" when the package info
     * cannot be read.
     */
    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            String packageName = context.getPackageName();
            String version = "unknown";
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                version = info.versionName;
            }
            catch (Exception e) {
            }
            return "android:" + packageName + "-" + version;
        }
        return userAgent;
    }

    public static String getSubscriberId2(Context context) {
        try {
            // String concatenation turns a null subscriber id into the text "null"; only an
            // exception returns null.
            return "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
        }
        return null;
    }

}
