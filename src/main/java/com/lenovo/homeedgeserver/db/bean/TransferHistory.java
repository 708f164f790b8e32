/*
 * Maps one row of the trans_history table to an ORMLite-annotated object describing a single file
 * transfer: its owner, source and target paths, sizes, timing, completion, backup details and a
 * status code. It has the same columns as the safebox transfer record plus isBackup, backupPath,
 * backupType and status, and each column has a public name constant for building queries. A DAO
 * reads and writes the instances, so the class carries no logic beyond constructors, accessors and
 * toString.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trans_history")
public class TransferHistory {

    /**
     * The database generates this key on insert, and because of useGetSet ORMLite accesses it
     * through getId and setId. Construct new records with a null id so the key is assigned rather
     * than supplied.
     */
    @DatabaseField(columnName = "id", useGetSet = true, generatedId = true)
    private Long id;        // 主键

    public final static String COLUMNNAME_ID="id";

    @DatabaseField(columnName = "uid")
    private Long uid;       // 创建者Id

    public final static String COLUMNNAME_UID="uid";

    @DatabaseField(columnName = "sn")
    private String sn;

    public final static String COLUMNNAME_SN="sn";

    /**
     * type, name, srcPath and toPath are NOT NULL, so a record missing any of them fails on
     * create. All other columns, including status, may be null.
     */
    @DatabaseField(canBeNull = false, columnName = "type")
    private Integer type;

    public final static String COLUMNNAME_TYPE="type";

    @DatabaseField(canBeNull = false, columnName = "name")
    private String name;    // 文件名

    public final static String COLUMNNAME_NAME="name";

    @DatabaseField(canBeNull = false, columnName = "srcPath")
    private String srcPath; // 源地址

    public final static String COLUMNNAME_SRCPATH="srcPath";

    @DatabaseField(canBeNull = false, columnName = "toPath")
    private String toPath;  // 目标地址

    public final static String COLUMNNAME_TOPATH="toPath";

    @DatabaseField(columnName = "size")
    private Long size;      // 文件大小

    public final static String COLUMNNAME_SIZE="size";

    @DatabaseField(columnName = "length")
    private Long length;

    public final static String COLUMNNAME_LENGTH="length";

    @DatabaseField(columnName = "duration")
    private Long duration;  // 上传或下载耗时

    public final static String COLUMNNAME_DURATION="duration";

    @DatabaseField(columnName = "time")
    private Long time;      // 时间戳

    public final static String COLUMNNAME_TIME="time";

    @DatabaseField(columnName = "isComplete")
    private Boolean isComplete;    // 是否传输成功

    public final static String COLUMNNAME_COMPLETE="isComplete";

    /**
     * A null here is stored as null, which is distinct from false. The long constructors take a
     * Boolean, so passing null for isBackup stores null.
     */
    @DatabaseField(columnName = "isBackup")
    private Boolean isBackup;    // 本次是否备份

    public final static String COLUMNNAME_BACKUP="isBackup";

    @DatabaseField(columnName = "backupPath")
    private String backupPath;

    public final static String COLUMNNAME_BACKUP_PATH="backupPath";

    @DatabaseField(columnName = "backupType")
    private String backupType;

    public final static String COLUMNNAME_BACKUP_TYPE="backupType";

    /**
     * Only the two long constructors give status a value, namely 1. Records built with the
     * no-argument or id-only constructor keep it null until setStatus is called, and rows read
     * back hold whatever the column contains.
     */
    @DatabaseField(columnName = "status")
    private Integer status;

    public final static String COLUMNNAME_STATUS="status";

    @DatabaseField(columnName = "pid")
    private String pid;

    public final static String COLUMNNAME_PID="pid";

    /**
     * Required by ORMLite, which creates the instance with this constructor before filling its
     * fields from a row.
     */
    public TransferHistory() {
    }

    public TransferHistory(Long id) {
        this.id = id;
    }

    /**
     * Sets every column except pid, backupPath and backupType, which stay null, and sets status to
     * 1 whatever the other arguments are.
     */
    public TransferHistory(Long id, Long uid, String sn, Integer type, String name, String srcPath, String toPath, Long size, Long length, Long duration,Long time, Boolean isComplete, Boolean isBackup) {
        this.id = id;
        this.uid = uid;
        this.sn = sn;
        this.type = type;
        this.name = name;
        this.srcPath = srcPath;
        this.toPath = toPath;
        this.size = size;
        this.length = length;
        this.duration=duration;
        this.time = time;
        this.isComplete = isComplete;
        this.isBackup=isBackup;
        this.status=1;
    }

    /**
     * Same as the constructor above but also records pid. backupPath and backupType are still left
     * null and need their setters.
     */
    public TransferHistory(Long id, Long uid, String sn, Integer type, String name, String srcPath, String toPath, Long size, Long length, Long duration, Long time, Boolean isComplete, Boolean isBackup, String pid) {
        this.id = id;
        this.uid = uid;
        this.sn = sn;
        this.type = type;
        this.name = name;
        this.srcPath = srcPath;
        this.toPath = toPath;
        this.size = size;
        this.length = length;
        this.duration=duration;
        this.time = time;
        this.isComplete = isComplete;
        this.isBackup=isBackup;
        this.pid=pid;
        this.status=1;
    }

    /**
     * The isBackup accessors drop the is prefix (getBackup, setBackup), while the isComplete
     * accessors keep it. Since neither field is mapped with useGetSet, ORMLite does not depend on
     * these method names.
     */
    public Boolean getBackup() {
        return isBackup;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public String getBackupType() {
        return backupType;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public Long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public Long getSize() {
        return size;
    }

    public String getSn() {
        return sn;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public String getToPath() {
        return toPath;
    }

    public Integer getType() {
        return type;
    }

    public Long getUid() {
        return uid;
    }

    public void setBackup(Boolean backup) {
        isBackup = backup;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public void setBackupType(String backupType) {
        this.backupType = backupType;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsComplete(Boolean complete) {
        isComplete = complete;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Prints the backup and status columns after the shared ones, and quoted string fields
        // show 'null' when unset. For example, a record built with the 13-argument constructor
        // prints pid='null', backupPath='null' and status=1.
        return "TransferHistory{" +
                "id=" + id +
                ", uid=" + uid +
                ", sn='" + sn + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", srcPath='" + srcPath + '\'' +
                ", toPath='" + toPath + '\'' +
                ", size=" + size +
                ", length=" + length +
                ", duration=" + duration +
                ", time=" + time +
                ", isComplete=" + isComplete +
                ", isBackup=" + isBackup +
                ", backupPath='" + backupPath + '\'' +
                ", backupType='" + backupType + '\'' +
                ", pid='" + pid + '\'' +
                ", status=" + status +
                '}';
    }
}
