/*
 * Receiving side of the authentication callback: a subclass implements onFinished, and an incoming
 * transaction 1 is unmarshalled and dispatched to it. asInterface gives callers either the local
 * object or a proxy around a remote binder, so both sides use the same interface type.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthenListenerStub extends Binder implements
        AuthenListenerIpc {

    public AuthenListenerStub() {
        // Registering under the same descriptor the proxy writes lets queryLocalInterface find
        // this object when caller and callee share a process, and lets enforceInterface accept the
        // proxy's calls.
        attachInterface(this, "com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code == 1) {// 1 表示是 方法 onFinished
            data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
            // Reads in the proxy's order: a nonzero int means success, then the result string.
            onFinished(data.readInt() != 0, data.readString());
            reply.writeNoException();
            return true;
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    public static AuthenListenerIpc asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder
            .queryLocalInterface("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
        // A same-process binder returns the object itself, avoiding parcel round trips; anything
        // else is wrapped in a proxy.
        if ((iin != null) && (iin instanceof AuthenListenerIpc)) {
            return (AuthenListenerIpc) iin;
        }
        return new AuthenListenerProxy(binder);
    }
}
