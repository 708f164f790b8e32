/*
 * Holds one set of values read and written through plain getters and setters, with no checks or
 * conversions between them. Each field starts as null or zero. The full constructor fills every
 * field except tip and warning, which are set only through their setters. toString prints every
 * field in declaration order, so an instance can be logged in one line.
 */
package com.lenovo.homeedgeserver.model.upgrade;

import java.util.ArrayList;

public class DeviceVersionInfo {

    /**
     * ver and basever are kept as strings, while verno and baseverno are separate long fields;
     * nothing here keeps a string and its number in step, so callers must set both.
     */
    private String ver = null;
    private long verno = 0;
    private String basever = null;
    private long baseverno = 0;
    private String type = null;
    private String time = null;
    private long size = 0;
    private String url = null;
    /**
     * The three list fields may be null until assigned; getLog, getTip and getWarning return the
     * stored list itself, so changes a caller makes to it show up in this object.
     */
    private ArrayList<String> log = null;
    private ArrayList<String> tip = null;
    private ArrayList<String> warning = null;
    private int force = 0;

    public DeviceVersionInfo() {
    }

    /**
     * tip and warning are not parameters here, so they stay null after this constructor until
     * their setters run.
     */
    public DeviceVersionInfo(String ver, long verno, String basever, long baseverno, String type,
            String time, long size, String url, ArrayList<String> log, int force) {
        this.ver = ver;
        this.verno = verno;
        this.basever = basever;
        this.baseverno = baseverno;
        this.type = type;
        this.time = time;
        this.size = size;
        this.url = url;
        this.log = log;
        this.force = force;
    }

    public String getBasever() {
        return basever;
    }

    public long getBaseverno() {
        return baseverno;
    }

    public int getForce() {
        return force;
    }

    public ArrayList<String> getLog() {
        return log;
    }

    public long getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public ArrayList<String> getTip() {
        return tip;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVer() {
        return ver;
    }

    public long getVerNo() {
        return verno;
    }

    public ArrayList<String> getWarning() {
        return warning;
    }

    public void setBasever(String basever) {
        this.basever = basever;
    }

    public void setBaseverno(long baseverno) {
        this.baseverno = baseverno;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setLog(ArrayList<String> log) {
        this.log = log;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTip(ArrayList<String> tip) {
        this.tip = tip;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVerNo(long verno) {
        this.verno = verno;
    }

    public void setWarning(ArrayList<String> warning) {
        this.warning = warning;
    }

    @Override
    public String toString() {
        // Null strings and lists print as null, and string fields are wrapped in single quotes
        // while numbers are not, for example ver='x', verno=3.
        return "DeviceVersionInfo{" +
                "ver='" + ver + '\'' +
                ", verno=" + verno +
                ", basever='" + basever + '\'' +
                ", baseverno=" + baseverno +
                ", type='" + type + '\'' +
                ", time='" + time + '\'' +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", log=" + log +
                ", tip=" + tip +
                ", warning=" + warning +
                ", force=" + force +
                '}';
    }
}
