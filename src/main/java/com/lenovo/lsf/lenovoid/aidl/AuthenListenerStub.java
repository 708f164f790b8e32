package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class AuthenListenerStub extends Binder implements
        AuthenListenerIpc {

    public static AuthenListenerIpc asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder
            .queryLocalInterface("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
        if ((iin != null) && (iin instanceof AuthenListenerIpc)) {
            return (AuthenListenerIpc) iin;
        }
        return new AuthenListenerProxy(binder);
    }
}
