/*
 * Drives the account field of the binding start screen. Each edit toggles the clear icon and the
 * next button. Once the text has an "@", suggestEmails swaps in a new completion list, and
 * AccountNameInputWatcher uses the same helper.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/** Account field of the binding start screen: clear icon, next button, e-mail completions. */
class AccountTextWatcher implements TextWatcher {
    final PreAccountBindingActivity activity;

    AccountTextWatcher(PreAccountBindingActivity activity) {
        this.activity = activity;
    }

    /** After an "@", offers the typed name with each known mail domain. */
    static void suggestEmails(Context ctx, AutoCompleteTextView view, String[] suffixes, CharSequence s) {
        String text = s.toString();
        // Without an "@" the field's current adapter is left unchanged.
        if (!text.contains("@")) {
            return;
        }
        // Only the text before the first "@" is kept: for "bob@ex" the name is "bob", and the list
        // holds "bob" and then "bob" joined with each suffix.
        String name = text.substring(0, text.indexOf('@'));
        List<String> items = new ArrayList<>();
        items.add(name);
        for (String suffix : suffixes) {
            items.add(name + suffix);
        }
        // A new adapter is set on each qualifying edit, replacing the previous list.
        view.setAdapter(new ArrayAdapter<>(ctx,
                ResourceUtil.getIdentifier(ctx, "layout", "com_lenovo_lsf_autocomplete_item"), items));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed, so text made only of spaces counts as empty and keeps next disabled.
        boolean filled = s.toString().trim().length() > 0;
        activity.clearView.setVisibility(filled ? View.VISIBLE : View.INVISIBLE);
        activity.nextButton.setEnabled(filled);
        // White text when enabled; when disabled, black at alpha 0x42.
        activity.nextButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
        suggestEmails(activity, activity.inputView, activity.emails, s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
