// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
// LAN discovery is not offered: listening is only a flag and a query finds no clients.
package com.zenvivio.liborbwebiot;

import java.util.HashMap;

public class ZenvivioLANManager {
    private static final ZenvivioLANManager instance = new ZenvivioLANManager();
    private volatile boolean listening;

    public static ZenvivioLANManager getInstance() {
        return instance;
    }

    public boolean isListening() {
        return listening;
    }

    public void StartHostListen(String target) {
        listening = true;
    }

    public void StopHostListen() {
        listening = false;
    }

    public HashMap<String, String> QueryClientIP(String[] targets) {
        return new HashMap<>();
    }
}
