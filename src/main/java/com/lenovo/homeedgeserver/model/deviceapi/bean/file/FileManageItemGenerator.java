/*
 * Builds operation bar items for file selections. A fixed set of FileManageItem objects is created
 * once as static fields and shared by every call. Each generate method first sets their disabled
 * flags from the current selection, then returns a new list referring to those same objects.
 * Because the items are shared, a later call changes the flags seen through lists returned
 * earlier, so a list should be used before another is requested.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.util.ArrayList;

public class FileManageItemGenerator {

  /**
   * Id counter that starts at 0x10000000 and is increased once per item as the static fields
   * initialise in order. OPT_DELETE gets 0x10000000, OPT_DELETE_RECENT gets 0x10000001, and so on
   * up to OPT_BOX_MOVE_IN at 0x10000006.
   */
  private static int OPT_BASE_ID = 0x10000000;
  private static final FileManageItem OPT_DELETE = new FileManageItem(OPT_BASE_ID++,
      R.drawable.file_edit_icon_delete, R.drawable.file_edit_icon_delete,
      R.string.file_manage_delete,FileManageAction.DELETE);
  private static final FileManageItem OPT_DELETE_RECENT = new FileManageItem(OPT_BASE_ID++,
      R.drawable.clear_record_icon, R.drawable.clear_record_icon,
      R.string.clear_record,FileManageAction.DELETE_RECENT);
  private static final FileManageItem OPT_DOWNLOAD = new FileManageItem(OPT_BASE_ID++,
      R.drawable.file_edit_icon_download, R.drawable.file_edit_icon_download,
      R.string.file_manage_download,FileManageAction.DOWNLOAD);
  private static final FileManageItem OPT_MORE = new FileManageItem(OPT_BASE_ID++,
      R.drawable.file_edit_icon_more, R.drawable.file_edit_icon_more,
      R.string.file_manage_more,FileManageAction.MORE);
  private static final FileManageItem OPT_SHARE = new FileManageItem(OPT_BASE_ID++,
      R.drawable.file_edit_icon_share, R.drawable.file_edit_icon_share,
      R.string.file_manage_share,FileManageAction.SHARE);
  private static final FileManageItem OPT_BOX_MOVE_OUT = new FileManageItem(OPT_BASE_ID++,
      R.drawable.file_edit_move_out, R.drawable.file_edit_move_out,
      R.string.txt_manage_move_out,FileManageAction.MOVE_OUT);
  private static final FileManageItem OPT_BOX_MOVE_IN = new FileManageItem(OPT_BASE_ID++,
      R.drawable.file_edit_icon_move, R.drawable.file_edit_icon_move,
      R.string.txt_manage_move_in,FileManageAction.MOVE_IN);

  /**
   * Applies three rules in order, each overriding the earlier ones where they overlap. An empty
   * selection disables every item. MORE is disabled for more than one file and enabled for exactly
   * one. Delete, move-in and move-out are disabled unless some selected path contains
   * Constants.DEVICE_UUID. For example, two files with one on the device leave delete enabled and
   * MORE disabled. Which items the list holds depends only on type.
   */
  public static ArrayList<FileManageItem> generate(OneFileType type,
      ArrayList<OneFile> selectedFileList) {
    if(EmptyUtils.isEmpty(selectedFileList)){
        OPT_DELETE.setDisable(true);
        OPT_DOWNLOAD.setDisable(true);
        OPT_SHARE.setDisable(true);
        OPT_BOX_MOVE_IN.setDisable(true);
        OPT_BOX_MOVE_OUT.setDisable(true);
        OPT_MORE.setDisable(true);
    }else{
        OPT_DELETE.setDisable(false);
        OPT_DOWNLOAD.setDisable(false);
        OPT_SHARE.setDisable(false);
        OPT_BOX_MOVE_IN.setDisable(false);
        OPT_BOX_MOVE_OUT.setDisable(false);
        OPT_MORE.setDisable(false);
    }
    //more菜单选择文件个数超过1个 不可用
    if (selectedFileList.size() > 1) {
      OPT_MORE.setDisable(true);
    } else if (selectedFileList.size() == 1) {
      OPT_MORE.setDisable(false);
    }
    //未选择device files时 禁止删除、移入、移出的操作
    ArrayList<OneFile> deviceFiles = new ArrayList<>();
    ArrayList<OneFile> otherFiles = new ArrayList<>();
    deviceFiles.clear();
    otherFiles.clear();
    // Sorts files by a plain substring match of the device UUID anywhere in the path.
    for (OneFile file : selectedFileList) {
      if (file.getPath().contains(Constants.DEVICE_UUID)) {
        deviceFiles.add(file);
      } else {
        otherFiles.add(file);
      }
    }
    // With an empty selection deviceFiles is also empty, so this agrees with the first step; it
    // only changes the outcome when files are selected but none are on the device.
    if (EmptyUtils.isEmpty(deviceFiles)) {
      OPT_DELETE.setDisable(true);
      OPT_BOX_MOVE_IN.setDisable(true);
      OPT_BOX_MOVE_OUT.setDisable(true);
    } else {
      OPT_DELETE.setDisable(false);
      OPT_BOX_MOVE_IN.setDisable(false);
      OPT_BOX_MOVE_OUT.setDisable(false);
    }
    ArrayList<FileManageItem> optList = new ArrayList<>();
    // Safe box offers download, delete, move-out and more; PC share offers only download and more;
    // every other type offers download, delete, move-in and more.
    if (type.equals(OneFileType.SAFEBOX)) {
      optList.add(OPT_DOWNLOAD);
      optList.add(OPT_DELETE);
      optList.add(OPT_BOX_MOVE_OUT);
      optList.add(OPT_MORE);
    } else if( type.equals(OneFileType.PCSHARE)){
      optList.add(OPT_DOWNLOAD);
      optList.add(OPT_MORE);
    }
      else {
        optList.add(OPT_DOWNLOAD);
          optList.add(OPT_DELETE);
          optList.add(OPT_BOX_MOVE_IN);
          optList.add(OPT_MORE);
      }

    return optList;
  }

  /**
   * Toggles delete and share by whether the selection is empty and returns both, delete first,
   * whatever the type.
   */
  public static ArrayList<FileManageItem> generate(LocalFileType type,ArrayList<LocalFile> selectedLocalFileList) {
    if(EmptyUtils.isEmpty(selectedLocalFileList)){
        OPT_DELETE.setDisable(true);
        OPT_SHARE.setDisable(true);
    }else{
        OPT_DELETE.setDisable(false);
        OPT_SHARE.setDisable(false);
    }
    ArrayList<FileManageItem> optList = new ArrayList<>();
    optList.add(OPT_DELETE);
    optList.add(OPT_SHARE);
    return optList;
  }
  /**
   * Recent-record selections get a single clear-record item, disabled when nothing is selected.
   */
  public static ArrayList<FileManageItem> generate(ArrayList<MultipleRecent> selected) {
    if(EmptyUtils.isEmpty(selected)){
        OPT_DELETE_RECENT.setDisable(true);
    }else{
        OPT_DELETE_RECENT.setDisable(false);
    }
    ArrayList<FileManageItem> optList = new ArrayList<>();
    optList.add(OPT_DELETE_RECENT);
    return optList;
  }
  /**
   * Sets delete and share the same way as the local-file generate, but returns share only for
   * LocalFileType.PRIVATE and an empty list for any other type.
   */
  public static ArrayList<FileManageItem> generateMore(LocalFileType type,ArrayList<LocalFile> selectedLocalFileList) {
      if(EmptyUtils.isEmpty(selectedLocalFileList)){
          OPT_DELETE.setDisable(true);
          OPT_SHARE.setDisable(true);
      }else{
          OPT_DELETE.setDisable(false);
          OPT_SHARE.setDisable(false);
      }
    ArrayList<FileManageItem> optList = new ArrayList<>();
    if( LocalFileType.PRIVATE.equals(type)){
      optList.add(OPT_SHARE);
    }
    return optList;
  }
}
