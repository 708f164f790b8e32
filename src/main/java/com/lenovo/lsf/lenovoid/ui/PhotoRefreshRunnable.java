/*
 * Puts the avatar drawable, reached through the save runnable's owning upload task, onto the
 * activity's logo view; it is posted to the UI thread.
 */
package com.lenovo.lsf.lenovoid.ui;

 class PhotoRefreshRunnable implements Runnable {

    final AccountInfoPhotoSaveRunnable holder;

    PhotoRefreshRunnable(final AccountInfoPhotoSaveRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.owner.activity.accountLogoView.setImageDrawable(
                holder.owner.activity.avatarDrawable);
    }
}
