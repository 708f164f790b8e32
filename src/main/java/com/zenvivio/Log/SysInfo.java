/*
 * Answers questions about the device and this app (Wi-Fi state, app version, Bluetooth, NFC,
 * telephony and carrier name) from one lazily created shared instance that holds the application
 * context.
 */
package com.zenvivio.Log;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * Reads the phone and app facts that LogObject attaches to its reports.
 */
public class SysInfo {
    private static SysInfo instance = null;
    private final Context context;

    private SysInfo(Context context) {
        // Holding the application context lets the shared instance outlive the activity that
        // created it without keeping that activity.
        this.context = context.getApplicationContext();
    }

    public static SysInfo getInstance(Context context) {
        // The first call's context fixes the instance; contexts passed later are ignored.
        if (instance == null)
            instance = new SysInfo(context);
        return instance;
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service leaves caps null, which reads as not on Wi-Fi; a network
        // with several transports counts when Wi-Fi is one of them.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private PackageInfo packageInfo() {
        // NameNotFoundException is caught, so the two version getters fall back to null and 0
        // instead of throwing.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** "4.0" when the phone has Bluetooth Low Energy, "" when it doesn't. */
    public String getBluetoothVersion() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? "4.0" : "";
    }

    public boolean isBluetoothEnabled() {
        // A device without a Bluetooth adapter gets null here and counts as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean hasNFC() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public boolean hasTelephony() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public String getCurrentNetworkOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when the telephony service is absent.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
