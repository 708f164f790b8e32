/*
 * Callback for an authentication result: a success flag and one string.
 */
package com.lenovo.lsf.lenovoid;

public interface OnAuthenListener {
    void onFinished(boolean success, String stOrErrorCode);
}
