package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class UkiInfoListenerStub extends Binder implements
        UkiInfoListenerIpc {

    public static UkiInfoListenerIpc asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder
                .queryLocalInterface("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
        if (iin != null && iin instanceof UkiInfoListenerIpc) {
            return (UkiInfoListenerIpc) iin;
        }
        return new UkiInfoListenerProxy(binder);
    }
}
