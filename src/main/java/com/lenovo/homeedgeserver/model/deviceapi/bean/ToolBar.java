/*
 * Mutable holder for one toolbar entry's title, icon, type and user number, with getters and
 * setters and no other logic.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean;

public class ToolBar {
    /**
     * The two int fields default to 0 and the two String fields to empty text, so the getters
     * return non-null strings unless a setter is given null.
     */
    private int toolTitle = 0;
    private String toolUserNO = "";
    private String toolType = "";
    private int toolIcon = 0;

    public int getToolIcon() {
        return toolIcon;
    }

    public int getToolTitle() {
        return toolTitle;
    }

    public String getToolType() {
        return toolType;
    }

    public String getToolUserNO() {
        return toolUserNO;
    }

    public void setToolIcon(int toolIcon) {
        this.toolIcon = toolIcon;
    }

    public void setToolTitle(int toolTitle) {
        this.toolTitle = toolTitle;
    }

    public void setToolType(String toolType) {
        this.toolType = toolType;
    }

    public void setToolUserNO(String toolUserNO) {
        this.toolUserNO = toolUserNO;
    }

}
