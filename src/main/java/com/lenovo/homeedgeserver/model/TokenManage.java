/*
 * Keeps one process-wide token refresher. refreshToken trades the stored refresh token for new
 * tokens through OneServerRefreshTokenApi. On success it either pushes the new access token to the
 * device's HTTP endpoint or, with no session, rebuilds a login session from the local database,
 * then saves the new token pair to the stored server user. On failure it raises the flag that
 * isNeedLogOut reports. refreshing starts one background thread that checks hourly and calls
 * refreshToken when the access token time is close. stop ends that loop; all three public entry
 * points are synchronized on the singleton.
 */
package com.lenovo.homeedgeserver.model;

import android.util.Log;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.BackupSettings;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.bean.UserInfo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.BackupSettingDao;
import com.lenovo.homeedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.homeedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.homeedgeserver.db.dao.UserInfoDao;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.http.HttpRequest;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerRefreshTokenApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Token管理.
 */
public class TokenManage {

    private static final String TAG = "TokenManage";

    /**
     * Eager singleton built when the class loads; the private constructor keeps it the only
     * instance.
     */
    private final static TokenManage Instance = new TokenManage();

    /**
     * 单例
     */
    public static TokenManage getInstance() {
        return Instance;
    }

    /**
     * 标识是否需要主动登出.
     */
    private boolean needLogOut = false;

    /**
     * Reflects only the latest refresh callback: cleared on each success, set on each failure, and
     * false before any refresh has run.
     */
    public boolean isNeedLogOut() {
        return needLogOut;
    }

    /**
     * token刷新线程
     */
    private Thread mThread;

    private TokenManage() {
    }

