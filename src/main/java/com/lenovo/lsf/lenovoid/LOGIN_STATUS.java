package com.lenovo.lsf.lenovoid;

/** Sign-in state of the SDK; value() is what the IPC service writes (1 offline, 2 online). */
public enum LOGIN_STATUS {
    OFFLINE(1), ONLINE(2);

    private final int value;

    LOGIN_STATUS(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
