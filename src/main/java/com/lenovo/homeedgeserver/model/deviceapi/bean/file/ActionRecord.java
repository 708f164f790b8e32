/*
 * Holds one file action record parsed by Gson, with create_at and update_at mapped to ctime and
 * utime, plus a fileList that starts empty. getAction turns the raw action string into an Android
 * string resource id, so the setter takes a String while the getter returns an int. toString
 * prints the scalar fields but not fileList.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.google.gson.annotations.SerializedName;
import com.lenovo.homeedgeserver.R;

import java.util.ArrayList;

public class ActionRecord {

  private int id;
  //文件标识ID

  private String uid;
  //用户ID

  private int fid;
  //文件ID

  private String ftype;
  //文件类型

  private String action;
  //文件一级来源

  private String tag;
  //文件二级来源

  private String client;
  //最后使用终端

  @SerializedName("create_at")
  private long ctime;
  //创建时间

  @SerializedName("update_at")
  private long utime;
  //更新时间
    private ArrayList<OneFile> fileList=new ArrayList<>();

  public ActionRecord() {
  }

  /**
   * Compares action case-insensitively against upload, backup, open, download and wechat, and
   * returns the matching string resource; any other value falls back to R.string.file_manage. For
   * example "DOWNLOAD" yields R.string.file_manage_download. A null action throws
   * NullPointerException, because equalsIgnoreCase is called on it.
   */
  public int getAction() {
    if (action.equalsIgnoreCase("upload")) {
      return R.string.file_manage_upload;
    } else if (action.equalsIgnoreCase("backup")) {
      return R.string.txt_recent_backup;
    } else if (action.equalsIgnoreCase("open")) {
      return R.string.nav_tab_open;
    } else if (action.equalsIgnoreCase("download")) {
      return R.string.file_manage_download;
    } else if (action.equalsIgnoreCase("wechat")) {
        return R.string.item_tool_wechat_backup;
    } else {
      return R.string.file_manage;
    }
  }

  public String getClient() {
    return client;
  }



  public long getCtime() {
    return ctime;
  }

  public int getFid() {
    return fid;
  }

  /**
   * Returns the field itself rather than a copy, so changes the caller makes show up in this
   * record.
   */
  public ArrayList<OneFile> getFileList() {
    return fileList;
  }

  public String getFtype() {
    return ftype;
  }

  public int getId() {
    return id;
  }

  public String getTag() {
    return tag;
  }

  public String getUid() {
    return uid;
  }



  public long getUtime() {
    return utime;
  }

  /**
   * Stores the raw string; the only way to read it back is as a resource id through getAction, or
   * in toString.
   */
  public void setAction(String action) {
    this.action = action;
  }



  public void setClient(String client) {
    this.client = client;
  }

  public void setCtime(long ctime) {
    this.ctime = ctime;
  }

  public void setFid(int fid) {
    this.fid = fid;
  }

  public void setFileList(ArrayList<OneFile> fileList) {
    this.fileList = fileList;
  }


  public void setFtype(String ftype) {
    this.ftype = ftype;
  }

  public void setId(int id) {
    this.id = id;
  }


  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUtime(long utime) {
    this.utime = utime;
  }

  @Override
  public String toString() {
    return "ActionRecord{"
        + "id=" + id
        + ", uid=" + uid
        + ", fid=" + fid
        + ", ftype='" + ftype + '\''
        + ", action='" + action + '\''
        + ", tag='" + tag + '\''
        + ", client='" + client + '\''
        + ", ctime=" + ctime
        + ", utime=" + utime
        + '}';
  }
}
