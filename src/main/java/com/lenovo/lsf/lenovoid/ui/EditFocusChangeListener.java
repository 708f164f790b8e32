/*
 * Swaps a RelativeLayout's background between the focused and unfocused edit drawables as the
 * watched view gains or loses focus, resolving each drawable by name through ResourceUtil against
 * the login activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class EditFocusChangeListener implements View.OnFocusChangeListener {
    final PsLoginActivity activity;
    final RelativeLayout layout;

    EditFocusChangeListener(PsLoginActivity psLoginActivity, RelativeLayout relativeLayout) {
        this.activity = psLoginActivity;
        this.layout = relativeLayout;
    }

    public void onFocusChange(View view, boolean z) {
        if (z) {
            this.layout.setBackgroundResource(ResourceUtil.getResId(this.activity, "drawable", "edite_background_focus"));
        } else {
            this.layout.setBackgroundResource(ResourceUtil.getResId(this.activity, "drawable", "edite_background"));
        }
    }
}
