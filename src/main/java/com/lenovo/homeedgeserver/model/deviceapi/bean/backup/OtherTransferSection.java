/*
 * Models one row of a sectioned list built on JSectionEntity, where the constructor used decides
 * whether the row is a header or a transfer record. Header rows carry a title, a control title and
 * two flags. Record rows carry an OtherTransferElement and a safe-box flag. The isHeader override
 * lets the list tell the two kinds apart.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.backup;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.lenovo.homeedgeserver.model.transfer.OtherTransferElement;

public class OtherTransferSection extends JSectionEntity {

  private boolean isHeader = false;
  private String header;
  private boolean isRecordHeader = false;
  private boolean isEnableHeaderControl =false;
  private String ctrlTitle;
  private boolean isSafeBoxTask=false;

  private OtherTransferElement transferElement;

  /**
   * @param headerTitle Title of header
   */
  public OtherTransferSection(boolean isRecordHeader,boolean isEnableHeaderControl,String headerTitle,String ctrl) {
    // Header rows leave transferElement null and isSafeBoxTask false, so callers must check
    // isHeader before calling getTransferElement.
    this.isHeader = true;
    this.header = headerTitle;
    this.isRecordHeader = isRecordHeader;
    this.isEnableHeaderControl = isEnableHeaderControl;
    this.ctrlTitle=ctrl;
  }

  /**
   * @param transferElement Record data
   */
  public OtherTransferSection(OtherTransferElement transferElement,boolean isSafeBoxTask) {
    // Record rows leave header and ctrlTitle null and both header flags false.
    this.isHeader = false;
    this.transferElement = transferElement;
    this.isSafeBoxTask = isSafeBoxTask;
  }

  public String getCtrlTitle() {
    return ctrlTitle;
  }

  public String getHeader() {
    return header;
  }

  public OtherTransferElement getTransferElement() {
    return transferElement;
  }

  public boolean isEnableHeaderControl() {
    return isEnableHeaderControl;
  }

  @Override
  public boolean isHeader() {
    return isHeader;
  }

  public boolean isRecordHeader() {
    return isRecordHeader;
  }

  public boolean isSafeBoxTask() {
    return isSafeBoxTask;
  }
}
