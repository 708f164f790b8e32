/*
 * Keeps the password-recovery account field in step with its controls: non-empty text shows the
 * clear icon and enables submit, and empty text hides and disables them. When the text contains
 * "@", it rebuilds the mail autocomplete list from the part before the first "@" and the
 * activity's suffix list.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

import java.util.ArrayList;

class FindPasswordWatcher implements TextWatcher {
	final FindPasswordActivity activity;

	FindPasswordWatcher(FindPasswordActivity findpasswordactivity1) {
		activity = findpasswordactivity1;
	}

	public void afterTextChanged(Editable editable) {
	}

	public void beforeTextChanged(CharSequence charsequence,
			int i, int j, int k) {
	}

	public void onTextChanged(CharSequence charsequence,
			int i, int j, int k) {
		// Only the exact empty string counts as empty, so text made of spaces still enables
		// submit.
		if (!"".equalsIgnoreCase(charsequence.toString())) {
			activity.clearView.setVisibility(View.VISIBLE);
			activity.submitButton.setEnabled(true);
			// White text marks the enabled button; the ARGB value in the else branch gives
			// translucent black for disabled.
			activity.submitButton.setTextColor(Color.parseColor("#ffffff"));

			if (charsequence.toString().contains("@")) {
				String s1 = charsequence.toString();
				if (s1.contains("@"))
					s1 = s1.substring(0, charsequence.toString()
							.indexOf("@"));
				String as[] = activity.emailSuffixes;
				int j1 = as.length;
				ArrayList arraylist = new ArrayList();
				for (int k1 = 0; k1 < j1; k1++)
					arraylist.add((new StringBuilder()).append(s1)
							.append(as[k1]).toString());

				// The bare name goes first, e.g. "tom@x" with two suffixes gives "tom", then "tom"
				// plus the first suffix, then "tom" plus the second.
				arraylist.add(0, s1);
				ArrayAdapter arrayadapter = new ArrayAdapter(activity,
						ResourceUtil.findResourceId(activity, "layout",
								"com_lenovo_lsf_autocomplete_item"),
								arraylist);
				activity.emailAutoComplete.setAdapter(arrayadapter);
			}
		} else {
			activity.clearView.setVisibility(View.INVISIBLE);
			activity.submitButton.setEnabled(false);
			activity.submitButton.setTextColor(Color.parseColor("#42000000"));
		}
	}
}
