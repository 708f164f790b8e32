// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
// Hosting (the phone as the device end) is not offered: the host is only marked started or stopped.
package com.zenvivio.m2m;

public class ORBHostManager {
    private static final ORBHostManager instance = new ORBHostManager();
    private String sid;

    public interface HostResultListener {
        void onListener(String sid, int p2pType, int errorCode);
        void onChange(int status, int errorCode);
    }

    public static ORBHostManager getInstance() {
        return instance;
    }

    public void setCallback(HostResultListener listener) {
    }

    public void setAccountPassword(String account, String password) {
    }

    public synchronized void startHost(String rendezvous, String sid) {
        this.sid = sid;
    }

    public synchronized void stopHostService() {
        sid = null;
    }

    public synchronized boolean checkStatus() {
        return sid != null;
    }
}
