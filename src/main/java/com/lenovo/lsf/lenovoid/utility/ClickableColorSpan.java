/*
 * Colours a span of text and passes clicks on it to a View.OnClickListener; the colour string is
 * parsed once in the constructor, so an unparseable string fails there with
 * IllegalArgumentException.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable span in the given colour, without underline. */
public class ClickableColorSpan extends ClickableSpan {
    private final View.OnClickListener listener;
    private final int color;

    public ClickableColorSpan(View.OnClickListener listener, String color) {
        this.listener = listener;
        this.color = Color.parseColor(color);
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
