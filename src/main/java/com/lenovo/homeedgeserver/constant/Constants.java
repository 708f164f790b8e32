package com.lenovo.homeedgeserver.constant;

import android.os.Build;
import android.os.Environment;

/**
 * App-wide constants: the client's identity, local folders on the phone, target folders on the
 * device (backslash paths: "backup\\" is the backup area, "safebox\\" the safe box) and the
 * WeChat folders on the phone.
 */
public class Constants {
    /**
     * Base address of the cloud server. Every cloud call is built on it; the system property
     * "homeedge.server" points it elsewhere (e.g. at a server on this machine).
     */
    public static String SERVER_HOST = System.getProperty("homeedge.server", "https://api.example");

    /** This phone's client id, set once at start from UUIDUtils. */
    public static String DEVICE_UUID = "";
    public static final String DEVICE_MODEL = Build.MODEL;

    private static final String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** The app's own folder on the phone; ends with a separator. */
    public static final String DEFAULT_APP_ROOT_DIR_NAME = SD_ROOT + "/HomeEdge/";
    public static final String LOG_DIR = DEFAULT_APP_ROOT_DIR_NAME + "log/";
    public static final String PHONE_CAMERA_DIR = SD_ROOT + "/DCIM/Camera";

    public static final String PATH_BACKUP_PIC = "backup\\Pictures\\";
    public static final String PATH_BACKUP_VIDEO = "backup\\Videos\\";
    public static final String PATH_BACKUP_AUDIO = "backup\\Music\\";
    public static final String PATH_BACKUP_DOC = "backup\\Documents\\";
    public static final String PATH_BACKUP_OTHER = "backup\\Others\\";

    public static final String PATH_SAFE_BOX_MY_ROOT = "safebox\\";
    public static final String PATH_SAFE_BOX_PIC = PATH_SAFE_BOX_MY_ROOT + "Pictures\\";
    public static final String PATH_SAFE_BOX_VIDEO = PATH_SAFE_BOX_MY_ROOT + "Videos\\";
    public static final String PATH_SAFE_BOX_AUDIO = PATH_SAFE_BOX_MY_ROOT + "Music\\";
    public static final String PATH_SAFE_BOX_DOC = PATH_SAFE_BOX_MY_ROOT + "Documents\\";
    public static final String PATH_SAFE_BOX_OTHER = PATH_SAFE_BOX_MY_ROOT + "Others\\";

    /** WeChat files go to their own folder in the safe box. */
    public static final String PATH_WECHAT_START = PATH_SAFE_BOX_MY_ROOT + "WeChat\\";
    public static final String PATH_WECHAT_PIC = PATH_WECHAT_START + "Pictures\\";
    public static final String PATH_WECHAT_VIDEO = PATH_WECHAT_START + "Videos\\";
    public static final String PATH_WECHAT_AUDIO = PATH_WECHAT_START + "Music\\";
    public static final String PATH_WECHAT_DOC = PATH_WECHAT_START + "Documents\\";
    public static final String PATH_WECHAT_OTHER = PATH_WECHAT_START + "Others\\";

    /** WeChat's folders on the phone: received files, saved pictures, and its data folder. */
    public static final String WECHATPATH_DOWNLOAD = SD_ROOT + "/tencent/MicroMsg/Download";
    public static final String WECHATPATH_DOWNLOAD_NEW = SD_ROOT + "/Android/data/com.tencent.mm/MicroMsg/Download";
    public static final String WECHATPATH_WEIXIN = SD_ROOT + "/tencent/MicroMsg/WeiXin";
    public static final String WECHATPATH_WEIXIN_NEW = SD_ROOT + "/Pictures/WeiXin";
    public static final String WECHATPATH_WEIXIN_CACHE = SD_ROOT + "/Android/data/com.tencent.mm/MicroMsg";
}
