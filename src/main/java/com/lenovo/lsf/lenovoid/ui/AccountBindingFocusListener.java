/*
 * Swaps the layout's background between a focused and a plain edit drawable as the watched view
 * gains or loses focus. Each drawable is looked up by name in the binding activity's resources.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class AccountBindingFocusListener implements View.OnFocusChangeListener
{
  AccountBindingFocusListener(AccountBindingActivity activity,RelativeLayout layout)
  {
    this.activity=activity;
    this.layout=layout;
  }
  
  public void onFocusChange(View view, boolean isfocused)
  {
    // The resource id is resolved again on every focus change rather than cached in a field.
    if(isfocused)
      layout.setBackgroundResource(ResourceUtil.getResourceId(activity,"drawable","edite_background_focus"));
    else 
      layout.setBackgroundResource(ResourceUtil.getResourceId(activity,"drawable","edite_background"));
    
  }
  
  final RelativeLayout layout;
  final AccountBindingActivity activity;
}
