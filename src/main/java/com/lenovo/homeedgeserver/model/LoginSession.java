/*
 * Snapshot of one login: user, user settings, device, session token, a time value and optional
 * backup settings. The device's address is derived on demand, choosing the LAN or WAN IP by the
 * device's LAN flag but always pairing it with the LAN port field. The fields are mutable:
 * LoginManage clears the token on logout, and M2mManage overwrites the device's LAN port with a
 * local P2P port.
 */
package com.lenovo.homeedgeserver.model;

import com.lenovo.homeedgeserver.db.bean.BackupSettings;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.bean.UserInfo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;

public class LoginSession {
    private DeviceInfo deviceInfo;
    private UserInfo userInfo;
    private UserSettings userSettings;
    private String session;
    /**
     * Stored exactly as passed in; nothing here gives it a unit or checks it.
     */
    private long time;
    /**
     * Not set by the constructor, so it stays null until setBackupSettings is called.
     */
    private BackupSettings backupSettings = null;

    public LoginSession(UserInfo userInfo, UserSettings userSettings, DeviceInfo deviceInfo,
                        String session, long time) {
        this.userInfo = userInfo;
        this.userSettings = userSettings;
        this.deviceInfo = deviceInfo;
        this.session = session;
        this.time = time;
    }

    public BackupSettings getBackupSettings() {
        return backupSettings;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Delegates directly, so it throws if userSettings is null.
     */
    public String getDownloadPath() {
        return userSettings.getDownloadPath();
    }

    /**
     * Returns null when there is no device; otherwise a device with isLan() true yields its LAN
     * IP, and any other yields its WAN IP.
     */
    public String getIp() {
        if (deviceInfo == null) {
            return null;
        }
        if (deviceInfo.isLan()) {
            return deviceInfo.getLanIp();
        } else {
            return deviceInfo.getWanIp();
        }
    }

    /**
     * Returns the LAN port even in WAN mode, because that field also receives the local port
     * mapped over P2P.
     */
    public String getPort() {
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.getLanPort();
    }

    public String getSession() {
        return session;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        if (deviceInfo != null) {
            return ("http://" + (deviceInfo.isLan() ? deviceInfo.getLanIp() : deviceInfo.getWanIp()) + ":" + deviceInfo.getLanPort());
        }
        return null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * Only an admin value of exactly 1 counts as admin; this throws if userInfo is null.
     */
    public boolean isAdmin() {
        return userInfo.getAdmin() == 1;
    }

    public void setBackupSettings(BackupSettings backupSettings) {
        this.backupSettings = backupSettings;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

}
