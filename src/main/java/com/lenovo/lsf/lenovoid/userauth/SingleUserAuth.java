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
   * Written by every startLoginFlow call from its bundle, and kept across calls.
   */
  static boolean autoOneKeyNoUi = false;

  public static STInfo fetchSTInfo(Context paramContext, String paramString1, String paramString2, String paramString3, boolean paramBoolean, String paramString4, String paramString5)
  {
    // With no account name this returns USS-C0202 and LoginManager is never called.
    if (paramString2 == null)
      return SsoUserAuth.makeStInfo(false, "USS-C0202", null);
    // paramBoolean true skips the cached ST.
    STInfo localSTInfo = paramBoolean ? LoginManager.getStInfoNoCache(paramContext, paramString1, paramString2, paramString3, paramString4, paramString5) : LoginManager.getStInfo(paramContext, paramString1, paramString2, paramString3, paramString4, paramString5);
    if (localSTInfo.isStinfo())
      ErrorManager.getInstance().updateErrorMessage("", paramContext);
    return localSTInfo;
  }

  public static STInfo fetchSTInfoForAccount(Context paramContext, String paramString, boolean paramBoolean)
  {
    // Always uses the first stored account name.
    return fetchSTInfo(paramContext, paramString, getAccountName(paramContext), null, paramBoolean, null, null);
  }

  public static String getUserId(Context paramContext) {
    String str = getAccountName(paramContext);
    // With no account this returns the error code string where a user id would be. Callers get a
    // String either way.
    if (str == null)
      return "USS-C0202";
    AccountDataCache localAccountDataCache = AccountDataCache.getInstance();
    return localAccountDataCache.getValue(paramContext, "Userid", str);
  }

  public static void fetchSTInfoAsync(Context paramContext, String paramString, OnSTInfoListener paramOnSTInfoListener, boolean paramBoolean, Bundle paramBundle)
  {
    String str = getAccountName(paramContext);
    // With no stored account the fetch is skipped and login starts straight away.
    if (str == null)
      startLoginFlow(paramContext, paramString, paramOnSTInfoListener, paramBundle);
    else
      new SingleUserAuthThread(paramContext, paramString, paramBoolean, str, paramOnSTInfoListener, paramBundle).start();
  }

  public static String getAccountName(Context paramContext)
  {
    AccountDataCache localAccountDataCache = AccountDataCache.getInstance();
    String[] arrayOfString = localAccountDataCache.getAccountNames(paramContext);
    // A null or empty name list gives null.
    if ((arrayOfString != null) && (arrayOfString.length > 0))
      return arrayOfString[0];
    return null;
  }

  static void deliverResult(Context paramContext, OnSTInfoListener paramOnSTInfoListener, STInfo paramSTInfo) {
    // Activities get the callback on the UI thread. Other contexts get it on the calling thread.
    if ((paramContext instanceof Activity))
      ((Activity)paramContext).runOnUiThread(new ListenerNotifier(paramOnSTInfoListener, paramSTInfo));
    else
      paramOnSTInfoListener.onFinished(paramSTInfo);
  }

  static void startLoginFlow(Context paramContext, String paramString, OnSTInfoListener paramOnSTInfoListener, Bundle paramBundle) {
    // paramBundle must be non-null, and it is changed and passed on. With the no-UI flag set, the
    // listener gets a failure whose error code is a localised message, and no login is shown.
    autoOneKeyNoUi = paramBundle.getBoolean("auto_onekey_login_no_ui_sso", false);
    if (autoOneKeyNoUi) {
      deliverResult(paramContext, paramOnSTInfoListener, SsoUserAuth.makeStInfo(false, paramContext.getResources().getString(ResourceUtil.getIdentifier(paramContext, "string", "auto_oneKeyLogin_times_more_than_limit")), null));
    }
    else if (StringUtil.isSsoSupported(paramContext)) {
      // Sets auto_onekey_login to false in the caller's bundle before passing it on.
      paramBundle.putBoolean("auto_onekey_login", false);
      SsoUserAuth.getStData2(paramContext, paramString, false, new AutoLoginCallback(paramContext, paramOnSTInfoListener), paramBundle);
    }
    else {
      PsLoginActivity.setSTInfoListener(paramOnSTInfoListener);
      Intent localIntent = new Intent(paramContext, PsLoginActivity.class);
      // 268435456 is FLAG_ACTIVITY_NEW_TASK. It is needed because paramContext may not be an
      // Activity.
      localIntent.setFlags(268435456);
      paramBundle.putString("rid", paramString);
      paramBundle.putString("source", DeviceIdentifier.getUserAgent(paramContext));
      localIntent.putExtras(paramBundle);
      paramContext.startActivity(localIntent);
    }
  }
}
