/*
 * Maps a row of the ORMLite table backup_setting_info, holding uid and sn strings, one general
 * auto-backup flag, and flags for video, audio, album, doc and wechat. No unique constraint is
 * declared, so several rows may share the same uid and sn. The flags are boxed Booleans that can
 * be null. The one getter that unboxes its flag, getIsAutoBackup, therefore throws when that flag
 * is null.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "backup_setting_info")
public class BackupSettings {

  public static final String COLUMNNAME_ID = "id";
  public static final String COLUMNNAME_UID = "uid";
  public static final String COLUMNNAME_SN = "sn";

  /**
   * These strings are the stored column names. The video column is spelled "isAutoBackupvideo",
   * with a lowercase v, unlike its field.
   */
  public static final String COLUMNNAME_ISATUO_BACKUP = "isAutoBackup";
  public static final String COLUMNNAME_ISATUO_BACKUP_VIDEO = "isAutoBackupvideo";
  public static final String COLUMNNAME_ISATUO_BACKUP_AUDIO = "isAutoBackupAudio";
  public static final String COLUMNNAME_ISAUTO_BACKUP_ALBUM = "isAutoBackupAlbum";
  public static final String COLUMNNAME_ISAUTO_BACKUP_DOC = "isAutoBackupDoc";
  public static final String COLUMNNAME_ISAUTO_BACKUP_WECHAT = "isAutoBackupWechat";

  /**
   * generatedId lets the database assign the key; useGetSet makes ORMLite call getId and setId, so
   * those names must stay.
   */
  @DatabaseField(columnName = COLUMNNAME_ID, useGetSet = true, generatedId = true)
  private Long id;

  /**
   * uid is kept as a String here, while BackupFile stores uid as a long.
   */
  @DatabaseField(columnName = COLUMNNAME_UID)
  private String uid;

  @DatabaseField(columnName = COLUMNNAME_SN)
  private String sn;

  @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP)
  private Boolean isAutoBackup;

  @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP_VIDEO)
  private Boolean isAutoBackupVideo;

  @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP_AUDIO)
  private Boolean isAutoBackupAudio;

  @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_ALBUM)
  private Boolean isAutoBackupAlbum;

  @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_DOC)
  private Boolean isAutoBackupDoc;

  @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_WECHAT)
  private Boolean isAutoBackupWechat;

  /**
   * ORMLite needs a no-arg constructor to create rows; all flags start null.
   */
  public BackupSettings() {
  }

  public BackupSettings(Long id) {
    this.id = id;
  }

  /**
   * id stays null, so ORMLite generates it when the object is inserted.
   */
  public BackupSettings(String uid, String sn, Boolean isAutoBackup, Boolean isAutoBackupVideo, Boolean isAutoBackupAudio, Boolean isAutoBackupAlbum, Boolean isAutoBackupDoc, Boolean isAutoBackupWechat) {
    this.uid = uid;
    this.sn = sn;
    this.isAutoBackup = isAutoBackup;
    this.isAutoBackupVideo = isAutoBackupVideo;
    this.isAutoBackupAudio = isAutoBackupAudio;
    this.isAutoBackupAlbum = isAutoBackupAlbum;
    this.isAutoBackupDoc = isAutoBackupDoc;
    this.isAutoBackupWechat = isAutoBackupWechat;
  }

  /**
   * These per-category getters return the boxed value, so callers may get null.
   */
  public Boolean getAutoBackupAlbum() {
    return isAutoBackupAlbum;
  }

  public Boolean getAutoBackupAudio() {
    return isAutoBackupAudio;
  }

  public Boolean getAutoBackupDoc() {
    return isAutoBackupDoc;
  }

  public Boolean getAutoBackupVideo() {
    return isAutoBackupVideo;
  }

  public Boolean getAutoBackupWechat() {
    return isAutoBackupWechat;
  }

  public Long getId() {
    return id;
  }

  /**
   * Auto-unboxes to a primitive, so a null isAutoBackup (from the no-arg constructor, or a NULL
   * column) throws NullPointerException.
   */
  public boolean getIsAutoBackup() {
    return isAutoBackup;
  }

  public String getSn() {
    return sn;
  }

  public String getUid() {
    return uid;
  }

  public void setAutoBackupAlbum(Boolean autoBackupAlbum) {
    isAutoBackupAlbum = autoBackupAlbum;
  }

  public void setAutoBackupAudio(Boolean autoBackupAudio) {
    isAutoBackupAudio = autoBackupAudio;
  }

  public void setAutoBackupDoc(Boolean autoBackupDoc) {
    isAutoBackupDoc = autoBackupDoc;
  }

  public void setAutoBackupVideo(Boolean autoBackupVideo) {
    isAutoBackupVideo = autoBackupVideo;
  }

  public void setAutoBackupWechat(Boolean autoBackupWechat) {
    isAutoBackupWechat = autoBackupWechat;
  }

  public void setId(Long id) {
    this.id = id;
  }

  /**
   * Accepts null, and after that getIsAutoBackup throws.
   */
  public void setIsAutoBackup(Boolean autoBackup) {
    isAutoBackup = autoBackup;
  }

  public void setSn(String sn) {
    this.sn = sn;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  /**
   * Prints the raw fields, including any null flags.
   */
  @Override
  public String toString() {
    return "BackupSettings{" +
        "id=" + id +
        ", uid='" + uid + '\'' +
        ", sn='" + sn + '\'' +
        ", isAutoBackup=" + isAutoBackup +
        ", isAutoBackupVideo=" + isAutoBackupVideo +
        ", isAutoBackupAudio=" + isAutoBackupAudio +
        ", isAutoBackupAlbum=" + isAutoBackupAlbum +
        ", isAutoBackupDoc=" + isAutoBackupDoc +
        ", isAutoBackupWechat=" + isAutoBackupWechat +
        '}';
  }
}
