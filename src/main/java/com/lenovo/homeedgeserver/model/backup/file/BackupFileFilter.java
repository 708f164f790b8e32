/*
 * Accepts only visible regular files of one media kind that changed after a given time, for use
 * with File.listFiles.
 */
package com.lenovo.homeedgeserver.model.backup.file;

import com.lenovo.homeedgeserver.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * 备份文件过滤：指定类型（1 图片，2 视频，3 音频，4 文档）且修改时间晚于给定时间的文件
 */
public class BackupFileFilter implements FileFilter {
    private final int type;
    private final long time;

    public BackupFileFilter(int type, long time) {
        this.type = type;
        this.time = time;
    }

    @Override
    public boolean accept(File file) {
        // The comparison is strict: a file whose lastModified equals the stored time, for example
        // 1000 against 1000, is skipped.
        if (!file.isFile() || file.isHidden() || file.lastModified() <= time) {
            return false;
        }
        String name = file.getName();
        switch (type) {
            case 1:
                return FileUtils.isPictureFile(name);
            case 2:
                return FileUtils.isVideoFile(name);
            case 3:
                return FileUtils.isAudioFile(name);
            case 4:
                return FileUtils.isDoc(name);
            default:
                // Any type outside 1 to 4 accepts nothing.
                return false;
        }
    }
}
