/*
 * Network kinds: AUTO and NONE alongside WIFI, CMNET and CMWAP.
 */
package com.lenovo.homeedgeserver.model.networklistenner.core;

public enum NetType {
    AUTO,
    WIFI,
    CMNET,
    CMWAP,
    NONE
}
