package com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog;

/**
 * One row of a LenovoDialog or TaskManageDialog list: its text, the colour resource of that text
 * and whether the row can be tapped.
 */
public class ListItemGenerator {

    private final String displayValue;
    private final int textColor;
    private final boolean clickable;

    public ListItemGenerator(String displayValue, int textColor, boolean clickable) {
        this.displayValue = displayValue;
        this.textColor = textColor;
        this.clickable = clickable;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * A colour resource id, not a colour value.
     */
    public int getTextColor() {
        return textColor;
    }

    public boolean isClickable() {
        return clickable;
    }
}
