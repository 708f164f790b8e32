/*
 * Builder only stores settings. show inflates the layout, wraps it in a BaseDialog with the chosen
 * gravity and animation, fills the title, rows and cancel row, and opens the dialog. Each call to
 * show builds a new dialog from the current settings. Row taps dismiss the dialog, while the
 * cancel row goes through cancel; only the cancel path reaches onCancel. MenuDialog itself holds
 * no state and cannot be created.
 */
package com.lenovo.homeedgeserver.widget.tools.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * List dialog, by default at the bottom of the screen: an optional title, one row per entry and a
 * cancel row. A tap on an entry closes the dialog and reports the entry; cancel, back or a tap
 * outside close it and report the cancel.
 */
public final class MenuDialog {

    private MenuDialog() {
    }

    public interface OnListener<T> {
        void onSelected(BaseDialog dialog, int position, T data);

        void onCancel(BaseDialog dialog);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        /**
         * 0 for title size or colour keeps what the layout sets.
         */
        private int mTitleSize = 0;
        private int mTitleColor = 0;
        private boolean mTitleBold = false;
        /**
         * Bottom by default; passed to BaseDialog as the window gravity.
         */
        private int mGravity = Gravity.BOTTOM;
        private int mTxtListGravity = Gravity.CENTER;
        private int mTxtListColor = 0;
        private int mAnimStyle = 0;
        /**
         * Entries already turned into text by setList; a selection is reported as this text.
         */
        private final List<String> mList = new ArrayList<>();
        /**
         * Typed to String because entries are kept as text, whatever list was given.
         */
        private OnListener<String> mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int resId) {
            // Resolved now, with the builder's context.
            return setTitle(mContext.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * @param textSize size in sp
         * @param colorRes colour resource of the title
         */
        public Builder setTitleTxtStyle(int textSize, int colorRes, boolean bold) {
            mTitleSize = textSize;
            mTitleColor = colorRes;
            mTitleBold = bold;
            return this;
        }

        /**
         * Where the dialog sits on the screen.
         */
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /**
         * Alignment of the entries' text.
         */
        public Builder setTxtListGravity(int gravity) {
            mTxtListGravity = gravity;
            return this;
        }

        /**
         * Colour resource of the entries' text.
         */
        public Builder setTxtListColor(int colorRes) {
            mTxtListColor = colorRes;
            return this;
        }

        /**
         * Entries, shown as their text.
         */
        public Builder setList(List<?> list) {
            mList.clear();
            for (Object item : list) {
                // String.valueOf turns a null element into the text "null" rather than failing.
                mList.add(String.valueOf(item));
            }
            return this;
        }

        public Builder setListener(OnListener<String> listener) {
            mListener = listener;
            return this;
        }

        public Builder setAnimStyle(int animStyle) {
            mAnimStyle = animStyle;
            return this;
        }

        public void show() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with no parent; BaseDialog sets it as content and sizes the window.
            View view = inflater.inflate(R.layout.widget_menu_dialog, null);
            BaseDialog dialog = new BaseDialog(mContext, view, mGravity, mAnimStyle);

            TextView titleTv = view.findViewById(R.id.widget_menu_title);
            // Without a title, the title view keeps the layout's own visibility.
            if (mTitle != null) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(mTitle);
                if (mTitleSize > 0) {
                    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
                }
                if (mTitleColor != 0) {
                    titleTv.setTextColor(ContextCompat.getColor(mContext, mTitleColor));
                }
                // Typeface is set whenever a title shows, so bold off forces the default face even
                // if the layout sets another.
                titleTv.setTypeface(mTitleBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            LinearLayout listLayout = view.findViewById(R.id.widget_menu_list);
            for (int i = 0; i < mList.size(); i++) {
                // Inflated against the list so its layout params fit, but attached only by addView
                // below.
                TextView itemTv = (TextView) inflater.inflate(R.layout.widget_menu_item, listLayout, false);
                itemTv.setText(mList.get(i));
                // Vertical centring is always added to the chosen horizontal alignment.
                itemTv.setGravity(mTxtListGravity | Gravity.CENTER_VERTICAL);
                if (mTxtListColor != 0) {
                    itemTv.setTextColor(ContextCompat.getColor(mContext, mTxtListColor));
                }
                // Copied to a local so each click lambda keeps its own index.
                int position = i;
                itemTv.setOnClickListener(v -> {
                    // dismiss, not cancel, so a selection never also triggers onCancel.
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onSelected(dialog, position, mList.get(position));
                    }
                });
                listLayout.addView(itemTv);
            }

            TextView cancelTv = view.findViewById(R.id.widget_menu_cancel);
            cancelTv.setText(R.string.cancel);
            // cancel, not dismiss, so the cancel listener below runs.
            cancelTv.setOnClickListener(v -> dialog.cancel());
            // Called for the cancel row and also for back, which cancels a Dialog by default.
            dialog.setOnCancelListener(d -> {
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            });
            dialog.show();
        }
    }
}
