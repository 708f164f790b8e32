/*
 * Receives "BROADCAST_P2P_STATUS_CHANGE_ACTION" broadcasts, reads a session id, connection type
 * and error code from the intent's bundle, logs them, and forwards them to the listener given at
 * construction.
 */
package com.lenovo.homeedgeserver.model.zenvivio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class M2mStatusReceiver extends BroadcastReceiver {
    private final static String TAG = M2mStatusReceiver.class.getSimpleName();
    /**
     * May be null; status updates are then only logged.
     */
    private final OnM2mChangeListener mOnM2mChangeListener;
    public M2mStatusReceiver(OnM2mChangeListener onM2mChangeListener) {
        mOnM2mChangeListener = onM2mChangeListener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("BROADCAST_P2P_STATUS_CHANGE_ACTION")){
            Bundle extras = intent.getBundleExtra("P2P_STATUS_CHANGE");
            String SID = extras.getString("KEY_SID");
            int type = extras.getInt("KEY_TYPE");
            int errorCode = extras.getInt("KEY_ERROR_CODE");
            Log.i(TAG, "M2M Status change SID " + SID + " type " + type + " errorCode " + errorCode);
            int pingTime = extras.getInt("KEY_PINGTIME");
            // Type codes: 1 is LAN, 2 or 4 is P2P, 8 is RELAY; anything else, including 0 from a
            // missing key, logs as OFFLINE.
            if (type == 1) {
                Log.i(TAG, "M2M connect type : LAN");
            } else {
                if (type == 2 || type == 4) {
                    Log.i(TAG, "M2M connect type : P2P");
                } else if (type == 8) {
                    Log.i(TAG, "M2M connect type : RELAY");
                } else {
                    Log.i(TAG, "M2M connect type : OFFLINE");
                }
            }
            // A missing ping time reads as 0 and is not logged.
            if (pingTime > 0) {
                Log.i(TAG, "M2M ping time : " + pingTime);
            }
            if (mOnM2mChangeListener != null) {
                // The raw type code is forwarded, not the label logged above.
                mOnM2mChangeListener.onM2mChange(SID, type, errorCode);
            }
        } else {
            // Reached for a null intent or action, or for any other action.
            Log.e("M2mStatusReceiver", "onReceive: 异常");
        }
    }

    public interface OnM2mChangeListener {
        void onM2mChange(String sid, int type, int errorCode);
    }

}
