/*
 * Runs on the UI thread after SingleUserAuthThread finishes, either passing its STInfo to the
 * listener or starting login again.
 */
package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.STInfo;

class RetryRunnable
  implements Runnable
{
  final SingleUserAuthThread owner;
  final STInfo info;

  RetryRunnable(SingleUserAuthThread paramSingleUserAuthThread, STInfo paramSTInfo)
  {
    this.owner = paramSingleUserAuthThread;
    this.info = paramSTInfo;
  }

  public void run()
  {
    // Only a failure with error code USS-0120, compared ignoring case, restarts the login flow
    // with the thread's context, rid, listener and bundle.
    if ((this.info.isStinfo()) || (!"USS-0120".equalsIgnoreCase(this.info.getErrorCode())))
      this.owner.listener.onFinished(this.info);
    else
      SingleUserAuth.startLoginFlow(this.owner.context, this.owner.rid, this.owner.listener, this.owner.bundle);
  }
}
