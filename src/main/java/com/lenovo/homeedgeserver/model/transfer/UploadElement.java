/*
 * Describes one upload of a local file to a target path. Size, name and source path are read live
 * from the File rather than from stored fields, so they follow the file on disk. isDownload and
 * isRecord both return false. The two-argument constructor leaves overwrite off, while the
 * four-argument one turns it on and also sets the check flag and the upload action.
 */
package com.lenovo.homeedgeserver.model.transfer;

import java.io.File;

/**
 * 上传任务
 */
public class UploadElement extends BaseTransferElement {

    private File file;
    private boolean check = false;
    private boolean overwrite = false;
    /**
     * Stays "upload" unless the four-argument constructor or the setter changes it.
     */
    private String uploadAction = "upload";
    private long backupId;

    /**
     * Leaves file null, so getSize, getSrcName and getSrcPath throw NullPointerException until
     * setFile is called.
     */
    public UploadElement() {
    }

    public UploadElement(File localFile, String toPath) {
        this.file = localFile;
        this.toPath = toPath;
        this.overwrite = false;
        this.type = 0;
    }

    public UploadElement(File localFile, String toPath, boolean check, String uploadAction) {
        this.file = localFile;
        this.toPath = toPath;
        this.check = check;
        this.uploadAction = uploadAction;
        this.overwrite = true;
        this.type = 0;
    }

    public long getBackupId() {
        return backupId;
    }

    public void setBackupId(long backupId) {
        this.backupId = backupId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public String getUploadAction() {
        return uploadAction;
    }

    public void setUploadAction(String uploadAction) {
        this.uploadAction = uploadAction;
    }

    public File getFile() {
        return file;
    }

    @Override
    public long getSize() {
        // File.length() returns 0 for a missing file, so the reported size drops to 0 if the file
        // is deleted.
        return file.length();
    }

    @Override
    public String getSrcName() {
        return file.getName();
    }

    @Override
    public String getSrcPath() {
        return file.getPath();
    }

    @Override
    public boolean isDownload() {
        return false;
    }

    @Override
    public boolean isRecord() {
        return false;
    }

    @Override
    public String toString() {
        return "UploadElement{" +
                "pid='" + pid + '\'' +
                ", url='" + url + '\'' +
                ", srcPath='" + srcPath + '\'' +
                ", toPath='" + toPath + '\'' +
                ", size=" + size +
                ", offset=" + offset +
                ", length=" + length +
                ", time=" + time +
                ", speed=" + speed +
                ", state=" + state +
                ", overwrite=" + overwrite +
                ", tmpName='" + tmpName + '\'' +
                ", type=" + type +
                '}';
    }
}
