/*
 * Holds three int identifiers for one item (an icon, an item text and a hint text) that are set
 * together by the three-argument constructor or one by one through setters.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean;

public class HomeType {

  private int itemIcon;
  private int itemText;
  private int hintText;

  public HomeType() {
  }

  /**
   * Argument order is icon, name, hint: nameId goes into itemText and hintId into hintText.
   */
  public HomeType(int iconId, int nameId, int hintId) {
    this.itemIcon = iconId;
    this.itemText = nameId;
    this.hintText = hintId;
  }

  public int getHintText() {
    return hintText;
  }

  public int getItemIcon() {
    return itemIcon;
  }

  public int getItemText() {
    return itemText;
  }

  public void setHintText(int hintText) {
    this.hintText = hintText;
  }

  public void setItemIcon(int itemIcon) {
    this.itemIcon = itemIcon;
  }

  public void setItemText(int itemText) {
    this.itemText = itemText;
  }
}
