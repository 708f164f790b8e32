/*
 * Turns numeric error codes from requests into user-facing text taken from the app's string
 * resources. getDeviceMsg handles codes from the device-side API and getServerMsg handles codes
 * from the cloud server. Each method walks its own if-else chain and returns the resource string
 * of the first matching branch; any code with no branch gets the caller's errMsg back unchanged.
 * Both read resources through one Context held in a static field. Because several constant names
 * share a number, the same code can produce different texts in the two methods.
 */
package com.lenovo.homeedgeserver.constant;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

/**
 * Several constants share one value: -40000, -40001, -40002, -40003, -41001, -41002 and -41004
 * each appear under two names. Which meaning a value has is therefore decided by the method that
 * looks it up.
 */
public class HttpErrorNo {

    /**
     * 服务器internal error
     */
    private static final int ERR_ONE_REQUEST = -40000;
    /**
     * 参数错误
     */
    private static final int ERR_ONE_PARAM = -40002;
    /**
     * 已存在
     */
    private static final int ERR_ONE_EXISTED = -40005;
    /**
     * 文件或路径不存在
     */
    public static final int ERR_ONE_NO_FOUND = -40004;

    /**
     * 权限
     */
    public static final int ERR_ONE_PERMISSION = -40003;
    /**
     * 需要重新登录
     */
    public static final int ERR_ONE_NO_LOGIN = -40001;
    /**
     * 用户名不存在
     */
    public static final int ERR_ONE_NO_USERNAME = -41001;
    /**
     * 密码错误
     */
    private static final int ERR_ONE_PASSWORD = -41002;

    /**
     * 数据库查询错误
     */
    private static final int ERR_DATA_SQL_QUERY = -40014;

    /**
     * 服务器空间不足
     */
    public static final int ERR_ONE_DISK_SPACE = -42025;

    /**
     * 连接被拒
     */
    public static final int ERR_CONNECT_REFUSED = 5001;

    /**
     * 网络异常
     */
    public static final int ERR_NETWORK = 5003;

    /**
     * 无效的dns
     */
    public static final int ERR_UNABLE_HOST = 5004;

    /**
     * 非法参数
     */
    public static final int ILLEGAL_ARGUMENT = 5005;

    /**
     * 默认错误
     */
    public static final int ERR_DEFAULT = 5006;

    /**
     * 无管理权限
     */
    private static final int ERR_ONE_DELETE_PERM = -45001;

    /**
     * 空间不足
     */
    private static final int ERR_ONE_USER_SPACE = -41004;

    /**
     * 验证码输入错误
     */
    private static final int ERR_ONE_SERVER_CAPTCHA = -41004;

    /**
     * 连接失败
     */
    public static final int ERR_CONNECT_FAILED = 404;

    /**
     * 身份验证错误
     */
    private static final int ERR_ONE_SERVER_IDENTITY_ERROR = -40001;

    /**
     * getServerMsg maps -41031 to the tips_bind_refused text. getDeviceMsg has no branch for it
     * and returns errMsg.
     */
    public static final int ERR_ONE_SERVER_BIND_REFUSED = -41031;

    /**
     * 邀请码无效
     */
    private static final int ERR_ONE_SERVER_CODE_INVALID = -41010;
    /**
     * 邀请码已被使用
     */
    private static final int ERR_ONE_SERVER_CODE_USED = -41011;
    /**
     * 用户已存在
     */
    private static final int ERR_ONE_SERVER_CODE_USED_EXIST = -41012;

    /**
     * Neither method has a branch for -41013, so both return errMsg for it.
     */
    public static final int ERR_ONE_SERVER_CODE_USED_UNUSED = -41013;

    /**
     * Neither method matches -41111, so a caller receives errMsg unchanged.
     */
    public static final int ERR_ONE_SERVER_CODE_ACCESS_BOX = -41111;

