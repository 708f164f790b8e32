/*
 * Wraps the telephony service to read the device id of one SIM slot; each getInstance call builds
 * a new wrapper.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Per-SIM-slot device ids; null where the phone gives none. */
public final class SimInfo {
    private final TelephonyManager telephony;

    private SimInfo(Context ctx) {
        telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static SimInfo getInstance(Context ctx) {
        return new SimInfo(ctx);
    }

    public String getValue(int slot) {
        // Any exception, such as one for a missing permission, yields null instead of propagating.
        try {
            return telephony.getDeviceId(slot);
        } catch (Exception e) {
            return null;
        }
    }
}
