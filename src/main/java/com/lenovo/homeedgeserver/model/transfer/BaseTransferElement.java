/*
 * Shared state of one queued transfer, which a download or upload subclass fills and a manager and
 * its worker thread update as the transfer runs. Subclasses supply the source name, path, size and
 * direction. The other fields are plain values, read and written through getters and setters with
 * no checks.
 */
package com.lenovo.homeedgeserver.model.transfer;

/**
 * 传输任务基类（上传、下载、传输记录）
 */
public abstract class BaseTransferElement {

    protected long id;
    protected String srcPath;
    protected String toPath;
    protected long size;
    /**
     * When queue entries are restored, the stored record length is put here for downloads
     * (DownloadBoxManager) but into length for uploads (UploadManager).
     */
    protected long offset;
    protected long length;
    protected long time;
    protected long speed;
    /**
     * DownloadElement sets this to 1.
     */
    protected int type;
    protected String pid;
    protected String url;
    /**
     * Hidden partial-file name; DownloadElement builds it from the file name and a hash of the
     * source path, so it comes out the same each time the same file is queued again.
     */
    protected String tmpName;
    /**
     * New elements start waiting with no error until a manager changes them.
     */
    protected TransferState state = TransferState.WAIT;
    protected TransferException exception = TransferException.NONE;

    public abstract String getSrcName();

    public abstract String getSrcPath();

    public abstract long getSize();

    public abstract boolean isDownload();

    public abstract boolean isRecord();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTmpName() {
        return tmpName;
    }

    public void setTmpName(String tmpName) {
        this.tmpName = tmpName;
    }

    public TransferState getState() {
        return state;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    public TransferException getException() {
        return exception;
    }

    public void setException(TransferException exception) {
        this.exception = exception;
    }
}
