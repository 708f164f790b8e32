/*
 * Swaps one row layout between its focused and plain backgrounds as focus moves in a field on the
 * phone-code screen. The activity is held only to look up the drawables by name.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/** Highlights the row of the focused field on the phone-code screen. */
class PhoneCodeFocusListener implements View.OnFocusChangeListener {
    final PsLoginPhoneCodeActivity activity;
    final RelativeLayout layout;

    PhoneCodeFocusListener(PsLoginPhoneCodeActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The drawable id is looked up by name on each change: gaining focus picks
        // "edite_background_focus", losing it "edite_background".
        layout.setBackgroundResource(ResourceUtil.getIdentifier(activity, "drawable",
                hasFocus ? "edite_background_focus" : "edite_background"));
    }
}
