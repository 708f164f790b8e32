/*
 * Persists a freshly uploaded portrait. It saves the activity's current avatar bitmap for the
 * current account and stores the upload result's portrait version in preferences. It then notifies
 * the SDK's photo-changed listener if one is set, and posts a PhotoRefreshRunnable to the UI
 * thread to show the avatar.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.LenovoIdSdk;
import com.lenovo.lsf.lenovoid.resource.UploadResult;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

 class AccountInfoPhotoSaveRunnable implements Runnable {

    final PortraitUploadTask owner;
    final UploadResult userInfo;

    AccountInfoPhotoSaveRunnable(final PortraitUploadTask owner,
            final UploadResult userInfo) {
        this.owner = owner;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        // With no avatar drawable, nothing is saved, no listener fires and the view is not
        // refreshed.
        if (owner.activity.avatarDrawable != null) {
            StringUtil.savePortrait(owner.activity,
                    owner.activity.avatarDrawable.getBitmap(),
                    owner.activity.currentAccount);
            // Readers of this preference must use exactly the same key string.
            owner.activity.prefsStore.save(
                    owner.activity, "protrait_version",
                    userInfo.getPortraitVersion());
            if (LenovoIdSdk.getInstance().photoChangedListener != null) {
                LenovoIdSdk
                        .getInstance()
                        .photoChangedListener
                        .onPhotoChanged(owner.activity.avatarDrawable);

            }
            // The view update is posted to the UI thread; the refresh reaches the avatar through
            // this runnable's owner.
            owner.activity
                    .runOnUiThread(new PhotoRefreshRunnable(this));

        }
    }
}
