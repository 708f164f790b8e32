/*
 * Maps one row of the ORMLite table wechat_backup_info, which holds backup settings for a uid and
 * sn. A row stores a path, an auto-backup switch, four category switches for pictures, video,
 * documents and other files, and a time value. Except for id, sn and path, every column is backed
 * by a primitive, so these values are never null and read as false or 0 when unset. Column names
 * are public constants shared by the annotations and query code, and ORMLite fills loaded rows
 * through the no-argument constructor.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "wechat_backup_info" )
public class WechatBackupInfo {
    public static final  String COLUMNNAME_ID="id";
    public static final  String COLUMNNAME_UID="uid";
    public static final  String COLUMNNAME_SN="sn";
    public static final  String COLUMNNAME_PATH="path";
    public static final  String COLUMNNAME_AUTO_BACKUP="isAutoBackup";
    public static final  String COLUMNNAME_BACKUP_PIC="isBackupPic";
    public static final  String COLUMNNAME_BACKUP_VIDEO="isBackupVideo";
    public static final  String COLUMNNAME_BACKUP_DOC="isBackupDoc";
    public static final  String COLUMNNAME_BACKUP_OTHER="isBackupOther";
    public static final  String COLUMNNAME_TIME="time";

    /**
     * The database generates id on insert; useGetSet means ORMLite goes through getId and setId
     * for this column.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
    private Long id;
    @DatabaseField(columnName = COLUMNNAME_UID)
    private long uid;
    @DatabaseField(columnName = COLUMNNAME_SN)
    private String sn;
    @DatabaseField(columnName = COLUMNNAME_PATH)
    private String path;
    /**
     * The auto-backup switch and the four category switches are independent columns, and nothing
     * in this class ties the category flags to the auto-backup flag.
     */
    @DatabaseField(columnName = COLUMNNAME_AUTO_BACKUP)
    private boolean isAutoBackup;
    @DatabaseField(columnName = COLUMNNAME_BACKUP_PIC)
    private boolean isBackupPic;
    @DatabaseField(columnName = COLUMNNAME_BACKUP_VIDEO)
    private boolean isBackupVideo;
    @DatabaseField(columnName = COLUMNNAME_BACKUP_DOC)
    private boolean isBackupDoc;
    @DatabaseField(columnName = COLUMNNAME_BACKUP_OTHER)
    private boolean isBackupOther;
    /**
     * time is a primitive long with no unit applied here; a new object built without it holds 0.
     */
    @DatabaseField(columnName = COLUMNNAME_TIME)
    private long time;

    /**
     * Required by ORMLite to instantiate rows; all primitives start at false or 0 and the two
     * strings at null.
     */
    public WechatBackupInfo() {}

    /**
     * Builds a complete new row; id is left null so that the database assigns it when the row is
     * created.
     */
    public WechatBackupInfo(long uid, String sn, String path, boolean isAutoBackup, boolean isBackupPic, boolean isBackupVideo, boolean isBackupDoc, boolean isBackupOther, long time) {
        this.uid = uid;
        this.sn = sn;
        this.path = path;
        this.isAutoBackup = isAutoBackup;
        this.isBackupPic = isBackupPic;
        this.isBackupVideo = isBackupVideo;
        this.isBackupDoc = isBackupDoc;
        this.isBackupOther = isBackupOther;
        this.time = time;
    }

    /**
     * Sets only id, with every switch false, uid and time at 0, and sn and path null, so saving
     * this object through an update would write those values over the stored columns.
     */
    public WechatBackupInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getSn() {
        return sn;
    }

    public long getTime() {
        return time;
    }

    public long getUid() {
        return uid;
    }

    /**
     * The boolean accessors return primitives, so callers never need a null check here, unlike the
     * boxed flags in the other settings beans.
     */
    public boolean isAutoBackup() {
        return isAutoBackup;
    }

    public boolean isBackupDoc() {
        return isBackupDoc;
    }

    public boolean isBackupOther() {
        return isBackupOther;
    }

    public boolean isBackupPic() {
        return isBackupPic;
    }

    public boolean isBackupVideo() {
        return isBackupVideo;
    }

    /**
     * The setters take primitives, so a switch can only be turned on or off and never cleared to
     * null.
     */
    public void setAutoBackup(boolean autoBackup) {
        isAutoBackup = autoBackup;
    }

    public void setBackupDoc(boolean backupDoc) {
        isBackupDoc = backupDoc;
    }

    public void setBackupOther(boolean backupOther) {
        isBackupOther = backupOther;
    }

    public void setBackupPic(boolean backupPic) {
        isBackupPic = backupPic;
    }

    public void setBackupVideo(boolean backupVideo) {
        isBackupVideo = backupVideo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Only sn and path are quoted; the primitive fields always print a value because they
        // cannot be null.
        return "WechatBackupInfo{" +
                "id=" + id +
                ", uid=" + uid +
                ", sn='" + sn + '\'' +
                ", path='" + path + '\'' +
                ", isAutoBackup=" + isAutoBackup +
                ", isBackupPic=" + isBackupPic +
                ", isBackupVideo=" + isBackupVideo +
                ", isBackupDoc=" + isBackupDoc +
                ", isBackupOther=" + isBackupOther +
                ", time=" + time +
                '}';
    }
}
