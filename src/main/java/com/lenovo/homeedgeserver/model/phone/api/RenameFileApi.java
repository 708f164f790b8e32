package com.lenovo.homeedgeserver.model.phone.api;

import java.io.File;

/**
 * 重命名手机本地文件或目录
 */
public class RenameFileApi {

    /**
     * @return null on success, else why the file was not renamed
     */
    public String renameFile(File file, String newName) {
        File newFile = new File(file.getParentFile(), newName);
        if (newFile.exists()) {
            return "File exists: " + newFile.getPath();
        }
        return file.renameTo(newFile) ? null : "Rename failed: " + file.getPath();
    }
}
