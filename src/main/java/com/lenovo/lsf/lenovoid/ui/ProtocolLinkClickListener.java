/*
 * Opens ServiceProtocolActivity with a "protocol" extra from RegistByPhoneActivity. A click the
 * activity reports as a double click is dropped.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.view.View;

class ProtocolLinkClickListener implements View.OnClickListener {

    public void onClick(View view)
    {
        if(activity.isDoubleClick())
        {
            return;
        } else
        {
            Intent intent = new Intent(activity, ServiceProtocolActivity.class);
            // Key and value are both "protocol", matching the "privacy"/"privacy" pair used by
            // PrivacyLinkClickListener.
            intent.putExtra("protocol", "protocol");
            intent.setFlags(0x20000000);
            activity.startActivity(intent);
            return;
        }
    }

    final RegistByPhoneActivity activity;

	ProtocolLinkClickListener(RegistByPhoneActivity conflictingphoneactivity) {
		super();
		activity = conflictingphoneactivity;
	}
}
