/*
 * Opens ServiceProtocolActivity with a "privacy" extra from RegistByPhoneActivity. A click the
 * activity reports as a double click is dropped.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.view.View;

class PrivacyLinkClickListener implements View.OnClickListener {

    public void onClick(View view)
    { 
        if(activity.isDoubleClick())
        {
            return;
        } else
    	{
            {
                Intent intent = new Intent(activity, ServiceProtocolActivity.class);
                intent.putExtra("privacy", "privacy");
                // setFlags replaces rather than adds, so this is the only flag on the new intent.
                intent.setFlags(0x20000000);
                activity.startActivity(intent);
            }
        }
    }

    
    final RegistByPhoneActivity activity;
    
    PrivacyLinkClickListener(
    		RegistByPhoneActivity activity) {
		super();
		this.activity = activity;
	}

}
