/*
 * Selects a list or grid layout for file views.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

public enum FileViewerType {
  LIST,GRID;

  /**
   * Only code 0 means list; every other int, including negatives, counts as grid.
   */
  public static boolean isList(int typeInter){
     if(typeInter==0){
       return true;
     }else{
       return false;
     }
  }

  public static boolean isList(FileViewerType type){
    return type==LIST;
  }
}
