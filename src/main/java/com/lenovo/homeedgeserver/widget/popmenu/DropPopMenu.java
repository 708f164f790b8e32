/*
 * The constructor builds the whole popup once: a vertical layout with the triangle above a
 * FixItemListView, inside a focusable PopupWindow of fixed width. setMenuList copies the items and
 * binds MenuAdapter, which reads the menu-wide flags and the marked row each time it draws a row.
 * show places the triangle and opens the popup. The marked position is the only state carried from
 * one tap to the next. It is set by a first tap on a confirm item and cleared by a new list and by
 * every dismissal, whose listener redraws the rows so the highlight goes.
 */
package com.lenovo.homeedgeserver.widget.popmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view: a small triangle pointing at the anchor above a list of
 * MenuItem rows. A tap on a row closes the menu and reports the row. Where the menu shows
 * confirmation and the item asks for it, the first tap only marks the row and a second tap on it
 * confirms.
 */
public class DropPopMenu {

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;
    private final TriangleView mTriangleView;
    private final FixItemListView mListView;
    private final MenuAdapter mAdapter = new MenuAdapter();
    private final List<MenuItem> mMenuList = new ArrayList<>();
    private OnItemClickListener mListener;
    private boolean mIsShowIcon = true;
    private boolean mIsShowConfirm = false;
    private int mItemTextColor;
    /**
     * Row waiting for a confirming second tap, or -1 for none.
     */
    private int mMarkedPosition = -1;

    public DropPopMenu(Activity activity) {
        mActivity = activity;
        mItemTextColor = ContextCompat.getColor(activity, R.color.widget_text);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        mTriangleView = new TriangleView(activity);
        LinearLayout.LayoutParams triangleParams = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(activity, 16), DisplayUtil.dip2px(activity, 8));
        content.addView(mTriangleView, triangleParams);
        mListView = new FixItemListView(activity);
        mListView.setBackgroundResource(R.color.widget_white);
        // No divider; a row shows its own line view when its item asks for one.
        mListView.setDivider(null);
        content.addView(mListView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width is fixed from a dimension, and height wraps the triangle and list. The last
        // argument makes the popup focusable, so it receives back presses and touches outside.
        mPopupWindow = new PopupWindow(content, activity.getResources().getDimensionPixelSize(R.dimen.widget_menu_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(() -> {
            // Every dismissal, whether by a tap, back or an outside touch, drops a pending mark,
            // so the next opening starts unmarked.
            mMarkedPosition = -1;
            mAdapter.notifyDataSetChanged();
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            MenuItem item = mMenuList.get(position);
            // A first tap on a confirm item marks it and keeps the menu open, and a tap on another
            // confirm item moves the mark. A second tap on the marked row, or any tap on a plain
            // item, falls through to close and report.
            if (mIsShowConfirm && item.confirmShow && mMarkedPosition != position) {
                mMarkedPosition = position;
                mAdapter.notifyDataSetChanged();
                return;
            }
            // The popup closes before the listener is told of the tap.
            mPopupWindow.dismiss();
            if (mListener != null) {
                mListener.onItemClick(parent, view, position, id, item);
            }
        });
    }

    /**
     * Background of the list part of the menu.
     */
    public void setBackgroundResource(int resId) {
        mListView.setBackgroundResource(resId);
    }

    public void setTriangleIndicatorViewColor(int color) {
        // Writes the triangle's paint directly and redraws it; the default colour is white.
        mTriangleView.mPaint.setColor(color);
        mTriangleView.invalidate();
    }

    /**
     * Text colour of the rows whose item has no colour of its own.
     */
    public void setItemTextColor(int color) {
        // Stored only; getView reads it as each row is bound.
        mItemTextColor = color;
    }

    public void setIsShowIcon(boolean isShowIcon) {
        // A row shows its icon only when this flag, the item's own flag and a non-zero icon id all
        // allow it.
        mIsShowIcon = isShowIcon;
    }

    public void setIsShowConfirm(boolean isShowConfirm) {
        // Off by default; without it, confirm items act on the first tap.
        mIsShowConfirm = isShowConfirm;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setMenuList(List<MenuItem> menuList) {
        // Copies the items, so adding or removing in the caller's list later does not change the
        // menu.
        mMenuList.clear();
        mMenuList.addAll(menuList);
        mMarkedPosition = -1;
        // Setting the adapter again makes the list rebuild its rows from the new items.
        mListView.setAdapter(mAdapter);
    }

    /**
     * Shows at most maxItemCount rows at once; the rest scroll.
     */
    public void setMenuList(List<MenuItem> menuList, int maxItemCount) {
        setMenuList(menuList);
        mListView.setFixItemCount(maxItemCount);
    }

    /**
     * Opens the menu under the anchor with their right edges lined up, the triangle pointing at
     * the anchor's middle.
     */
    public void show(View anchor) {
        int width = mPopupWindow.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTriangleView.getLayoutParams();
        // For a 200 px menu, a 48 px anchor and a 16 px triangle: 200 - 24 - 8 = 168. That puts
        // the triangle's middle 24 px from the menu's right edge, under the anchor's middle. The
        // result is clamped at 0 for an anchor wider than the menu.
        params.leftMargin = Math.max(0, width - anchor.getWidth() / 2 - params.width / 2);
        mTriangleView.setLayoutParams(params);
        // An X offset of anchor width minus menu width lines up the right edges; for 48 and 200 it
        // is -152.
        mPopupWindow.showAsDropDown(anchor, anchor.getWidth() - width, 0);
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem);
    }

    private static class TriangleView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        TriangleView(Context context) {
            super(context);
            mPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            // Apex at the top middle, base along the bottom, so the triangle points up at the
            // anchor.
            mPath.moveTo(getWidth() / 2f, 0);
            mPath.lineTo(getWidth(), getHeight());
            mPath.lineTo(0, getHeight());
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's own id, which reaches OnItemClickListener as id.
            return mMenuList.get(position).itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows get every part set below, since any part may still show another
                // item's state.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.widget_drop_pop_menu_item, parent, false);
            }
            MenuItem item = mMenuList.get(position);
            ImageView icon = convertView.findViewById(R.id.widget_menu_icon);
            boolean showIcon = mIsShowIcon && item.mIsShowIcon && item.iconResId != 0;
            icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            if (showIcon) {
                icon.setImageResource(item.iconResId);
            }
            TextView title = convertView.findViewById(R.id.widget_menu_title);
            title.setText(item.itemTitle);
            // itemColorId is passed as a colour value, not a resource id; 0 falls back to the
            // menu's text colour.
            title.setTextColor(item.itemColorId != 0 ? item.itemColorId : mItemTextColor);
            convertView.findViewById(R.id.widget_menu_line).setVisibility(item.mLineShow ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.widget_menu_space).setVisibility(item.mSpaceList ? View.VISIBLE : View.GONE);
            // The marked row gets the divider colour as its background; every other row is reset
            // to transparent, so a recycled view does not keep the highlight.
            convertView.setBackgroundResource(position == mMarkedPosition ? R.color.widget_divider : android.R.color.transparent);
            return convertView;
        }
    }
}
