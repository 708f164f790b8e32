/*
 * Holds a pairing key with its creation time, expiry time and error text as public strings. dump
 * writes each field to the verbose log, and unset fields print as null.
 */
package com.zenvivio.liborbwebiot;

import android.util.Log;

import java.io.Serializable;

public class DeviceParingInfo implements Serializable, Cloneable {
    private final String TAG = DeviceParingInfo.class.getSimpleName();
    public String created_at;
    public String error;
    public String expired_at;
    public String pairing_key;

    @Override
    public DeviceParingInfo clone() throws CloneNotSupportedException {
        DeviceParingInfo cloneEntity = (DeviceParingInfo) super.clone();
        return cloneEntity;
    }

    public void dump() {
        Log.v(this.TAG, "pairing_key:" + this.pairing_key);
        Log.v(this.TAG, "created_at:" + this.created_at);
        Log.v(this.TAG, "expired_at:" + this.expired_at);
        Log.v(this.TAG, "error:" + this.error);
    }
}
