/*
 * Opens the privacy page through RegistByEmailActivity.openProtocolPage, ignoring clicks that the
 * activity reports as double clicks.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

class RegistPrivacyClickListener implements View.OnClickListener
{
  RegistPrivacyClickListener(RegistByEmailActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View view)
  {
    if (activity.isDoubleClick())
      return;
    RegistByEmailActivity.openProtocolPage(activity, view, "privacy");
  }
  
  final RegistByEmailActivity activity;
}
