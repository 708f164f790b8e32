/*
 * Keeps every setting of a task dialog in a fluent Builder and wraps the Android Dialog that
 * TaskManageDialogInit builds from those settings. The Builder constructor resolves default
 * colors, text sizes and gravities from the context's resources, and each setter overwrites one
 * field and returns the builder for chaining. build() passes the builder to the TaskManageDialog
 * constructor, which calls TaskManageDialogInit.init, and that call already shows the window. The
 * builder stays shared after build: init's click handlers read its callbacks when tapped and write
 * its listSelectedPos, and getTag reads its tag.
 */
package com.lenovo.homeedgeserver.widget.tools.dialog.taskManageDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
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
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Thin handle over the Dialog made by init. Views are configured once at build, but the callbacks
 * are read from the same builder object when a click happens, so a callback changed on the builder
 * afterwards still takes effect.
 */
public class TaskManageDialog {
    protected final Builder builder;
    /**
     * Assigned once in the constructor from init's return value; dismiss and show still check it
     * for null.
     */
    protected Dialog dialog;

    public TaskManageDialog(Builder builder) {
        this.builder = builder;
        // builder must be assigned before this call because init reads dialog.builder. init also
        // shows the dialog before returning, so a freshly built dialog is already on screen.
        this.dialog = TaskManageDialogInit.init(this);
    }

    /**
     * Dismiss the dialog.
     */
    @UiThread
    public void dismiss() {
        // The isShowing guard makes repeated calls do nothing; a real dismiss also fires the
        // builder's dismissListener, which init registered on the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final Builder getBuilder() {
        return builder;
    }

    /**
     * Get a tag object to identify the dialog object. This is an objec the developer can
     * set at will. Objects can be useful for putting identifiable markers on dialogs.
     *
     * @return The developer supplied tag object, null if none was set
     */
    @Nullable
    public Object getTag() {
        return builder.tag;
    }

