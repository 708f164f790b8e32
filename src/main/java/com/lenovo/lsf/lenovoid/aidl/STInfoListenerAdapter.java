/*
 * Turns an asynchronous ST fetch result into the authentication callback's shape: on success the
 * ST is sent with true, otherwise the error code with false. A binder failure is printed and not
 * passed on.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.RemoteException;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;

class STInfoListenerAdapter implements OnSTInfoListener {

    final AuthenListenerIpc listener;

    STInfoListenerAdapter(LenovoIDIpcBinder lenovoIDIpcBinder,
            AuthenListenerIpc listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(STInfo stInfo) {
        String result;
        if (stInfo.isStinfo()) {
            result = stInfo.getSt();
        } else {
            result = stInfo.getErrorCode();
        }
        // The listener is null when the client passed no callback binder; the result is then
        // dropped.
        if (listener != null) {
            try {
                listener.onFinished(stInfo.isStinfo(), result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

}
