/*
 * Enables, selects and whitens the submit button only while both the changed text and the
 * activity's confirm field are non-empty. Otherwise it disables, deselects and greys the button.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher
{
  PasswordTextWatcher(FindPasswordFinalActivity activity)
  {
    this.activity=activity;
  }

  public void afterTextChanged(Editable s)
  {
  }
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // The condition is evaluated again on every keystroke, so clearing either field immediately
    // disables submission.
    if(!"".equals(s.toString())&&!"".equals(activity.confirmEdit.getText().toString()))
    {
      activity.submitButton.setEnabled(true);
      activity.submitButton.setSelected(true);
      activity.submitButton.setTextColor(Color.parseColor("#ffffff"));
    }else{
      activity.submitButton.setEnabled(false);
      activity.submitButton.setSelected(false);
      activity.submitButton.setTextColor(Color.parseColor("#42000000"));
    }
  }
  final FindPasswordFinalActivity activity;
}
