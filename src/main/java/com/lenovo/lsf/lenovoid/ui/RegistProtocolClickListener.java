/*
 * Opens the protocol page through RegistByEmailActivity.openProtocolPage, ignoring double clicks;
 * it differs from the privacy listener only in the page key.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

class RegistProtocolClickListener implements View.OnClickListener
{
  RegistProtocolClickListener(RegistByEmailActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View view)
  {
    if (activity.isDoubleClick())
      return;
    RegistByEmailActivity.openProtocolPage(activity, view, "protocol");
  }
  
  final RegistByEmailActivity activity;
}
