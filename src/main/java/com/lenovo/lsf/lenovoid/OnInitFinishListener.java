/*
 * LenovoIDApi.init hands this callback on to UserAuthManager.init unchanged.
 */
package com.lenovo.lsf.lenovoid;

public interface OnInitFinishListener {
    void onInitFinish();
}
