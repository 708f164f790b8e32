/*
 * Closes the shared dialog on every button press or dismissal of a safe-question dialog, and on
 * confirm also finishes the activity when the callback was built with finishOnSuccess set.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.DialogCallback;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;

class SafeQuestionCallback implements DialogCallback {
    final SafeQuestionActivity activity;
    final boolean finishOnSuccess;

    SafeQuestionCallback(SafeQuestionActivity safeQuestionActivity, boolean z) {
        this.activity = safeQuestionActivity;
        this.finishOnSuccess = z;
    }

    @Override
    public void onCancel() {
        DialogUtil.dismissDialog();
    }

    @Override
    public void onConfirm() {
        if (finishOnSuccess) {
            DialogUtil.dismissDialog();
            activity.finish();
            return;
        }
        DialogUtil.dismissDialog();
    }

    @Override
    public void onDismiss() {
        DialogUtil.dismissDialog();
    }
}
