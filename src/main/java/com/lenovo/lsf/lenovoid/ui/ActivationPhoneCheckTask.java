/*
 * Handles the end of a VerifyTask for ActivationbyPhoneActivity. The verify button is disabled
 * when the task starts. When the task ends, the result goes to the activity's verifyListener as a
 * string, a non-zero code is mapped to an error resource, and activity.checkTask is cleared.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

class ActivationPhoneCheckTask extends com.lenovo.lsf.lenovoid.userauth.verify.VerifyTask {

	final ActivationbyPhoneActivity activity;

	public ActivationPhoneCheckTask(
			ActivationbyPhoneActivity activitybyphoneactivity, Context context) {
		super(context);
		activity = activitybyphoneactivity;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Disabled after super.onPreExecute(); nothing in this class enables it again.
		activity.verifyButton.setEnabled(false);
	}

	protected void onPostExecute(Integer integ) {
		Logger.warn("ActivationbyPhoneActivity", "result:" + integ);
		if(activity.verifyListener != null){
		    activity.verifyListener.OnVerify(integ +"");
		}
		if (integ.intValue() != 0) {
		    int resultCode=integ;
			// The resource name is built from the code, so 180 gives
			// "com_lenovo_lsf_error_uss_0180". An id of zero or less shows the network error
			// instead.
			int errorMessageId = ResourceUtil.findIdentifier(activity.getBaseContext(), "string",
					"com_lenovo_lsf_error_uss_0" + resultCode);
			if (errorMessageId > 0) {
				// A dialog opens only for 180, with its text from "error_uss_0180"; any button or
				// cancel finishes the activity through FinishOnActionCallback.
				if(resultCode == 180){
					DialogUtil.showCustomDialog(
							this.activity, 
							null, 
							ResourceUtil.getIdentifier(this.activity, "string", "error_uss_0"+ resultCode), 
						       null, 
						        -1, 
						        ResourceUtil.getIdentifier(activity, "string", "lenovouser_btn_ok"), 
						        true, 
						        new FinishOnActionCallback(this),
				                false);	
				}
			} else {
				ResourceUtil.showNetworkError(this.activity);
			}
		}

		// Cleared on every outcome, including result 0.
		activity.checkTask = null;
	}

}
