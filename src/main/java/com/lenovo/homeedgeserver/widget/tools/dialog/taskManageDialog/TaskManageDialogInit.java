/*
 * Turns a TaskManageDialog.Builder into a bottom-aligned, full-width Android Dialog. init inflates
 * the task dialog layout, then fills or hides each block in turn: title, content, prompt, buttons
 * and the custom item list. The click handlers it wires call the builder's callbacks with the
 * owning TaskManageDialog. It then creates the Dialog with the builder's cancel flags and
 * listeners, shows it, sizes its window and returns it. ListAdapter binds each ListItemGenerator
 * row and colors it from builder.listSelectedPos, which the row click handler updates.
 */
package com.lenovo.homeedgeserver.widget.tools.dialog.taskManageDialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * @des: 弹窗（初始化部分）
 */
public class TaskManageDialogInit {
    /**
     * 初始化
     */
    public static Dialog init(final TaskManageDialog dialog) {
        // dialog.builder must already be set; the TaskManageDialog constructor assigns it before
        // calling here.
        final TaskManageDialog.Builder builder = dialog.builder;
        //取出弹窗内容
        LayoutInflater inflater = LayoutInflater.from(builder.context);
        // Inflated with no parent, so the root's layout params come from setContentView further
        // down.
        View view = inflater.inflate(R.layout.layout_task_manage_dialog, null);
        Context mContext = builder.context;

        //标题
        TextView txtTitle = view.findViewById(R.id.txt_dialog_title);
        Button btnCancel = view.findViewById(R.id.btn_dialog_left);
        Button btnSure = view.findViewById(R.id.btn_dialog_right);
        // The middle button is configured only outside confirm mode.
        Button btnDay = view.findViewById(R.id.btn_dialog_mid);


        //标题
        if (EmptyUtils.isEmpty(builder.title)) {
            //标题是空的，隐藏掉
            txtTitle.setVisibility(View.GONE);
        } else {
            //设置标题字体大小
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
            //设置标题字体颜色
            txtTitle.setTextColor(builder.titleTextColor);
            //标题显示位置
            txtTitle.setGravity(builder.titleGravity.getGravity());
            //设置内容
            txtTitle.setText(builder.title);
        }

        //内容
        TextView txtContent = view.findViewById(R.id.txt_dialog_content);
        // Non-empty content gets a top margin of DisplayUtil.dip2px(23) to set it apart from the
        // title.
        if (EmptyUtils.isEmpty(builder.content)) {
            //内容是空的，隐藏掉
            txtContent.setVisibility(View.GONE);
        } else {
            //重新修改标题和内容的间距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtContent.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(mContext, 23);
            txtContent.setLayoutParams(params);
            //设置字体大小
            txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.contentTextSize);
            //设置字体颜色
            txtContent.setTextColor(builder.contentTextColor);
            //内容显示位置
            txtContent.setGravity(builder.contentGravity.getGravity());
            //设置内容
            txtContent.setText(builder.content);
            // onContentCallback is read at tap time, so a callback set on the builder after build
            // still fires.
            txtContent.setOnClickListener(v -> {
                if (builder.onContentCallback != null) {
                    builder.onContentCallback.onClick(dialog, DialogAction.CONTENT);
                }
            });
        }

