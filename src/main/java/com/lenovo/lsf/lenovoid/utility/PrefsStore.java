/*
 * Reads and writes strings in the private preferences file "LenovoUserInfo"; save is an alias of
 * putString.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.SharedPreferences;

/** Small key-value store of the account page (portrait version, cached names). */
public class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(Context ctx) {
        prefs = ctx.getSharedPreferences("LenovoUserInfo", Context.MODE_PRIVATE);
    }

    public String getString(Context ctx, String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(Context ctx, String key, String value) {
        // apply updates memory at once and writes the file in the background, so an immediate
        // getString already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public void save(Context ctx, String key, String value) { putString(ctx, key, value); }
}
