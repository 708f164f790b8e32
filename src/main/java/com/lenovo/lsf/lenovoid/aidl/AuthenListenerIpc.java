/*
 * Binder callback contract that delivers an authentication outcome as a success flag and a result
 * string.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface AuthenListenerIpc extends IInterface {

    public void onFinished(boolean status, String st) throws RemoteException;

}
