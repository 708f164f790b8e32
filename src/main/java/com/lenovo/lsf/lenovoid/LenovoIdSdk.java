/*
 * Holds the host's callbacks in one eagerly created instance. The host and the SDK share it
 * through its public fields, with no locking.
 */
package com.lenovo.lsf.lenovoid;

import android.graphics.drawable.Drawable;

/** Process-wide holder of the host app's callbacks. */
public class LenovoIdSdk {
    private static final LenovoIdSdk INSTANCE = new LenovoIdSdk();

    public interface OnPhotoChangedListener {
        void onPhotoChanged(Drawable photo);
    }

    public interface OnNickNameChangedListener {
        void onNickNameChanged(String nickName);
    }

    /**
     * LenovoIDApi.showAccountPage overwrites this on every call, so the most recent caller's
     * listener is the one kept.
     */
    public OnThirdLoginListener onThirdLoginListener;
    public OnPhotoChangedListener photoChangedListener;
    public OnPhotoChangedListener photoListener;
    public OnNickNameChangedListener nickNameListener;

    public static LenovoIdSdk getInstance() {
        return INSTANCE;
    }
}
