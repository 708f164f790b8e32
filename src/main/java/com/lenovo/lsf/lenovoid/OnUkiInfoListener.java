/*
 * Given to LenovoIDApi.getUkiInfo, which passes it on to UserAuthManager.getFullUkiInfo.
 */
package com.lenovo.lsf.lenovoid;

public interface OnUkiInfoListener {
    void onResult(UkiInfo ukiInfo);
}
