/*
 * Receives an STInfo; showAccountPage passes one whose body is empty.
 */
package com.lenovo.lsf.lenovoid;

public interface OnSTInfoListener {
    void onFinished(STInfo stInfo);
}
