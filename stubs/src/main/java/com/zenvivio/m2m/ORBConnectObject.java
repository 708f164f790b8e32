// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
package com.zenvivio.m2m;

public class ORBConnectObject {
    public static boolean LOG_DEBUG = false;

    public static void setupLog(boolean enable) {
        LOG_DEBUG = enable;
    }
}
