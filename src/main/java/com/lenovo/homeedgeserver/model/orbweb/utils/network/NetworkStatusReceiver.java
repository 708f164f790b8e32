package com.lenovo.homeedgeserver.model.orbweb.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports the phone's network mode to its listener on every connectivity change: -1 no network,
 * 0 mobile data, 1 Wi-Fi.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private final OnNetworkModeListener listener;

    public NetworkStatusReceiver(OnNetworkModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkMode(NetUtils.getNetworkMode(context));
    }

    public interface OnNetworkModeListener {
        void onNetworkMode(int networkMode);
    }
}
