/*
 * Converts a UKI result into a map with four fixed string keys and pushes it to the remote
 * listener; a binder failure is printed and not propagated.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.RemoteException;

import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.UkiInfo;

import java.util.HashMap;

class UkiInfoListenerAdapter implements OnUkiInfoListener {

    final UkiInfoListenerIpc listener;
    
    UkiInfoListenerAdapter(LenovoIDIpcBinder lenovoIDIpcBinder,
            UkiInfoListenerIpc listener) {
        this.listener=listener;
    }

    @Override
    public void onResult(UkiInfo ukiInfo) {
        // The receiving side must look values up by these key names; the map goes through
        // Parcel.writeMap, so each value needs a type Parcel.writeValue accepts.
        HashMap<String, Object> result = new HashMap<String, Object>();
        try {
            result.put("errorcode", ukiInfo.getErrorcode());
            result.put("alias", ukiInfo.getAlias());
            result.put("gender", ukiInfo.getGender());
            result.put("avatar", ukiInfo.getAvatar());           
            listener.sendResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
