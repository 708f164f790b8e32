/*
 * Receiving side of the UKI callback: transaction 1 is unmarshalled into a HashMap and handed to
 * the subclass's sendResult. asInterface returns the local object for in-process binders or wraps
 * a remote one in a proxy, so callers use one type either way.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public abstract class UkiInfoListenerStub extends Binder implements
        UkiInfoListenerIpc {

    public UkiInfoListenerStub() {
        // The descriptor must equal the token the proxy writes, or enforceInterface rejects the
        // call.
        attachInterface(this, "com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code == 1) {// 1 表示是 方法 sendResult
            data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
            HashMap result = new HashMap();
            // Values are rebuilt with this class's loader, which only matters for parcelable or
            // serializable values in the map.
            data.readMap(result, getClass().getClassLoader());
            sendResult(result);
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    public static UkiInfoListenerIpc asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder
                .queryLocalInterface("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
        // Returns the local object when caller and callee share a process, skipping marshalling.
        if (iin != null && iin instanceof UkiInfoListenerIpc) {
            return (UkiInfoListenerIpc) iin;
        }
        return new UkiInfoListenerProxy(binder);
    }
}
