/*
 * Watches the input field of the safe-mail or phone-binding activity. While text is present, it
 * enables the confirm button, turns its text white and shows the clear button. Once the text
 * contains an @, it also offers completions built from the activity's email suffixes. Otherwise it
 * disables and greys the button and hides the clear button.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

class EmailAutoCompleteWatcher implements TextWatcher
{
  EmailAutoCompleteWatcher(SetSafemailOrBindPhoneNumActivity activity)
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
    if(!"".equals(s)&&!"".equals(activity.inputView.getText().toString()))
    {
      activity.confirmButton.setEnabled(true);
      activity.confirmButton.setTextColor(Color.parseColor("#ffffff"));
      activity.clearButton.setVisibility(View.VISIBLE);
      if(s.toString().contains("@"))
      {
        // Completions keep only the part before the first @, e.g. input "ann@x" yields "ann"
        // followed by "ann" joined to each suffix.
        String qian=s.toString();
        if(qian.contains("@"))
        {
          qian=s.toString().substring(0,s.toString().indexOf("@"));
        }
        List<String> sufList=new ArrayList<>();
        for(String p:activity.emailSuffixes)
        {
          sufList.add(qian+p);
        }
        // The bare local part is inserted at index 0 so it heads the drop-down list.
        sufList.add(0,qian);
        ArrayAdapter<String> adapter=new ArrayAdapter<>(activity,ResourceUtil
              .findResourceId(activity,"layout","com_lenovo_lsf_autocomplete_item"),sufList);   
        // A fresh adapter replaces the previous one on every change whose text contains @.
        activity.inputView.setAdapter(adapter);      
      }
    }else{
      activity.confirmButton.setEnabled(false);
      activity.confirmButton.setTextColor(Color.parseColor("#42000000"));
      activity.clearButton.setVisibility(View.INVISIBLE);
    }
  }
  final SetSafemailOrBindPhoneNumActivity activity;
}
