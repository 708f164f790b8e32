/*
 * Bound service that exposes the account binder; the application context is captured on bind so
 * the binder's handlers can use it.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LenovoIDIpcService extends Service {
    Context appContext;
    private final LenovoIDIpcStub binder = new LenovoIDIpcBinder(this);
    @Override
    public IBinder onBind(Intent intent) {
        appContext = getApplicationContext();
        return binder;
    }
}
