package com.lenovo.homeedgeserver.utils.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lenovo.homeedgeserver.R;

/**
 * Pop-up of the audio player: the song's name, a progress bar with the elapsed and total time,
 * and a close button. The caller fills and wires these views; the pop-up stays up until it is
 * closed through them, so a touch outside doesn't stop the song behind the caller's back.
 */
public class MediaPopWindow extends PopupWindow {

    public MediaPopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.widget_media_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(false);
    }
}
