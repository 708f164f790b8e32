/*
 * Holds a device's sid and name as a serializable, cloneable value; toString prints them on two
 * lines, e.g. "sid:abc" then "name:cam".
 */
package com.zenvivio.liborbwebiot;

import java.io.Serializable;

public class DeviceInfo implements Serializable, Cloneable {
    private final String TAG = DeviceInfo.class.getSimpleName();
    public String name;
    public String sid;

    @Override
    public DeviceInfo clone() throws CloneNotSupportedException {
        DeviceInfo cloneEntity = (DeviceInfo) super.clone();
        return cloneEntity;
    }

    @Override
    public String toString() {
        return "sid:" + this.sid + "\nname:" + this.name;
    }
}
