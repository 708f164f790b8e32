/*
 * Forwards every click to the static ActivationbyMailActivity.handleClick, passing the owning
 * activity and the clicked view, so the activity decides what each view does.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

class ActivationMailClickListener implements View.OnClickListener {
    final ActivationbyMailActivity activity;

    ActivationMailClickListener(ActivationbyMailActivity activationbymailactivity) {
        activity = activationbymailactivity;
    }

    @Override
    public void onClick(View view) {
        ActivationbyMailActivity.handleClick(activity, view);
    }
}
