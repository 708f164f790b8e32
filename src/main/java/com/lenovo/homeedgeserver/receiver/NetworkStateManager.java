/*
 * Singleton that turns connectivity broadcasts into callbacks giving availability and network
 * type. The receiver is registered when the first listener is added and unregistered when the last
 * is removed. A change is reported only when the type differs from the last one reported, with -1
 * standing for no network.
 */
package com.lenovo.homeedgeserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.homeedgeserver.MyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the phone's network comes or goes, or changes type. It listens to the
 * system's connectivity broadcast while it has listeners.
 */
public class NetworkStateManager {
    private static final NetworkStateManager INSTANCE = new NetworkStateManager();
    private final List<OnNetworkStateChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Integer.MIN_VALUE is never a real type or -1, so the first broadcast after registering is
     * always passed on.
     */
    private int lastType = Integer.MIN_VALUE;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean available = info != null && info.isConnected();
            int type = available ? info.getType() : -1;
            // Only the type is compared: Wi-Fi to mobile or to none is reported, but a switch to
            // another network of the same type is not.
            if (type != lastType) {
                lastType = type;
                for (OnNetworkStateChangedListener listener : listeners) {
                    listener.onNetworkStateChanged(available, type);
                }
            }
        }
    };

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    public void addNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        // Checked before adding, so registering happens only when the list goes from empty to one
        // listener.
        if (listeners.isEmpty()) {
            MyApplication.getAppContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            MyApplication.getAppContext().unregisterReceiver(receiver);
            // Reset so the next registration reports the current state again, even if it matches
            // the old one.
            lastType = Integer.MIN_VALUE;
        }
    }

    public interface OnNetworkStateChangedListener {
        /** type is the ConnectivityManager network type, -1 when there is no network. */
        void onNetworkStateChanged(boolean isAvailable, int type);
    }
}
