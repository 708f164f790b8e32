/*
 * On click, unless the activity reports a double click, opens ServiceProtocolActivity with a
 * privacy extra and FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top is reused instead of
 * stacked.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.view.View;

class PrivacyClickListener implements View.OnClickListener
{
  PrivacyClickListener(PsLoginActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View view)
  {
    if (activity.isDoubleClick())
      return;
    Intent intent = new Intent(activity, ServiceProtocolActivity.class);
    intent.putExtra("privacy", "privacy");
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    activity.startActivity(intent);
  }
  final PsLoginActivity activity;
}
