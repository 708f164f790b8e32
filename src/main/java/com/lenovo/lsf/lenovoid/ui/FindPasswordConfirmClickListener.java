/*
 * Handles a click on the find-password confirm screen by showing the activity's tip view with a
 * fresh FindPasswordCallback attached, or a network error when no network is available.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class FindPasswordConfirmClickListener implements View.OnClickListener {
    final FindPasswordConfirmActivity activity;

    FindPasswordConfirmClickListener(FindPasswordConfirmActivity findPasswordConfirmActivity) {
        activity = findPasswordConfirmActivity;
    }

    @Override
    public void onClick(View view) {
        // Clicks while the activity reports busy are ignored entirely, with no message shown.
        if (!activity.isBusy()) {
            if (ResourceUtil.isNetworkAvailable(activity)) {
                activity.tipView.show();
                activity.tipView.setCallback(new FindPasswordCallback(activity));
                return;
            }
            ResourceUtil.showNetworkError(activity);
        }
    }
}
