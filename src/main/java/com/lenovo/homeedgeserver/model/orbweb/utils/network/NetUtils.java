package com.lenovo.homeedgeserver.model.orbweb.utils.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registers a NetworkStatusReceiver and reports the current network mode to it at once, so a
 * connection can start without waiting for a change.
 */
public class NetUtils {

    public static void registerNetworkStatusReceiver(Context context, NetworkStatusReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(context, null);
    }

    public static void unRegisterNetworkStatusReceiver(Context context, NetworkStatusReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /** -1 no network, 0 mobile data, 1 Wi-Fi. */
    static int getNetworkMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
