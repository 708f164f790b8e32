/*
 * Singleton that passes connectivity changes to observer objects by reflection. registerObserver
 * collects each public @Network method that takes a single NetType. The broadcast receiver is
 * registered with the app context when the first observer arrives and unregistered when the last
 * one leaves. On each broadcast the receiver maps the active network to NONE, WIFI or CMNET and
 * invokes the matching methods.
 */
package com.lenovo.homeedgeserver.model.networklistenner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.model.networklistenner.core.NetType;
import com.lenovo.homeedgeserver.model.networklistenner.core.Network;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls the @Network methods of registered observers when the network type changes; a method
 * whose netType is AUTO hears every change, others only their own type.
 */
public class NetworkListener {
    private static final NetworkListener INSTANCE = new NetworkListener();
    /**
     * Keyed by the observer object itself; registering the same object again replaces its method
     * list.
     */
    private final Map<Object, List<Method>> observers = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Any connected network other than Wi-Fi, mobile data included, is reported as CMNET.
            NetType type = info == null || !info.isConnected() ? NetType.NONE
                    : info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.CMNET;
            // Iterates over a copy, so an observer that registers or unregisters inside its
            // callback does not disturb the loop.
            for (Map.Entry<Object, List<Method>> entry : new HashMap<>(observers).entrySet()) {
                for (Method method : entry.getValue()) {
                    NetType wanted = method.getAnnotation(Network.class).netType();
                    if (wanted == NetType.AUTO || wanted == type) {
                        try {
                            // An exception from one observer method is printed and skipped, so the
                            // remaining methods still run.
                            method.invoke(entry.getKey(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    public static NetworkListener getInstance() {
        return INSTANCE;
    }

    public void registerObserver(Object observer) {
        List<Method> methods = new ArrayList<>();
        // getMethods returns public methods only, inherited ones included, so a private or
        // protected @Network method is never called.
        for (Method method : observer.getClass().getMethods()) {
            if (method.isAnnotationPresent(Network.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == NetType.class) {
                methods.add(method);
            }
        }
        // Checked before the put, so the receiver is registered only when the first observer
        // arrives.
        if (observers.isEmpty()) {
            MyApplication.getAppContext().registerReceiver(receiver, new IntentFilter(Constants.ANDROID_NET_CHANGE_ACTION));
        }
        observers.put(observer, methods);
    }

    public void unRegisterObserver(Object observer) {
        // The receiver is unregistered only when a known observer is removed and none remain;
        // removing an unknown object changes nothing.
        if (observers.remove(observer) != null && observers.isEmpty()) {
            MyApplication.getAppContext().unregisterReceiver(receiver);
        }
    }
}
