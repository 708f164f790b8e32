/*
 * Wraps a phone File and asks it for name, type, size and time on each call, so the values follow
 * the disk. The backup and download folder flags are separate state set by callers.
 */
package com.lenovo.homeedgeserver.model.phone;

import java.io.File;

/**
 * 手机本地文件
 */
public class LocalFile {
    private final File file;
    private boolean isBackupDir = false;
    private boolean isDownloadDir = false;

    public LocalFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long lastModified() {
        return file.lastModified();
    }

    /**
     * Same value as lastModified(): milliseconds since the epoch, or 0 when the file does not
     * exist.
     */
    public long getDate() {
        return file.lastModified();
    }

    public long length() {
        return file.length();
    }

    public boolean isBackupDir() {
        return isBackupDir;
    }

    public void setIsBackupDir(boolean isBackupDir) {
        this.isBackupDir = isBackupDir;
    }

    public boolean isDownloadDir() {
        return isDownloadDir;
    }

    public void setIsDownloadDir(boolean isDownloadDir) {
        this.isDownloadDir = isDownloadDir;
    }
}
