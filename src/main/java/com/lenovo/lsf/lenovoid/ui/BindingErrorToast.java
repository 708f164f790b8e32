/*
 * Shows a failed account binding to the user. It dismisses the progress dialog, then maps the
 * server error code to a string resource and shows it as a toast, unless the binding activity is
 * flagged as cancelled. Most codes resolve to a resource id that is handed to
 * AccountBindingActivity.showToast. Two codes build their own short toast and return early. The
 * owner thread supplies the activity through its activity field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.widget.Toast;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

class BindingErrorToast implements Runnable
{
  BindingErrorToast(AccountBindingThread accountBindingThread,String errorCode)
  {
    this.owner=accountBindingThread;
    this.errorCode=errorCode;
  }
  public void run()
  {
    // Dismissal comes before the cancel check, so the dialog closes even when the user cancelled
    // and no message follows.
    ProgressDialogUtil.dismissProgress();
    // error
    if (!owner.activity.bindingCancelled) {
      // Every branch below either assigns a real id or returns, so -1 never reaches showToast.
      int errorMsgId = -1;
      // Codes are compared with the whole string, ignoring case, e.g. "uss-0101" selects
      // lenovouser_login_error2.
      if (errorCode.equalsIgnoreCase("USS-0100")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error7");
      } else if (errorCode.equalsIgnoreCase("USS-0101")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error2");
      } else if (errorCode
          .equalsIgnoreCase("USS-0103")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error1");
      } else if (errorCode.equalsIgnoreCase("USS-0151")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error6");
      } else if (errorCode.equalsIgnoreCase("USS-0111")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error8");
      } else if (errorCode.equalsIgnoreCase("USS-0105")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error3");
      } else if (errorCode.equalsIgnoreCase("USS-0135")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error10");
      } else if (errorCode.equalsIgnoreCase("USS-0110")) {
        // This code and USS-0999 bypass showToast: the text is fetched with getString, shown
        // directly with a short duration, and run returns.
        Toast.makeText(owner.activity,
            owner.activity.getResources().getString(ResourceUtil
                .getResourceId(owner.activity, "string", "lenovouser_onekey_imeiinvalid")),
            Toast.LENGTH_SHORT).show();
        return;
      } else if (errorCode.equalsIgnoreCase("USS-0999")) {
        Toast.makeText(owner.activity,
            owner.activity.getResources().getString(ResourceUtil
                .getResourceId(owner.activity, "string", "psauthen_text20")),
            Toast.LENGTH_SHORT).show();
        return;
      }
      else if (errorCode.contains("USS-0191")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "account_link_third_accout_timeout");
      } else if (errorCode.equalsIgnoreCase("USS-0193")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "account_binding_error");
      } else if (errorCode.equalsIgnoreCase("USS-0194")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "account_has_binding_antheor");
      } else if (errorCode.equalsIgnoreCase("USS-0195")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "thirdaccount_has_binding_antheor_lenovoid");
      } else if (errorCode.equalsIgnoreCase("USS-0170")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_register_error3");
      } else if (errorCode.equalsIgnoreCase("USS-0210")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error11");
      } else if (errorCode.equalsIgnoreCase("USS-0220")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error12");
      } else if (errorCode.equalsIgnoreCase("USS-0126")) {
        errorMsgId = ResourceUtil.getResourceId(owner.activity, "string", "error_hadbind");
      } else if (errorCode.equalsIgnoreCase("USS-0128")) {
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error23");
      } else {
        // Any code not listed above falls back to lenovouser_login_error20.
        errorMsgId = ResourceUtil
            .getResourceId(owner.activity, "string", "lenovouser_login_error20");
      }
      AccountBindingActivity.showToast(owner.activity, errorMsgId);
    }
  }
  /**
   * The thread that reported the error; only its activity field is read.
   */
  final AccountBindingThread owner;
  final String errorCode;
}
