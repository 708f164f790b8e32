/*
 * showAccountPage stores this in LenovoIdSdk.onThirdLoginListener; it receives one platform
 * string.
 */
package com.lenovo.lsf.lenovoid;

public interface OnThirdLoginListener {
    void chooseThridPlatform(String platform);
}
