// Stand-in for the Trestle library (not served by any registry here), written from the app's callers.
package com.etiennelawlor.trestle.library;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class Trestle {
    /** Joins the spans' texts, each styled with its own colour and size. */
    public static CharSequence getFormattedText(List<Span> spans) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (Span s : spans) {
            int start = sb.length();
            sb.append(s.text);
            if (s.color != null) {
                sb.setSpan(new ForegroundColorSpan(s.color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (s.size > 0) {
                sb.setSpan(new AbsoluteSizeSpan(s.size, true), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }
}
