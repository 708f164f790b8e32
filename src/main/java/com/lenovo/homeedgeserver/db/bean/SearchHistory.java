/*
 * Maps one row of the search_history table to a plain ORMLite-annotated object: a search string
 * recorded for one user, with its time, an optional success flag and a type. Each column has a
 * matching public name constant for use in queries.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search_history")
public class SearchHistory {

    @DatabaseField(columnName = "id", useGetSet = true, generatedId = true)
    private Long id;        // 主键

    public final static String COLUMNNAME_ID="id";

    /**
     * uid and content together form a unique combination, so the database rejects a second row
     * with the same user and text. Repeating a search therefore means updating the existing row,
     * for example its time, rather than creating a new one.
     */
    @DatabaseField(canBeNull = false, columnName = "uid", uniqueCombo = true)
    private Long uid;       // 创建者Id

    public final static String COLUMNNAME_UID="uid";

    @DatabaseField(canBeNull = false, columnName = "content", uniqueCombo = true)
    private String content;

    public final static String COLUMNNAME_CONTENT="content";

    @DatabaseField(columnName = "success")
    private Boolean success;

    public final static String COLUMNNAME_SUCCESS="success";

    @DatabaseField(columnName = "type")
    private Integer type;

    public final static String COLUMNNAME_TYPE="type";

    /**
     * time is NOT NULL, so it has to be set before the record is created.
     */
    @DatabaseField(canBeNull = false, columnName = "time")
    private Long time;

    public final static String COLUMNNAME_TIME="time";

    public SearchHistory() {
    }

    /**
     * Fills only the NOT NULL columns; success and type stay null, and id is generated on insert.
     */
    public SearchHistory(Long uid, String content, Long time) {
        this.uid = uid;
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public Long getUid() {
        return uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "SearchHistory{" +
                "id=" + id +
                ", uid=" + uid +
                ", content='" + content + '\'' +
                ", success=" + success +
                ", type=" + type +
                ", time=" + time +
                '}';
    }
}
