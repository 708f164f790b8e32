/*
 * Reacts to edits in the account field of AccountBindingActivity. Any text shows the clear button,
 * and it enables OK once the password is filled too. When the text holds an '@', the autocomplete
 * list is rebuilt from the part before the first '@', joined with each configured e-mail suffix.
 * Emptying the field hides the clear button and disables OK.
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

/**
 * Watches the account input and suggests e-mail completions.
 *
 */
 class AccountEmailSuggestWatcher implements TextWatcher {

    final AccountBindingActivity activity;

    AccountEmailSuggestWatcher(final AccountBindingActivity activity) {
        this.activity = activity;

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {

        if (!"".equalsIgnoreCase(s.toString())) {
            activity.clearAccountButton.setVisibility(View.VISIBLE);
            // Only ever enables; a blank password leaves the button's current state unchanged
            // rather than disabling it.
            if (!"".equals(activity.passwordInput.getText().toString().trim())) {
                activity.okButton.setEnabled(true);
                activity.okButton.setTextColor(Color.parseColor("#ffffff"));

            }
            if (s.toString().contains("@")) {
                String mAccount = s.toString();
                if (mAccount.contains("@")) {
                    // Keeps the text before the first '@'; for example 'bob@gm' gives 'bob'.
                    mAccount = mAccount.substring(0,
                            s.toString().indexOf("@"));
                }
                final List<String> accountes = new ArrayList<String>();
                for (final String email : activity.emailSuffixes) {
                    // Each suffix is concatenated directly to the local part, so any separator it
                    // needs must already be in the suffix string.
                    accountes.add(mAccount + email);
                }
                // Puts the bare local part first, ahead of every suffixed entry.
                accountes.add(0, mAccount);

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        activity,
                        ResourceUtil.getIdentifier(
                                activity,
                                "layout",
                                "com_lenovo_lsf_autocomplete_item"),
                        accountes);
                // A new adapter replaces the old one on each edit while an '@' is present; without
                // '@' the previous adapter stays in place.
                activity.accountInput.setAdapter(adapter);
            }
        } else {
            activity.clearAccountButton.setVisibility(View.INVISIBLE);
            activity.okButton.setEnabled(false);
            activity.okButton.setTextColor(Color.parseColor("#42000000"));
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }
}
