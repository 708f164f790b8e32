/*
 * Updates the login screen's controls as the account text changes, but only when RegionUtil
 * reports an overseas region; otherwise every change is ignored. Non-empty text shows the clear
 * button, and also enables login when the password is non-empty. Text containing "@" rebuilds the
 * account field's mail suggestions, and empty text hides the clear button and disables login.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

import java.util.ArrayList;

class PsLoginWatcher implements TextWatcher {
    final PsLoginActivity activity;

    PsLoginWatcher(PsLoginActivity psloginactivity) {
        activity = psloginactivity;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (RegionUtil.isOverseas(activity)) {
            if (!"".equals(charsequence.toString())) {
                activity.clearButton.setVisibility(View.VISIBLE);
                // With a non-empty account this branch only enables login, never disables it, so
                // an empty password leaves the button as it was.
                if (!"".equals(activity.passwordEdit.getText().toString())) {
                    activity.loginButton.setEnabled(true);
                    activity.loginButton.setTextColor(Color.parseColor("#ffffff"));
                }
                if (charsequence.toString().contains("@")) {
                    String s = charsequence.toString();
                    if (s.contains("@"))
                        s = s.substring(0, charsequence.toString().indexOf("@"));
                    ArrayList arraylist = new ArrayList();
                    String as[] = activity.emails;
                    int j1 = as.length;
                    for (int k1 = 0; k1 < j1; k1++)
                        arraylist.add((new StringBuilder()).append(s).append(as[k1]).toString());

                    // The name before the first "@" goes to position 0, ahead of the name joined
                    // with each entry of emails, e.g. "ann@" with suffixes A and B gives "ann",
                    // "annA", "annB".
                    arraylist.add(0, s);
                    ArrayAdapter arrayadapter = new ArrayAdapter(activity, ResourceUtil.findResourceId(activity, "layout", "com_lenovo_lsf_autocomplete_item"), arraylist);
                    activity.accountEdit.setAdapter(arrayadapter);
                }
            } else {
                activity.clearButton.setVisibility(View.INVISIBLE);
                activity.loginButton.setEnabled(false);
                // Translucent black ARGB text marks the disabled button.
                activity.loginButton.setTextColor(Color.parseColor("#42000000"));
            }
        }
    }
}
