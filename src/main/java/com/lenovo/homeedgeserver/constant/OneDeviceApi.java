/*
 * Holds path constants for the device's HTTP API and builds request URLs for a logged-in session.
 * Each builder starts from the session's base URL and appends an API path. It then puts the
 * session value in the query string and, where a file path is involved, percent-encodes that path
 * with Uri.encode. The download, open and file URLs all point at the same /oneapi/v1/file/download
 * endpoint and differ only in the action and client parameters they append.
 */
package com.lenovo.homeedgeserver.constant;

import android.net.Uri;

import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;

public class OneDeviceApi {

    /*
    把设备名称发送到设备的地址
     */
    public static final String SENT_DEVICE_NAME_MSG_API = "/oneapi/v1/event/pub";

    public static final String SYSTEM_SYS = "/oneapi/v1/sys";
    public static final String BD_SUB_V1 = "/oneapi/v1/event/ws/sub";

    public static final String ONE_API_DEFAULT_IP = "127.0.0.1";
    public static final String PREFIX_HTTP = "http://";
    public static final String ONE_API_DEFAULT_PORT = "80";
    /**
     * Only the constants written as ONE_API + ... follow this prefix. SENT_DEVICE_NAME_MSG_API,
     * SYSTEM_SYS and BD_SUB_V1 are full literals and would not move if it changed.
     */
    private static final String ONE_API = "/oneapi";
    /**
     * user 相关接口
     */
    public static final String USER = ONE_API + "/user";
    public static final String USER_VI = ONE_API + "/v1/user";
    public static final String USER_AVATAR = ONE_API + "/v1/user/avatar";
    public static final String BOX_V1_API = ONE_API + "/v1/safebox";
    public static final String BACKUP_V1_API = ONE_API + "/v1/backup";
    public static final String FILE_API = ONE_API + "/v1/file";
    public static final String FILE_TASK_API = ONE_API + "/v1/file/task";
    public static final String FILE_UPLOAD = ONE_API + "/v1/file/upload";
    public static final String FILE_UPLOAD_THUMB = ONE_API + "/v1/file/uploadthumb";
    private static final String FILE_THUMBNAIL = ONE_API + "/v1/file/thumbnail";
    public static final String ONE_BACKUP_ROOT_DIR = "";

    /**
     * 获取下载地址
     * http://{{host}}:{{port}}/oneapi/v1/file/download?session={{session}}&path={{path}}&action={{action}}&client={{client}}
     */
    public static String genDownloadUrl(LoginSession loginSession, OneFile file) {
        // Uri.encode escapes slashes as well as spaces. For example, the path "/Photos/a b.jpg"
        // becomes "%2FPhotos%2Fa%20b.jpg", which keeps the path inside a single query parameter.
        String urlPath = Uri.encode(file.getPath());
        return loginSession.getUrl()
                + FILE_API + "/download?"
                + "session=" + loginSession.getSession()
                + "&path=" + urlPath
                + "&" + "action=download" + "&client=android";
    }

    /**
     * 获取打开地址
     * http://{{host}}:{{port}}/oneapi/v1/file/download?session={{session}}&path={{path}}&action={{action}}&client={{client}}
     */
    public static String genOpenUrl(LoginSession loginSession, OneFile file) {
        String urlPath = Uri.encode(file.getPath());
        return loginSession.getUrl()
                + FILE_API + "/download?"
                + "session=" + loginSession.getSession()
                + "&path=" + urlPath
                + "&" + "action=open" + "&client=android";

    }

    /**
     * Builds the same URL as the OneFile overload but takes a raw path string.
     */
    public static String genOpenUrl(LoginSession loginSession, String path) {
        String urlPath = Uri.encode(path);
        return loginSession.getUrl()
                + FILE_API + "/download?"
                + "session=" + loginSession.getSession()
                + "&path=" + urlPath
                + "&" + "action=open" + "&client=android";

    }

    public static String genThumbnailUrl(LoginSession loginSession, OneFile file) {
        String urlPath = Uri.encode(file.getPath());
        // Thumbnail URLs carry only the session and path parameters, with no action or client.
        return loginSession.getUrl()
                + FILE_THUMBNAIL
                + "?session=" + loginSession.getSession()
                + "&path=" + urlPath;
    }

    public static String genThumbnailUrl(LoginSession loginSession, String path) {
        String urlPath = Uri.encode(path);
        return loginSession.getUrl()
                + FILE_THUMBNAIL
                + "?session=" + loginSession.getSession()
                + "&path=" + urlPath;
    }

    public static String getAvatarUrl(LoginSession loginSession, String uid) {
        // uid is appended as given, without encoding. The current time in milliseconds is added,
        // so calls made in different milliseconds produce different URLs.
        return loginSession.getUrl() + USER_AVATAR + "?session=" + loginSession.getSession() + "&uid=" + uid + "&time=" + System.currentTimeMillis();
    }

    public static String getFileUrl(LoginSession loginSession, String path) {
        String urlPath = Uri.encode(path);
        // Unlike genDownloadUrl and genOpenUrl, this adds no action or client parameter, leaving
        // those choices to the server.
        return loginSession.getUrl()
                + FILE_API + "/download?"
                + "session=" + loginSession.getSession()
                + "&path=" + urlPath;
    }
}
