/*
 * Callback with no arguments, for the end of a sign-out.
 */
package com.lenovo.lsf.lenovoid;

public interface OnLogoutFinishListener {
    void onLogoutFinish();
}
