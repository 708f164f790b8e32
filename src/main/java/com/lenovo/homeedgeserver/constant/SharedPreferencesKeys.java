/*
 * Names the keys under which settings are stored in SharedPreferences. Code that reads and code
 * that writes the same setting must use the same constant, and keys must stay distinct or two
 * settings would overwrite each other.
 */
package com.lenovo.homeedgeserver.constant;

/**
 * SharedPreferences 常用类key定义
 */
public class SharedPreferencesKeys {

    /**
     * 用户id key; 是否需要登录账号 key
     */
    public static final String LENOVO_UID = "lenovoUid", NEED_LOGIN_ACCOUNT = "isNeedLogin";
    /**
     * 是否需要加载原生引导
     */
    public static final String NEED_GUIDE = "isNeedGuide";

    /**
     * 是否需要隐私弹窗
     */
    public static final String NEED_PRIVATE_GUIDE = "isNeedPrivateGuide";

    /**
     * ludp key
     */
    public static final String LUDP = "ludp";

    /*
    * 首次升级的版本号
    */
    public static final String FIRST_UPGRADE_VERSION = "versionCode";

    /**
     * Renaming any of these strings leaves values already saved under the old key unreachable
     * through the new one.
     */
    public static final String ANDROID_DEVICE_ID = "deviceId";

    public static final String EVENT_MSG_CHANNEL = "channel";
}
