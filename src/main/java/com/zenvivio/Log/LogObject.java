/*
 * Collects connection events and debug text for an SDK and ships the events to a remote log
 * service. A lazily created singleton is set up by init, which prepares cache folders, opens a
 * LogDB whose read callback uploads events, fills the device fields shared by LogPackage and
 * starts a background thread that polls the database every ten minutes. The static entry points do
 * nothing until getInstance has created the instance; recording events also needs init to have
 * opened the database, and file logging needs it to have set logPath. Text lines go to files
 * through a single-thread executor, while uploads run through LogSession and, once a response
 * arrives, remove the sent events from the database.
 */
package com.zenvivio.Log;

import android.content.Context;
import android.util.Log;

import com.zenvivio.liborbwebiot.request.ExecutorFactory;
import com.zenvivio.m2m.ORBConnectObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogObject {
    /**
     * Folder for text and crash logs; it stays null when the folder under the external cache dir
     * can't be written, which turns writeLog into a no-op.
     */
    private String logPath = null;
    /**
     * Folder for CSV reports, derived in prepareDirectories; writeLog drops CSV lines while it is
     * null.
     */
    private String reportPath = null;
    /**
     * Mixed into every hash; init fills it with the application's package name only if nothing set
     * it before.
     */
    private String appId = null;

    private static LogObject instance = null;
    /**
     * Event store; it is null before init and after Release, and then saveEvent and checkEvents
     * return at once.
     */
    private LogDB db = null;
    /**
     * Poller started by init; Release interrupts it and clears the reference so a later init
     * starts a new one.
     */
    private Thread checkThread = null;
    private SysInfo sysInfo = null;

    /**
     * Base name of the CSV report file, shared by all callers; CSV lines are dropped while it is
     * null or empty.
     */
    private static String csvName = null;

    /**
     * A single worker, so file appends run off the caller's thread and in the order writeLog
     * queued them.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    public static void V(String tag, String format, Object... args) {
    }

    /**
     * Goes to logcat at info level, and only when the debug flag is on; args are applied with
     * String.format.
     */
    public static void D(String tag, String format, Object... args) {
        if(ORBConnectObject.LOG_DEBUG)
            Log.i(tag, String.format(format, args));
    }

    /**
     * Batch handed to the last upload; the response callback removes it from the database and
     * resets this field to null.
     */
    private List<LogPackage> pendingPackages = null;

    private LogObject() {
    }

    /**
     * Tears down what init built; nulling both fields lets a later init recreate the database and
     * the poller.
     */
    public void Release(){
        if(db!=null){
            db.close();
        }
        db = null;
        if(checkThread != null)
            checkThread.interrupt();
        checkThread = null;
    }

    /**
     * Asks the database to check its stored events; does nothing before init or after Release.
     */
    private void checkEvents() {
        if (db == null)
            return;
        db.checkEventList();
    }

    /**
     * Creates the log folder under the external cache dir, prunes files older than a day, and
     * derives the report folder beside it. If the log folder can't be written, logPath becomes
     * null. When reportPath is still null, the same log-folder check decides whether it is kept,
     * so both stay unset together.
     */
    private void prepareDirectories(Context context) {
            String sdPath = context.getExternalCacheDir()+"/ExampleSDK";
            File sdFolder = new File(sdPath);
            if (!sdFolder.exists()) {
                sdFolder.mkdirs();
            }
            sdPath = sdPath + "/Log";
            sdFolder = new File(sdPath);
            if (!sdFolder.exists()) {
                sdFolder.mkdirs();
            }
        // A logPath set earlier is kept, so only the first call picks the default.
        if (LogObject.this.logPath == null)
            LogObject.this.logPath = context.getExternalCacheDir()+"/ExampleSDK/Log";

        File logFolder = new File(LogObject.this.logPath);
        if(!logFolder.canWrite())
            LogObject.this.logPath = null;
        else {
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            } else {
                // Pruning happens only when the folder already existed, since a new folder has no
                // old files.
                deleteOldFiles(logFolder);
            }
        }

        if (LogObject.this.reportPath == null) {
                LogObject.this.reportPath = context.getExternalCacheDir() + "/Report";

                if (!logFolder.canWrite())
                    LogObject.this.reportPath = null;
                else {
                    File reportFolder = new File(LogObject.this.reportPath);
                    if (!reportFolder.exists()) {
                        reportFolder.mkdirs();
                    }
                }
            }
    }

    private void saveEvent(LogPackage pack) {
        if (db == null)
            return;
        db.insertEvent(pack);
    }

    /**
     * Deletes entries last modified more than 24 hours ago. 24*3600*1000 is 86,400,000 ms, so a
     * file touched 25 hours ago (90,000,000 ms) goes and one touched 23 hours ago stays. A failure
     * on one entry is swallowed and the loop moves on.
     */
    private void deleteOldFiles(File path) {
        String[] paths = path.list();
        // list returns null when the path isn't a readable directory.
        if (paths == null || paths.length == 0)
            return;
        long now = System.currentTimeMillis();
        for (int i = 0; i < paths.length; ++i) {
            try {
                File oldFile = new File(path.getPath() + "/" + paths[i]);
                if (!oldFile.exists())
                    continue;
                long diff = now - oldFile.lastModified();
                if (diff > 24*3600*1000) {
                    LogObject.V("LogObject", "old file " + paths[i]);
                    oldFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one LogPackage from the connection figures plus the app's current Wi-Fi state and
     * version, then stores it for a later upload. The session is never stored as given: cid is the
     * SHA-256 hex of the session followed by appId, so the same session under another app gives a
     * different id.
     */
    private void recordEvent(String session, long connectTime, int error_code, int p2pType, int p2pMode, int spendTime, int speed, String tag, String ip) {
        // these error codes are not reported
        if (error_code == 1005 || error_code == 3100 || error_code == 3101 || error_code == 3900)
            return;
        LogPackage pack = new LogPackage();
        pack.app_id = this.appId;
        pack.cid = sha256Hex(session+this.appId);
        pack.error_code = error_code;
        pack.p2pType = p2pType;
        pack.p2pMode = p2pMode;
        pack.connect_time = connectTime;
        pack.spend_time = spendTime;
        pack.speedTime = speed;
        pack.tag = tag;
        pack.ip = ip;
        // Without init, sysInfo is null and the package keeps its defaults: no Wi-Fi and null
        // versions.
        if (sysInfo != null) {
            pack.HasWifi = sysInfo.isWifiConnected();
            pack.appVersion = sysInfo.getAppVersionName();
            pack.appVersionCode = String.valueOf(sysInfo.getAppVersionCode());
        }
        saveEvent(pack);
    }

    /**
     * Runs a fresh LogSession on the executor from ExecutorFactory.newCachedThreadPool, passing
     * the body as its only parameter; the callback fires when the task completes.
     */
    private void sendRequest(String body, LogSession.LogSessionResponse callback) {
        LogSession request = new LogSession(callback);
        request.executeOnExecutor(ExecutorFactory.newCachedThreadPool(), body);
    }

    /**
     * Appends msg and a CRLF to the file, creating the file if it is missing. The lock on this
     * keeps two appends from interleaving, and any I/O error drops the line.
     */
    private void appendToFile(String file, String msg) {
        synchronized (this) {
            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(file, true);
                fo.write(msg.getBytes());
                String append = "\r\n";
                fo.write(append.getBytes());
                fo.close();
            } catch (Exception e) {
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Picks the target file from type and queues a formatted line for it. CSV goes to
     * reportPath/<csvName>.csv with no time prefix. Crash gets a new crash_ file named to the
     * second and is written even with debug off. Log and any other type go to a per-day file
     * (log_<date>.txt or <type>_<date>.txt), only with debug on. Every type needs logPath set, and
     * non-CSV lines start with a [HH:mm:ss] stamp.
     */
    private void writeLog(String type, String format, Object... args) {
        if (this.logPath == null)
            return;
        if(type == null)
            return;
        String file;
        if(type.equalsIgnoreCase("CSV")) {
            if(csvName==null || csvName.length() == 0)
                return;
            if(this.reportPath == null)
                return;
            file = this.reportPath + "/" + csvName + ".csv";
        }else {
            String today = null;

            if (type.equalsIgnoreCase("crash")) {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                today = format2.format(new Date());
                file = this.logPath + "/crash_" + today + ".txt";
            } else if (type.equalsIgnoreCase("log")) {
                if(!ORBConnectObject.LOG_DEBUG)
                    return;
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                today = format2.format(new Date());
                file = this.logPath + "/log_" + today + ".txt";
            } else {
                if(!ORBConnectObject.LOG_DEBUG)
                    return;
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                today = format2.format(new Date());
                file = this.logPath + "/" + type + "_" + today + ".txt";
            }
        }
        String msg=null;
        if(!type.equalsIgnoreCase("CSV")) {
            SimpleDateFormat format2 = new SimpleDateFormat("[HH:mm:ss] ", Locale.getDefault());
            msg = format2.format(new Date());
            msg += String.format(format, args);
        } else
            msg = String.format(format, args);

        // Copied into finals so the anonymous Runnable can capture them.
        final String f = file;
        final String m = msg;
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                appendToFile(f, m);
            }
        });
    }

    /**
     * Lowercase hex of the SHA-256 of data's bytes in the platform charset. %02x pads each of the
     * 32 digest bytes to two digits, giving 64 characters. Returns an empty string if SHA-256 is
     * unavailable.
     */
    private String sha256Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte b : bytes) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Wraps the shared DEVICE block and one entry per package into a single JSON body and posts
     * it. Packages that fail to serialize are left out, and an empty array sends nothing, leaving
     * those events in the database.
     */
    private void uploadPackages(List<LogPackage> pkgs) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("DEVICE", LogPackage.getDeviceJSON());
        }catch (Exception e){}
        JSONArray array = new JSONArray();
        for (LogPackage p : pkgs) {
            try {
                array.put(p.getM2MJSON());
            } catch (Exception e) {
            }
        }
        if (array.length() > 0) {
            try {
                obj.put("ORBWEBCONNECT", array);
            } catch (Exception e) {
            }
            // Kept so the callback knows what to remove. onResponse does not look at status, so
            // the events are removed whatever status the server returns.
            pendingPackages = pkgs;
            sendRequest(obj.toString(), new LogSession.LogSessionResponse() {
                @Override
                public void onResponse(int status, Object content) {
                    if (pendingPackages != null) {
                        if (db != null)
                            db.cleanEvent(pendingPackages);
                        // This is the same list the database callback passed in, so clearing it
                        // empties that list too.
                        pendingPackages.clear();
                        pendingPackages = null;
                    }
                }
            });
        }
    }

    /**
     * One shared formatter, used only by formatTimestamp.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    private String formatTimestamp() {
        return dateFormat.format(new Date());
    }

    /**
     * Builds a 30-character id from the first and last 8 hex digits of the SHA-256 of hashStr plus
     * appId, followed by the 14-digit yyyyMMddHHmmss local time. Two calls with the same input in
     * the same second give the same id.
     */
    public String getSessionNumber(String hashStr){
        String hash = sha256Hex(hashStr+appId);
        return hash.substring(0, 8) + hash.substring(hash.length() - 8) + formatTimestamp();
    }

    /**
     * Lazily creates the single instance; construction does no setup, so init must follow before
     * events or files are written.
     */
    public static LogObject getInstance() {
        if (LogObject.instance == null)
            LogObject.instance = new LogObject();
        return LogObject.instance;
    }

    /**
     * Repeated calls keep the existing database, poller and appId, but redo the directory setup
     * and refresh the device fields.
     */
    public void init(Context context) {
        this.prepareDirectories(context);

        if (db == null) {
            db = new LogDB(context);
            db.setCB(new LogDB.LogCB() {
                @Override
                public void onRead(boolean ok, List<LogPackage> events) {
                    // Only non-empty, successful reads lead to an upload.
                    if (ok && events != null && events.size() > 0) {
                        uploadPackages(events);
                    }
                }
            });
        }
        sysInfo = SysInfo.getInstance(context);

        // Device facts go into LogPackage statics, so every upload's DEVICE block shares them.
        LogPackage.BLE_Version = sysInfo.getBluetoothVersion();
        LogPackage.EnableBLE = sysInfo.isBluetoothEnabled();
        LogPackage.HasNFC = sysInfo.hasNFC();
        LogPackage.HasTelephone = sysInfo.hasTelephony();
        LogPackage.Carrier = sysInfo.getCurrentNetworkOperator();

        if (checkThread == null) {
            // Waits 30 seconds after start, then checks the database every 10 minutes. An
            // interrupt during either sleep ends the thread, and that is how Release stops it.
            checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    while (!Thread.currentThread().isInterrupted()) {
                        checkEvents();
                        try {
                            Thread.sleep(10 * 60 * 1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            });
            checkThread.start();
        }

        if (this.appId == null)
            this.appId = context.getApplicationContext().getPackageName();
    }

    /**
     * Reports a connection attempt with spendTime fixed at 0; the event is dropped if no instance
     * exists yet.
     */
    public static void P2PConnectInfo(String sn, long connectTime, int error_code, int type, int p2pMode, int speed, String tag, String ip) {
        if (LogObject.instance != null)
            LogObject.instance.recordEvent(sn, connectTime, error_code, type, p2pMode, 0, speed, tag, ip);
    }

    /**
     * Reports a disconnect: code goes into the p2pType slot, error_code and connectTime are 0, and
     * ip is empty.
     */
    public static void P2PDisconnectInfo(String sn, int code, int p2pMode, int spendTime, String tag) {
        if (LogObject.instance != null)
            LogObject.instance.recordEvent(sn, 0, 0, code, p2pMode, spendTime, 0, tag, "");
    }

    public void trackHttpConnectInfo(String url, String tag, String code, String speedTime, String method) {
    }

    public static void HttpConnectInfo(String path, String tag, String code, String speedTime, String method) {
        if (LogObject.instance != null)
            LogObject.instance.trackHttpConnectInfo(path, tag, code, speedTime, method);
    }

    /**
     * Writes to the daily log_ file, which only happens with debug on.
     */
    public static void L(String format, Object... args) {
        if (LogObject.instance != null)
            LogObject.instance.writeLog("log", format, args);
    }

    /**
     * The tag doubles as the file type: crash, CSV and log get their special handling, and any
     * other tag names its own daily file.
     */
    public static void L(String tag, String format, Object... args) {
        if (LogObject.instance != null)
            LogObject.instance.writeLog(tag, format, args);
    }

    /**
     * Static, so it applies to every later CSV line.
     */
    public static void setCSVName(String name){
        csvName = name;
    }
}