    /**
     * token刷新
     */
    public synchronized void refreshToken() {
        // Prefers the in-memory server user and falls back to the last stored one; locking a null
        // reference throws NullPointerException, so one of them must exist.
        OneServerUserInfo info = LoginManage.getInstance().getOneServerUserInfo();
        if (info == null) {
            info = OneServerUserInfoDao.lastUser();
        }
        // Holds this user record's monitor while its refresh token is read and the request is
        // issued.
        synchronized (info) {
            String refreshToken = info.getRefreshToken();
            final OneServerRefreshTokenApi refreshTokenApi = new OneServerRefreshTokenApi(refreshToken);
            refreshTokenApi.setOnRefreshListener(new OneServerRefreshTokenApi.OnRefreshListener() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onSuccess(String userId, String refreshToken, String accessToken,
                                      long accessTokenTime, long refreshTokenTime) {
                    // A successful refresh cancels any pending forced logout from an earlier
                    // failure.
                    needLogOut = false;
                    // 通知设备记录token
                    LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                    // With a live session, update its token and timestamp in place and tell the
                    // device the new token plus this device's UUID; no listener is passed, so the
                    // reply is not examined.
                    if (loginSession != null) {
                        Log.d(TAG, "session is not null, refresh token...");
                        loginSession.setSession(accessToken);
                        loginSession.setTime(System.currentTimeMillis());
                        Map<String, Object> map = new HashMap<>();
                        map.put("token", accessToken);
                        map.put("uuid", Constants.DEVICE_UUID);
                        HttpRequest<String> tokenRequest = new HttpRequest<>();

                        tokenRequest.postJson("http://" + loginSession.getIp() + ":" + loginSession.getPort()
                                        + "/oneapi/user",
                                new RequestBody("access", "", map), null);
                    } else {
                        // With no session, rebuild one from the most recently stored user so the
                        // new access token has a session to live in.
                        Log.d(TAG, "session is null, refresh user info...");
                        UserInfo userInfo = UserInfoDao.lastUser();
                        if (userInfo == null) {
                            // No stored user means there is nothing to attach the token to, so the
                            // token-saving step below is also skipped.
                            return;
                        }
                        String userSn = userInfo.getSn();
                        String userName = userInfo.getName();
                        UserSettings userSettings = UserSettingDao.getSettings(userName);
                        DeviceInfo deviceInfo = DeviceInfoDao.query(userSn);
                        BackupSettings backupSettings = BackupSettingDao.getSettings(userName, userSn);
                        // Settings are keyed by user name, device info by serial, backup settings
                        // by both; the rebuilt session becomes the current one.
                        loginSession = new LoginSession(userInfo, userSettings, deviceInfo, accessToken,
                                System.currentTimeMillis());
                        loginSession.setBackupSettings(backupSettings);
                        LoginManage.getInstance().setLoginSession(loginSession);
                    }
                    // Looked up by the session user's name, so tokens are saved only if a server
                    // user with that name is stored.
                    OneServerUserInfo oneServerUserInfo = OneServerUserInfoDao.query(loginSession.getUserInfo().getName());
                    if(oneServerUserInfo != null) {
                        FL.d(TAG, "last server userInfo is not null ");
                        oneServerUserInfo.setAccessToken(accessToken);
                        oneServerUserInfo.setRefreshToken(refreshToken);
                        oneServerUserInfo.setAccessTokenTime(accessTokenTime);
                        oneServerUserInfo.setRefreshTokenTime(refreshTokenTime);
                        // Stored in seconds: a current time of 1,700,000,000,000 ms is saved as
                        // 1,700,000,000.
                        oneServerUserInfo.setLoginAt(System.currentTimeMillis() / 1000L);
                        OneServerUserInfoDao.update(oneServerUserInfo);
                        LoginManage.getInstance().setOneServerUserInfo(oneServerUserInfo);
                    }else{
                        FL.d(TAG, "last server userInfo is null ");
                    }
                    Log.d(TAG, "Refresh token complete");
                }

                @Override
                public void onFailure(String url, int code, String msg) {
                    // Failure leaves the stored tokens untouched and only marks that a logout is
                    // needed.
                    needLogOut = true;

                }
            });
            // Sends the request; the listener above handles the result.
            refreshTokenApi.refresh();
        }
    }

    /**
     * 标识是否在执行token刷新.
     */
    private volatile boolean isRefreshing = false;

    /**
     * 执行token刷新,1小时检查一次.
     */
    public synchronized void refreshing() {
        // Created once and reused; stop() clears it, so a later call builds a fresh thread, since
        // a Java thread cannot be started twice.
        if (mThread == null) {
            mThread = new Thread(() -> {
                // isRefreshing is volatile, so a stop() on another thread is seen at the next
                // pass.
                while (isRefreshing) {
                    try {
                        OneServerUserInfo info = LoginManage.getInstance().getOneServerUserInfo();
                        if(info != null) {
                            // Refreshes when the token time minus now, in ms, is at most
                            // 3,600,000; for example, 30 minutes ahead gives 1,800,000, which
                            // refreshes, and a time already past gives a negative value, which
                            // also refreshes.
                            if(info.getAccessTokenTime() - System.currentTimeMillis() <= 1000 * 60 * 60 ) {
                                refreshToken();
                            }
                        }

                        // 一个小时检查一次
                        Thread.sleep(1000 * 60 * 60);
                    } catch (InterruptedException e) {
                        // stop() interrupts the hourly sleep and lands here; the loop then sees
                        // isRefreshing false and exits.
                        e.printStackTrace();
                    }
                }
            });
        }

        // 是否刷新
        if (!isRefreshing) {
            // Set before start() so the thread's first loop check passes.
            isRefreshing = true;

            if (mThread != null) {
                try {
                    // Guarded by the isRefreshing check above, so start runs at most once per
                    // thread between stops.
                    mThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止token刷新.
     */
    public synchronized void stop() {
        // Only a running refresher is stopped; interrupt wakes the sleeping thread, and dropping
        // the reference lets refreshing() create a new one.
        if (isRefreshing) {
            isRefreshing = false;
            mThread.interrupt();
            mThread = null;
        }
    }
}
