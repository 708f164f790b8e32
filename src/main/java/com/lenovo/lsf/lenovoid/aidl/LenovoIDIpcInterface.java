/*
 * Marker interface for the account binder; it declares no methods of its own.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.IInterface;

public interface LenovoIDIpcInterface extends IInterface {
}
