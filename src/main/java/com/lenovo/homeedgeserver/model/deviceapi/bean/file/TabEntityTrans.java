/*
 * Holds a fixed title and icon resource ids that the tab layout reads through CustomTabEntity;
 * nothing changes after construction.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * Tab of a FlycoTabLayout: a title and, optionally, its selected and unselected icons.
 */
public class TabEntityTrans implements CustomTabEntity {

  private final String title;
  private final int selectedIcon;
  private final int unSelectedIcon;

  public TabEntityTrans(String title) {
    // Text-only tab: both icon ids are 0.
    this(title, 0, 0);
  }

  public TabEntityTrans(String title, int selectedIcon, int unSelectedIcon) {
    this.title = title;
    this.selectedIcon = selectedIcon;
    this.unSelectedIcon = unSelectedIcon;
  }

  @Override
  public String getTabTitle() {
    return title;
  }

  @Override
  public int getTabSelectedIcon() {
    return selectedIcon;
  }

  @Override
  public int getTabUnselectedIcon() {
    return unSelectedIcon;
  }
}
