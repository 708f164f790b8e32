/*
 * Reacts to edits of the registration email field. It shows the clear button for non-empty text
 * and hides it for empty text. Once the text contains "@", it replaces the field's dropdown
 * adapter with suggestions built from the part before the first "@". Enabling the register button
 * is left to the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

import java.util.ArrayList;

class RegistEmailWatcher implements TextWatcher {
    final RegistByEmailActivity activity;

    RegistEmailWatcher(RegistByEmailActivity activity) {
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
            this.activity.clearButton.setVisibility(View.VISIBLE);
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

                // Inserted after the loop so the bare name heads the list, e.g. "ann@" yields
                // "ann" first, then "ann" joined to each suffix in order.
                suggestions.add(0, localPart);
                ArrayAdapter adapter = new ArrayAdapter(this.activity, ResourceUtil.getResourceIdByType(this.activity, "layout", "com_lenovo_lsf_autocomplete_item"), suggestions);
                this.activity.emailInput.setAdapter(adapter);
            }
        }
        else {
            this.activity.clearButton.setVisibility(View.INVISIBLE);
        }

        // Runs on every change, empty text included, so the register button is re-evaluated after
        // the clear button is updated.
        this.activity.updateRegisterButton();
    }
}
