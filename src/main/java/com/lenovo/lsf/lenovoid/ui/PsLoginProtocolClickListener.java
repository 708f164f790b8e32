/*
 * Opens the service protocol screen when the user-agreement view is tapped, ignoring taps the
 * login activity reports as double clicks.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 用户协议View的onClick事件.
 *
 */
class PsLoginProtocolClickListener implements OnClickListener {

    /**
     * The PsLoginActivity instance.
     */
    final PsLoginActivity activity;

    /**
     * Instantiates a new PsLoginProtocolClickListener.
     *
     * @param activity the PsLoginActivity instance.
     */
    PsLoginProtocolClickListener(PsLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isDoubleClick()) {
            return;
        }
        Intent intent = new Intent(activity, ServiceProtocolActivity.class);
        intent.putExtra("protocol", "protocol");
        // SINGLE_TOP reuses a ServiceProtocolActivity already at the top of the stack instead of
        // stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

}
