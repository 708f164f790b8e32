package com.zenvivio.libm2m.manager;

/**
 * What a device manager offers the app: the link to one device, its state and its port mappings.
 */
public interface DeviceApi {
    interface RtspPointCallback {
        void onResult(boolean ok, String rtspPoint);
    }

    void onNetworkChange(int type);
    void CloseConnect();
    void RestartConnect();
    Object getCameraInfo();
    int getErrorCode();
    int getLocalPort(int port);
    int getLocalPort(int port, int type);
    int getNetworkType();
    int getP2PType();
    String getRTSPPoint();
    void getRTSPPoint(RtspPointCallback callBack);
    String getSID();
    String getServerID();
    void release();
}
