/*
 * Describes one backup user record as mapped by Gson. The JSON keys client_name, display_name,
 * create_at and update_at are bound to camelCase fields through @SerializedName, while uid, uuid,
 * name and udelete match their field names directly. The constructor fills all eight fields,
 * getters and setters read and write them one by one, and toString prints them for logging.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.backup;

import com.google.gson.annotations.SerializedName;

public class BackupUser {

  private String uid;
  private String uuid;

  @SerializedName("client_name")
  private String clientName;

  @SerializedName("display_name")
  private String displayName;

  private String name;

  /**
   * create_at and update_at are read into longs exactly as the JSON carries them; no unit
   * conversion happens here.
   */
  @SerializedName("create_at")
  private long createTime;

  @SerializedName("update_at")
  private long updateTime;

  /**
   * Exposed as getIsUserDelete and setIsUserDelete and printed as isUserDelete by toString, while
   * the JSON key stays udelete because no annotation renames it.
   */
  private int udelete;

  /**
   * Parameters follow field order, so createTime and updateTime land in the fields Gson fills from
   * create_at and update_at.
   */
  public BackupUser(String uid, String uuid, String clientName, String displayName, String name,
      long createTime, long updateTime, int udelete) {
    this.uid = uid;
    this.uuid = uuid;
    this.clientName = clientName;
    this.displayName = displayName;
    this.name = name;
    this.createTime = createTime;
    this.updateTime = updateTime;
    this.udelete = udelete;
  }

  public String getClientName() {
    return clientName;
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getDisplayName() {
    return displayName;
  }

  public int getIsUserDelete() {
    return udelete;
  }

  public String getName() {
    return name;
  }

  public String getUid() {
    return uid;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public String getUuid() {
    return uuid;
  }

  public void setClientName(String clientName) {
    this.clientName = clientName;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setIsUserDelete(int udelete) {
    this.udelete = udelete;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String toString() {
    return "BackupUser{"
        + "uid='" + uid + '\''
        + ", uuid='" + uuid + '\''
        + ", clientName='" + clientName + '\''
        + ", displayName='" + displayName + '\''
        + ", name='" + name + '\''
        + ", createTime=" + createTime
        + ", updateTime=" + updateTime
        + ", isUserDelete=" + udelete
        + '}';
  }
}