    /**
     * Shows the built dialog.
     */
    @UiThread
    public void show() {
        // Only re-displays a dialog that is not showing. Since init has already shown it, the
        // first call right after build normally does nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Fired only for rows of the custom itemsList, and only when a callback is set. Before the
     * call, init stores which in builder.listSelectedPos, and text is that row's display value.
     */
    public static interface ListCallback {

        /**
         * @param dialog   消除/显示 对话框
         * @param itemView 展示列表的视角
         * @param which    选择的位置
         * @param text     文本内容
         */
        void onSelection(@NonNull TaskManageDialog dialog, View itemView, int which, CharSequence text);
    }

    /**
     * init passes NEGATIVE for the left button, POSITIVE for the right one and NEUTRAL for the
     * middle one. When a callback is set, the dialog stays open unless the callback calls dismiss.
     */
    public static interface SingleButtonCallback {
        void onClick(@NonNull TaskManageDialog dialog, @NonNull DialogAction which);
    }

    /**
     * Called with DialogAction.CONTENT when the content text is tapped; init wires this only when
     * content is non-empty.
     */
    public static interface ContentCallback {
        void onClick(@NonNull TaskManageDialog dialog, @NonNull DialogAction which);
    }

    /**
     * The protected fields are read directly by TaskManageDialogInit in the same package, so
     * nothing reaches the views until build runs.
     */
    public static class Builder {
        protected final Context context;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNeutralCallback;
        protected SingleButtonCallback onNegativeCallback;

        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;

        //标题
        protected CharSequence title;

        //内容
        protected CharSequence content;

        //提示
        protected CharSequence prompt;

        protected CharSequence hint;
        /**
         * Filled only by the items overloads, each of which replaces the whole list.
         */
        protected ArrayList<CharSequence> items;
        //自定义列表
        protected ArrayList<ListItemGenerator> itemsList;
        protected ListCallback listCallback;
        protected boolean cancelable;
        protected boolean touchCancelable;

        /**
         * When true, init skips every button setup step.
         */
        protected boolean hideButton = false;
        /**
         * true gives the left/right negative-positive pair. Any neutral setter clears it, and init
         * then shows only the middle button.
         */
        protected boolean confirmMode = true;

        /**
         * -1 means no selection, and each row uses its own text color. From 0 up, rows switch to
         * selected/unselected colors, and the value must be below the itemsList size when init
         * runs.
         */
        protected int listSelectedPos = -1;
        protected RecyclerView.LayoutManager layoutManager;

        /**
         * Pixel values: init applies them with COMPLEX_UNIT_PX.
         */
        protected float titleTextSize;
        protected float contentTextSize;
        protected float inputTextSize;
        protected float hintTextSize;
        protected float itemTextSize;
        protected float promptTextSize;
        protected float positiveTextSize;
        protected float negativeTextSize;
        protected float neutralTextSize;

        protected Object tag;

        /**
         * Resolved color ints, not resource ids.
         */
        protected int backgroundColor;
        protected int contentTextColor;
        protected int titleTextColor;
        protected int promptTextColor;
        protected int dividerColor;

        protected DialogGravity titleGravity;
        protected DialogGravity contentGravity;
        protected DialogGravity hintGravity;
        protected DialogGravity promptGravity;
        protected DialogGravity buttonsGravity;
        protected DialogGravity itemsGravity;

        protected int widgetColor;

        /**
         * ColorStateLists, so the button text color can follow pressed or enabled state.
         */
        protected ColorStateList positiveTextColor;
        protected ColorStateList negativeTextColor;
        protected ColorStateList neutralTextColor;
        protected DialogInterface.OnKeyListener keyListener;
        protected DialogInterface.OnShowListener showListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected DialogInterface.OnCancelListener cancelListener;
        protected ContentCallback onContentCallback;

        /**
         * Resolves every default once from this context's resources. Setters called later override
         * the defaults, and changing the context's resources afterwards does not.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            cancelable = true;
            touchCancelable = true;
            titleGravity = DialogGravity.CENTER;
            contentGravity = DialogGravity.CENTER;
            hintGravity = DialogGravity.CENTER;
            promptGravity = DialogGravity.CENTER;
            buttonsGravity = DialogGravity.CENTER;
            // List rows default to the left, while every other text block defaults to centered.
            itemsGravity = DialogGravity.LEFT;
            //设置下颜色
            widgetColor = ContextCompat.getColor(context, R.color.white);
            backgroundColor = ContextCompat.getColor(context, R.color.white);
            titleTextColor = ContextCompat.getColor(context, R.color.text_main_color);
            contentTextColor = ContextCompat.getColor(context, R.color.text_main_color);
            promptTextColor = ContextCompat.getColor(context, R.color.text_main_color);
            dividerColor = ContextCompat.getColor(context, R.color.white80);
            //设置button颜色
            positiveTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_white);
            negativeTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_black);
            neutralTextColor = AppCompatResources.getColorStateList(context, R.color.main_color);

            titleTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            contentTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            inputTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            hintTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            itemTextSize = context.getResources().getDimension(R.dimen.text_size_14);
            positiveTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            neutralTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            negativeTextSize = context.getResources().getDimension(R.dimen.text_size_15);
            promptTextSize = context.getResources().getDimension(R.dimen.text_size_14);
        }

        /**
         * Each call creates and shows a new dialog from the current field values. A selection
         * written by an earlier dialog's list click carries over to the next build from the same
         * builder.
         */
        @UiThread
        public TaskManageDialog build() {
            return new TaskManageDialog(this);
        }

        /**
         * 按钮显示位置
         */
        public Builder buttonGravity(@NonNull DialogGravity gravity) {
            this.buttonsGravity = gravity;
            return this;
        }

        public final Context getContext() {
            return this.context;
        }

        //取消监听
        public Builder cancelListener(@NonNull DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        //内容
        public Builder content(@StringRes int contentRes) {
            // Goes to the boolean overload with html false, so any styling in the string resource
            // is kept.
            return content(contentRes, false);
        }

        //内容
        public Builder content(@StringRes int contentRes, boolean html) {
            CharSequence text = context.getText(contentRes);
            // With html on, newlines become <br/> before parsing, because Html.fromHtml treats a
            // raw newline as whitespace: "A\nB" renders on two lines instead of as "A B". toString
            // drops the resource's own spans first.
            return content(html ? Html.fromHtml(text.toString().replace("\n", "<br/>")) : text);
        }

        //内容
        public Builder content(@StringRes int contentRes, Object... formatArgs) {
            // Always parsed as HTML after formatting; for example, a resource "Done: %d\n" with 3
            // becomes "Done: 3<br/>". Java prefers the boolean overload to this varargs one, so
            // content(res, true) never lands here.
            return content(Html.fromHtml(String.format(context.getString(contentRes), formatArgs).replace("\n", "<br/>")));
        }

        //内容文字
        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        //内容颜色
        public Builder contentColor(@ColorRes int color) {
            // Takes a resource id and resolves it right away with the builder's context.
            this.contentTextColor = ContextCompat.getColor(context, color);
            return this;
        }

        //内容位置
        public Builder contentGravity(@NonNull DialogGravity gravity) {
            this.contentGravity = gravity;
            return this;
        }

        //内容文字大小
        public Builder contentTextSize(@ColorRes int color) {
            // The int is widened to float and stored unchanged, so 30 is later applied as 30
            // pixels; it is not looked up as a resource.
            this.contentTextSize = color;
            return this;
        }

        /**
         * 消除监听
         */
        public Builder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * 隐藏按钮
         */
        public Builder hideButton() {
            this.hideButton = true;
            return this;
        }

        //简单列表
        public Builder items(@ArrayRes int itemsRes) {
            // getTextArray keeps styled text; the array then goes through the varargs overload.
            items(context.getResources().getTextArray(itemsRes));
            return this;
        }

        public Builder items(@NonNull Collection items) {
            // Each element becomes its toString value, so styling is lost and a null element
            // throws NullPointerException. For example, a list holding 1 and 2 gives the items "1"
            // and "2".
            if (items.size() > 0) {
                CharSequence[] array = new CharSequence[items.size()];
                int index = 0;
                for (Object item : items) {
                    array[index] = item.toString();
                    index++;
                }
                items(array);
            } else if (items.size() == 0) {
                // An empty collection still replaces items with a fresh empty list.
                this.items = new ArrayList<>();
            }

            return this;
        }

        public Builder items(@NonNull CharSequence... items) {
            // Replaces any earlier items instead of appending to them.
            this.items = new ArrayList<>();
            Collections.addAll(this.items, items);
            return this;
        }

        //列表响应
        public Builder itemsCallback(@NonNull ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        //自定义列表
        public Builder itemsCustom(ArrayList<ListItemGenerator> arrayList) {
            // Copies the elements into a new list, so later adds or removes on the caller's list
            // don't reach the dialog. A null argument throws from addAll.
            this.itemsList = new ArrayList<>();
            this.itemsList.addAll(arrayList);
            return this;
        }

        //自定义列表
        public Builder itemsCuston(ArrayList<ListItemGenerator> arrayList) {
            // Behaves exactly like itemsCustom.
            this.itemsList = new ArrayList<>();
            this.itemsList.addAll(arrayList);
            return this;
        }

        //列表内容对齐
        public Builder itemsGravity(@NonNull DialogGravity gravity) {
            this.itemsGravity = gravity;
            return this;
        }

        //列表文字大小
        public Builder itemsTextSize(@DimenRes int size) {
            // Unlike the other size setters, this one takes a dimension resource and converts it
            // to pixels.
            this.itemTextSize = context.getResources().getDimension(size);
            return this;
        }

        //按键监听
        public Builder keyListener(@NonNull DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        //左边负面按钮
        public Builder negative(@StringRes int negativeText) {
            // Resolved with getText and then stored through the CharSequence overload.
            negative(context.getText(negativeText));
            return this;
        }

        public Builder negative(@NonNull CharSequence message) {
            this.negativeText = message;
            return this;
        }

        public Builder negativeColorRes(@ColorRes int color) {
            this.negativeTextColor = AppCompatResources.getColorStateList(context, color);
            return this;
        }

        //负面按钮文字大小
        public Builder negativeTextSize(@ColorRes int color) {
            // Stored as raw pixels, like contentTextSize.
            this.negativeTextSize = color;
            return this;
        }

        //中间按钮
        public Builder neutral(@StringRes int neutralText) {
            neutral(context.getText(neutralText));
            return this;
        }

        public Builder neutral(@NonNull CharSequence message) {
            // Setting neutral text leaves confirm mode, so init skips the positive and negative
            // setup.
            confirmMode = false;
            this.neutralText = message;
            return this;
        }

        public Builder neutralColorRes(@ColorRes int color) {
            // Leaves confirm mode even when only the color is set.
            confirmMode = false;
            this.neutralTextColor = AppCompatResources.getColorStateList(context, color);
            return this;
        }

        //改变文字大小
        public Builder neutralTextSize(@ColorRes int color) {
            // Also leaves confirm mode; the int is stored as raw pixels.
            confirmMode = false;
            this.neutralTextSize = color;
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

        //正面按钮文字
        public Builder positive(@StringRes int positiveText) {
            positive(context.getText(positiveText));
            return this;
        }

        //正面按钮文字
        public Builder positive(@NonNull CharSequence message) {
            this.positiveText = message;
            return this;
        }

        //正面按钮文字颜色
        public Builder positiveColorRes(@ColorRes int color) {
            this.positiveTextColor = AppCompatResources.getColorStateList(context, color);
            return this;
        }

        //正面按钮文字大小
        public Builder positiveTextSize(@ColorRes int color) {
            // Stored as raw pixels, like contentTextSize.
            this.positiveTextSize = color;
            return this;
        }

        public Builder prompt(@StringRes int contentRes) {
            prompt(context.getText(contentRes));
            return this;
        }

        public Builder prompt(@NonNull CharSequence content) {
            this.prompt = content;
            return this;
        }

        public Builder promptColor(@ColorInt int color) {
            // Takes a color int; promptColorRes resolves a resource id and then calls this.
            promptTextColor = color;
            return this;
        }

        public Builder promptColorRes(@ColorRes int color) {
            promptColor(ContextCompat.getColor(context, color));
            return this;
        }

        public Builder promptGravity(@NonNull DialogGravity gravity) {
            promptGravity = gravity;
            return this;
        }

        //改变提示文字的大小
        public Builder promptTextSize(@ColorRes int color) {
            // Stored as raw pixels, like contentTextSize.
            this.promptTextSize = color;
            return this;
        }

        //设置弹框是否可以取消
        public Builder setCancelable(boolean cancel) {
            // Applied in init before touchCancelable. With the default touchCancelable of true, a
            // false here is turned back on, so setTouchCancelable(false) is needed too.
            this.cancelable = cancel;
            return this;
        }

        public Builder setListPosition(int position) {
            // Pre-selects a row of itemsList; see listSelectedPos for the allowed range.
            this.listSelectedPos = position;
            return this;
        }

        //触摸弹窗外部，能不能关闭
        public Builder setTouchCancelable(boolean cancelable) {
            this.touchCancelable = cancelable;
            return this;
        }

        @UiThread
        public TaskManageDialog show() {
            TaskManageDialog dialog = build();//创建弹窗
            // build already showed the window through init, so this call only acts if the dialog
            // was dismissed in between.
            dialog.show();//展示弹窗
            return dialog;
        }

        //展示弹框监听
        public Builder showListener(@NonNull DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder tag(@Nullable Object object) {
            this.tag = object;
            return this;
        }

        //标题
        public Builder title(@StringRes int titleRes) {
            title(context.getText(titleRes));
            return this;
        }

        //标题
        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        //标题颜色
        public Builder titleColor(@ColorInt int color) {
            // Takes a color int; titleColorRes resolves a resource id and then calls this.
            titleTextColor = color;

            return this;
        }

        //标题颜色
        public Builder titleColorRes(@ColorRes int color) {
            titleColor(ContextCompat.getColor(context, color));
            return this;
        }

        //标题文字的位置
        public Builder titleGravity(@NonNull DialogGravity gravity) {
            titleGravity = gravity;
            return this;
        }

        //标题文字的大小
        public Builder titleTextSize(@ColorRes int color) {
            // Stored as raw pixels, like contentTextSize.
            this.titleTextSize = color;
            return this;
        }
    }

}
