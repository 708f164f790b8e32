/*
 * Returns a new LenovoSetBean holding its defaults; the context goes unread.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

public final class SetBeanReader {
    private SetBeanReader() {
    }

    public static LenovoSetBean readSetBean(Context ctx) {
        return new LenovoSetBean();
    }
}
