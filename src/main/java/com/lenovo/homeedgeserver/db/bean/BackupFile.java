/*
 * Maps one row of the ORMLite table backup_file, recording a path together with uid, sn, type,
 * priority, time, count and status values. The column-name constants feed both the field
 * annotations and any query code, so the names are defined in one place. The full constructor
 * always sets status to 1, while the no-arg constructor used by ORMLite leaves it null. The
 * database assigns id on insert.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "backup_file")
public class BackupFile {

    /**
     * Renaming one of these strings changes the column its field maps to, and existing tables keep
     * the old name.
     */
    public static final String COLUMNNAME_TIME = "time";
    public static final String COLUMNNAME_COUNT = "count";
    public static final String COLUMNNAME_STATUS = "status";
    public static final String COLUMNNAME_TYPE = "type";
    public static final String COLUMNNAME_PRIORITY = "priority";
    public static final String COLUMNNAME_AUTO = "auto";
    public static final String COLUMNNAME_PATH = "path";
    public static final String COLUMNNAME_SN = "sn";
    public static final String COLUMNNAME_UID = "uid";
    public static final String COLUMNNAME_ID = "id";

    /**
     * ORMLite needs a no-arg constructor to build objects from query results.
     */
    public BackupFile() {
    }

    /**
     * generatedId lets the database assign the key on insert; useGetSet makes ORMLite go through
     * getId and setId, so those methods must keep their names.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, useGetSet = true, generatedId = true)
    private Long id;

    /**
     * uid, sn, path and type share uniqueCombo, so inserting a second row with the same four
     * values fails in the database. uid is a primitive long and is 0 when never set.
     */
    @DatabaseField(columnName = COLUMNNAME_UID, uniqueCombo = true)
    private long uid;

    @DatabaseField(columnName = COLUMNNAME_SN, uniqueCombo = true)
    private String sn;

    @DatabaseField(columnName = COLUMNNAME_PATH, uniqueCombo = true)
    private String path;

    /**
     * The boxed fields from here down may be null and are stored as NULL.
     */
    @DatabaseField(columnName = COLUMNNAME_AUTO)
    private Boolean auto;

    @DatabaseField(columnName = COLUMNNAME_TYPE, uniqueCombo = true)
    private Integer type;

    @DatabaseField(columnName = COLUMNNAME_PRIORITY)
    private Integer priority;

    @DatabaseField(columnName = COLUMNNAME_TIME)
    private Long time;

    @DatabaseField(columnName = COLUMNNAME_COUNT)
    private Long count;

    @DatabaseField(columnName = COLUMNNAME_STATUS)
    private Integer status;

    /**
     * Builds an object carrying only the id; every other boxed field is null and uid is 0.
     */
    public BackupFile(Long id) {
        this.id = id;
    }

    /**
     * status is not a parameter and is always 1 from this constructor.
     */
    public BackupFile(Long id, long uid, String sn, String path, Boolean auto, Integer type, Integer priority, Long time, Long count) {
        this.id = id;
        this.uid = uid;
        this.sn = sn;
        this.path = path;
        this.auto = auto;
        this.type = type;
        this.priority = priority;
        this.time = time;
        this.count = count;
        this.status = 1;
    }

    public Boolean getAuto() {
        return auto;
    }

    public Long getCount() {
        return count;
    }

    public Long getId() {
        return id;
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

    public Integer getStatus() {
        return status;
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

    public void setAuto(Boolean auto) {
        this.auto = auto;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setId(Long id) {
        this.id = id;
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

    public void setStatus(Integer status) {
        this.status = status;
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

    /**
     * Prints every field, with sn and path wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "BackupFile{" +
                "id=" + id +
                ", uid=" + uid +
                ", sn='" + sn + '\'' +
                ", path='" + path + '\'' +
                ", auto=" + auto +
                ", type=" + type +
                ", priority=" + priority +
                ", time=" + time +
                ", count=" + count +
                ", status=" + status +
                '}';
    }
}
