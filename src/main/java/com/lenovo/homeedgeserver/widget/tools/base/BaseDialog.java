package com.lenovo.homeedgeserver.widget.tools.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog holding one content view across the screen's width, placed by gravity (for example at
 * the bottom) and opened with the given window animation.
 */
public class BaseDialog extends Dialog {

    /**
     * @param animStyle window animation style, or 0 for the default
     */
    public BaseDialog(Context context, View contentView, int gravity, int animStyle) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
            if (animStyle != 0) {
                window.setWindowAnimations(animStyle);
            }
        }
    }
}
