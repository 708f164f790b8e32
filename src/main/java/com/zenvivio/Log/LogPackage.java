/*
 * Holds one connection event and turns it into JSON for upload, next to a device description
 * shared by all events. Callers fill the per-event fields after construction. The static device
 * and version fields are set apart from any event (device facts by LogObject.init, versions
 * through the setters) and read by every instance. getM2MJSON gives one array entry per event, and
 * getDeviceJSON gives the single device block sent with each batch.
 */
package com.zenvivio.Log;

import org.json.JSONObject;

public class LogPackage {
    public long speedTime;
    public long connect_time;
    /**
     * Static device facts, shared by every package and overwritten on each init.
     */
    public static boolean HasTelephone = false;
    public static boolean HasNFC = false;
    public static String BLE_Version = "";
    public static boolean EnableBLE = false;
    public static String Carrier = "";
    public boolean HasWifi = false;
    public String appVersion = null;
    public String appVersionCode = null;

    /**
     * Read from android.os.Build once when the class loads; a null value falls back to UNKNOWN.
     */
    public static String Manufacturer, OSVersion, OS;
    public int db_id;

    public String ip;

    static {
        Manufacturer = android.os.Build.MANUFACTURER;
        if (Manufacturer == null)
            Manufacturer = "UNKNOWN";
        OSVersion = android.os.Build.VERSION.RELEASE;
        if (OSVersion == null)
            OSVersion = "UNKNOWN";
        OS = "Android";
    }

    /**
     * Both must be set before a package is built for that package to carry sdk_ver.
     */
    private static String m2mVersion = null;
    private static String zenvivioVersion = null;

    public static String getM2MVersion(){
        return m2mVersion;
    }
    public static String getZenvivioVersion(){
        return zenvivioVersion;
    }

    public static void setM2MVersion(String ver){
        m2mVersion = ver;
    }
    public static void setZenvivioVersion(String ver){
        zenvivioVersion = ver;
    }

    /**
     * Sets defaults for every per-event field; p2pType starts at -1 rather than 0. sdk_ver joins
     * the two version strings with " - ", so 1.2 and 3.4 give "1.2 - 3.4". It stays null if either
     * string is missing at construction time.
     */
    public LogPackage() {
        this.app_id = "";
        this.cid = "";
        this.connect_time = 0;
        this.error_code = 0;
        this.p2pType = -1;
        this.p2pMode = 0;
        this.ping_time = 0;
        this.spend_time = 0;
        this.timestamp = 0;
        this.speedTime = 0;
        this.tag = "";
        this.sdk_ver = null;
        if(zenvivioVersion != null && m2mVersion != null)
            this.sdk_ver = zenvivioVersion+" - "+m2mVersion;
    }

    public String app_id;
    public String cid;
    public int error_code;
    public int p2pMode;
    public int p2pType;
    public int ping_time;
    public int spend_time;
    public long timestamp;
    public String tag;
    public String sdk_ver;

    /**
     * Each put sits in its own try, so one failing key doesn't lose the rest. connect_time,
     * timestamp and AppVersionCode are sent as strings and the other numbers as JSON numbers;
     * conn_tag and rdz_ip carry tag and ip.
     */
    public Object getM2MJSON() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("conn_tag", this.tag);
        } catch (Exception e) {
        }
        try {
            jobj.put("app_id", this.app_id);
        } catch (Exception e) {
        }
        try {
            jobj.put("cid", this.cid);
        } catch (Exception e) {
        }
        try {
            jobj.put("error_code", this.error_code);
        } catch (Exception e) {
        }
        try {
            jobj.put("p2pType", this.p2pType);
        } catch (Exception e) {
        }
        try {
            jobj.put("p2pMode", this.p2pMode);
        } catch (Exception e) {
        }
        try {
            jobj.put("connect_time", String.valueOf(this.connect_time));
        } catch (Exception e) {
        }
        try {
            jobj.put("ping_time", this.ping_time);
        } catch (Exception e) {
        }
        try {
            jobj.put("spend_time", this.spend_time);
        } catch (Exception e) {
        }
        try {
            jobj.put("speed_time", this.speedTime);
        } catch (Exception e) {
        }
        try {
            jobj.put("timestamp", String.valueOf(this.timestamp));
        } catch (Exception e) {
        }
        try {
            // If sdk_ver was null or empty at construction, the version is rebuilt from the
            // statics as they stand now, in the same "a - b" form.
            jobj.put("m2m_ver", this.sdk_ver != null && this.sdk_ver.length()>0 ? this.sdk_ver : zenvivioVersion + " - " + m2mVersion);
        } catch (Exception e) {
        }
        try {
            jobj.put("AppVersion", this.appVersion);
        } catch (Exception e) {
        }
        try {
            jobj.put("AppVersionCode", String.valueOf(this.appVersionCode));
        } catch (Exception e) {
        }
        try {
            jobj.put("Wifi", this.HasWifi);
        } catch (Exception e) {
        }
        try {
            jobj.put("rdz_ip", this.ip);
        } catch (Exception e) {
        }
        return jobj;
    }

    /**
     * Keys contain spaces and are sent as written; the values are the statics, so they reflect the
     * latest init.
     */
    public static Object getDeviceJSON() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("Bluetooth Enabled", EnableBLE);
        } catch (Exception e) {
        }
        try {
            jobj.put("Bluetooth Version", BLE_Version);
        } catch (Exception e) {
        }
        try {
            jobj.put("Carrier", Carrier);
        } catch (Exception e) {
        }
        try {
            jobj.put("Has NFC", HasNFC);
        } catch (Exception e) {
        }
        try {
            jobj.put("Has Telephone", HasTelephone);
        } catch (Exception e) {
        }
        try {
            jobj.put("Manufacturer", Manufacturer);
        } catch (Exception e) {
        }
        try {
            jobj.put("OS Version", OSVersion);
        } catch (Exception e) {
        }
        try {
            jobj.put("Operating System", OS);
        } catch (Exception e) {
        }
        return jobj;
    }
}
