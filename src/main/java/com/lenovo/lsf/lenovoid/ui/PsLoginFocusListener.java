/*
 * Highlights a field container while its view has focus. On each focus change the RelativeLayout's
 * background switches between the "edite_background_focus" and "edite_background" drawables, both
 * looked up by name through ResourceUtil.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class PsLoginFocusListener implements View.OnFocusChangeListener {
    final PsLoginCommonActivity activity;
    final RelativeLayout layout;

    PsLoginFocusListener(PsLoginCommonActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        if (flag)
            layout.setBackgroundResource(ResourceUtil.getIdentifier(activity, "drawable",
                    "edite_background_focus"));
        else
            layout.setBackgroundResource(ResourceUtil.getIdentifier(activity, "drawable",
                    "edite_background"));
    }
}
