/*
 * Binder callback contract that receives UKI details as a single untyped map.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface UkiInfoListenerIpc extends IInterface {
    /**
     * 返回UKI详细信息 
     */
    public void sendResult(Map result) throws RemoteException; 
}
