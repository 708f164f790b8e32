package com.lenovo.lsf.lenovoid.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AuthenListenerProxy implements AuthenListenerIpc {
    private IBinder remote;

    AuthenListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onFinished(boolean status, String st) throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
            data.writeInt(status ? 1 : 0);
            data.writeString(st);
            // The write order of token, int flag and string must mirror what the stub reads; the
            // boolean travels as 1 or 0.
            remote.transact(1, data, reply, 0);// 1 表示是 方法 onFinished
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels come from the shared pool and go back to it even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }
}
