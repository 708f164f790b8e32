/*
 * Deletes a file or a whole folder tree depth first, each child before its folder.
 */
package com.lenovo.homeedgeserver.model.phone.api;

import java.io.File;

/**
 * 删除手机本地文件或目录（含目录下的全部内容）
 */
public class DeleteFileApi {

    public boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path already gone counts as deleted; a child that fails shows only when its folder's
        // own deletion fails.
        return file.delete() || !file.exists();
    }
}
