/*
 * Holds one transfer task as mapped by Gson from JSON, with a list of source paths, a target
 * directory, size and progress counters, timestamps, an error code and per-path failures. Several
 * fields take their JSON key from @SerializedName where it differs from the field name. Extending
 * JSectionEntity lets the same type serve as a section header row in a list adapter, through the
 * isHeader flag and the header text. Everything else is plain getters and setters with no checks.
 */
package com.lenovo.homeedgeserver.model.transfer;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OtherTransferElement extends JSectionEntity {

    private long id;
    private long uid;
    private long gid;
    private String username;
    private String pid;
    private String client;
    private String type;

    /**
     * Filled from the JSON array "paths", so a task can have several sources.
     */
    @SerializedName("paths")
    private List<String> srcPath;
    @SerializedName("to_dir")
    private String toPath;
    private int overwrite;
    private long size;
    /**
     * Read from the JSON key "len" and kept separate from size, which uses its own key.
     */
    @SerializedName("len")
    private long length;
    private int total;
    private int count;
    private int state;
    private double speed;
    @SerializedName("create_at")
    private long createTime;
    @SerializedName("start_at")
    private long startTime;
    @SerializedName("end_at")
    private long endTime;
    @SerializedName("from_area")
    private int fromArea;
    @SerializedName("to_area")
    private int toArea;

    @SerializedName("err_code")
    private int errCode;

    /**
     * Filled from the "failed" array as TaskFailed entries; it stays null when the JSON has no
     * such key.
     */
    @SerializedName("failed")
    private ArrayList<TaskFailed> mTaskFailed;

    /**
     * Gson maps every non-transient field, so isHeader and header are also read from JSON keys of
     * the same names if present.
     */
    private boolean isHeader = false;

    private String header;

    /**
     * The only constructor takes the header flag and text. Gson can still build instances without
     * a no-argument constructor, leaving header null unless the JSON sets it.
     */
    public OtherTransferElement(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public String getClient() {
        return client;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getFromArea() {
        return fromArea;
    }

    public long getGid() {
        return gid;
    }

    public String getHeader() {
        return header;
    }

    public long getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public int getOverwrite() {
        return overwrite;
    }

    public String getPid() {
        return pid;
    }

    public long getSize() {
        return size;
    }

    public double getSpeed() {
        return speed;
    }

    public List<String> getSrcPath() {
        return srcPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public ArrayList<TaskFailed> getTaskFailed() {
        return mTaskFailed;
    }

    public int getToArea() {
        return toArea;
    }

    public String getToPath() {
        return toPath;
    }

    public int getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setFromArea(int fromArea) {
        this.fromArea = fromArea;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Overload of setHeader: the String version sets the header text, while this boolean version
     * sets only the flag.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setOverwrite(int overwrite) {
        this.overwrite = overwrite;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSrcPath(List<String> srcPath) {
        this.srcPath = srcPath;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTaskFailed(ArrayList<TaskFailed> taskFailed) {
        mTaskFailed = taskFailed;
    }

    public void setToArea(int toArea) {
        this.toArea = toArea;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // The text leaves out errCode, the failure list and both header fields.
        return "OtherTransferElement{" +
                "id=" + id +
                ", uid=" + uid +
                ", gid=" + gid +
                ", username='" + username + '\'' +
                ", pid='" + pid + '\'' +
                ", client='" + client + '\'' +
                ", type='" + type + '\'' +
                ", srcPath=" + srcPath +
                ", toPath='" + toPath + '\'' +
                ", overwrite=" + overwrite +
                ", size=" + size +
                ", length=" + length +
                ", total=" + total +
                ", count=" + count +
                ", state=" + state +
                ", speed=" + speed +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", fromArea=" + fromArea +
                ", toArea=" + toArea +
                '}';
    }
}
