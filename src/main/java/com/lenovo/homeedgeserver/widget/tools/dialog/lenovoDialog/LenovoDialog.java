/*
 * Wraps an Android Dialog whose settings are collected in a fluent Builder: each setter stores a
 * value in a Builder field and returns the same Builder, and build() passes that Builder to a new
 * LenovoDialog. The LenovoDialog constructor then hands itself to LenovoDialogInit.init to obtain
 * the Dialog. The Builder constructor fills colors, text sizes, gravities and flags with defaults
 * from app resources, so a caller only sets what differs. Some setters also flip mode flags: most
 * hint and input setters turn on inputAble, and each neutral-button setter turns off confirmMode.
 * The callback interfaces take the wrapper LenovoDialog as their first argument and are stored on
 * the Builder for the created dialog to use.
 */
package com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.InputType;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogInputType;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * 定制化封装，联想对话框
 */
public class LenovoDialog {
    /**
     * Shared, not copied: every dialog built from one Builder refers to that same instance, and
     * getBuilder and getTag read it.
     */
    final Builder builder;
    protected Dialog dialog;

    /**
     * builder is assigned before LenovoDialogInit.init(this) runs, so the wrapper passed to init
     * already carries its configuration.
     */
    protected LenovoDialog(@NonNull Builder builder) {
        this.builder = builder;
        this.dialog = LenovoDialogInit.init(this);
    }

    /**
     * Dismisses only a dialog that exists and is currently showing, so a second call, or a call on
     * a hidden dialog, does nothing.
     */
    @UiThread
    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public final Builder getBuilder() {
        return this.builder;
    }

    public final Dialog getDialog() {
        return this.dialog;
    }

    /**
     * Returns whatever tag(Object) stored on the Builder, or null if no tag was set.
     */
    @Nullable
    public Object getTag() {
        return this.builder.tag;
    }

    /**
     * Mirror of dismiss: shows only when a dialog exists and is not already visible, so repeated
     * calls are no-ops while it is on screen.
     */
    @UiThread
    public void show() {
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    /**
     * Receives the wrapper and the DialogAction, so one implementation can serve several buttons
     * by switching on which.
     */
    public interface SingleButtonCallback {
        void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which);
    }

