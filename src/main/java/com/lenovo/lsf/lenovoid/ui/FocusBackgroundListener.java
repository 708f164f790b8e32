/*
 * Swaps the background of the given container, not of the view whose focus changed, between the
 * focused and normal edit-field drawables, so one listener can highlight a whole row while the
 * view it is attached to holds focus.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class FocusBackgroundListener implements View.OnFocusChangeListener {
    final RegistByEmailActivity activity;
    final ViewGroup container;

    FocusBackgroundListener(RegistByEmailActivity activity, ViewGroup container) {
        super();
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            this.container.setBackgroundResource(ResourceUtil.getResourceId(this.activity, "drawable", "edite_background_focus"));
        }
        else {
            this.container.setBackgroundResource(ResourceUtil.getResourceId(this.activity, "drawable", "edite_background"));
        }
    }
}
