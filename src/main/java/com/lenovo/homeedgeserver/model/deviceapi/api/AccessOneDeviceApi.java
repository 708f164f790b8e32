/*
 * Logs in to a device by posting an "access" request with a token and Constants.DEVICE_UUID to
 * /oneapi/v1/user. On a successful JSON reply it reads uid, admin and session, then runs a
 * VersionOneDeviceApi query against the same host and port. Only after that query succeeds does it
 * write the user, user settings, backup settings and device records. It then hands a LoginSession
 * to OnAccessListener. The listener must be set before login, and setSid must be called before the
 * version reply for sid to be saved.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.BackupSettings;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.bean.UserInfo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.BackupSettingDao;
import com.lenovo.homeedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.homeedgeserver.db.dao.UserInfoDao;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.system.VersionOneDeviceApi;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = AccessOneDeviceApi.class.getSimpleName();

    /**
     * If this is null when the reply arrives, onSuccess drops the reply without parsing or saving
     * anything.
     */
    private OnAccessListener listener;
    private final String token;
    private final DeviceInfo deviceInfo;
    /**
     * verNo and version are filled by the version query and sid by setSid; genLoginSession copies
     * all three onto the device record.
     */
    private String verNo;
    private String version;
    private String sid;

    /**
     * The endpoint pairs the device's WAN IP with its LAN port.
     */
    public AccessOneDeviceApi(String token, DeviceInfo device) {
        super(device.getWanIp(), device.getLanPort());
        this.token = token;
        this.deviceInfo = device;
    }

    /**
     * url is stored in the inherited field, so every later callback, including version failures,
     * reports this login URL. onStart fires after the request is handed to httpUtils.
     */
    public void login() {
        url = genOneDeviceApiUrl("/oneapi/v1/user");
        Log.d(TAG, "Access device: " + url);
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uuid", Constants.DEVICE_UUID);

        httpUtils.postJson(url, new RequestBody("access", "", map), httpListener);
        if (listener != null) {
            listener.onStart(url);
        }
    }

    private final OnHttpListener httpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String result) {
            if (listener != null) {
                Log.d(TAG, "onSuccess: result is " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A true result must contain data.user.uid, data.user.admin and data.session;
                    // any missing key throws and is reported as ERR_JSON_EXCEPTION.
                    boolean success = jsonObject.getBoolean("result");
                    if (success) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        JSONObject userJson = dataJson.getJSONObject("user");

                        int uid = userJson.getInt("uid");
                        // The username is the uid in decimal, so uid 1001 becomes "1001". This
                        // string keys the user, settings and backup records.
                        String username = String.valueOf(uid);
                        int admin = userJson.getInt("admin");
                        String session = dataJson.getString("session");
                        getVersion(username, uid, admin, session);
                    } else {
                        JSONObject errJson = jsonObject.getJSONObject("error");
                        int code = errJson.getInt("code");
                        String msg = errJson.getString("msg");

                        // If the error reply names server "staging" in any case, the device's
                        // message is replaced by a localized one. A data object without a server
                        // key throws and is reported as a JSON error instead.
                        if (jsonObject.has("data")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            String server = dataJson.getString("server");
                            if ("staging".equalsIgnoreCase(server)) {
                                msg = context.getResources().getString(R.string.device_version_error_two);
                            }
                        }
                        listener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(Throwable tr, int code, String msg) {
            // parseFailure derives the code from the throwable and transport code; the message is
            // passed on unchanged.
            code = parseFailure(tr, code);
            if (listener != null) {
                listener.onFailure(url, code, msg);
            }
        }
    };

    /**
     * Login completes only if the version query succeeds. If it fails, the failure is passed to
     * the OnAccessListener.
     */
    private void getVersion(String username, int uid, int admin, String session) {
        VersionOneDeviceApi api = new VersionOneDeviceApi(ip, port);
        api.setOnSystemVersionListener(new VersionOneDeviceApi.OnSystemVersionListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String version, int verNo) {
                // Both values must be set before genLoginSession runs, because it copies them onto
                // the device record.
                AccessOneDeviceApi.this.verNo = String.valueOf(verNo);
                AccessOneDeviceApi.this.version = version;
                genLoginSession(username, uid, admin, session);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (listener != null) {
                    // Reports the login URL rather than the version query's URL.
                    listener.onFailure(AccessOneDeviceApi.this.url, code, msg);
                }
            }
        });
        api.query();
    }

    /**
     * Writes the records in order: user, user settings, backup settings, then device, and finally
     * builds the LoginSession. One timestamp is shared by the user time, the device time and the
     * session.
     */
    private void genLoginSession(String username, int uid, int admin, String session) {
        long timestamp = System.currentTimeMillis();

        UserInfo userInfo = UserInfoDao.getUserInfo(username, deviceInfo.getSn());
        UserSettings userSettings;
        // A new user is inserted first, because insert returns the id its default settings row
        // needs. An existing user is set active and not logged out, safemm is cleared, and admin
        // and uid are refreshed from the reply.
        if (userInfo == null) {
            userInfo = new UserInfo(username, deviceInfo.getSn(), null, admin, uid, 0,
                    timestamp, false, true);
            long userId = UserInfoDao.insert(userInfo);
            userSettings = UserSettingDao.insertDefault(userId, username);
        } else {
            userInfo.setSafemm(null);
            userInfo.setAdmin(admin);
            userInfo.setUid(uid);
            userInfo.setTime(timestamp);
            userInfo.setLogout(false);
            userInfo.setActive(true);
            UserInfoDao.update(userInfo);
            LogUtils.log(LogLevel.DEBUG, TAG, ">>>> UserInfo: " + userInfo);

            long userId = userInfo.getId();
            // User settings are looked up by username alone, while user and backup settings also
            // use the device serial.
            userSettings = UserSettingDao.getSettings(username);
            if (userSettings == null) {
                userSettings = UserSettingDao.insertDefault(userId, username);
            }
        }

        BackupSettings backupSettings = BackupSettingDao.getSettings(username, deviceInfo.getSn());
        if (backupSettings == null) {
            backupSettings = BackupSettingDao.insertDefault(username, deviceInfo.getSn());
        }
        DeviceInfo storageDeviceInfo = DeviceInfoDao.query(deviceInfo.getSn());
        boolean formerFlag;
        // The device is matched by serial. When a stored row exists, its id is copied onto the
        // passed DeviceInfo so update overwrites that row rather than adding one.
        if (storageDeviceInfo == null) {
            Log.d(TAG, "deviceInfo is null");
            formerFlag = false;
            deviceInfo.setTime(timestamp);
            deviceInfo.setVerNo(verNo);
            deviceInfo.setVersion(version);
            deviceInfo.setSid(sid);
            DeviceInfoDao.insert(deviceInfo);
        } else {
            formerFlag = true;
            deviceInfo.setId(storageDeviceInfo.getId());
            deviceInfo.setTime(timestamp);
            deviceInfo.setVerNo(verNo);
            deviceInfo.setVersion(version);
            deviceInfo.setSid(sid);
            DeviceInfoDao.update(deviceInfo);
        }
        Log.d(TAG, String.format("userinfo=%s, deviceInfo=%s, userStting=%s, session=%s, isNew=%s",
                userInfo, deviceInfo, userSettings, session, formerFlag));

        LoginSession loginSession = new LoginSession(userInfo, userSettings, deviceInfo, session, timestamp);
        loginSession.setBackupSettings(backupSettings);
        listener.onSuccess(url, loginSession);
    }

    public void setOnLoginListener(OnAccessListener listener) {
        this.listener = listener;
    }

    public interface OnAccessListener {
        void onStart(String url);

        void onSuccess(String url, LoginSession loginSession);

        void onFailure(String url, int code, String msg);
    }

    /**
     * Unless this is called before the version reply arrives, sid is saved on the device record as
     * null.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }
}
