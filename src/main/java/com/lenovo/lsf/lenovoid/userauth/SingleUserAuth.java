/*
 * Gets a service ticket (STInfo) for the first cached account, either directly or on a background
 * thread. fetchSTInfo asks LoginManager for a cached or a fresh ticket. fetchSTInfoAsync runs
 * SingleUserAuthThread, or calls startLoginFlow when no account is cached. startLoginFlow either
 * fails at once in no-UI mode, uses SSO through SsoUserAuth.getStData2, or opens PsLoginActivity.
 * The static autoOneKeyNoUi flag is shared state set by each startLoginFlow call.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

public class SingleUserAuth
{
  /**
   * Overwritten by each startLoginFlow call, so it holds the flag from the most recent bundle.
   */
  static boolean autoOneKeyNoUi = false;

  public static STInfo fetchSTInfo(Context context, String rid, String accountName, String callPackage, boolean noCache, String appPackage, String appSign)
  {
    // A missing account returns failure USS-C0202 without calling LoginManager.
    if (accountName == null)
      return SsoUserAuth.makeStInfo(false, "USS-C0202", null);
    // noCache true skips the cached ST.
    STInfo stInfo = noCache ? LoginManager.getStInfoNoCache(context, rid, accountName, callPackage, appPackage, appSign) : LoginManager.getStInfo(context, rid, accountName, callPackage, appPackage, appSign);
    // On success ErrorManager is updated with an empty code, as SingleUserAuthThread does on
    // success; failures leave it untouched here.
    if (stInfo.isStinfo())
      ErrorManager.getInstance().updateErrorMessage("", context);
    return stInfo;
  }

  public static STInfo fetchSTInfoForAccount(Context context, String rid, boolean noCache)
  {
    return fetchSTInfo(context, rid, getAccountName(context), null, noCache, null, null);
  }

  public static String getUserId(Context context) {
    String accountName = getAccountName(context);
    // Returns the error-code string, not null, when no account is cached.
    if (accountName == null)
      return "USS-C0202";
    AccountDataCache cache = AccountDataCache.getInstance();
    return cache.getValue(context, "Userid", accountName);
  }

  public static void fetchSTInfoAsync(Context context, String rid, OnSTInfoListener listener, boolean noCache, Bundle bundle)
  {
    String accountName = getAccountName(context);
    // With no account, login starts at once on the calling thread; otherwise the thread delivers
    // the result later through the listener.
    if (accountName == null)
      startLoginFlow(context, rid, listener, bundle);
    else
      new SingleUserAuthThread(context, rid, noCache, accountName, listener, bundle).start();
  }

  public static String getAccountName(Context context)
  {
    AccountDataCache cache = AccountDataCache.getInstance();
    String[] accountNames = cache.getAccountNames(context);
    // Only the first cached name is used; null or an empty array gives null.
    if ((accountNames != null) && (accountNames.length > 0))
      return accountNames[0];
    return null;
  }

  static void deliverResult(Context context, OnSTInfoListener listener, STInfo stInfo) {
    // An Activity gets the result on its UI thread; any other context gets it on the calling
    // thread.
    if ((context instanceof Activity))
      ((Activity)context).runOnUiThread(new ListenerNotifier(listener, stInfo));
    else
      listener.onFinished(stInfo);
  }

  static void startLoginFlow(Context context, String rid, OnSTInfoListener listener, Bundle bundle) {
    // bundle must be non-null, and it is changed and passed on. With the no-UI flag set, the
    // listener gets a failure whose error code is a localised message, and no login is shown.
    autoOneKeyNoUi = bundle.getBoolean("auto_onekey_login_no_ui_sso", false);
    if (autoOneKeyNoUi) {
      // The failure's error code carries the localised message text, not a USS code.
      deliverResult(context, listener, SsoUserAuth.makeStInfo(false, context.getResources().getString(ResourceUtil.getIdentifier(context, "string", "auto_oneKeyLogin_times_more_than_limit")), null));
    }
    else if (StringUtil.isSsoSupported(context)) {
      bundle.putBoolean("auto_onekey_login", false);
      // The bundle first gets auto_onekey_login set to false; a cached ticket is allowed, and the
      // result goes through AutoLoginCallback.
      SsoUserAuth.getStData2(context, rid, false, new AutoLoginCallback(context, listener), bundle);
    }
    else {
      // The listener is stored statically before the activity starts. FLAG_ACTIVITY_NEW_TASK is
      // needed because the context may not be an Activity.
      PsLoginActivity.setSTInfoListener(listener);
      Intent intent = new Intent(context, PsLoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      bundle.putString("rid", rid);
      bundle.putString("source", DeviceIdentifier.getUserAgent(context));
      intent.putExtras(bundle);
      context.startActivity(intent);
    }
  }
}
