/*
 * Serializable bean holding one device's name and status, WAN and LAN addresses, domain, serial,
 * MAC, sid, admin flag, port and version strings, plus a selected flag. It has only getters,
 * setters and toString, with no validation, so any field can be set to any value, including null.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean;

import java.io.Serializable;

public class OneDevice implements Serializable {
    /**
     * Kept as a String here, while the file list APIs take sid as an int.
     */
    private String sid;
    /**
     * These text fields start as null and stay null until their setter runs, so callers reading
     * them must expect null.
     */
    private String deviceName = null;
    private String deviceStatus = null;
    private String deviceWanIp = null;
    private String deviceLanIp = null;
    private String deviceDomain = null;
    private String deviceSn = null;
    private String deviceMac = null;
    private boolean deviceSelected = false;
    /**
     * Admin flag stored as an int, 0 by default; the class gives no meaning to other values.
     */
    private int isAdmin = 0;
    /**
     * Port is a String defaulting to "80", so a device whose port was never set reports "80"
     * rather than null.
     */
    private String port = "80";
    private String version = null;
    private String verNo = null;
    /**
     * Public, so it can be written directly as well as through setDeviceVer.
     */
    public String deviceVer = null;

    public String getDeviceDomain() {
        return deviceDomain;
    }

    public String getDeviceLanIp() {
        return deviceLanIp;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The getter and setter use the SN spelling but read and write deviceSn.
     */
    public String getDeviceSN() {
        return deviceSn;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getDeviceVer() {
        return deviceVer;
    }

    public String getDeviceWanIp() {
        return deviceWanIp;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public String getPort() {
        return port;
    }

    public String getSid() {
        return sid;
    }

    public String getVerNo() {
        return verNo;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDeviceSelected() {
        return deviceSelected;
    }

    public void setDeviceDomain(String deviceDomain) {
        this.deviceDomain = deviceDomain;
    }

    public void setDeviceLanIp(String deviceLanIp) {
        this.deviceLanIp = deviceLanIp;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSN(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setDeviceSelected(boolean deviceSelected) {
        this.deviceSelected = deviceSelected;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setDeviceVer(String deviceVer) {
        this.deviceVer = deviceVer;
    }

    /**
     * Spelled setDeviceWanIP, while the getter is getDeviceWanIp.
     */
    public void setDeviceWanIP(String deviceWanIp) {
        this.deviceWanIp = deviceWanIp;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setVerNo(String verNo) {
        this.verNo = verNo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Lists every field except sid and port.
        return "OneDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceStatus='" + deviceStatus + '\'' +
                ", deviceWanIp='" + deviceWanIp + '\'' +
                ", deviceLanIp='" + deviceLanIp + '\'' +
                ", deviceDomain='" + deviceDomain + '\'' +
                ", deviceSn='" + deviceSn + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceSelected=" + deviceSelected +
                ", isAdmin=" + isAdmin +
                ", version='" + version + '\'' +
                ", verNo=" + verNo +
                ", deviceVer='" + deviceVer + '\'' +
                '}';
    }
}
