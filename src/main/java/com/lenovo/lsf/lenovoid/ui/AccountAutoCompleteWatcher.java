/*
 * Keeps the login screen's controls in step with the account field as it is edited. On each
 * change, onTextChanged reads the activity's shared views. It shows or hides the clear button, and
 * enables and highlights the login button only when both the account text and the password field
 * are non-empty. Once the text contains "@", it rebuilds the account field's dropdown adapter from
 * the part before the first "@". The before and after callbacks do nothing.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

import java.util.ArrayList;

class AccountAutoCompleteWatcher implements TextWatcher {
    final PsLoginCommonActivity activity;

    AccountAutoCompleteWatcher(PsLoginCommonActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!"".equalsIgnoreCase(s.toString())) {
            this.activity.clearAccountButton.setVisibility(View.VISIBLE);
            // Enabled, selected and the text color change together here, and the disabled paths
            // reverse all three, so the three calls must stay paired.
            if(!"".equals(this.activity.passwordEdit.getText().toString())) {
                this.activity.loginButton.setEnabled(true);
                this.activity.loginButton.setSelected(true);
                this.activity.loginButton.setTextColor(Color.parseColor("#ffffff"));
            }
            else {
                this.activity.loginButton.setEnabled(false);
                this.activity.loginButton.setSelected(false);
                this.activity.loginButton.setTextColor(Color.parseColor("#42000000"));
            }

            // Suggest the typed name with each known mail domain
            if(s.toString().contains("@")) {
                String localPart = s.toString();
                if(localPart.contains("@")) {
                    localPart = s.toString().substring(0, s.toString().indexOf("@"));
                }

                ArrayList suggestions = new ArrayList();
                String[] suffixes = this.activity.emailSuffixes;
                int length = suffixes.length;
                int index;
                for(index = 0; index < length; ++index) {
                    suggestions.add(localPart + suffixes[index]);
                }

                // The bare name is inserted at index 0 after the loop, so it heads the list; e.g.
                // "bob@x" with two suffixes gives "bob", then "bob" joined to each suffix in array
                // order.
                suggestions.add(0, localPart);
                ArrayAdapter adapter = new ArrayAdapter(this.activity, ResourceUtil.getResourceIdByType(this.activity, "layout", "com_lenovo_lsf_autocomplete_item"), suggestions);
                this.activity.accountEdit.setAdapter(adapter);
            }
        }
        else {
            this.activity.clearAccountButton.setVisibility(View.INVISIBLE);
            this.activity.loginButton.setEnabled(false);
            this.activity.loginButton.setSelected(false);
            this.activity.loginButton.setTextColor(Color.parseColor("#42000000"));
        }
    }
}
