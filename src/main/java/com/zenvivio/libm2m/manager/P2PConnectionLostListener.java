/*
 * Handles a connection-lost event for its owning M2MDeviceManager by re-syncing the connection
 * type from any still-online manager. When none is left and the error is not negative, it retries
 * after 1000 ms, or reports the disconnect when auto-connect is off.
 */
package com.zenvivio.libm2m.manager;

import com.zenvivio.Log.LogObject;
import com.zenvivio.m2m.P2PManager;

/**
 * 處理re-try connect 事件, 和再次搜索可用的manager
 * */
class P2PConnectionLostListener implements P2PManager.P2P_OnConnectionLostListener {

    M2MDeviceManager owner;
    P2PConnectionLostListener(M2MDeviceManager owner){
        this.owner = owner;
    }

    @Override
    public void onConnectionLost(String identifier, int errorCode) {
        LogObject.L(identifier, "["+identifier+"] "+"onConnectionLost : "+errorCode+" errorcode "+owner.cameraInfo.errorCode);
        P2PManager manager = owner.findOnlineP2PManager();
        // A negative errorCode means authentication failed, so no retry follows.
        if(owner.cameraInfo.errorCode < 0)return;

        if(manager == null){
            owner.lastConnectTime = System.currentTimeMillis();

            if(owner.autoConnect)
                owner.scheduleConnect(1000, owner.networkType, 6);
            else {

                owner.cameraInfo.p2pType = -1;
                owner.disconnectWithError(owner.cameraInfo.errorCode);
            }
        }
    }
}
