/*
 * Three string constants naming the upload, backup and wechat actions, with no instance state.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

public class UploadAction {
    public static final String UPLOAD = "upload";
    public static final String BACKUP = "backup";
    public static final String WECHAT = "wechat";
}
