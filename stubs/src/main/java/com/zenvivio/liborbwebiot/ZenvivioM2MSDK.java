// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
// The rendezvous server is the one the homeedge.server setting names.
package com.zenvivio.liborbwebiot;

import android.content.Context;

import java.net.URI;

public class ZenvivioM2MSDK {
    private static final ZenvivioM2MSDK instance = new ZenvivioM2MSDK();

    public static ZenvivioM2MSDK getInstance() {
        return instance;
    }

    public static void setRegion(int region) {
    }

    public static void setRDZDomain(String domain) {
    }

    public void initConfig(Context context) {
    }

    public void setupDonameAddress(boolean useDomainName) {
    }

    /** Base URL of the rendezvous server, or null when the setting is unset. */
    static String server() {
        return System.getProperty("homeedge.server");
    }

    /** Host of the rendezvous server; null (no address) when the setting is unset. */
    public String getIP() {
        return server() == null ? null : URI.create(server()).getHost();
    }

    public String getHost() {
        return getIP();
    }

    public void changeIP() {
    }

    public void releaseSDK() {
    }
}
