/*
 * Closes the activation activity of the owning ActivationCheckTask however its error dialog ends:
 * confirm, dismiss and cancel all call finish.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.DialogCallback;

class ErrorDialogCallback implements DialogCallback {
    final ActivationCheckTask owner;

    ErrorDialogCallback(ActivationCheckTask activationchecktask) {
        owner = activationchecktask;
    }

    @Override
    public void onConfirm() {
        owner.activity.finish();
    }

    @Override
    public void onDismiss() {
        owner.activity.finish();
    }

    @Override
    public void onCancel() {
        owner.activity.finish();
    }
}
