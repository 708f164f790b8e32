// Stand-in for the Trestle library (not served by any registry here), written from the app's callers.
package com.etiennelawlor.trestle.library;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** A piece of text with an optional colour and an optional absolute size (in dp). */
public class Span {
    final String text;
    final Integer color;
    final int size;

    private Span(Builder b) {
        text = b.text;
        color = b.color;
        size = b.size;
    }

    public static class Builder {
        private final String text;
        private Integer color;
        private int size;

        public Builder(String text) {
            this.text = text;
        }

        public Builder foregroundColor(Context context, int colorResId) {
            color = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public Builder absoluteSize(int sizeDp) {
            size = sizeDp;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
