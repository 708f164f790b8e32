/*
 * Focus listener that swaps the activity's accountOrPswLayout background between the focused and
 * normal edit drawables, looked up by name, as the watched view gains or loses focus.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class IncludeAreaCodeFocusListener implements
		View.OnFocusChangeListener {
	final IncludeAreaCodeActivity activity;

	IncludeAreaCodeFocusListener(IncludeAreaCodeActivity paramIncludeAreaCodeActivity) {
		this.activity = paramIncludeAreaCodeActivity;
	}

	public void onFocusChange(View paramView, boolean hasFocus) {
		if (hasFocus)
			this.activity.accountOrPswLayout
					.setBackgroundResource(ResourceUtil
							.getResourceId(this.activity, "drawable",
									"edite_background_focus"));
		else
			this.activity.accountOrPswLayout
					.setBackgroundResource(ResourceUtil
							.getResourceId(this.activity, "drawable",
									"edite_background"));
	}
}
