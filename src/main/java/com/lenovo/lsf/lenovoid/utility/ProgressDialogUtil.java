/*
 * Keeps at most one non-cancelable progress dialog in a static field; show replaces any current
 * one, and dismiss closes it and clears the field, both under the class lock.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.ProgressDialog;
import android.content.Context;

/** One modal spinner at a time; dismiss may be called from any thread. */
public final class ProgressDialogUtil {
    private static ProgressDialog dialog;

    private ProgressDialogUtil() {
    }

    public static synchronized void show(Context ctx, int messageId) {
        // Closing the previous dialog first keeps a second spinner from stacking over it.
        dismiss();
        dialog = new ProgressDialog(ctx);
        // A message id of zero or less leaves the dialog without text.
        dialog.setMessage(messageId > 0 ? ctx.getString(messageId) : null);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.e("ProgressDialogUtil", e.toString());
        }
    }

    public static void showProgress(Context ctx, int messageId) { show(ctx, messageId); }

    public static synchronized void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e("ProgressDialogUtil", e.toString());
            }
            dialog = null;
        }
    }

    public static void dismissProgress() { dismiss(); }
}
