/*
 * Every toast is built with the application context. A call made off the main thread posts itself
 * to a main-looper Handler and runs again there.
 */
package com.lenovo.homeedgeserver.widget.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lenovo.homeedgeserver.MyApplication;

/**
 * Shows short toasts from any thread, on the main thread.
 */
public class ToastHelper {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        showToast(MyApplication.getAppContext().getString(resId));
    }

    public static void showToast(String msg) {
        // A thread without a looper gets null here, so it takes the post path as well.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            HANDLER.post(() -> showToast(msg));
        }
    }
}
