/*
 * Describes one file-type entry with a title resource, normal and pressed icon resources, and an
 * untyped flag object that is stored and returned as is.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

public class FileTypeItem {

  private int normalIcon;
  private int title;
  private int pressedIcon;
  /**
   * Held as Object so that any tag can be attached; readers must cast it back themselves.
   */
  private Object flag;

  /**
   * Title comes first, before the two icons, which differs from the field order.
   */
  public FileTypeItem(int title, int normalIcon, int pressedIcon,
       Object flag) {
    this.normalIcon = normalIcon;
    this.title = title;
    this.pressedIcon = pressedIcon;
    this.flag = flag;
  }

  public Object getFlag() {
    return flag;
  }

  public int getNormalIcon() {
    return normalIcon;
  }

  public int getPressedIcon() {
    return pressedIcon;
  }

  public int getTitle() {
    return title;
  }

  public void setFlag(Object flag) {
    this.flag = flag;
  }

  public void setNormalIcon(int normalIcon) {
    this.normalIcon = normalIcon;
  }

  public void setPressedIcon(int pressedIcon) {
    this.pressedIcon = pressedIcon;
  }

  public void setTitle(int title) {
    this.title = title;
  }
}
