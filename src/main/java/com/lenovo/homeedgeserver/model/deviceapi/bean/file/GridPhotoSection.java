/*
 * Models one row of a sectioned photo grid: the String constructor makes a header row, the OneFile
 * constructor makes a file row, and isHeader tells them apart.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.JSectionEntity;

public class GridPhotoSection extends JSectionEntity {

  private final boolean isHeader;
  private String header;

  private OneFile oneFile;

  /**
   * @param header Section header
   */
  public GridPhotoSection(String header) {
    // Header rows leave oneFile null, and file rows leave header null.
    this.header = header;
    this.isHeader = true;
  }

  /**
   * @param oneFile file
   */
  public GridPhotoSection(OneFile oneFile) {
    this.isHeader = false;
    this.oneFile = oneFile;
  }

  public String getHeader() {
    return header;
  }

  public OneFile getOneFile() {
    return oneFile;
  }

  @Override
  public boolean isHeader() {
    return isHeader;
  }
}
