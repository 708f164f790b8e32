/*
 * Maps one row of the safebox_trans_history table to a plain Java object through ORMLite
 * annotations, so that a DAO can create, query and update transfer records. Each persisted field
 * has a matching public column-name constant that queries can use instead of string literals. The
 * class has no logic beyond constructors, accessors and a toString for logging, so every storage
 * rule sits in the column annotations.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "safebox_trans_history")
public class SafeBoxTrans {

    /**
     * The database assigns this key on insert, so leave it null when creating a row, and ORMLite
     * then writes the new key back. Because of useGetSet, ORMLite reaches this one field through
     * getId and setId, while it reads and writes every other field directly.
     */
    @DatabaseField(columnName = "id", useGetSet = true, generatedId = true)
    private Long id;        // 主键

    /**
     * Each COLUMNNAME constant has to match the columnName in the annotation above it. If a column
     * is renamed without updating its constant, any query built from that constant targets a
     * column that no longer exists.
     */
    public final static String COLUMNNAME_ID="id";

    @DatabaseField(columnName = "uid")
    private Long uid;       // 创建者Id

    public final static String COLUMNNAME_UID="uid";

    @DatabaseField(columnName = "sn")
    private String sn;

    public final static String COLUMNNAME_SN="sn";

    /**
     * type, name, srcPath and toPath are NOT NULL columns, so the database rejects a create or
     * update where any of them is null. The remaining columns accept null.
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

    @DatabaseField(columnName = "pid")
    private String pid;

    public final static String COLUMNNAME_PID="pid";

    /**
     * ORMLite uses this no-argument constructor to build instances when it reads rows, so it has
     * to stay.
     */
    public SafeBoxTrans() {
    }

    public SafeBoxTrans(Long id) {
        this.id = id;
    }

    /**
     * Sets every column except pid, which stays null until setPid is called. Passing null for id
     * lets the database generate the key.
     */
    public SafeBoxTrans(Long id, Long uid, String sn, Integer type, String name, String srcPath, String toPath, Long size, Long length, Long duration,Long time, Boolean isComplete) {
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
        // String fields are wrapped in quotes and null values print as the word null. For example,
        // a record with no sn shows sn='null' rather than an empty value.
        return "SafeBoxTrans{" +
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
                ", pid='" + pid + '\'' +
                '}';
    }
}
