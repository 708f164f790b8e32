/*
 * Callback pair: one reports a connection with its NetType, the other a disconnection.
 */
package com.lenovo.homeedgeserver.model.networklistenner.core;

public interface NetChangeListener {
    void onConnect(NetType type);

    void onDisConnect();
}
