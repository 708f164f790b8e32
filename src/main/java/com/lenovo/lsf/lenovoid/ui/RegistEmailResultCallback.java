/*
 * Returns the email registration's STInfo to the caller when the result dialog is confirmed.
 * Dismissing or cancelling the dialog does nothing, so the activity stays open.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.view.View;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.utility.DialogCallback;

class RegistEmailResultCallback implements DialogCallback {
    final RegistByEmailActivity activity;
    final STInfo info;

    RegistEmailResultCallback(
            RegistByEmailActivity registbyemailactivity, STInfo stinfo) {
        activity = registbyemailactivity;
        info = stinfo;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onConfirm() {
        // "st" holds the ST on success or the error code otherwise; "ret" is true and the result
        // code is RESULT_OK either way.
        String errcode = info.isStinfo() ? info.getSt() : info.getErrorCode();
        Intent intent = new Intent();
        intent.putExtra("ret", true);
        intent.putExtra("st", errcode);
        intent.putExtra("ttl", info.getStTTL());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onCancel() {
    }
}
