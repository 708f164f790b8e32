/*
 * Names the actions that file-management menu items trigger; each FileManageItem is given one.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

public enum FileManageAction {
  ATTR,DELETE,DELETE_RECENT,RENAME,DOWNLOAD,UPLOAD,MORE,BACK,STAR,CANCEL_STAR,SHARE,MOVE,MOVE_OUT,MOVE_IN
}