    /**
     * 用户不存在
     */
    private static final int ERR_ONE_SERVER_NO_USER = -41001;
    /**
     * 内部错误
     */
    private static final int ERR_ONE_SERVER_REQUEST = -40000;
    /**
     * 时间超时
     */
    private static final int ERR_ONE_SERVER_REQUEST_TIMEOUT = -40008;
    /**
     * 该用户名已存在
     */
    private static final int ERR_ONE_SERVER_USER_EXIST = -41003;
    /**
     * 请登录并验证账户
     */
    private static final int ERR_ONE_SERVER_USER_UNREGISTERED = -41005;
    /**
     * 密码错误
     */
    private static final int ERR_ONE_SERVER_PASSWORD = -41002;
    /**
     * 无权限
     */
    private static final int ERR_ONE_SERVER_PERMISSION = -40003;
    /**
     * 参数错误
     */
    private static final int ERR_ONE_SERVER_PARAM = -40002;
    /**
     * 设备已绑定
     */
    private static final int ERR_ONE_SERVER_DEVICE_BOUND = -45002;
    /**
     * 设备序列号错误
     */
    private static final int ERR_ONE_SERVER_INVALID_SN = -45006;
    /**
     * 设备不存在
     */
    private static final int ERR_ONE_SERVER_DEVICE_NOT_FOUND = -45004;
    /**
     * 设备未注册
     */
    private static final int ERR_ONE_SERVER_DEVICE_NOT_UNREGISTERED = -45007;
    /**
     * 设备离线
     */
    private static final int ERR_ONE_SERVER_DEVICE_OFFLINE = -45005;

    /**
     * Both -45301 and -41101 below are treated as a wrong password by getServerMsg, not as
     * separate PIN messages.
     */
    public static final int ERR_ONE_SERVER_ERROR_PIN_KEY = -45301;

    private static final int ERR_ONE_SERVER_INVALID_PIN_KEY = -41101;

    /**
     * 删除备份根目录错误
     */
    public static final int ERR_REMOVE_BACKUP_ROOT = -40120;

    /**
     * 解绑错误
     */
    private static final int ERR_UNBIND_DEVICE = -40110;

    /**
     * 任务 pid 错误
     */
    public static final int ERR_TASK_PID = -42010;


    /**
     * 错误的临时文件
     */
    public static final int ERR_ONE_UPLOAD_TMP_NOT_EXIST = -42011;

    /**
     * 分段上传 offset 错误
     */
    public static final int ERR_TRANS_OFFSET_ERROR = -42012;

    /**
     * 提示用户输入新盒子密码和原来的一致,请重新输入
     */
    private static final int ERR_PASSWORD_SAME = -42015;

    /**
     * 保险箱原始密码错误
     */
    private static final int ERR_PASSWORD_ERROR = -42017;

    /**
     * 数据库错误
     */
    private static final int ERR_DATA_SQL = -40013;

    /**
     * token超时
     */
    public static final int ERR_TOKEN_TIMEOUT = 401;

    /**
     * json错误
     */
    public static final int ERR_JSON_EXCEPTION = 5000;

    /**
     * Resolves to "HttpErrorNo", the simple class name, and is the log tag for both methods.
     */
    private static final String TAG = HttpErrorNo.class.getSimpleName();
    /**
     * Read once during class initialization, so it keeps whatever getAppContext returned at that
     * moment. Every mapped branch in both methods resolves its text through it. If it was null
     * then, those branches throw NullPointerException, while unmatched codes still return errMsg
     * because they never touch it.
     */
    @SuppressLint("StaticFieldLeak")
    private static final Context CONTEXT = MyApplication.getAppContext();

