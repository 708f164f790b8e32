/*
 * AccountManager callback for a logout: it waits for the future's result, logs it and clears the
 * shared LoginManager.isLoggingOut flag.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.utility.Logger;

final class LogoutCallback
  implements AccountManagerCallback<Bundle>
{
  public void run(AccountManagerFuture<Bundle> paramAccountManagerFuture)
  {
    try
    {
      Logger.info("NormalSingleUserAuthHelper", " Logout AccountManagerCallback:" + paramAccountManagerFuture.getResult());
      // Only reached after getResult returns; an exception from it is caught and the flag keeps
      // its value.
      LoginManager.isLoggingOut = false;
    }
    catch (Exception localException)
    {
    }
  }
}
