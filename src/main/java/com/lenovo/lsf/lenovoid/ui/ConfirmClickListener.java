/*
 * Guards a click on the confirm screen. A rapid repeat click is dropped, an offline device gets
 * the network error, and only otherwise is the voice code tip shown.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class ConfirmClickListener implements View.OnClickListener {
    final SetSafemailOrBindPhoneNumConfirmActivity activity;

    ConfirmClickListener(SetSafemailOrBindPhoneNumConfirmActivity setsafemailorbindphonenumconfirmactivity) {
        activity = setsafemailorbindphonenumconfirmactivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.isRapidClick()) {
            return;
        }
        if (!ResourceUtil.isNetworkAvailable(activity)) {
            ResourceUtil.showNetworkError(activity);
            return;
        }
        activity.showVoiceCodeTip();
    }
}
