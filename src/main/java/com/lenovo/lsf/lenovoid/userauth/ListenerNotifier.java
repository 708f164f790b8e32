/*
 * Wraps a listener and an STInfo as a Runnable, so SingleUserAuth.deliverResult can hand the
 * result to an Activity's UI thread.
 */
package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;

final class ListenerNotifier
  implements Runnable
{
  final OnSTInfoListener listener;
  final STInfo info;

  ListenerNotifier(OnSTInfoListener paramOnSTInfoListener, STInfo paramSTInfo)
  {
    this.listener = paramOnSTInfoListener;
    this.info = paramSTInfo;
  }

  public void run()
  {
    this.listener.onFinished(this.info);
  }
}