        //提示文字
        TextView txtPrompt = view.findViewById(R.id.txt_dialog_prompt);
        // Same pattern as content, with a margin of dip2px(10) and no click handler.
        if (EmptyUtils.isEmpty(builder.prompt)) {
            //提示是空的，隐藏掉
            txtPrompt.setVisibility(View.GONE);
        } else {
            //重新修改提示的上间距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtPrompt.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(mContext, 10);
            txtPrompt.setLayoutParams(params);
            //设置提示文字大小
            txtPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.promptTextSize);
            //设置提示文字颜色
            txtPrompt.setTextColor(builder.promptTextColor);
            //提示文字显示位置
            txtPrompt.setGravity(builder.promptGravity.getGravity());
            //设置内容
            txtPrompt.setText(builder.prompt);
        }

        //按钮
        if (!builder.hideButton) {
            // Confirm mode makes the left/right row visible; the middle button keeps the
            // visibility its layout gives it.
            if (builder.confirmMode) {
                LinearLayout layBtnArea = view.findViewById(R.id.layout_button);
                layBtnArea.setVisibility(View.VISIBLE);
                btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.negativeTextSize);
                btnCancel.setTextColor(builder.negativeTextColor);
                btnCancel.setText(builder.negativeText);
                // With no onNegative callback the left button just dismisses. With one, closing
                // the dialog is up to the callback.
                btnCancel.setOnClickListener(v -> {
                    if (builder.onNegativeCallback != null) {
                        builder.onNegativeCallback.onClick(dialog, DialogAction.NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                });

                btnSure.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.positiveTextSize);
                btnSure.setTextColor(builder.positiveTextColor);
                btnSure.setText(builder.positiveText);
                // The right button does nothing unless onPositive is set, and it never dismisses
                // on its own.
                btnSure.setOnClickListener(v -> {
                    if (builder.onPositiveCallback != null) {
                        builder.onPositiveCallback.onClick(dialog, DialogAction.POSITIVE);
                    }
                });
            } else {
                btnDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.neutralTextSize);
                btnDay.setTextColor(builder.neutralTextColor);
                btnDay.setText(builder.neutralText);
                btnDay.setOnClickListener(v -> {
                    if (builder.onNeutralCallback != null) {
                        // Only when onNeutral is set, the text switches to positiveTextColor
                        // before the callback runs, and the color stays that way.
                        btnDay.setTextColor(builder.positiveTextColor);
                        builder.onNeutralCallback.onClick(dialog, DialogAction.NEUTRAL);
                    }
                });
                btnDay.setVisibility(View.VISIBLE);
            }
        } else {
            // Only the middle button is hidden here; the left/right row is left as the layout
            // defines it.
            btnDay.setVisibility(View.GONE);
        }
        //列表
        LinearLayout layList = view.findViewById(R.id.layout_list);
        if (builder.itemsList != null) {
            RecyclerView recyclerList = view.findViewById(R.id.recycler_view);
            //重新修改标题间距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
            params.topMargin = 0;
            // With a list, the title becomes a fixed-height bar, vertically centered, with no top
            // margin.
            params.height = (int) mContext.getResources().getDimension(R.dimen.dp_65);//标题部分的是65
            params.gravity = Gravity.CENTER_VERTICAL;
            // Rows are separated by 1px lines in dividerColor, with a line after the last row as
            // well.
            recyclerList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(builder.dividerColor).sizeResId(R.dimen.px_1).showLastDivider().build());
            recyclerList.setLayoutManager(new LinearLayoutManager(mContext));
            ListAdapter adapter = new ListAdapter(builder.context, builder.itemsList, builder);
            //加载上次选择的样式
            if (builder.listSelectedPos > 0) {
                // The selected and unselected colors are taken from the items' own colors. For
                // example, with listSelectedPos 2 the selection uses item 2's color and every
                // other row uses item 1's. Position 0 uses item 1 instead, and with a single item
                // the adapter keeps its default colors.
                adapter.initColor(builder.itemsList.get(builder.listSelectedPos).getTextColor(), builder.itemsList.get(builder.listSelectedPos - 1).getTextColor());
            } else if (builder.listSelectedPos == 0 && builder.itemsList.size() > 1) {
                adapter.initColor(builder.itemsList.get(builder.listSelectedPos).getTextColor(), builder.itemsList.get(builder.listSelectedPos + 1).getTextColor());
            }
            recyclerList.setAdapter(adapter);
            // Taps are ignored unless listCallback is set. The new position is stored on the
            // builder, and every row is rebound to recolor, while the color pair chosen above
            // stays the same.
            adapter.setOnItemClickListener((adapter12, view1, position) -> {
                if (builder.listCallback != null) {
                    builder.listSelectedPos = position;
                    adapter.notifyDataSetChanged();
                    builder.listCallback.onSelection(dialog, view1, position, adapter.getItem(position).getDisplayValue());
                }
            });
            adapter.notifyDataSetChanged();
        } else {
            layList.setVisibility(View.GONE);
        }

        //弹窗初始化
        Dialog initDialog = new Dialog(builder.context, R.style.LenovoDialogTheme);//后面的是弹窗风格（在style中设置）
        initDialog.setContentView(view);//设置内容
        initDialog.setCancelable(builder.cancelable);//是否能够随便取消弹窗
        // Order matters: Dialog.setCanceledOnTouchOutside(true) turns cancel back on even when
        // cancelable is false.
        initDialog.setCanceledOnTouchOutside(builder.touchCancelable);//触摸弹窗外，是否能够消除弹窗
        // Anchors the window to the bottom of the screen.
        initDialog.getWindow().setGravity(Gravity.BOTTOM);
        initDialog.setOnShowListener(builder.showListener);
        initDialog.setOnDismissListener(builder.dismissListener);
        initDialog.setOnCancelListener(builder.cancelListener);
        initDialog.setOnKeyListener(builder.keyListener);
        initDialog.show();
        // Sized after showing: -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        initDialog.getWindow().setLayout(-1, -2);
        // These margins are raw pixels, not dp, set on the content view's own layout params.
        setMargins(view, 20, 0, 20, 0);
        return initDialog;
    }

    private static void setMargins(View v, int left, int top, int right, int bottom) {
        // Does nothing when the params can't hold margins; requestLayout makes a change take
        // effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = ((ViewGroup.MarginLayoutParams) v.getLayoutParams());
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Both color fields hold resource ids that convert passes to ContextCompat.getColor, whether
     * they are the defaults or values set through initColor.
     */
    private static class ListAdapter extends BaseQuickAdapter<ListItemGenerator, BaseViewHolder> {
        private final Context context; //Dialog的上下文
        TaskManageDialog.Builder builder;
        int mSelectedColor = R.color.selector_orange_to_white;
        int mUnSelectedColor = R.color.color_text_black;

        public ListAdapter(Context context, List<ListItemGenerator> dataList, TaskManageDialog.Builder builder) {
            // dataList is the builder's itemsList itself, not a copy.
            super(R.layout.item_dialog_list, dataList);
            this.context = context;
            this.builder = builder;
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItemGenerator item) {
            TextView mTextView = (TextView) helper.getView(R.id.txt_title);
            // Whatever gravity itemsGravity gives is combined with CENTER_VERTICAL.
            mTextView.setGravity(builder.itemsGravity.getGravity() | Gravity.CENTER_VERTICAL);
            mTextView.setText(item.getDisplayValue());
            // Fixed at 14 in scaled pixels, the default unit of setTextSize(float).
            mTextView.setTextSize(14);
            // Rows that are not clickable are disabled and lose any click listener on the text
            // view.
            mTextView.setEnabled(item.isClickable());
            if (!item.isClickable()) {
                mTextView.setOnClickListener(null);
            }
            //第一个需要设置背景颜色修饰
            if (helper.getLayoutPosition() == 0) {//第一项
                // The first row gets its own background drawable, and the others share the
                // list-item one.
                mTextView.setBackgroundResource(R.drawable.selector_bg_mi_dialog);
            } else {
                mTextView.setBackgroundResource(R.drawable.selector_bg_list_item);
            }

            // With no selection (-1), each row uses its own color. Otherwise the selected row gets
            // mSelectedColor and every other row gets mUnSelectedColor, whatever its own color is.
            if (builder.listSelectedPos >= 0) {
                if (builder.listSelectedPos == helper.getLayoutPosition()) {
                    mTextView.setTextColor(ContextCompat.getColor(context, mSelectedColor));
                } else {
                    mTextView.setTextColor(ContextCompat.getColor(context, mUnSelectedColor));

                }
            } else {
                mTextView.setTextColor(ContextCompat.getColor(context, item.getTextColor()));
            }
        }

        /**
         * 设置选中和未选中项的文字颜色
         */
        public void initColor(int selectedColor, int unSelectedColor) {
            // Both are color resource ids. init calls this before setAdapter, so the first bind
            // already uses them.
            mSelectedColor = selectedColor;
            mUnSelectedColor = unSelectedColor;
        }
    }

}
