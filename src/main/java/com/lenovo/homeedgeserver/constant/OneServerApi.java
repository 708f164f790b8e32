/*
 * Collects the cloud server's addresses as string constants. These include endpoint paths under a
 * v2 base and a v1 base, plus documentation pages and banner resources under ONE_SERVER_IP. Every
 * value is a literal or a concatenation of other constants, so all of them are compile-time
 * constants. Java copies such values into the classes that use them, so editing one means
 * rebuilding those classes as well. Three boolean flags are declared here as fixed constants too.
 */
package com.lenovo.homeedgeserver.constant;

public class OneServerApi {
    public static final boolean IS_RC = false;
    public static final boolean IS_UWP = true;
    public static final boolean IS_DEBUG = false;

    /**
     * The pin, wakeup, status, safe-box and oauth endpoints below all extend this base. Changing
     * it moves all of them together but leaves the v1 endpoints untouched.
     */
    private static final String ONE_SERVER_V2 = "https://api.example/oneserver/api/v2";

    public static final String ONE_SERVER_GET_PIN = ONE_SERVER_V2 + "/device/pin";
    public static final String ONE_SERVER_WAKEUP_DEVICE = ONE_SERVER_V2 + "/device/wakeup";
    public static final String ONE_SERVER_VERIFY_PIN = ONE_SERVER_V2 + "/device/pin/verify";
    public static final String ONE_SERVER_DEVICE_STATUS = ONE_SERVER_V2 + "/device/status";
    public static final String ONE_SERVER_SAFE_USER_TERMINAL_LIST = ONE_SERVER_V2 + "/device/user/clients";
    public static final String ONE_SERVER_SAFE_BOX_TERMINAL_LIST = ONE_SERVER_V2 + "/device/user/safebox";
    public static final String ONE_SERVER_SAFE_BOX_PIN = ONE_SERVER_V2 + "/client/safebox/pin";
    public static final String ONE_SERVER_SAFE_BOX_VERIFY_PIN = ONE_SERVER_V2 + "/client/safebox/pin/verify";
    public static final String ONE_SERVER_SAFE_BOX_MODIFY_PIN = ONE_SERVER_V2 + "/client/safebox/pin/modify";
    public static final String ONE_SERVER_OAUTH_LENOVO = ONE_SERVER_V2 + "/oauth/lenovo";

    private static final String ONE_SERVER_RELEASE = "https://api.example";
    private static final String ONE_SERVER_STAGING = "https://api.example/staging";

    /**
     * This is the base for the bind, remove, device, user-info, invite and member endpoints
     * further down.
     */
    private static final String ONE_SERVER_V1 = "https://api.example/oneserver/api/v1";
    /**
     * 服务器地址
     */
    public static final String ONE_SERVER_IP = "https://api.example";

    /**
     * 使用指南
     */
    public static final String ONE_SERVER_GUIDE = ONE_SERVER_IP + "/doc/guide.html";
    /**
     * 隐私协议
     */
    public static final String ONE_SERVER_PRIVACY = "https://privacy.example/products/e180920aa3f9fa33.html";
    /**
     * 服务条款
     */
    public static final String ONE_SERVER_POLICY = ONE_SERVER_IP + "/doc/policy.html";
    /**
     * 帮助界面
     */
    public static final String ONE_SERVER_HELP_USER = ONE_SERVER_IP + "/doc/help.html";
    /**
     * 免费空间说明
     */
    public static final String ONE_SERVER_ALLOWANCE = ONE_SERVER_IP + "/doc/allowance.html";

    /**
     * ViewPager json链接
     */
    public static final String ONE_SERVER_VIEW_PAGER = ONE_SERVER_IP + "/banner/config.json";

    /**
     * ViewPager 显示的网页
     */
    public static final String ONE_SERVER_VIEW_PAGER_1 = ONE_SERVER_IP + "/banner/B01/page.html";
    /**
     * The second banner page uses the same layout as the first, under the B02 folder.
     */
    public static final String ONE_SERVER_VIEW_PAGER_2 = ONE_SERVER_IP + "/banner/B02/page.html";

    /**
     * 绑定
     */
    public static final String ONE_SERVER_BIND = ONE_SERVER_V1 + "/user/bind";

    /**
     * Sits on the same v1 user path as ONE_SERVER_BIND and ONE_SERVER_DEVICES.
     */
    public static final String ONE_SERVER_REMOVE_USER = ONE_SERVER_V1 + "/user/remove";
    /**
     * 设备列表
     */
    public static final String ONE_SERVER_DEVICES = ONE_SERVER_V1 + "/user/devices";
    /**
     * 刷新token
     */
    public static final String ONE_SERVER_REFRESH_TOKEN = ONE_SERVER_V1 + "/user/refresh/token";

    /**
     * 查询设备信息
     */
    public static final String ONE_SERVER_DEVICE_INFO = ONE_SERVER_V1 + "/device/info";

    /**
     * 查询设备信息，根据sn号
     */
    public static final String ONE_SERVER_DEVICE_INFO_BY_SN = ONE_SERVER_V1 + "/device";

    /**
     * 获取用户信息
     */
    public static final String ONE_SERVER_USER_INFO = ONE_SERVER_V1 + "/user/info";

    /**
     * 生成邀请码
     */
    public static final String ONE_SERVER_USER_INVITE_GEN_CODE = ONE_SERVER_V1 + "/user/invite/gen/code";

    /**
     * 邀请码invite api
     * 查看邀请码详情
     */
    public static final String ONE_SERVER_USER_INVITE_CODE_DETAIL = ONE_SERVER_V1 + "/user/invite/code";

    /**
     * 输入邀请码，加入群组
     */
    public static final String ONE_SERVER_USER_INVITE_CODE_JOIN = ONE_SERVER_V1 + "/user/invite/code/join";

    /**
     * 群组成员
     */
    public static final String ONE_SERVER_USERS = ONE_SERVER_V1 + "/user/device/members";
}
