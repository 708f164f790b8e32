/*
 * Builds one AlertDialog lazily, the first time any public method needs it, and then reuses it, so
 * the message view, code field and callback are shared by every show and message call. The many
 * method names are aliases of four actions: show, reset, setTip and showError. The callback can be
 * set before or after building, because the button handlers read the field only when clicked.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/**
 * The verification tip of the code screens: a message, and a field for the verification code the
 * server asked for. OK hands the code to the callback, Cancel cancels. Mode 2 of the message
 * setters shows the message alone.
 */
public class CaptchaDialog {
    private static final int MODE_TIP = 2;
    private final Activity activity;
    private AlertDialog dialog;
    private TextView message;
    private EditText input;
    private CaptchaCallback callback;

    public CaptchaDialog(Activity activity) {
        this.activity = activity;
    }

    private void build() {
        // Later calls return here, so text and field visibility set by earlier calls are kept.
        if (dialog != null) {
            return;
        }
        // 16 dp of padding, converted to pixels for the screen density, on the left, top and right
        // only.
        int pad = StringUtil.dip2px(activity, 16);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, 0);
        message = new TextView(activity);
        input = new EditText(activity);
        input.setHint(ResourceUtil.getIdentifier(activity, "string", "captcha_hint"));
        box.addView(message);
        box.addView(input);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getIdentifier(activity, "string", "captcha_title"))
                .setView(box)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callback != null) {
                        // The key is always an empty string; the code is trimmed, so surrounding
                        // spaces are dropped and a blank field gives an empty code.
                        callback.onVerified("", input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    public void setCallback(CaptchaCallback callback) { this.callback = callback; }
    public void setListener(CaptchaCallback callback) { setCallback(callback); }

    public void show() {
        build();
        // Showing a dialog for a finishing activity can fail, so it is skipped there; the dialog
        // stays built either way.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void show(CaptchaCallback callback) {
        setCallback(callback);
        show();
    }

    public void display() { show(); }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Empties the field and the message, with the field shown again. */
    public void reset() {
        build();
        input.setText("");
        input.setVisibility(View.VISIBLE);
        message.setText("");
    }

    public void refresh() { reset(); }

    public void setTip(int mode, String name) {
        build();
        message.setText(ResourceUtil.getIdentifier(activity, "string", name));
        // Any mode other than 2 brings the field back, for example after an earlier tip hid it.
        input.setVisibility(mode == MODE_TIP ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int mode, String name) { setTip(mode, name); }
    public void setMessageById(int mode, String name) { setTip(mode, name); }
    public void showMessage(int mode, String name) { setTip(mode, name); }

    /** Shows the server's message for the error code and asks for the code again. */
    public void showError(int code) {
        build();
        // The string name is built from the code, so 180 gives "error_uss_0180"; a non-positive id
        // is treated as no such string, and the psauthen_error8 text is used instead.
        int id = ResourceUtil.getIdentifier(activity, "string", "error_uss_0" + code);
        message.setText(id > 0 ? id : ResourceUtil.getIdentifier(activity, "string", "psauthen_error8"));
        input.setVisibility(View.VISIBLE);
        show();
    }

    public void showCaptcha(int code) { showError(code); }
    public void showErrorCode(int code) { showError(code); }
    public void setDuration(int code) { showError(code); }
    public void setCountdown(int code) { showError(code); }
}
