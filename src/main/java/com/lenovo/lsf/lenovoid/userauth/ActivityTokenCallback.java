package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

/**
 * Used when the context is an Activity. It forwards the future, listener, token type and context
 * to SsoUserAuth.
 */
class ActivityTokenCallback
  implements AccountManagerCallback<Bundle>
{
  final SsoUserAuthThread request;

  ActivityTokenCallback(SsoUserAuthThread paramSsoUserAuthThread)
  {
    this.request = paramSsoUserAuthThread;
  }

  public void run(AccountManagerFuture<Bundle> paramAccountManagerFuture) {
    SsoUserAuth.parseBundleResult(paramAccountManagerFuture, this.request.listener, this.request.authTokenType, this.request.context);
  }
}
