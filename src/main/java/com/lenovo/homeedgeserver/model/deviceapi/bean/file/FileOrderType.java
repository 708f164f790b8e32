/*
 * Enumerates the sort orders for file lists and converts them to and from int codes 0 to 7 in
 * declaration order. The two conversions are inverses for valid codes, but their fallbacks differ.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

public enum  FileOrderType{
  NAME_ASC,NAME_DESC,TIME_ASC,TIME_DESC,SIZE_ASC,SIZE_DESC,DURATION_ASC,DURATION_DESC;

  /**
   * Codes outside 0 to 7 fall back to TIME_ASC; for example, 9 reads back as TIME_ASC and is then
   * stored again as 2.
   */
  public static FileOrderType getType(int typeInter) {
    if (typeInter == 0) {
      return NAME_ASC;
    } else if (typeInter == 1) {
      return NAME_DESC;
    } else if (typeInter == 2) {
      return TIME_ASC;
    } else if (typeInter == 3) {
      return TIME_DESC;
    } else if (typeInter == 4) {
      return SIZE_ASC;
    } else if (typeInter == 5) {
      return SIZE_DESC;
    } else if (typeInter == 6) {
      return DURATION_ASC;
    } else if (typeInter == 7) {
      return DURATION_DESC;
    } else {
      return TIME_ASC;
    }
  }

  /**
   * The final else is reached only for null, since every constant is matched above. Null maps to 0
   * (NAME_ASC), not to the TIME_ASC that getType uses as its default.
   */
  public static int getTypeInter(FileOrderType type) {
    if (type == NAME_ASC) {
      return 0;
    } else if (type == NAME_DESC) {
      return 1;
    } else if (type == TIME_ASC) {
      return 2;
    } else if (type == TIME_DESC) {
      return 3;
    } else if (type == SIZE_ASC) {
      return 4;
    } else if (type == SIZE_DESC) {
      return 5;
    } else if (type == DURATION_ASC) {
      return 6;
    } else if (type == DURATION_DESC) {
      return 7;
    } else {
      return 0;
    }
  }

}
