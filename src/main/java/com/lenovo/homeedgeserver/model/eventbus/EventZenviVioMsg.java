/*
 * Holds a p2p type, a port and an error code, set once in the constructor with no setters;
 * toString prints all three as EventZenviVioMsg{p2pType=…, port=…, errorCode=…}.
 */
package com.lenovo.homeedgeserver.model.eventbus;

public class EventZenviVioMsg {
    private int p2pType;
    private int port;
    private int errorCode;

    public EventZenviVioMsg(int p2pType, int port, int errorCode) {
        this.p2pType = p2pType;
        this.port = port;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getP2pType() {
        return p2pType;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "EventZenviVioMsg{" +
                "p2pType=" + p2pType +
                ", port=" + port +
                ", errorCode=" + errorCode +
                '}';
    }
}
