/*
 * Background thread that asks AccountManager for a token of authTokenType for the account type
 * from StringUtil. When fromCache is true, it first invalidates the account's current token. It
 * then fills options with the caller's package, application name, user agent and the cache flag.
 * The result arrives later through ActivityTokenCallback or TokenCallback, and both hand it to
 * SsoUserAuth.parseBundleResult. An exception before that is reported to the listener on this
 * thread.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

import java.io.IOException;

final class SsoUserAuthThread extends Thread
{
  final Context context;
  final String authTokenType;
  final OnSTInfoListener listener;
  final Bundle options;
  /**
   * Holds the caller's noCache argument; true forces a fresh token.
   */
  final boolean fromCache;

  SsoUserAuthThread(boolean noCache, Context context, String authTokenType, Bundle options, OnSTInfoListener listener)
  {
    this.fromCache = noCache;
    this.context = context;
    this.authTokenType = authTokenType;
    this.options = options;
    this.listener = listener;
  }

  public void run()
  {
    try {
      // Drop the cached token so a fresh one is requested
      if (this.fromCache) {
        AccountManager accountManager = AccountManager.get(this.context);
        Account account = SsoUserAuth.getAccount(this.context, StringUtil.getAccountType(this.context));
        if (account != null)
          try {
            // notifyAuthFailure false means no notification is raised. A failure only skips the
            // invalidation; the token request below still runs.
            String authToken = accountManager.blockingGetAuthToken(account, this.authTokenType, false);
            if (authToken != null) {
              accountManager.invalidateAuthToken(StringUtil.getAccountType(this.context), authToken);
            }

          }
          catch (OperationCanceledException ignored)
          {
          }
          catch (AuthenticatorException ignored)
          {
          }
          catch (IOException ignored)
          {
          }
      }

      // options must be non-null and is changed in place; the same bundle is passed below as both
      // add-account and get-token options.
      this.options.putString("androidPackageName", this.context.getPackageName());
      String applicationName = RegionUtil.getInstance().getApplicationName();
      this.options.putString("androidApplicationName", applicationName);
      this.options.putString("source", DeviceIdentifier.getUserAgent(this.context));
      this.options.putBoolean("get_st_no_from_catche", this.fromCache);

      if ((this.context instanceof Activity)) {
        // Only this branch gives AccountManager an Activity to start screens from. With a null
        // Handler the callback runs on the main thread.
        AccountManager.get(this.context).getAuthTokenByFeatures(StringUtil.getAccountType(this.context), this.authTokenType, null, (Activity)this.context, this.options, this.options, new ActivityTokenCallback(this), null);
      }
      else {
        AccountManager.get(this.context).getAuthTokenByFeatures(StringUtil.getAccountType(this.context), this.authTokenType, null, null, this.options, this.options, new TokenCallback(this), null);
      }
    }
    catch (Exception e)
    {
      // The failure code USS-C1000 reaches the listener on this background thread, not the UI
      // thread.
      this.listener.onFinished(SsoUserAuth.makeStInfo(false, "USS-C1000", null));
      Logger.debug("SSOSingleUserAuth", e.toString());
    }
  }
}
