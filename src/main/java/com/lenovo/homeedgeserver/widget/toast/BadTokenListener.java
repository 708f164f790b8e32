package com.lenovo.homeedgeserver.widget.toast;

import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 *
 * 监听 Toast WindowManager.BadTokenException 异常
 *
 **/
public interface BadTokenListener {
    /**
     *  Toast WindowManager.BadTokenException 回调
     */
    void onBadTokenCaught(@NonNull Toast toast);
}
