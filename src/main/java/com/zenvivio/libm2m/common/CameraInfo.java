/*
 * Holds one camera's connection settings as public fields: login and RTSP credentials, ports,
 * audio push format, recording format and the current P2P link type. The chained setters each
 * assign fields and return the same object, so calls can be strung together. isOnline and isP2P
 * read p2pType against the P2P_TYPE constants.
 */
package com.zenvivio.libm2m.common;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraInfo implements Serializable, Cloneable {
    private final String TAG = CameraInfo.class.getSimpleName();
    public String account = null;
    public int audioChannel = 0;
    public int audioCodec = 0;
    public int audioFormat = 0;
    public int audioSampleRate = 8000;
    public int errorCode = 0;
    /**
     * Starts at P2P_TYPE_OFFLINE, so a fresh object reports isOnline() false until a positive link
     * type is stored.
     */
    public int p2pType = -1;
    public String password = null;
    public String rtsp_user = null;
    public String rtsp_password = null;
    public List<Integer> remotePorts = null;
    public String name = null;
    public String sid = null;
    public String deviceID = null;
    public String RTSP_POINT = null;
    public int RTSP_PORT = 554;
    public int HTTP_PORT = -1;
    public int CMD_PORT = -1;
    public String record_type = "mp4";
    public boolean usedCmdService = true;
    public String userID = null;
    public String userToken = null;
    public static final int P2P_TYPE_LAN = 1;
    public static final int P2P_TYPE_CONNECT = 0;
    public static final int P2P_TYPE_TCP = 2;
    public static final int P2P_TYPE_UDP = 4;
    public static final int P2P_TYPE_RELAY = 8;
    public static final int P2P_TYPE_OFFLINE = -1;

    @Override
    public CameraInfo clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone and the original share one remotePorts
        // list, and a port added through either shows in both.
        return (CameraInfo) super.clone();
    }

    public boolean isOnline() {
        // True for LAN, TCP, UDP and RELAY, which are all positive; false for CONNECT (0) and
        // OFFLINE (-1).
        return this.p2pType > 0;
    }

    public boolean isP2P() {
        // Only TCP (2) and UDP (4) count, so a LAN or RELAY link is online but not P2P.
        return this.p2pType == 2 || this.p2pType == 4;
    }

    public CameraInfo setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public CameraInfo setName(String name) {
        this.name = name;
        return this;
    }

    public CameraInfo setSID(String sid) {
        this.sid = sid;
        return this;
    }

    public CameraInfo setIDPassword(String id, String password) {
        this.account = id;
        this.password = password;
        return this;
    }

    public CameraInfo setRTSPPort(int port) {
        this.RTSP_PORT = port;
        return this;
    }

    public CameraInfo setHttpPort(int port) {
        this.HTTP_PORT = port;
        return this;
    }

    public CameraInfo setCMDPort(int port) {
        this.CMD_PORT = port;
        return this;
    }

    public CameraInfo setRTSPUser(String user, String password) {
        this.rtsp_user = user;
        // Only the password is percent-escaped by Uri.encode so it can sit inside an RTSP URL; the
        // user name is stored as given, and reading rtsp_password back gives the escaped form,
        // e.g. p@ss becomes p%40ss.
        this.rtsp_password = Uri.encode(password);
        return this;
    }

    public CameraInfo setRTSPPoint(String rtsp_point) {
        this.RTSP_POINT = rtsp_point;
        return this;
    }

    public CameraInfo setPort(int[] array) {
        // Appends to any ports already held instead of replacing them; calling it twice with {554}
        // leaves [554, 554].
        if (this.remotePorts == null) {
            this.remotePorts = new ArrayList<>();
        }
        for (int p : array) {
            this.remotePorts.add(Integer.valueOf(p));
        }
        return this;
    }

    public CameraInfo setPort(List<Integer> list) {
        // Keeps the caller's list itself, so later changes to that list change this camera's
        // ports.
        this.remotePorts = list;
        return this;
    }

    public CameraInfo setPushAudio(int audioCodecType, int audioFormatInt, int audioSampleRateInt, int audioChannelInt) {
        this.audioCodec = audioCodecType;
        this.audioFormat = audioFormatInt;
        this.audioSampleRate = audioSampleRateInt;
        this.audioChannel = audioChannelInt;
        return this;
    }

    public CameraInfo setUsedCmdService(boolean used) {
        this.usedCmdService = used;
        return this;
    }

    public CameraInfo setRecordType(String fmt) {
        this.record_type = fmt;
        return this;
    }
}
