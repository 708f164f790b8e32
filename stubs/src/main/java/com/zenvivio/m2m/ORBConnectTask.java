// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
// One link to a device: its type (1 = LAN, -1 = none) and its remote-to-local port mapping.
package com.zenvivio.m2m;

import android.util.SparseIntArray;

public class ORBConnectTask {
    public int m2mConnectionType = -1;
    public int connect_mode;
    public String SessionID;
    public String serverId;
    public final Speed speedObject = new Speed();
    public long connectTime;
    public int devicePort = -1;
    private final SparseIntArray mappingPort = new SparseIntArray();

    public static class Speed {
        public int Avg, SendCount, ReceiveCount, Max, Min;
    }

    public interface ConnectionResultListener {
        void onComplete(ORBConnectTask connectTask, ErrorObject errorObject);
    }

    public interface ConnectionLostListener {
        void onConnectionLost(String sid, int lostType);
    }

    public interface SpeedTimeListener {
        void onComplete(ORBConnectTask connectTask);
    }

    public ORBConnectTask(String sid) {
        SessionID = sid;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public synchronized SparseIntArray getMappingPort() {
        return mappingPort;
    }

    /** A LAN link reaches every remote port of the device through the device's own loopback port. */
    public synchronized int AddNewPort(int remotePort) {
        if (m2mConnectionType <= 0 || devicePort <= 0)
            return -1;
        mappingPort.put(remotePort, devicePort);
        return devicePort;
    }
}
