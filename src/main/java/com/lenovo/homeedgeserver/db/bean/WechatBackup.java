/*
 * Maps one row of the ORMLite table wechat_backup_file, which records a path for a numeric uid and
 * a device string sn, with a type, a priority, a time value and an on/off flag. Column names sit
 * in public constants that the @DatabaseField annotations use and that query code can use too.
 * ORMLite fills loaded rows through the no-argument constructor, while the other constructors
 * create a new row or an object holding only a key.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "wechat_backup_file" )
public class WechatBackup {

    public static final  String COLUMNNAME_ID="id";
    public static final  String COLUMNNAME_UID="uid";
    public static final  String COLUMNNAME_SN="sn";
    public static final  String COLUMNNAME_PATH="path";
    public static final  String COLUMNNAME_TYPE="type";
    public static final  String COLUMNNAME_PRIORITY="priority";
    public static final  String COLUMNNAME_TIME="time";
    public static final  String COLUMNNAME_AUTO="auto";

    /**
     * The database assigns id on insert; useGetSet routes this column through getId and setId.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
    private Long id;
    /**
     * uid is a primitive long, so an unset value is 0 rather than null, unlike the boxed fields
     * below.
     */
    @DatabaseField(columnName = COLUMNNAME_UID)
    private long uid;
    @DatabaseField(columnName = COLUMNNAME_SN)
    private String  sn;
    @DatabaseField(columnName = COLUMNNAME_PATH)
    private String  path;
    @DatabaseField(columnName = COLUMNNAME_TYPE)
    private Integer type;
    @DatabaseField(columnName = COLUMNNAME_PRIORITY)
    private Integer priority;
    @DatabaseField(columnName = COLUMNNAME_TIME)
    private Long time;
    /**
     * The Java field isOpen is stored in the column auto, so queries must use COLUMNNAME_AUTO, not
     * the field name, for this flag.
     */
    @DatabaseField(columnName = COLUMNNAME_AUTO)
    private Boolean isOpen;

    public WechatBackup() {}

    /**
     * Sets only the id, leaving uid at 0 and every other field null.
     */
    public WechatBackup(Long id) {
        this.id = id;
    }

    /**
     * Sets every column except id, which stays null until the database generates it on insert.
     */
    public WechatBackup(long uid, String sn, String path, Integer type, Integer priority, Long time, Boolean isOpen) {
        this.uid = uid;
        this.sn = sn;
        this.path = path;
        this.type = type;
        this.priority = priority;
        this.time = time;
        this.isOpen = isOpen;
    }

    public Long getId() {
        return id;
    }

    /**
     * getOpen and setOpen read and write the isOpen field, which is stored in the auto column.
     */
    public Boolean getOpen() {
        return isOpen;
    }

    public String getPath() {
        return path;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getSn() {
        return sn;
    }

    public Long getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Prints the field name isOpen rather than its column name auto, and shows uid as 0 when
        // it was never set.
        return "WechatBackup{" +
                "id=" + id +
                ", uid=" + uid +
                ", sn='" + sn + '\'' +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", priority=" + priority +
                ", time=" + time +
                ", isOpen=" + isOpen +
                '}';
    }
}