    /**
     * Same shape as SingleButtonCallback, but kept separately in onContentCallback and set through
     * onContent.
     */
    public interface ContentCallback {
        void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which);
    }

    /**
     * Single-value input result, set by the input overloads that take an InputCallback.
     */
    public interface InputCallback {
        void onInput(@NonNull LenovoDialog dialog, CharSequence input);
    }

    /**
     * Two-value callback paired with input(CharSequence, InputCallbacks), carrying a user name and
     * a password.
     */
    public interface InputCallbacks {
        void onInput(@NonNull LenovoDialog dialog, CharSequence userName, CharSequence passWord);
    }

    public interface ListCallback {
        void onSelection(@NonNull LenovoDialog dialog, View itemView, int position, CharSequence text);
    }

    /**
     * Set with checkCallback; whether boxes appear is controlled separately by checkBox and
     * confirmCheckBox.
     */
    public interface CheckBoxCallback {
        void onCheckBoxChange(@NonNull LenovoDialog dialog, boolean isChecked);
    }

    /**
     * A Builder is mutable and is referenced, not copied, by every dialog it builds, so changing
     * it after build changes the object those dialogs hold.
     */
    public static class Builder {
        protected final Context context;
        protected boolean cancelable;
        protected boolean touchCancelable;
        protected CharSequence content;
        protected DialogGravity titleGravity;
        protected DialogGravity contentGravity;
        protected DialogGravity hintGravity;
        protected DialogGravity promptGravity;
        protected DialogGravity buttonsGravity;
        protected DialogGravity itemsGravity;
        protected int widgetColor;
        protected int backgroundColor;
        protected int titleTextColor;
        protected int contentTextColor;
        protected int hintTextColor;
        protected int promptTextColor;
        protected int inputTextColor;
        protected int dividerColor;
        protected ColorStateList positiveTextColor;
        protected ColorStateList negativeTextColor;
        protected ColorStateList neutralTextColor;
        protected int negativeBgDrawable;
        protected float titleTextSize;
        protected float contentTextSize;
        protected float inputTextSize;
        protected float hintTextSize;
        protected float itemTextSize;
        protected float positiveTextSize;
        protected float neutralTextSize;
        protected float negativeTextSize;
        protected float promptTextSize;
        protected ListCallback listCallback;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNeutralCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected ContentCallback onContentCallback;
        protected InputCallback inputCallback;
        protected CheckBoxCallback checkBoxCallback;
        /**
         * Turned on by hint, hintColor, hintColorRes, hintGravity, hintTextSize, inputType and
         * every input overload; inputMaxLength does not set it, and nothing here turns it off
         * again.
         */
        protected boolean inputAble = false;
        protected InputCallbacks inputCallbacks;
        /**
         * Starts true; only the five-argument input overload changes it.
         */
        protected boolean isDir = true;
        protected ArrayList<CharSequence> items;
        protected ArrayList<ListItemGenerator> itemsList;
        protected RecyclerView.LayoutManager layoutManager;
        /**
         * Holds -1 until setListPosition stores a value, and that value is not range-checked
         * against items.
         */
        protected int listSelectedPos;
        protected CharSequence hint;
        protected CharSequence input;
        /**
         * Java's default is false, but the input overloads that omit the flag pass true, so it
         * stays false only if input is never called or false is passed explicitly.
         */
        protected boolean inputAllowEmpty;
        protected boolean alwaysCallInputCallback;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected CharSequence positiveText;
        protected DialogInputType inputType;
        /**
         * A value of -1 means unset for both lengths; only the maximum has a setter in this
         * Builder.
         */
        protected int inputMinLength;
        protected int inputMaxLength;
        protected int inputRangeErrorColor;
        protected int editInputType;
        protected CharSequence prompt;
        protected CharSequence title;
        protected CharSequence userName;
        protected boolean hideButton;
        /**
         * Starts true in the constructor; neutral, neutralColorRes and neutralTextSize clear it,
         * and no setter restores it.
         */
        protected boolean confirmMode;
        protected boolean showCheckBox;
        protected boolean showConfirmCheckBox;
        protected DialogInterface.OnShowListener showListener;
        protected DialogInterface.OnCancelListener cancelListener;
        protected DialogInterface.OnKeyListener keyListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected Object tag;

        /**
         * Needs a usable Context, because every color and dimension default below is resolved from
         * it immediately.
         */
        public Builder(@NonNull Context context) {
            inputAble = false;
            isDir = true;
            hideButton = false;
            confirmMode = true;
            showCheckBox = false;
            showConfirmCheckBox = false;
            listSelectedPos = -1;
            alwaysCallInputCallback = false;
            this.context = context;
            cancelable = true;
            touchCancelable = true;
            titleGravity = DialogGravity.CENTER;
            contentGravity = DialogGravity.CENTER;
            hintGravity = DialogGravity.CENTER;
            promptGravity = DialogGravity.CENTER;
            buttonsGravity = DialogGravity.CENTER;
            itemsGravity = DialogGravity.LEFT;
            widgetColor = ContextCompat.getColor(context, R.color.white);
            backgroundColor = ContextCompat.getColor(context, R.color.white);
            titleTextColor = ContextCompat.getColor(context, R.color.text_main_color);
            contentTextColor = ContextCompat.getColor(context, R.color.text_main_color);
            hintTextColor = ContextCompat.getColor(context, R.color.black30);
            promptTextColor = ContextCompat.getColor(context, R.color.text_main_color);
            inputTextColor = ContextCompat.getColor(context, R.color.text_main_color);
            dividerColor = ContextCompat.getColor(context, R.color.white80);
            // Button text colors are loaded as ColorStateLists, so selector resources keep their
            // per-state colors; negativeBgDrawable keeps a resource id, not a loaded drawable.
            positiveTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_white);
            negativeTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_black);
            neutralTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_white);
            negativeBgDrawable = R.drawable.selector_bg_lenovo_dialog_button_left;
            // getDimension returns pixels, so these defaults are in px. The int size setters other
            // than itemsTextSize store their argument without conversion, so a value passed to them
            // must already be in px to match.
            titleTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            contentTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            inputTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            hintTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            itemTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            positiveTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            neutralTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            negativeTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            promptTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            inputType = DialogInputType.NORMAL;
            inputMinLength = -1;
            inputMaxLength = -1;
            inputRangeErrorColor = 0;
            // editInputType holds an android InputType flag for the edit field and is independent
            // of the DialogInputType kept in inputType.
            editInputType = InputType.TYPE_CLASS_TEXT;
        }

        /**
         * One-way switch: no setter clears it.
         */
        public Builder alwaysCallInputCallback() {
            this.alwaysCallInputCallback = true;
            return this;
        }

        /**
         * Each call creates a new wrapper, which asks LenovoDialogInit for its Dialog, from this
         * same Builder.
         */
        @UiThread
        public LenovoDialog build() {
            return new LenovoDialog(this);
        }

        public Builder buttonGravity(@NonNull DialogGravity gravity) {
            this.buttonsGravity = gravity;
            return this;
        }

        public Builder cancelListener(@NonNull DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * 设置是否显示选框
         *
         * @param showCheckBox
         * @return
         */
        public Builder checkBox(@NonNull boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        /**
         * 选框的选择回调
         *
         * @param callback
         * @return
         */
        public Builder checkCallback(@NonNull CheckBoxCallback callback) {
            this.checkBoxCallback = callback;
            return this;
        }

        /**
         * 设置是否显示确认框
         *
         * @param showConfirmCheckBox
         * @return
         */
        public Builder confirmCheckBox(@NonNull boolean showConfirmCheckBox) {
            this.showConfirmCheckBox = showConfirmCheckBox;
            return this;
        }

        /**
         * Plain resource text, keeping any styled spans that getText returns.
         */
        public Builder content(@StringRes int contentRes) {
            return this.content(contentRes, false);
        }

        /**
         * With trimAndParseHtml, newlines are first turned into <br/> because Html.fromHtml folds
         * raw newlines into spaces; for example "a\nb" becomes "a<br/>b" and renders on two lines.
         * Passing the text through toString drops the resource's own spans.
         */
        public Builder content(@StringRes int contentRes, boolean trimAndParseHtml) {
            CharSequence res = this.context.getText(contentRes);
            if (trimAndParseHtml) {
                res = Html.fromHtml(res.toString().replace("\n", "<br/>"));
            }

            return this.content(res);
        }

        /**
         * Formats the resource string with pArgs, then always applies the newline-to-<br/> step
         * and the HTML parse. Arguments are inserted before parsing, so any markup in them is
         * interpreted too, and a format mismatch throws IllegalFormatException. content(res, true)
         * binds to the boolean overload, not this one, because Java prefers a non-varargs match.
         */
        public Builder content(@StringRes int pStringRes, Object... pArgs) {
            return this.content((Html.fromHtml(String.format(this.context.getString(pStringRes), pArgs).replace("\n", "<br/>"))));
        }

        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * Resolves the resource to a color int right away, using the Builder's Context.
         */
        public Builder contentColor(@ColorRes int colorRes) {
            this.contentTextColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder contentGravity(@NonNull DialogGravity gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder contentTextSize(@ColorRes int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * 输入框设置类型
         *
         * @return
         */
        public Builder editInputType(@Nullable int type) {
            // Stored as given, with no check against InputType flags.
            this.editInputType = type;
            return this;
        }

        public final Context getContext() {
            return this.context;
        }

        public Builder hideButton() {
            this.hideButton = true;
            return this;
        }

        /**
         * Routes through hint(CharSequence), so inputAble is switched on here too.
         */
        public Builder hint(@StringRes int hintRes) {
            this.hint(this.context.getText(hintRes));
            return this;
        }

        public Builder hint(@NonNull CharSequence hint) {
            this.inputAble = true;
            this.hint = hint;
            return this;
        }

        public Builder hintColor(@ColorInt int color) {
            this.inputAble = true;
            this.hintTextColor = color;
            return this;
        }

        /**
         * Delegates to hintColor, so this also enables input.
         */
        public Builder hintColorRes(@ColorRes int colorRes) {
            this.hintColor(ContextCompat.getColor(context, colorRes));
            return this;
        }

        public Builder hintGravity(@NonNull DialogGravity gravity) {
            this.inputAble = true;
            this.hintGravity = gravity;
            return this;
        }

        public Builder hintTextSize(@ColorRes int size) {
            this.inputAble = true;
            this.hintTextSize = size;
            return this;
        }

        /**
         * Enables the input field without setting a hint, prefill text or callback.
         */
        public Builder input() {
            this.inputAble = true;
            return this;
        }

        /**
         * Defaults allowEmptyInput to true.
         */
        public Builder input(@StringRes int hint, @StringRes int prefill, @NonNull InputCallback callback) {
            return this.input(hint, prefill, true, callback);
        }

        /**
         * A resource id of 0 means none: hint 0 becomes a null hint and prefill 0 a null prefill.
         * For example, input(0, R.string.x, cb) gives prefilled text with no hint.
         */
        public Builder input(@StringRes int hint, @StringRes int prefill, boolean allowEmptyInput, @NonNull InputCallback callback) {
            return this.input(hint == 0 ? null : this.context.getText(hint), prefill != 0 ? this.context.getText(prefill) : null, allowEmptyInput, callback);
        }

        /**
         * The single text argument is stored in userName, not hint, and inputCallbacks is set
         * while inputCallback is left as it was.
         */
        public Builder input(@Nullable CharSequence hint, @NonNull InputCallbacks callbacks) {
            this.inputAble = true;
            this.userName = hint;
            this.inputCallbacks = callbacks;
            return this;
        }

        public Builder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, @NonNull InputCallback callback) {
            return this.input(hint, prefill, true, callback);
        }

        /**
         * Overwrites hint and prefill even with null, so a later call clears earlier values; isDir
         * is left unchanged.
         */
        public Builder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, boolean allowEmptyInput, @NonNull InputCallback callback) {
            this.inputAble = true;
            this.inputCallback = callback;
            this.hint = hint;
            this.input = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            return this;
        }

        /**
         * Same as the four-argument overload, but it also sets isDir.
         */
        public Builder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, boolean allowEmptyInput, boolean isDirType, @NonNull InputCallback callback) {
            this.inputAble = true;
            this.inputCallback = callback;
            this.hint = hint;
            this.input = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            isDir = isDirType;
            return this;
        }

        /**
         * Not checked against inputMinLength or any bound; -1 leaves the maximum unset.
         */
        public Builder inputMaxLength(int max) {
            this.inputMaxLength = max;
            return this;
        }

        public Builder inputType(DialogInputType type) {
            this.inputAble = true;
            this.inputType = type;
            return this;
        }

        /**
         * getTextArray keeps styled text, and the array goes through the varargs overload, which
         * replaces any earlier items.
         */
        public Builder items(@ArrayRes int itemsRes) {
            this.items(this.context.getResources().getTextArray(itemsRes));
            return this;
        }

        /**
         * Each element becomes its toString() text, so a null element throws NullPointerException;
         * for example, a list holding the Integers 1 and 2 gives the items "1" and "2". An empty
         * collection yields an empty list rather than leaving items null.
         */
        public Builder items(@NonNull Collection items) {
            if (items.size() > 0) {
                CharSequence[] array = new CharSequence[items.size()];
                int i = 0;

                for (Iterator iterator = items.iterator(); iterator.hasNext(); ++i) {
                    Object item = iterator.next();
                    array[i] = item.toString();
                }

                this.items(array);
            } else if (items.size() == 0) {
                this.items = new ArrayList<>();
            }

            return this;
        }

        /**
         * Starts a fresh list on every call, so items are replaced, not appended; called with no
         * arguments, it gives an empty list.
         */
        public Builder items(@NonNull CharSequence... items) {
            this.items = new ArrayList<>();
            Collections.addAll(this.items, items);
            return this;
        }

        public Builder itemsCallback(@NonNull ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /**
         * Copies into a new list, so later changes to the caller's list are not seen; this list is
         * kept apart from items.
         */
        public Builder itemsCuston(ArrayList<ListItemGenerator> itemsList) {
            this.itemsList = new ArrayList<>();
            this.itemsList.addAll(itemsList);
            return this;
        }

        public Builder itemsGravity(@NonNull DialogGravity gravity) {
            this.itemsGravity = gravity;
            return this;
        }


        /**
         * Unlike the other size setters, this takes a dimension resource and converts it to px
         * with getDimension, so R.dimen.text_size_14 gives that dimension's pixel value for the
         * current screen density.
         */
        public Builder itemsTextSize(@DimenRes int size) {
            this.itemTextSize = this.context.getResources().getDimension(size);
            return this;
        }

        public Builder keyListener(@NonNull DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public Builder negative(@StringRes int negativeRes) {
            this.negative(this.context.getText(negativeRes));
            return this;
        }

        public Builder negative(@NonNull CharSequence negative) {
            this.negativeText = negative;
            return this;
        }

        /**
         * Stores only the resource id; the drawable is not loaded here.
         */
        public Builder negativeBgRes(@DrawableRes int resId) {
            this.negativeBgDrawable = resId;
            return this;
        }

        public Builder negativeColorRes(@ColorRes int colorRes) {
            this.negativeTextColor = AppCompatResources.getColorStateList(this.context, colorRes);
            return this;
        }

        public Builder negativeTextSize(@ColorRes int size) {
            this.negativeTextSize = size;
            return this;
        }

        public Builder neutral(@StringRes int neutralRes) {
            this.neutral(this.context.getText(neutralRes));
            return this;
        }

        /**
         * Setting the neutral text switches off confirmMode.
         */
        public Builder neutral(@NonNull CharSequence neutral) {
            this.confirmMode = false;
            this.neutralText = neutral;
            return this;
        }

        /**
         * Also clears confirmMode, as neutralTextSize does.
         */
        public Builder neutralColorRes(@ColorRes int colorRes) {
            this.confirmMode = false;
            this.neutralTextColor = AppCompatResources.getColorStateList(this.context, colorRes);
            return this;
        }

        public Builder neutralTextSize(@ColorRes int size) {
            this.confirmMode = false;
            this.neutralTextSize = size;
            return this;
        }

        public Builder onContent(@NonNull ContentCallback callback) {
            this.onContentCallback = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder positive(@StringRes int positiveRes) {
            this.positive(this.context.getText(positiveRes));
            return this;
        }

        public Builder positive(@NonNull CharSequence positive) {
            this.positiveText = positive;
            return this;
        }

        public Builder positiveColorRes(@ColorRes int colorRes) {
            this.positiveTextColor = AppCompatResources.getColorStateList(this.context, colorRes);
            return this;
        }

        public Builder positiveTextSize(@ColorRes int size) {
            this.positiveTextSize = size;
            return this;
        }

        public Builder prompt(@StringRes int promptRes) {
            this.prompt(this.context.getText(promptRes));
            return this;
        }

        public Builder prompt(@NonNull CharSequence prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder promptColor(@ColorInt int color) {
            this.promptTextColor = color;
            return this;
        }

        public Builder promptColorRes(@ColorRes int colorRes) {
            this.promptColor(ContextCompat.getColor(context, colorRes));
            return this;
        }

        public Builder promptGravity(@NonNull DialogGravity gravity) {
            this.promptGravity = gravity;
            return this;
        }

        public Builder promptTextSize(@ColorRes int size) {
            this.promptTextSize = size;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Index into the list, stored without any check; the constructor value is -1.
         */
        public Builder setListPosition(int pos) {
            this.listSelectedPos = pos;
            return this;
        }

        /**
         * Independent flag: setCancelable(false) does not change this one.
         */
        public Builder setTouchCancelable(boolean cancelable) {
            this.touchCancelable = cancelable;
            return this;
        }

        /**
         * Builds a new dialog on every call and shows it, so two calls give two separate dialogs;
         * the returned wrapper is what a caller later dismisses.
         */
        @UiThread
        public LenovoDialog show() {
            LenovoDialog dialog = this.build();
            dialog.show();
            return dialog;
        }

        public Builder showListener(@NonNull DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        /**
         * Accepts any object, which LenovoDialog.getTag returns.
         */
        public Builder tag(@Nullable Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder title(@StringRes int titleRes) {
            this.title(this.context.getText(titleRes));
            return this;
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(@ColorInt int color) {
            this.titleTextColor = color;
            return this;
        }

        /**
         * Resolves the color resource and delegates to titleColor.
         */
        public Builder titleColorRes(@ColorRes int colorRes) {
            this.titleColor(ContextCompat.getColor(context, colorRes));
            return this;
        }

        public Builder titleGravity(@NonNull DialogGravity gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder titleTextSize(@ColorRes int size) {
            this.titleTextSize = size;
            return this;
        }
    }
}
