// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
package com.zenvivio.m2m;

public class P2PManager {
    public int peerRealType;
    public long connect_time;

    public interface P2P_OnConnectionLostListener {
        void onConnectionLost(String identifier, int errorCode);
    }
}