    /**
     * 请求异常获取，one-api返回错误码，供设备端使用
     *
     * @param errNo  错误号
     * @param errMsg 错误信息
     */
    public static String getDeviceMsg(int errNo, String errMsg) {
        // The pair is logged twice here, once through FL and once through LogUtils at DEBUG level.
        // getServerMsg logs only through FL.
        FL.d(TAG, "Device, errNo=" + errNo + ";  errMsg=" + errMsg);
        LogUtils.log(LogLevel.DEBUG, TAG, "device, errNo=" + errNo + ";  errMsg=" + errMsg);
        // Two codes share the insufficient-space text: -42025 and -41004. The value -41004 is also
        // ERR_ONE_SERVER_CAPTCHA, but in this method it always reads as a space error.
        if (errNo == ERR_ONE_DISK_SPACE || errNo == ERR_ONE_USER_SPACE) {
            return CONTEXT.getResources().getString(R.string.tip_server_space_insufficient);
        } else if (errNo == ERR_ONE_NO_FOUND) {
            return CONTEXT.getResources().getString(R.string.file_not_found);
        } else if (errNo == ERR_ONE_EXISTED) {
            return CONTEXT.getResources().getString(R.string.tip_file_exists);
        } else if (errNo == ERR_ONE_NO_LOGIN) {
            // -40001 here asks the user to log in again. getServerMsg shows the identity-error
            // text for the same number, because ERR_ONE_SERVER_IDENTITY_ERROR is also -40001.
            return CONTEXT.getResources().getString(R.string.tip_login_again);
        } else if (errNo == ERR_ONE_PERMISSION) {
            // -40003 asks the user to log in as an administrator, the same text getServerMsg gives
            // for this value.
            return CONTEXT.getResources().getString(R.string.please_login_with_admin);
        } else if (errNo == ERR_NETWORK) {
            return CONTEXT.getResources().getString(R.string.network_not_available);
        } else if (errNo == ERR_ONE_PARAM) {
            return CONTEXT.getResources().getString(R.string.tip_params_error);
        } else if (errNo == ERR_ONE_DELETE_PERM) {
            return CONTEXT.getResources().getString(R.string.tip_manage_perm_deny);
        } else if (errNo == ERR_ONE_NO_USERNAME) {
            return CONTEXT.getResources().getString(R.string.tip_user_no_exist);
        } else if (errNo == ERR_ONE_PASSWORD) {
            // -41002 and, further down, -42017 both end up on the same password-error text.
            return CONTEXT.getResources().getString(R.string.tip_password_error);
        } else if (errNo == ERR_REMOVE_BACKUP_ROOT) {
            return CONTEXT.getResources().getString(R.string.tip_remove_backup_root);
        } else if (errNo == ERR_UNBIND_DEVICE) {
            return CONTEXT.getResources().getString(R.string.tip_unbind_device);
        } else if (errNo == ERR_PASSWORD_SAME) {
            return CONTEXT.getResources().getString(R.string.box_new_same_to_old);
        } else if (errNo == ERR_PASSWORD_ERROR) {
            return CONTEXT.getResources().getString(R.string.tip_password_error);
        } else if (errNo == ERR_ONE_REQUEST) {
            // A null errMsg for -40000 selects the request-failed text. A message
            // with "rename" anywhere in it, such as "rename failed", selects the rename text.
            if (errMsg != null && errMsg.contains("rename")) {
                return CONTEXT.getResources().getString(R.string.tip_rename_file_failed);
            }
            return CONTEXT.getResources().getString(R.string.tip_request_failed);
        } else if (errNo == ERR_DEFAULT) {
            // 5006 shows the generic request-failed text here. getServerMsg shows the
            // network-unavailable text for the same code.
            return CONTEXT.getResources().getString(R.string.tip_request_failed);
        } else if (errNo == ERR_DATA_SQL) {
            return CONTEXT.getResources().getString(R.string.tip_open_database_error);
        } else if (errNo == ERR_DATA_SQL_QUERY) {
            return CONTEXT.getResources().getString(R.string.tip_query_database_error);
        }
        // Any code not matched above falls through to this line, including 401, 404, 5000, 5001,
        // 5004 and 5005. It returns errMsg exactly as given, which may be null.
        return errMsg;
    }

