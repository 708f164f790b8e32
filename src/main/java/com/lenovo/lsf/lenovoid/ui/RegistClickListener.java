/*
 * Guards a click on the registration screen. A fast repeat click is ignored, an offline device
 * gets the network error, and otherwise the activity's static showVoiceCodeTip runs.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class RegistClickListener implements View.OnClickListener {
    final AccountBindingRegistActivity activity;

    RegistClickListener(AccountBindingRegistActivity accountbindingregistactivity) {
        activity = accountbindingregistactivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.isFastClick()) {
            return;
        }
        if (!ResourceUtil.isNetworkAvailable(activity)) {
            ResourceUtil.showNetworkError(activity);
            return;
        }
        AccountBindingRegistActivity.showVoiceCodeTip(activity);
    }
}
