/*
 * Transfer states, each holding an integer code; FAILED uses -1.
 */
package com.lenovo.homeedgeserver.model.transfer;

public enum TransferState {
    WAIT(0),
    START(1),
    PAUSE(2),
    COMPLETE(3),
    CHECKING(4),
    FAILED(-1);

    private TransferState(int value) {
        this.value = value;
    }

    private int value;
}
