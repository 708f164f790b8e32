// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
package com.zenvivio.liborbwebiot;

import com.zenvivio.m2m.ORBConnectTask;
import com.zenvivio.m2m.P2PManager;

public class ZenvivioP2PManager {
    private static final ZenvivioP2PManager instance = new ZenvivioP2PManager();

    public static ZenvivioP2PManager getInstance() {
        return instance;
    }

    /** The live link of the sid as a manager, or null when there is none. */
    public P2PManager getOnLineP2PManager(String sid) {
        ORBConnectTask task = ORBConnectionManager.getInstance().getConnectionWithSID(sid);
        if (task == null)
            return null;
        P2PManager manager = new P2PManager();
        manager.peerRealType = task.m2mConnectionType;
        manager.connect_time = task.getConnectTime();
        return manager;
    }
}
