/*
 * Mutable data holder for one popup-menu entry: an id, a title, an icon resource, a title color
 * and four display flags (show icon, confirm on click, spacing, bottom divider). Each constructor
 * fills a different subset. Fields a constructor skips keep Java defaults (0, null) or the
 * initializer values shown on the flags. Fields are public, so callers can read them directly or
 * through the two getters.
 */
package com.lenovo.homeedgeserver.widget.popmenu;

public class MenuItem {
    public int itemId;
    public String itemTitle;
    public int iconResId;
    public int itemColorId;
    public boolean mIsShowIcon = true;//是否显示icon
    public boolean confirmShow = false;//点击item是否要求进行确定操作
    public boolean mSpaceList = false;//item间距
    public boolean mLineShow = true;//是否在item的底部分割线

    /**
     * The title color is left at 0, and all four flags keep their initializer values.
     */
    public MenuItem(int iconResId, int itemId, String itemTitle) {
        super();
        this.iconResId = iconResId;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
    }

    public MenuItem(int iconRedId, int itemId, String title, int titleColor, boolean confirmShow) {
        this.iconResId = iconRedId;
        this.itemId = itemId;
        this.itemTitle = title;
        this.itemColorId = titleColor;
        this.confirmShow = confirmShow;
    }

    /**
     * Same as the five-argument form, but also sets the spacing flag. The icon and divider flags
     * keep their defaults.
     */
    public MenuItem(int iconRedId, int itemId, String title, int titleColor, boolean confirmShow, boolean mSpaceList) {
        this.iconResId = iconRedId;
        this.itemId = itemId;
        this.itemTitle = title;
        this.itemColorId = titleColor;
        this.confirmShow = confirmShow;
        this.mSpaceList = mSpaceList;
    }

    /**
     * The only constructor that sets all four display flags explicitly.
     */
    public MenuItem(int iconRedId, int itemId, String title, int titleColor, boolean isShowIcon,
                    boolean confirmShow, boolean lineShow, boolean mSpaceList) {
        this.iconResId = iconRedId;
        this.itemId = itemId;
        this.itemTitle = title;
        this.itemColorId = titleColor;
        this.mIsShowIcon = isShowIcon;
        this.confirmShow = confirmShow;
        this.mLineShow = lineShow;
        this.mSpaceList = mSpaceList;
    }

    /**
     * No icon argument is taken, so iconResId stays 0 even though mIsShowIcon remains true.
     */
    public MenuItem(int itemId, String title, int titleColor, boolean confirmShow, boolean lineShow) {
        this.itemId = itemId;
        this.itemTitle = title;
        this.confirmShow = confirmShow;
        this.itemColorId = titleColor;
        this.mLineShow = lineShow;
    }

    /**
     * The color stays 0 and confirmShow stays false. Only the divider flag is chosen by the
     * caller.
     */
    public MenuItem(int itemId, String title, boolean lineShow) {
        this.itemId = itemId;
        this.itemTitle = title;
        this.mLineShow = lineShow;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

}
