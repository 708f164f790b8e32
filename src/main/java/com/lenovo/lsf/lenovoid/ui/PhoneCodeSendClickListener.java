/*
 * Click handler that starts the SMS code task for PsLoginPhoneCodeActivity only after three checks
 * pass in order: the click is not rapid, the network is available, and the trimmed, normalized
 * text of accountEdit is a valid phone number.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class PhoneCodeSendClickListener implements View.OnClickListener {

    public void onClick(View view)
    {
    	
    	// A rapid click does nothing, with no message.
    	if (activity.isRapidClick())
        {
            
        }
    	else
    	{
    		if(!ResourceUtil.isNetworkAvailable((activity)))
    		{
    		    ResourceUtil.showNetworkError(activity);
    		}
           	else
    		{
    		    // The normalized number is used only for validation; startSmsCodeTask receives
    		    // just the activity.
    		    String s = StringUtil.normalizePhoneNumber(activity.accountEdit.getText().toString().trim());
                if(!ResourceUtil.isValidPhoneNumber(s))
                {
                    ResourceUtil.showInvalidPhoneNumber(activity);
                } else
                {
                    PsLoginPhoneCodeActivity.startSmsCodeTask(activity);
                }	
    		}
    	}
        
    }

    final PsLoginPhoneCodeActivity activity;

	PhoneCodeSendClickListener(PsLoginPhoneCodeActivity pslogincodeactivity) {
		super();
		activity = pslogincodeactivity;
	}
}
