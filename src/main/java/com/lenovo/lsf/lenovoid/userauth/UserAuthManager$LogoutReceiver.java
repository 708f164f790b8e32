package com.lenovo.lsf.lenovoid.userauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.SetBeanReader;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

public class UserAuthManager$LogoutReceiver extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    LenovoSetBean localLenovoSetBean = SetBeanReader.readSetBean(paramContext);
    // Pick the user status action this setup listens for
    String str = null;
    if (localLenovoSetBean != null)
    {
      // Without a bean, or when is_contect_apk is true, StringUtil decides. useUserAction wins
      // over useSystemAction, and the sdk action is the fallback.
      if (!localLenovoSetBean.is_contect_apk)
        str = "com.lenovo.lsf.sdk.LENOVOUSER_STATUS";
      else if (!StringUtil.useUserAction(paramContext))
        if (StringUtil.useSystemAction(paramContext))
          str = "android.intent.action.LENOVOUSER_STATUS";
        else
          str = "com.lenovo.lsf.sdk.LENOVOUSER_STATUS";
      else
        str = "com.lenovo.lsf.user.LENOVOUSER_STATUS";
    }
    else if (!StringUtil.useUserAction(paramContext))
    {
      if (StringUtil.useSystemAction(paramContext))
        str = "android.intent.action.LENOVOUSER_STATUS";
      else
        str = "com.lenovo.lsf.sdk.LENOVOUSER_STATUS";
    }
    else
      str = "com.lenovo.lsf.user.LENOVOUSER_STATUS";
    if (str.equals(paramIntent.getAction()))
    {
      int state;
      try
      {
        // A missing or non-numeric status extra throws NumberFormatException, and the broadcast is
        // then ignored.
        state = Integer.parseInt(paramIntent.getStringExtra("status"));
      }
      catch (NumberFormatException localNumberFormatException)
      {
        return;
      }
      Logger.info("UserAuthManager", state + "--state");
      // Only status 1 finishes the logout. Other values are just logged.
      if (state == 1)
        UserAuthManager.getInstance().notifyLogoutFinish();
    }
  }
}
