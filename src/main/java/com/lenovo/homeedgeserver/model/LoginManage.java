/*
 * Process-wide singleton that holds the current login session, the server user info, the M2M
 * device manager reference and an auto-logout flag. The login state is derived from the session
 * rather than stored: isLogin checks four session values for null. logout() persists the user as
 * logged out and clears only the session token, keeping the session object itself. No method is
 * synchronized.
 */
package com.lenovo.homeedgeserver.model;

import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.bean.UserInfo;
import com.lenovo.homeedgeserver.db.dao.UserInfoDao;
import com.zenvivio.libm2m.manager.M2MDeviceManager;

public class LoginManage {
    private static final String TAG = LoginManage.class.getSimpleName();
    private static final LoginManage INSTANCE = new LoginManage();
    private LoginSession loginSession = null;
    private OneServerUserInfo oneServerUserInfo = null;
    private M2MDeviceManager m2mDeviceManager = null;
    /**
     * Starts as true and is only read or written through its accessors.
     */
    private boolean autoLogoutM2m = true;

    private LoginManage() {
    }

    public static LoginManage getInstance() {
        return INSTANCE;
    }

    public LoginSession getLoginSession() {
        return loginSession;
    }

    public M2MDeviceManager getM2mDeviceManager() {
        return m2mDeviceManager;
    }

    public OneServerUserInfo getOneServerUserInfo() {
        return oneServerUserInfo;
    }

    public boolean isAutoLogoutM2m() {
        return autoLogoutM2m;
    }

    /**
     * A null in any of the four checks counts as logged out, so clearing just the token in
     * logout() is enough to make this false.
     */
    public boolean isLogin() {
        return loginSession != null &&
                loginSession.getUserInfo() != null &&
                loginSession.getDeviceInfo() != null &&
                loginSession.getSession() != null;
    }

    /**
     * Does nothing when not logged in, so repeated calls are harmless. The user record is written
     * to the database before the token is cleared, keeping the rest of the session for later
     * reads.
     */
    public void logout() {
        if (isLogin()) {
            final UserInfo userInfo = loginSession.getUserInfo();
            userInfo.setLogout(true);
            UserInfoDao.update(userInfo);
            loginSession.setSession(null);
        }
    }

    public void setAutoLogoutM2m(boolean autoLogoutM2m) {
        this.autoLogoutM2m = autoLogoutM2m;
    }

    public void setLoginSession(LoginSession loginSession) {
        this.loginSession = loginSession;
    }

    public void setM2mDeviceManager(M2MDeviceManager m2mDeviceManager) {
        this.m2mDeviceManager = m2mDeviceManager;
    }

    public void setOneServerUserInfo(OneServerUserInfo oneServerUserInfo) {
        this.oneServerUserInfo = oneServerUserInfo;
    }
}
