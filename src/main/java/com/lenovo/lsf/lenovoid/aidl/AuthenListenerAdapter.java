/*
 * Bridges the in-process authentication callback to a cross-process listener: each onFinished
 * result is forwarded over binder, and a transport failure is only printed, never rethrown to the
 * caller.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.RemoteException;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

class AuthenListenerAdapter implements OnAuthenListener {
    final AuthenListenerIpc listener;

    AuthenListenerAdapter(final LenovoIDIpcBinder binder,
            final AuthenListenerIpc listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(boolean isSuccess, String result) {
        try {
            listener.onFinished(isSuccess, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }        
    }

}
