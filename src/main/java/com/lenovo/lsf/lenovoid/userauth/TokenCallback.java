/*
 * AccountManager callback for a non-Activity context. It passes the finished future, with the
 * originating thread's listener, token type and context, to SsoUserAuth.parseBundleResult.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

class TokenCallback
  implements AccountManagerCallback<Bundle>
{
  final SsoUserAuthThread request;

  TokenCallback(SsoUserAuthThread paramSsoUserAuthThread)
  {
    this.request = paramSsoUserAuthThread;
  }

  public void run(AccountManagerFuture<Bundle> paramAccountManagerFuture) {
    SsoUserAuth.parseBundleResult(paramAccountManagerFuture, this.request.listener, this.request.authTokenType, this.request.context);
  }
}
