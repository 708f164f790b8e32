/*
 * Maps each of three alignment choices to its android.view.Gravity flag, which getGravity hands
 * back so a dialog view can apply it.
 */
package com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog;

import android.view.Gravity;

/**
 * 对话框格式对齐类型
 */
public enum DialogGravity {
    /**
     * 居中
     */
    CENTER(Gravity.CENTER),
    /**
     * 居右
     */
    RIGHT(Gravity.RIGHT),
    /**
     * 居左
     */
    LEFT(Gravity.LEFT);

    DialogGravity(int gravity) {
        this.gravity = gravity;
    }

    private int gravity;

    public int getGravity() {
        return gravity;
    }
}