    /**
     * Follows the same pattern as getDeviceMsg for a second set of codes. For example, errNo
     * -45005 returns tip_device_offline, while errNo -99999 returns errMsg unchanged.
     */
    public static String getServerMsg(int errNo, String errMsg) {
        FL.d(TAG, "Server, errNo=" + errNo + ";  errMsg=" + errMsg);
        if (errNo == ERR_ONE_REQUEST) {
            String defaultMsg = CONTEXT.getResources().getString(R.string.tip_request_failed);
            // Only an errMsg exactly equal to "rename" swaps in the fixed Chinese literal instead
            // of a resource string. "rename failed" or a null errMsg keeps tip_request_failed,
            // unlike the substring test in getDeviceMsg.
            defaultMsg = ("rename".equals(errMsg)) ? "重命名失败" : defaultMsg;
            return defaultMsg;
        } else if (errNo == ERR_ONE_SERVER_REQUEST_TIMEOUT) {
            return CONTEXT.getResources().getString(R.string.tip_request_timeout);
        } else if (errNo == ERR_ONE_SERVER_USER_EXIST) {
            return CONTEXT.getResources().getString(R.string.tip_user_already_exists);
        } else if (errNo == ERR_ONE_SERVER_NO_USER) {
            return CONTEXT.getResources().getString(R.string.tip_user_no_exist);
        } else if (errNo == ERR_ONE_SERVER_CAPTCHA) {
            return CONTEXT.getResources().getString(R.string.tip_captcha_error);
        } else if (errNo == ERR_ONE_SERVER_USER_UNREGISTERED) {
            return CONTEXT.getResources().getString(R.string.tip_user_not_login);
        } else if (errNo == ERR_ONE_SERVER_PASSWORD) {
            return CONTEXT.getResources().getString(R.string.tip_password_error);
        } else if (errNo == ERR_ONE_SERVER_PARAM) {
            return CONTEXT.getResources().getString(R.string.tip_params_error);
        } else if (errNo == ERR_ONE_SERVER_PERMISSION) {
            return CONTEXT.getResources().getString(R.string.please_login_with_admin);
        } else if (errNo == ERR_ONE_SERVER_DEVICE_OFFLINE) {
            return CONTEXT.getResources().getString(R.string.tip_device_offline);
        } else if (errNo == ERR_ONE_SERVER_DEVICE_BOUND) {
            return CONTEXT.getResources().getString(R.string.tip_device_bound);
        } else if (errNo == ERR_ONE_SERVER_DEVICE_NOT_FOUND) {
            return CONTEXT.getResources().getString(R.string.tip_device_not_found);
        } else if (errNo == ERR_ONE_SERVER_IDENTITY_ERROR) {
            return CONTEXT.getResources().getString(R.string.tip_identity_error);
        } else if (errNo == ERR_ONE_SERVER_CODE_INVALID) {
            return CONTEXT.getResources().getString(R.string.tip_invite_code_invalid1);
        } else if (errNo == ERR_ONE_SERVER_CODE_USED) {
            return CONTEXT.getResources().getString(R.string.tip_invite_code_used);
        } else if (errNo == ERR_ONE_SERVER_CODE_USED_EXIST) {
            return CONTEXT.getResources().getString(R.string.tip_user_already_exists);
        } else if (errNo == ERR_ONE_SERVER_DEVICE_NOT_UNREGISTERED) {
            return CONTEXT.getResources().getString(R.string.tip_device_not_register);
        } else if (errNo == ERR_DEFAULT || errNo == ERR_NETWORK) {
            return CONTEXT.getResources().getString(R.string.network_not_available);
        } else if (errNo == ERR_TOKEN_TIMEOUT) {
            return CONTEXT.getResources().getString(R.string.tip_login_again);
        } else if (errNo == ERR_ONE_SERVER_INVALID_SN) {
            return CONTEXT.getResources().getString(R.string.error_device_sn_error);
        } else if (errNo == ERR_ONE_SERVER_BIND_REFUSED) {
            return CONTEXT.getResources().getString(R.string.tips_bind_refused);
        } else if (errNo == ERR_ONE_SERVER_ERROR_PIN_KEY || errNo == ERR_ONE_SERVER_INVALID_PIN_KEY) {
            return CONTEXT.getResources().getString(R.string.tip_password_error);
        }

        // Unmatched codes return errMsg untouched. Examples include 404, 5000, -40005 and -42025,
        // even though getDeviceMsg maps the last two.
        return errMsg;
    }

}
