/*
 * Background worker for SingleUserAuth.fetchSTInfoAsync. It gets a ticket through SSO or
 * LoginManager. It then makes sure every failure carries an error code and updates ErrorManager.
 * It delivers the result through RetryRunnable on an Activity's UI thread, or to the listener
 * directly.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

final class SingleUserAuthThread extends Thread
{
  final OnSTInfoListener listener;
  final Context context;
  final String rid;
  final String userId;
  final boolean ssoEnabled;
  final Bundle bundle;

  SingleUserAuthThread(Context context, String rid, boolean noCache, String accountName, OnSTInfoListener listener, Bundle bundle)
  {
    this.context = context;
    this.rid = rid;
    // Holds the caller's noCache argument; it picks LoginManager's no-cache call and is passed on
    // to getStData2.
    this.ssoEnabled = noCache;
    this.userId = accountName;
    this.listener = listener;
    this.bundle = bundle;
  }

  public void run()
  {
    STInfo info;
	
    // When SSO is supported, SsoUserAuth handles the request and userId is not used.
    if (StringUtil.isSsoSupported(this.context))
    {
      info = SsoUserAuth.getStData2(this.context, this.rid, this.ssoEnabled, null, null);
      if (info.isStinfo());
    } else
    if (this.ssoEnabled)
      info = LoginManager.getStInfoNoCache(this.context, this.rid, this.userId, null, null, null);
    else
      info = LoginManager.getStInfo(this.context, this.rid, this.userId, null, null, null);

    // A success without a ticket string becomes failure USS-C0207.
    if ((info.isStinfo()) && (info.getSt() == null))
      info = SsoUserAuth.makeStInfo(false, "USS-C0207", null);

    // Gives each failure an error code, so the checks below can call methods on it without a null
    // check.
    if ((!info.isStinfo()) && (info.getErrorCode() == null))
      info = SsoUserAuth.makeStInfo(false, "USS-C1000", null);

    if (!info.isStinfo()) {
      String errorCode = info.getErrorCode();
      if ((!errorCode.equalsIgnoreCase("USS-0195")) && (errorCode.length() != 0))
        try {
          // Drops the first five characters: "USS-C0202" gives "0202". A code shorter than five
          // characters throws, and that is caught and logged.
          String code = errorCode.substring(5);
          ErrorManager.getInstance().updateErrorMessage(code, this.context);
        } catch (Exception e) {
          Logger.error("NormalSingleUserAuth", errorCode);
        }
    } else {
      ErrorManager.getInstance().updateErrorMessage("", this.context);
      SingleUserAuth.getUserId(this.context);
    }

    // Only the Activity path goes through RetryRunnable and can restart login on USS-0120; other
    // contexts get the result as is.
    if ((this.context instanceof Activity))
      try {
        ((Activity)this.context).runOnUiThread(new RetryRunnable(this, info));
      } catch (Exception e) {
        Logger.debug("NormalSingleUserAuth", e.toString());
      }
    else
      this.listener.onFinished(info);
  }
}
