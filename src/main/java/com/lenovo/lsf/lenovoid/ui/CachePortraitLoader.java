/*
 * Loads the account's stored portrait on whatever thread runs it. The image is then set as a
 * rounded drawable on the UI thread.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;

import com.lenovo.lsf.lenovoid.ui.circle.RoundedBitmapDrawable;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/** Reads the account's saved portrait off the UI thread and shows it. */
class CachePortraitLoader implements Runnable {
    final AccountInfoActivity activity;

    CachePortraitLoader(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the calling thread, so it should be started off the UI thread.
        final Bitmap portrait = StringUtil.loadPortrait(activity, activity.currentAccount);
        // With no stored portrait, the current image is left as it is.
        if (portrait != null) {
            // Views may only be touched on the UI thread, so the drawable (built with 80 dp in
            // pixels) is posted there.
            activity.runOnUiThread(() -> activity.accountLogoView.setImageDrawable(
                    new RoundedBitmapDrawable(portrait, StringUtil.dpToPx(activity, 80.0F))));
        }
    }
}
