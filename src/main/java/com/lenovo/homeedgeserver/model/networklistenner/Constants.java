/*
 * Holds the Android connectivity-change broadcast action name as a shared constant.
 */
package com.lenovo.homeedgeserver.model.networklistenner;

public class Constants {
    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
}
