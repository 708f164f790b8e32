package com.lenovo.lsf.lenovoid.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class UkiInfoListenerProxy implements UkiInfoListenerIpc {
    private IBinder remote;

    UkiInfoListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void sendResult(Map result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
            // Pairs with readMap in the stub; the size is written, then each key and value through
            // writeValue.
            data.writeMap(result);
            remote.transact(1, data, reply, 0);
            // Rethrows an exception the remote side reported; the parcels are recycled whether or
            // not it throws.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
