/*
 * Wraps an ActionRecord for a multi-type list, fixing its item type at construction from the
 * record's ftype, and carries a separately set total.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleRecent implements MultiItemEntity {
  public static final int PIC = 1;
  public static final int VIDEO = 2;
  public static final int AUDIO = 3;
  public static final int FILE = 4;

  private ActionRecord record;
  private final int itemType;
  /**
   * Starts at 0; nothing here computes it, so it holds whatever setTotal last stored.
   */
  private int total = 0;

  public MultipleRecent(ActionRecord record) {
    this.record = record;
    // Runs while the final itemType still holds its default 0, so an unknown ftype yields type 0,
    // outside PIC to FILE; a null ftype throws NullPointerException.
    itemType = getMultipleType(record.getFtype());
  }

  @Override
  public int getItemType() {
    return itemType;
  }

  /**
   * Matches case-insensitively: "PIC" or "pic" gives 1, "video" 2, "audio" 3 and "file" 4; any
   * other string returns the current itemType unchanged.
   */
  public int getMultipleType(String type){
    int itemType = this.itemType;

    if (type.equalsIgnoreCase("pic")) {
      itemType = PIC;
    } else if (type.equalsIgnoreCase("video")) {
      itemType = VIDEO;
    } else if (type.equalsIgnoreCase("audio")) {
      itemType = AUDIO;
    } else if (type.equalsIgnoreCase("file")) {
      itemType = FILE;
    }
    return itemType;
  }

  public ActionRecord getRecord() {
    return record;
  }

  public int getTotal() {
    return total;
  }

  public void setRecord(ActionRecord record) {
    this.record = record;
  }

  public void setTotal(int total) {
    this.total = total;
  }
}
