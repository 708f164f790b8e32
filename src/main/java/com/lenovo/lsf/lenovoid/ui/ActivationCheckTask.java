/*
 * Handles the result of a mail activation check run by the VerifyTask superclass. It reports the
 * result to the activity's verifyListener and shows feedback. Result 0 shows nothing, and other
 * codes pick a message by resource name. The activity's activationTask is cleared at the end in
 * every case.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.verify.VerifyTask;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

class ActivationCheckTask extends VerifyTask {
    final ActivationbyMailActivity activity;

    public ActivationCheckTask(ActivationbyMailActivity activationbymailactivity, Context context) {
        super(context);
        activity = activationbymailactivity;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Logger.info("ActivationbyMailActivity", (new StringBuilder()).append(
                "result:").append(result).toString());
        // The listener gets the code as text, so 180 becomes "180".
        if (null != activity.verifyListener)
            activity.verifyListener.OnVerify((new StringBuilder()).append(
                    "").append(result).toString());
        if (0 == result.intValue()) {
        } else if (ResourceUtil.findIdentifier(activity.getBaseContext(), "string",
                (new StringBuilder()).append("com_lenovo_lsf_error_uss_0")
                    .append(result).toString()) <= 0) {
            // Reached when findIdentifier returns 0 or less for "com_lenovo_lsf_error_uss_0" plus
            // the code; code 123, for example, looks up "com_lenovo_lsf_error_uss_0123".
            ResourceUtil.showNetworkError(activity);
        } else if (180 == result.intValue()) {
            // Code 180 shows a dialog whose ErrorDialogCallback finishes the activity. Other codes
            // with a known string only get a toast of "error_uss_0" plus the code.
            DialogUtil.showCustomDialog(activity, null, ResourceUtil.getIdentifier(activity, "string",
                (new StringBuilder()).append("error_uss_0").append(result)
                    .toString()), null, -1, ResourceUtil.getIdentifier(activity, "string",
                "lenovouser_btn_ok"), true, new ErrorDialogCallback(this), false);
        } else {
            ResourceUtil.showToastByName(activity,
                (new StringBuilder()).append("error_uss_0").append(result)
                    .toString());
        }
        activity.activationTask = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
