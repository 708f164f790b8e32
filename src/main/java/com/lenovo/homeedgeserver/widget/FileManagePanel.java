package com.lenovo.homeedgeserver.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageItem;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageItemGenerator;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.MultipleRecent;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;

import java.util.ArrayList;

/**
 * Bottom bar of actions for the selected files, one button per FileManageItem. A tap on an enabled
 * button hands the selection and the button's action to the listener.
 */
public class FileManagePanel extends LinearLayout {

    private OnFileManageListener mListener;
    private ArrayList<?> mSelectedList = new ArrayList<>();

    public FileManagePanel(Context context) {
        this(context, null);
    }

    public FileManagePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.widget_white);
    }

    public void setOnOperateListener(OnFileManageListener listener) {
        this.mListener = listener;
    }

    /**
     * With isMore, the bar keeps its buttons and the extra actions of a single file (attributes,
     * rename, star) open in a pop-up over it. Closing that pop-up reports BACK.
     */
    public void updatePanelItems(OneFileType type, boolean isMore, ArrayList<OneFile> selectedList) {
        showItems(FileManageItemGenerator.generate(type, selectedList), selectedList);
        if (isMore) {
            new FileMorePopupView(getContext(), type, selectedList,
                    dialog -> notifyAction(this, selectedList, FileManageAction.BACK),
                    (view, action) -> notifyAction(view, selectedList, action)).showPopupBottom();
        }
    }

    /**
     * With isMore, the bar shows the extra set of local-file actions.
     */
    public void updatePanelItems(LocalFileType type, boolean isMore, ArrayList<LocalFile> selectedList) {
        showItems(isMore ? FileManageItemGenerator.generateMore(type, selectedList)
                : FileManageItemGenerator.generate(type, selectedList), selectedList);
    }

    public void updatePanelItems(ArrayList<MultipleRecent> selectedList) {
        showItems(FileManageItemGenerator.generate(selectedList), selectedList);
    }

    /**
     * The generator's items are shared and change with its next call, so their state is copied
     * into the buttons here.
     */
    private void showItems(ArrayList<FileManageItem> items, ArrayList<?> selectedList) {
        mSelectedList = selectedList;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FileManageItem item : items) {
            View view = inflater.inflate(R.layout.widget_file_manage_item, this, false);
            StateListDrawable icon = new StateListDrawable();
            icon.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(getContext(), item.getPressedIcon()));
            icon.addState(new int[]{}, ContextCompat.getDrawable(getContext(), item.getNormalIcon()));
            ((ImageView) view.findViewById(R.id.widget_manage_icon)).setImageDrawable(icon);
            ((TextView) view.findViewById(R.id.widget_manage_text)).setText(item.getTextId());
            view.setId(item.getId());
            view.setEnabled(!item.isDisable());
            view.setAlpha(item.isDisable() ? 0.4f : 1f);
            FileManageAction action = item.getAction();
            view.setOnClickListener(v -> {
                if (v.isEnabled()) {
                    notifyAction(v, mSelectedList, action);
                }
            });
            addView(view);
        }
    }

    private void notifyAction(View view, ArrayList<?> selectedList, FileManageAction action) {
        if (mListener != null) {
            mListener.onClick(view, selectedList, action);
        }
    }

    public void showPanel(boolean isAnim) {
        setVisibility(VISIBLE);
        if (isAnim) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(250);
            startAnimation(animation);
        }
    }

    /**
     * Hides the bar at once, with or without isAnim; only showing slides it in. With
     * isInvokeListener the listener's onDismiss runs.
     */
    public void hidePanel(boolean isAnim, boolean isInvokeListener) {
        setVisibility(GONE);
        if (isInvokeListener && mListener != null) {
            mListener.onDismiss();
        }
    }

    public interface OnFileManageListener {
        void onClick(View view, ArrayList<?> selectedList, FileManageAction action);

        void onDismiss();
    }
}
