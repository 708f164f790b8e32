/*
 * Builds and shows a styled Android dialog from the settings held on a LenovoDialog's builder. It
 * inflates one layout, then hides or styles each section (title, content, prompt, buttons, input,
 * checkbox, list) from builder fields. It wires listeners that pass the LenovoDialog, not the
 * returned Dialog, to the builder's callbacks. Finally it wraps the view in a platform Dialog and
 * shows it. The list adapter reads builder.listSelectedPos and the click handler writes it, so the
 * current selection lives on the builder and survives rebinding.
 */
package com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chaos.view.PinView;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogInputType;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class LenovoDialogInit {
    private static final String TAG = "LenovoDialogInit";

    /**
     * Reads every setting from dialog.builder, configures the inflated view section by section,
     * then creates, shows and returns the platform Dialog, so the caller gets a dialog that is
     * already visible.
     */
    public static Dialog init(LenovoDialog dialog) {
        final LenovoDialog.Builder builder = dialog.builder;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(builder.context);

        // Inflated without a parent because the view only gets attached later, through
        // setContentView on the new Dialog.
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.layout_lenovo_dialog, null);
        Context context = builder.context;

        final TextView titleTextView = view.findViewById(R.id.txt_dialog_title);
        Button btnLeft = view.findViewById(R.id.btn_dialog_left);
        final Button btnRight = view.findViewById(R.id.btn_dialog_right);
        final Button btnMid = view.findViewById(R.id.btn_dialog_mid);
        final EditText etInput = view.findViewById(R.id.et_dialog_input);
        final PinView pinView = view.findViewById(R.id.pin_view);
        final EditText etInputOne = view.findViewById(R.id.edit_input_one);
        final EditText etInputTwo = view.findViewById(R.id.edit_input_two);
        final TextView tvUserName = view.findViewById(R.id.tv_dialog_two);
        final LinearLayout inputTwo = view.findViewById(R.id.layout_input);

        //title
        if (EmptyUtils.isEmpty(builder.title)) {
            // With no title the view is removed from layout, so it takes no space above the
            // content.
            titleTextView.setVisibility(View.GONE);
        } else {
            // COMPLEX_UNIT_PX means builder.titleTextSize is read as raw pixels, not sp; the same
            // holds for every size set this way below.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
            titleTextView.setTextColor(builder.titleTextColor);
            titleTextView.setGravity(builder.titleGravity.getGravity());
            titleTextView.setText(builder.title);
        }

        //content
        TextView contentTextView = view.findViewById(R.id.txt_dialog_content);
        if (EmptyUtils.isEmpty(builder.content)) {
            contentTextView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
            // The 23dp top margin is applied only when content is shown, so a hidden content view
            // leaves no gap.
            params.topMargin = DisplayUtil.dip2px(context,23);
            contentTextView.setLayoutParams(params);
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.contentTextSize);
            contentTextView.setTextColor(builder.contentTextColor);
            contentTextView.setGravity(builder.contentGravity.getGravity());
            contentTextView.setText(builder.content);
            // Tapping the content only notifies the callback with DialogAction.CONTENT; it never
            // dismisses the dialog.
            contentTextView.setOnClickListener(v -> {
                if (builder.onContentCallback != null) {
                    builder.onContentCallback.onClick(dialog, DialogAction.CONTENT);
                }
            });
        }

        //prompt
        TextView promptTextView = view.findViewById(R.id.txt_dialog_prompt);
        if (EmptyUtils.isEmpty(builder.prompt)) {
            promptTextView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promptTextView.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(context,10);
            promptTextView.setLayoutParams(params);
            promptTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.promptTextSize);
            promptTextView.setTextColor(builder.promptTextColor);
            promptTextView.setGravity(builder.promptGravity.getGravity());
            promptTextView.setText(builder.prompt);
        }

        // hideButton suppresses both button styles; otherwise confirmMode picks the two-button row
        // and anything else shows the single middle button.
        if (!builder.hideButton) {
            if (builder.confirmMode) {
                LinearLayout buttonLayout = view.findViewById(R.id.layout_button);
                buttonLayout.setVisibility(View.VISIBLE);

                //negative
                btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.negativeTextSize);
                btnLeft.setTextColor(builder.negativeTextColor);
                btnLeft.setBackgroundResource(builder.negativeBgDrawable);
                btnLeft.setText(builder.negativeText);
                // Without a negative callback the click dismisses the dialog; once a callback is
                // set, dismissing becomes that callback's job.
                btnLeft.setOnClickListener(v -> {
                    if (builder.onNegativeCallback != null) {
                        builder.onNegativeCallback.onClick(dialog, DialogAction.NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                });

                //positive
                btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.positiveTextSize);
                btnRight.setTextColor(builder.positiveTextColor);
                btnRight.setText(builder.positiveText);
                // When input is enabled, the positive click goes to the input callbacks instead of
                // onPositiveCallback. inputCallback gets the PinView text for PIN and the single
                // field otherwise. inputCallbacks additionally gets both fields, but only for
                // PASSWORD. No branch dismisses the dialog.
                btnRight.setOnClickListener(v -> {
                    if (builder.inputAble) {
                        if (builder.inputCallback != null) {
                            if (builder.inputType == DialogInputType.PIN) {
                                builder.inputCallback.onInput(dialog, pinView.getText());
                            } else {
                                builder.inputCallback.onInput(dialog, etInput.getText());
                            }
                        }
                        if (builder.inputCallbacks != null && builder.inputType == DialogInputType.PASSWORD) {
                            builder.inputCallbacks.onInput(dialog, etInputOne.getText(), etInputTwo.getText());
                        }
                    } else {
                        if (builder.onPositiveCallback != null) {
                            builder.onPositiveCallback.onClick(dialog, DialogAction.POSITIVE);
                        }
                    }
                });
            } else {
                // The neutral button has no fallback: without onNeutralCallback a click does
                // nothing, not even dismiss.
                btnMid.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.neutralTextSize);
                btnMid.setTextColor(builder.neutralTextColor);
                btnMid.setText(builder.neutralText);
                btnMid.setOnClickListener(v -> {
                    if (builder.onNeutralCallback != null) {
                        builder.onNeutralCallback.onClick(dialog, DialogAction.NEUTRAL);
                    }
                });
                btnMid.setVisibility(View.VISIBLE);
            }
        }

        //input
        if (!builder.inputAble) {
            etInput.setVisibility(View.GONE);
        } else {
            // editInputType is set on the single field before the type branch, so it applies
            // whatever inputType is.
            etInput.setInputType(builder.editInputType);
            if (builder.inputType == DialogInputType.PIN) {
                // In PIN mode the hint is the code the user must retype, and its length fixes the
                // number of cells. An empty hint skips the whole block, so the pin view is not
                // made visible here.
                int hintLength = builder.hint.length();
                if (hintLength > 0) {
                    // Spacing spreads the cells over a 900px width minus two dp_30 margins and one
                    // dp_40 cell per character, divided by the gaps between cells. For example, if
                    // dp_30 is 90px and dp_40 is 120px, a 4-character hint gives (900-180-480)/3 =
                    // 80px. Math.max avoids dividing by zero for a single cell.
                    int itemSpacing = (int) ((900 - context.getResources().getDimension(R.dimen.dp_30) * 2 - context.getResources().getDimension(R.dimen.dp_40) * hintLength) / Math.max(hintLength - 1, 1));
                    pinView.setItemSpacing(itemSpacing);
                    pinView.setHint(builder.hint);
                    pinView.setItemCount(hintLength);
                    pinView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The positive button is enabled only when the typed text exactly
                            // equals the hint; any partial or differing entry disables it and
                            // greys its text.
                            if (!EmptyUtils.isEmpty(s) && s.toString().contentEquals(builder.hint)) {
                                btnRight.setEnabled(true);
                                btnRight.setTextColor(builder.positiveTextColor);
                            } else {
                                btnRight.setEnabled(false);
                                btnRight.setTextColor(builder.hintTextColor);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    pinView.setVisibility(View.VISIBLE);
                    pinView.setAnimationEnable(true);
                    // The button starts disabled because the pin view is empty until the user
                    // types a matching code.
                    btnRight.setEnabled(false);
                    btnRight.setTextColor(builder.hintTextColor);
                    // Focus and the soft keyboard are requested 100ms later, from the view's
                    // queue, so this runs after init has shown the dialog and not while the view
                    // is still detached.
                    pinView.postDelayed(() -> {
                        pinView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(pinView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                }
            } else if (builder.inputType == DialogInputType.NORMAL) {
                LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) etInput.getLayoutParams();
                inputParams.topMargin = DisplayUtil.dip2px(context,23);
                etInput.setLayoutParams(inputParams);
                etInput.setTextColor(builder.inputTextColor);

                etInput.setHintTextColor(builder.hintTextColor);
                etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.inputTextSize);
                etInput.setHint(builder.hint);
                etInput.setText(builder.input);

                // Only a positive maximum installs a length filter; zero or a negative value
                // leaves the length unlimited.
                if (builder.inputMaxLength > 0) {
                    etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.inputMaxLength)});
                }

                // for files, select the name without its extension
                int setSelection = builder.input.length();
                // For a file, selection stops before the last dot, so "report.pdf" (dot at index
                // 6) selects "report". ".bashrc" has its dot at index 0, which is not > 0, so it
                // is fully selected, as is any directory name. builder.input must be non-null
                // here, since its length is read.
                if (!builder.isDir) {
                    int index = builder.input.toString().lastIndexOf(".");
                    if (index > 0) {
                        setSelection = index;
                    }
                }
                etInput.setSelection(0, setSelection);

                // This sets only the initial state; the watcher below keeps the button in step
                // with later edits.
                if (!builder.inputAllowEmpty && EmptyUtils.isEmpty(builder.input)) {
                    btnRight.setEnabled(false);
                    btnRight.setTextColor(builder.hintTextColor);
                }
                etInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty field disables positive unless inputAllowEmpty; any other text
                        // re-enables it. With alwaysCallInputCallback set, every change is also
                        // pushed to inputCallback, not just the confirm click.
                        if (s.toString().length() == 0 && !builder.inputAllowEmpty) {
                            btnRight.setEnabled(false);
                            btnRight.setTextColor(builder.hintTextColor);
                        } else {
                            btnRight.setEnabled(true);
                            btnRight.setTextColor(builder.positiveTextColor);
                        }
                        if (!(builder.inputCallback == null) && builder.alwaysCallInputCallback) {
                            builder.inputCallback.onInput(dialog, s);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // The field is shown only in this branch; the PIN and two-field branches keep it
                // hidden.
                etInput.setVisibility(View.VISIBLE);
                etInput.postDelayed(() -> {
                    etInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            } else {
                // Any inputType other than PIN or NORMAL shows the two-field layout under the user
                // name, with focus on the first field.
                etInput.setVisibility(View.GONE);
                inputTwo.setVisibility(View.VISIBLE);
                tvUserName.setText(builder.userName);
                etInputOne.postDelayed(() -> {
                    etInputOne.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(etInputOne, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            }
        }


        //checkbox
        RelativeLayout checkBoxLayout = view.findViewById(R.id.layout_check);
        // The row's visibility follows showCheckBox, but the change listener below is attached
        // either way.
        if (builder.showCheckBox) {
            checkBoxLayout.setVisibility(View.VISIBLE);
        } else {
            checkBoxLayout.setVisibility(View.GONE);
        }

        CheckBox checkBox = view.findViewById(R.id.cb_select);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (builder.checkBoxCallback != null) {
                // Reports each checked-state change with the LenovoDialog; nothing here stores the
                // state.
                builder.checkBoxCallback.onCheckBoxChange(dialog, isChecked);
            }
        });

        //itemList
        LinearLayout listLayout = view.findViewById(R.id.layout_list);
        // Only null hides the list section; an empty list still shows the section with no rows.
        if (builder.itemsList == null) {
            listLayout.setVisibility(View.GONE);
        } else {
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

            // In list mode the title becomes a fixed dp_65-high, vertically centred header with no
            // top margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.topMargin = 0;
            params.height = (int) context.getResources().getDimension(R.dimen.dp_65);
            params.gravity = Gravity.CENTER_VERTICAL;
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(builder.dividerColor)
                    .sizeResId(R.dimen.px_1)
                    .showLastDivider()
                    .build());

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            ListAdapter baseQuickAdapter = new ListAdapter(builder.context, builder.itemsList, builder);
            // A selected position gives the adapter two colour resources: the selected item's own
            // colour, and a neighbour's colour for the rest. For example, with listSelectedPos 2
            // the rest use item 1's colour. Position 0 borrows item 1's colour, or item 0's if the
            // list has one item. A negative position skips initColor, so rows keep their own
            // colours. The position must be below the list size, or get throws.
            if (builder.listSelectedPos > 0) {
                baseQuickAdapter.initColor(builder.itemsList.get(builder.listSelectedPos).getTextColor(),
                        builder.itemsList.get(builder.listSelectedPos - 1).getTextColor());
            } else if (builder.listSelectedPos == 0) {
                baseQuickAdapter.initColor(builder.itemsList.get(builder.listSelectedPos).getTextColor(),
                        builder.itemsList.get(builder.itemsList.size() > 1 ? builder.listSelectedPos + 1 : 0).getTextColor());
            }
            recyclerView.setAdapter(baseQuickAdapter);
            // Selection is stored and rows rebound only when listCallback is set, so without it a
            // tap changes nothing. The click never dismisses the dialog.
            baseQuickAdapter.setOnItemClickListener((adapter, view1, position) -> {
                if (builder.listCallback != null) {
                    builder.listSelectedPos = position;
                    baseQuickAdapter.notifyDataSetChanged();
                    builder.listCallback.onSelection(dialog, view1, position, baseQuickAdapter.getItem(position).getDisplayValue());
                }
            });
            baseQuickAdapter.notifyDataSetChanged();
        }

        // The builder's context must be able to host a window for this dialog to show.
        Dialog mDialog = new Dialog(builder.context, R.style.LenovoDialogTheme);
        Window dialogWindow = mDialog.getWindow();
        // Decor padding of 20dp on each side combined with MATCH_PARENT width leaves a 20dp margin
        // at the screen edges.
        dialogWindow.getDecorView().setPadding(DisplayUtil.dip2px(context, 20), 0, DisplayUtil.dip2px(context, 20), 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
        mDialog.setContentView(view);
        mDialog.setCancelable(builder.cancelable);
        mDialog.setCanceledOnTouchOutside(builder.touchCancelable);
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // The builder's listeners are passed through as they are, including null.
        mDialog.setOnShowListener(builder.showListener);
        mDialog.setOnDismissListener(builder.dismissListener);
        mDialog.setOnCancelListener(builder.cancelListener);
        mDialog.setOnKeyListener(builder.keyListener);
        // The dialog is shown here, before being returned.
        mDialog.show();
        return mDialog;
    }

    /**
     * List rows for the dialog. Colours come from initColor while a selection exists and initColor
     * has been called, otherwise from each item's own colour resource.
     */
    private static class ListAdapter extends BaseQuickAdapter<ListItemGenerator, BaseViewHolder> {
        private final Context context;
        LenovoDialog.Builder builder;
        /**
         * Zero means initColor was never called; convert then falls back to each item's own
         * colour.
         */
        int mSelectedColor = 0;
        int mUnSelectedColor = 0;

        public ListAdapter(Context context, List<ListItemGenerator> data, LenovoDialog.Builder builder) {
            super(R.layout.item_dialog_list, data);
            this.context = context;
            this.builder = builder;
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItemGenerator item) {

            TextView itemName = helper.getView(R.id.txt_title);
            // The builder's horizontal gravity is combined with vertical centring, so items also
            // stay centred in height.
            itemName.setGravity(builder.itemsGravity.getGravity() | Gravity.CENTER_VERTICAL);
            itemName.setText(item.getDisplayValue());
            // A non-clickable item is shown disabled and loses any click listener on its text
            // view.
            itemName.setEnabled(item.isClickable());
            if (!item.isClickable()) {
                itemName.setOnClickListener(null);
            }

            if (builder.listSelectedPos >= 0 && mSelectedColor != 0) {
                // Colours are resource IDs resolved through ContextCompat. The row whose layout
                // position equals listSelectedPos gets the selected colour and every other row the
                // unselected one.
                itemName.setTextColor(ContextCompat.getColor(context, builder.listSelectedPos == helper.getLayoutPosition() ? mSelectedColor : mUnSelectedColor));
            } else {
                itemName.setTextColor(ContextCompat.getColor(context, item.getTextColor()));
            }
        }

        /**
         * Both arguments are colour resource IDs, not colour ints, since convert passes them to
         * ContextCompat.getColor.
         */
        public void initColor(int selectedColor, int unSelectedColor) {
            this.mSelectedColor = selectedColor;
            this.mUnSelectedColor = unSelectedColor;
        }
    }

}
