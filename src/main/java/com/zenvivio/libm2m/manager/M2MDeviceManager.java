/*
 * Keeps one device session connected through the shared connection manager singleton and reports
 * its state to the app as broadcast intents. Construction stores the device info and starts the
 * timeout window. After that, each network change (and each lost connection) tears down and
 * schedules a connect. That connect runs on a lazily created handler thread, where connectDevice
 * starts a multi-path connect whose three listeners update the shared state. Successes and final
 * failures are broadcast; other failures go through handleConnectError back to scheduleConnect.
 * State shared across these paths is cameraInfo.p2pType (-1 none, 0 attempt running, positive
 * connection type), cameraInfo.errorCode, autoConnect and lastConnectTime. The static
 * initializeSDK must succeed before connecting, or getDeviceIp reports error 3100.
 */
package com.zenvivio.libm2m.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;

import com.zenvivio.Log.LogObject;
import com.zenvivio.Log.LogPackage;
import com.zenvivio.Log.PingTool;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.liborbwebiot.ORBConnectionManager;
import com.zenvivio.liborbwebiot.ZenvivioLANManager;
import com.zenvivio.liborbwebiot.ZenvivioM2MSDK;
import com.zenvivio.liborbwebiot.ZenvivioP2PManager;
import com.zenvivio.m2m.ErrorObject;
import com.zenvivio.m2m.ORBConnectObject;
import com.zenvivio.m2m.ORBConnectTask;
import com.zenvivio.m2m.P2PManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class M2MDeviceManager implements DeviceApi {

    /**
     * Also read and written by P2PConnectionLostListener; p2pType and errorCode here are what
     * every status broadcast reports.
     */
    CameraInfo cameraInfo;
    private Context appContext = null;
    private long connectCount = 0;
    private boolean initialized;
    /**
     * Set by connectDevice and cleared by the result listener, disconnect and release; together
     * with p2pType 0 it stops a second attempt from starting while one is running.
     */
    private boolean connecting;
    /**
     * Static, so the setting applies to every instance created after it is set; initConnection
     * reads it when building the log tag.
     */
    private static boolean hideSessionId;
    private static boolean useDomainName;

    /**
     * Starts at NetworkStatusInit so onNetworkChange can tell its first call apart; any value
     * above NetworkStatusNotReachable counts as reachable.
     */
    int networkType = NetworkStatusInit;
    private String rtspPoint = null;
    String tag;
    /**
     * Cleared by CloseConnect and set by RestartConnect; when false, no retry is scheduled and
     * disconnect broadcasts its result.
     */
    boolean autoConnect = true;
    /**
     * Start of the current timeout window, compared against connectTimeout; reset on construction,
     * network change, lost connection, reconnect and a lost-listener retry.
     */
    long lastConnectTime = -1;

    /**
     * Negative means no time limit; with exactly 0, scheduleConnect broadcasts 1005 but still goes
     * on to schedule the attempt.
     */
    private long connectTimeout = -1;
    public M2MDeviceManager(Context context, String SessionID, String accountID, String accountPwd, long timeoutMillis){
        // Each constructor builds or takes a CameraInfo and defers to initConnection; overloads
        // without a timeout set -1.
        this.connectTimeout = timeoutMillis;
        CameraInfo cinfo = new CameraInfo()
                .setSID(SessionID)
                .setIDPassword(accountID, accountPwd);
        initConnection(context, cinfo);
    }

    public M2MDeviceManager(Context context, String SessionID, String accountID, String accountPwd){
        connectTimeout = -1;
        CameraInfo cinfo = new CameraInfo()
                .setSID(SessionID)
                .setIDPassword(accountID, accountPwd);
        initConnection(context, cinfo);
    }

    public M2MDeviceManager(Context context, CameraInfo cinfo){
        connectTimeout = -1;
        initConnection(context, cinfo);
    }

    public M2MDeviceManager(Context context, CameraInfo cinfo, long timeoutMillis){
        this.connectTimeout = timeoutMillis;
        initConnection(context, cinfo);
    }

    public M2MDeviceManager(Context context, String SessionID){
        connectTimeout = -1;
        CameraInfo cinfo = new CameraInfo()
                .setSID(SessionID);
        initConnection(context, cinfo);
    }

    public M2MDeviceManager(Context context, String SessionID, long timeoutMillis){
        this.connectTimeout = timeoutMillis;
        CameraInfo cinfo = new CameraInfo()
                .setSID(SessionID);
        initConnection(context, cinfo);
    }

    /**
     * @param enable true is display development log, false is display release log
     * */
    public static void setupLog(boolean enable){
        ORBConnectObject.setupLog(enable);
    }

    /**
     setup ap domain or ip*/
    public static void setUsedDomainName(boolean on){
        // Read by initializeSDK and showVersion, so set it before initializeSDK; when on,
        // connectDevice connects to the SDK host name instead of a resolved IP.
        useDomainName = on;
    }

    public static boolean hostIsListening(){
        return ZenvivioLANManager.getInstance().isListening();
    }

    public static String getZenvivioM2MVersion(){
        return ORBConnectionManager.getVersion();
    }

    public static String getVersion(){
        return "1.4.17";
    }

    /**
     * must set liborbweblog version for log
     * */
    private static void initSdkLog(){
        // Only fills in the version when none is set yet, so a value set earlier is kept.
        if(LogPackage.getM2MVersion() == null || LogPackage.getM2MVersion().length() == 0)
            LogPackage.setM2MVersion(M2MDeviceManager.getVersion());

        ORBConnectionManager mConnectManager = ORBConnectionManager.getInstance();
    }


    /**
     * @return false isi initialized fail. please see console log. */
    public static boolean initializeSDK(){
        ZenvivioM2MSDK SDK = ZenvivioM2MSDK.getInstance();
        // Domain mode must be passed to the SDK before the IP is requested below.
        SDK.setupDonameAddress(useDomainName);
        initSdkLog();
        showVersion();
        // Resets the shared type so the next onNetworkChange on any instance sees a change and
        // restarts pinging.
        _netType = NetworkStatusInit;
        if(!useDomainName) {
            // Without domain names a resolved IP is required; null here makes the call return
            // false and later connects fail with 3100.
            String ip = SDK.getIP();
            PingTool.getInstance().StartPingWithAddress(ip);
            return ip != null;
        }else
            return true;
    }

    public static boolean initializeSDKRDZ(String rdz) {
        // The domain is set before initializeSDK so the IP lookup uses it.
        ZenvivioM2MSDK.setRDZDomain(rdz);
        return initializeSDK();
    }

    public static boolean initializeSDKWithChina(){
        ZenvivioM2MSDK.setRegion(1);
        return initializeSDK();
    }

    /**
     release sdk for socket and listener*/
    public static void uninitializeSDK(){
        ZenvivioM2MSDK.getInstance().releaseSDK();
    }

    public static void showVersion(){
        if(ORBConnectObject.LOG_DEBUG)
            Log.i("M2M", ( (useDomainName)? "ZenvivioSDK CA Version : " : "ZenvivioSDK Version : ")+getZenvivioM2MVersion()+" - "+getVersion());
    }

    public interface onLanSearchListener{
        void onComplete(HashMap<String, String> clients);
    }

    public static void stopHostByLan(){
        ZenvivioLANManager.getInstance().StopHostListen();
    }

    public static void hideSessionID(boolean on){
        hideSessionId = on;
    }

    /**
     * @param target server name for same device.
     * */
    public static void startHostByLan(String target){
        ZenvivioLANManager mLANManager = ZenvivioLANManager.getInstance();
        mLANManager.StartHostListen(target);
    }

    /**
     * use async method to get clients
     * @param targets target client name for filter
     * @param complete the callback for complete event of search
     * */
    public static void startClientByLan(final String[] targets, final onLanSearchListener complete){

        // QueryClientIP runs on this new thread, so the listener is also called there, not on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> result = ZenvivioLANManager
                        .getInstance()
                        .QueryClientIP(targets);
                // A null listener is allowed; the result is then dropped.
                if( complete!= null ){
                    complete.onComplete(result);
                }
            }
        }).start();
    }

    private void initConnection(final Context context, CameraInfo cinfo)
    {
        ZenvivioM2MSDK.getInstance().initConfig(context);
        initSdkLog();
        // With no sid the tag stays null; hideSessionId must be set before construction to keep
        // the sid out of the tag.
        if(cinfo.sid != null)
            tag = (hideSessionId)? "M2M :" : "M2M : " + cinfo.sid;

        this.appContext = context;
        this.cameraInfo = cinfo;
        logDebug(tag, "new Object");
        // initialized becomes the default retry flag in scheduleConnect.
        initialized = true;

        lastConnectTime = System.currentTimeMillis();
    }

    private void logDebug(String tag, String msg){
        if(ORBConnectObject.LOG_DEBUG)
            Log.i(tag, msg);
    }

    /**
     * Network states passed in by the app through onNetworkChange.
     */
    public static final int NetworkStatusInit = -2;
    public static final int NetworkStatusNotReachable = -1;
    public static final int NetworkStatusReachableViaWWAN = 0;
    public static final int NetworkStatusReachableViaWiFi = 1;

    /**
     * Static and shared by all instances, so the ping restart below runs once per real change, not
     * once per instance.
     */
    public static int _netType = NetworkStatusInit;

    @Override
    public void onNetworkChange(int type)
    {
        // True only before the first call has stored a type.
        boolean firstNetworkChange = (networkType == NetworkStatusInit);

        long now = System.currentTimeMillis();
        boolean ignoreTimeOut = false;
        if(type != networkType){
            logDebug(tag, "onNetworkChange "+networkType+" -> "+type+" ("+cameraInfo.p2pType+")");
        }else{
            logDebug(tag, "onNetworkChange time "+(now - lastNetworkChangeTime));
            // A repeat of the same type within 300 ms is dropped; the lastNetworkChangeTime > 0
            // check lets the very first call through. Example: WiFi at t=1000 then WiFi at t=1200
            // gives 200 < 300, so the second is ignored.
            ignoreTimeOut = now - lastNetworkChangeTime < 300 && lastNetworkChangeTime > 0;
        }

        // Updated even when the call is ignored, so a steady burst of repeats keeps being dropped.
        lastNetworkChangeTime = now;
        if(ignoreTimeOut)return;

        LogObject.L(cameraInfo.sid, "["+cameraInfo.sid+"] "+"onNetworkChange : "+networkType+" -> "+type);

        networkType = type;
        if(_netType != type){
            _netType = type;
            // Only WWAN or WiFi can reach the server, so pinging starts only for those.
            if(type > NetworkStatusNotReachable) {
                ZenvivioM2MSDK m2Msdk =  ZenvivioM2MSDK.getInstance();
                if(m2Msdk.getIP() != null)
                    PingTool.getInstance().StartPingWithAddress(m2Msdk.getIP());
            }
        }

        final boolean first = firstNetworkChange;
        // The teardown and scheduling run on a new thread so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lastConnectTime = System.currentTimeMillis();
                // Any attempt or connection (p2pType 0 or positive) is ended before a new one is
                // scheduled.
                if(cameraInfo.p2pType != -1)
                    disconnect();

                if(networkType > NetworkStatusNotReachable)
                {
                    if(!autoConnect){
                        logDebug(tag, "M2M onNetworkChange [DISABLE AUTO CONNECT] sdk will be not retry.");
                        return;
                    }

                    // The delay is in milliseconds: the first change after construction connects
                    // after 1 ms (SECOND), later changes after 3000 ms.
                    if(first)
                        scheduleConnect(SECOND, networkType, 1);
                    else
                        scheduleConnect(WAIT_3_SECOND, networkType, 2);
                }
                else
                {
                    // The handler exists only after some scheduleConnect call; before that, an
                    // unreachable network sends no broadcast.
                    if( handler != null && autoConnect )
                        handler.sendEmptyMessage(BROADCAST_CONNECT_STATUS);
                }
            }
        }).start();
    }

    void disconnectWithError(int errCode){
        // Broadcasts the current cameraInfo.p2pType with errCode as the error code, so callers set
        // p2pType before calling.
        broadcastStatusChange(errCode, null, 0L);
    }

    void scheduleConnect(final int wait, final int ntype, final int type){
        // The timeout is checked before each scheduled attempt. Example: timeout 10000, window
        // start 0, now 12000 gives 12000 > 10000, so error 1005 is broadcast and nothing is
        // scheduled.
        if(connectTimeout >= 0){
            long now = System.currentTimeMillis();
            logDebug(tag, "used time " + (now - lastConnectTime) + " < set timeout "+connectTimeout+" ?");
            if(now - lastConnectTime > connectTimeout){

                logDebug(tag, "connection timeout!");
                cameraInfo.p2pType = -1;
                cameraInfo.errorCode = 1005;
                disconnectWithError(1005);
                if(connectTimeout > 0)
                    return;
            }
        }

        // The handler is still built when retry is false, so later status messages have somewhere
        // to go.
        boolean retry = initialized;
        if(ntype == NetworkStatusNotReachable){
            retry = false;
            logDebug(tag, "network_type not ready --> "+ntype);
        }

        // Created on first use and again after release has dropped both.
        if(handlerThread == null){
            handlerThread = new HandlerThread("ConnectHandler-"+System.currentTimeMillis());
            handlerThread.start();
        }

        if(handler == null && handlerThread != null){
            // getLooper waits for the new thread's looper and gives null if that thread has
            // already ended.
            Looper looper = handlerThread.getLooper();
            if(looper != null){
                handler = new Handler(looper){

                    @Override
                    public void handleMessage(Message msg) {
                        // Connect attempts and status broadcasts both run on this one thread, so
                        // they never overlap each other.
                        if(msg.what == BROADCAST_CONNECT_EVENT){
                            connectIfSidSet();
                        }

                        if(msg.what == BROADCAST_CONNECT_STATUS){
                            broadcastCurrentStatus();
                        }
                    }
                };
    
            }
        }

        // Drops a connect that is still queued, so only the latest schedule fires.
        if(handler != null)
            handler.removeMessages(BROADCAST_CONNECT_EVENT);

        if(retry){
            ORBConnectionManager connectionManager = ORBConnectionManager.getInstance();

            // Stops any attempt still running for this sid before queuing the next one.
            connectionManager.InterruptConnectWithSID(cameraInfo.sid);
    
            logDebug(tag, "Next connection time " + wait);
            if (handler != null)
                handler.sendEmptyMessageDelayed(BROADCAST_CONNECT_EVENT, wait);
        }
    }

    private void notifyStatus(int type, long connectionTime){
        broadcastStatusChange(type, null, connectionTime);
    }

    private void broadcastStatusChange(int type, String msg, long connectionTime)
    {
        // The error suffix is added only when p2pType is -1, that is, for failures.
        String logMsg = "["+cameraInfo.sid+"] "+"change status : "+cameraInfo.p2pType;
        if(cameraInfo.p2pType == -1)
            logMsg += " error "+type;
        LogObject.L(cameraInfo.sid, logMsg);

        logMsg = "change status : "+cameraInfo.p2pType;
        if(cameraInfo.p2pType == -1)
            logMsg += " error "+type;
        logDebug(tag, logMsg);

        // Without a context the status is only logged.
        if(appContext == null)
        {
            logDebug(tag, "App context is null... not send broadcast");
            return;
        }

        Intent intent = new Intent("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SID", cameraInfo.sid);
        // KEY_TYPE carries the connection state, while KEY_ERROR_CODE carries the type argument.
        bundle.putInt("KEY_TYPE", cameraInfo.p2pType);
        bundle.putInt("KEY_ERROR_CODE", type);
        if(msg != null)
            bundle.putString("KEY_ERROR_MSG", msg);
        // The ping time is added only once the ping tool has an average above zero.
        if(PingTool.getInstance().mAvg > 0){
            bundle.putInt("KEY_PINGTIME", PingTool.getInstance().getPingTime());
        }
        // The connection time is sent only with a live connection (p2pType > 0).
        if(cameraInfo.p2pType > 0)
            bundle.putInt("KEY_CONNECTION_TIME", (int) connectionTime);

        bundle.putString("KEY_CLASS_NAME", appContext.getClass().toString());
        intent.putExtra("P2P_STATUS_CHANGE", bundle);
        appContext.sendBroadcast(intent);
    }

    private HandlerThread handlerThread = null;
    private Handler handler = null;

    private long lastNetworkChangeTime = 0;

    private ORBConnectTask.ConnectionResultListener connectionResultListener = new ORBConnectTask.ConnectionResultListener() {

        @Override
        public void onComplete(ORBConnectTask connectTask, ErrorObject errorObject) {
            // Called when a connect attempt ends, with the task null on some failures; the outcome
            // becomes either a status change or a retry decision.
            connecting = false;
            boolean statusChange = false;
            boolean retry = false;
            if(connectTask != null){
                if(connectTask.m2mConnectionType > 0){
                    String type = "RELAY";

                    // m2mConnectionType is a bit mask for the log label: bit 1 means LAN, bits 2
                    // or 4 mean P2P, anything else is labeled relay. Example: 3 is LAN because bit
                    // 1 is set, 4 is P2P, 8 is RELAY.
                    if( (connectTask.m2mConnectionType & 1) > 0 )
                        type = "LAN";
                    else if( (connectTask.m2mConnectionType & 6) > 0 )
                        type = "P2P";
                    logDebug(tag, type+" onConnect : ("+connectTask.m2mConnectionType+")  T:" + connectTask.getConnectTime());

                } else {
                    logDebug(tag, "onConnect fail mode "+connectTask.connect_mode+" " + errorObject.error_code);
                }

                // With a live connection, only a positive smaller type replaces it. Example:
                // current 4, new 1 is a change; new 8 is ignored. With no live connection any
                // positive type is a change, and a non-positive one asks for a retry.
                if(cameraInfo.p2pType > 0)
                    statusChange = connectTask.m2mConnectionType > 0 && connectTask.m2mConnectionType < cameraInfo.p2pType;
                else if(connectTask.m2mConnectionType > 0){
                    statusChange = true;
                }else
                    retry = true;

            }else {
                // A null task is treated as a failed attempt; errorObject is read here, so it is
                // expected to be set.
                logDebug(tag, "connect fail -> " + errorObject.error_code +" "+errorObject.errorMessage);
                retry = true;
            }

            if(statusChange){
                logDebug(tag, "connect Type "+cameraInfo.p2pType+" -> "+connectTask.m2mConnectionType);

                cameraInfo.p2pType = connectTask.m2mConnectionType;
                cameraInfo.errorCode = 0;
                broadcastStatusChange(0, null, connectTask.getConnectTime());
            }

            // Retries only while the state is still 0; another result may already have set it.
            if( retry && cameraInfo.p2pType == 0) {
                ORBConnectionManager ConnManager = ORBConnectionManager.getInstance();
                long now = System.currentTimeMillis();

                // Once the window has passed, the error is broadcast only if no other attempt for
                // this sid is still going; either way the retries stop.
                if(connectTimeout > 0 && now - lastConnectTime > connectTimeout) {
                    if (ConnManager.getGoing(cameraInfo.sid) == null) {
                        cameraInfo.p2pType = -1;
                        cameraInfo.errorCode = errorObject.error_code;
                        disconnectWithError(errorObject.error_code);
                    }
                    return;
                }

                // With no timeout, the first failure is final and no retry is scheduled.
                if(connectTimeout < 0){
                    if (ConnManager.getGoing(cameraInfo.sid) == null) {
                        cameraInfo.p2pType = -1;
                        cameraInfo.errorCode = errorObject.error_code;
                        disconnectWithError(errorObject.error_code);
                    }
                    return;
                }else if(connectTask != null){
                    if (ConnManager.getGoing(cameraInfo.sid) == null) {
                        handleConnectError(errorObject.error_code);
                    }
                }
            }
        }
    };

    private ORBConnectTask.SpeedTimeListener speedTimeListener = new ORBConnectTask.SpeedTimeListener() {

        @Override
        public void onComplete(ORBConnectTask connectTask) {
            // Speed results are only broadcast when there is a context to send them through.
            if(appContext == null)return;

            Intent intent = new Intent("BROADCAST_P2P_SPEED_TIME");
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SID", connectTask.SessionID);
            bundle.putInt("KEY_TYPE", connectTask.m2mConnectionType);
            bundle.putInt("KEY_SPEED_TIME", connectTask.speedObject.Avg);
            bundle.putInt("KEY_SPEED_SEND", connectTask.speedObject.SendCount);
            bundle.putInt("KEY_SPEED_RECEIVE", connectTask.speedObject.ReceiveCount);
            bundle.putInt("KEY_SPEED_MAX", connectTask.speedObject.Max);
            bundle.putInt("KEY_SPEED_MIN", connectTask.speedObject.Min);
            if(PingTool.getInstance().mAvg > 0)
                bundle.putInt("KEY_PINGTIME", PingTool.getInstance().getPingTime());

            bundle.putString("KEY_CLASS_NAME", appContext.getClass().toString());
            intent.putExtra("P2P_SPEED_TIME", bundle);
            // Stats are sent only for the connection type currently in use, so results from a
            // replaced connection are dropped.
            if (cameraInfo.p2pType == connectTask.m2mConnectionType)
                appContext.sendBroadcast(intent);
        }
    };

    /**
     * Used as a millisecond delay, so this means 1 ms.
     */
    private static final int SECOND = 1;
    private static final int BROADCAST_CONNECT_EVENT = 200;

    /**
     * Default retry delay in seconds; handleConnectError multiplies it by 1000.
     */
    private static final int NORMAL_ERROR = 6;
    private static final int WAIT_3_SECOND = 3000;

    private static final int BROADCAST_CONNECT_STATUS = 201;

    /**
     * A null task counts as type -1; on a change it clears errorCode, broadcasts with the task's
     * connect time and returns true.
     */
    private boolean updateConnectionType(ORBConnectTask connectTask){
        int mType = -1;
        if(connectTask != null)
            mType = connectTask.m2mConnectionType;
        if(cameraInfo.p2pType != mType){
            logDebug(tag, "p2pType "+cameraInfo.p2pType+" -> "+mType);
            cameraInfo.p2pType = mType;
            cameraInfo.errorCode = 0;
            notifyStatus(0, (connectTask != null)? connectTask.getConnectTime() : 0);
            return true;
        }

        logDebug(tag, "p2pType "+cameraInfo.p2pType+" no change");
        return false;
    }

    private ORBConnectTask.ConnectionLostListener connectionLostListener = new ORBConnectTask.ConnectionLostListener() {

        @Override
        public void onConnectionLost(String sid, int lostType) {
            // Ignores events for other sessions and when this instance has no sid.
            if(sid == null || sid.length() == 0)return;
            if(cameraInfo == null)return;
            if(cameraInfo.sid == null || cameraInfo.sid.length() == 0)return;
            if(!sid.equals(cameraInfo.sid))return;

            LogObject.L(sid, "["+sid+"] M2M onConnectionLost : "+lostType+" errorcode "+cameraInfo.errorCode);
            logDebug(tag, "disconnect, lost type "+lostType+" code "+cameraInfo.errorCode);
            ORBConnectTask connectTask = ORBConnectionManager.getInstance().getConnectionWithSID(sid);

            // A negative errorCode is taken as an authentication failure, so no retry follows.
            if(cameraInfo.errorCode < 0){
                logDebug(tag, "M2M Lost connect errorcode "+cameraInfo.errorCode+" mean auth fail.");
                return;
            }

            // Re-reads the type from whatever connection the manager still holds; if one remains
            // (p2pType not -1) nothing more is needed.
            boolean changed = updateConnectionType(connectTask);
            if(cameraInfo.p2pType != -1)return;

            lastConnectTime = System.currentTimeMillis();
            if(!autoConnect){
                logDebug(tag, "M2M Lost connect [DISABLE AUTO CONNECT] sdk will be not retry.");
                return;
            }

            String logMsg = "M2M Lost connect network type  "+networkType;
            // On a reachable network it retries after 3000 ms; otherwise it broadcasts only if the
            // type just changed, so the loss is not reported twice.
            if(networkType > NetworkStatusNotReachable){
                logDebug(tag, logMsg+" sdk will be retry.");
                scheduleConnect(WAIT_3_SECOND, networkType, 7);
                return;
            }

            logDebug(tag, logMsg+" sdk will be not retry.");
            if(changed)
                disconnectWithError(cameraInfo.errorCode);
        }
    };

    private void broadcastCurrentStatus(){
        broadcastStatusChange(0, null, 0);
    }

    private void handleConnectError(int error){
        // Errors 3100, 1003, 1005, -2 and -1 always end the attempts; with autoConnect off, so
        // does any nonzero error.
        boolean shouldDisconnect = false;

        if (error == 3100
                || error == 1003
                || error == 1005
                || error == -2
                || error == -1
                ) {

            shouldDisconnect = true;
        }

        if(error != 0 && !autoConnect)
            shouldDisconnect = true;

        // The state is set to failed before both paths, so the broadcast or later retry starts
        // from -1.
        cameraInfo.p2pType = -1;
        cameraInfo.errorCode = error;
        if(shouldDisconnect) {
            disconnectWithError(error);
            return;
        }

        // Delay in seconds: -3, 3011 and 3012 use adjustRetryDelay(30); 3000 switches the server
        // IP and uses adjustRetryDelay(1); 3001 and 3002 wait 3; everything else waits 6.
        int waitSecond = (error == -3)? adjustRetryDelay(30) : NORMAL_ERROR;
        if (error == 3011 || error == 3012) {
            waitSecond = adjustRetryDelay(30);
        } else if (error == 3000) {
            ZenvivioM2MSDK.getInstance().changeIP();
            waitSecond = adjustRetryDelay(1);
        } else if (error == 3001
                || error == 3002) {
            waitSecond = 3;
        }

        if(autoConnect) {
            logDebug(tag, "error : " + error + " retry ...");
            scheduleConnect(waitSecond*1000, networkType, 5);
        }
    }

    private int adjustRetryDelay(int second){
        // With a timeout of at least 6000 ms the given delay is replaced by the whole seconds left
        // in the window. Example: timeout 20000 ms, elapsed 5500 ms gives (20000 - 5500) / 1000 =
        // 14.
        if(connectTimeout >= 1000*6){
            long now = System.currentTimeMillis();
            second = (int) ( connectTimeout - (now - lastConnectTime) ) / 1000;
        }
        return second;
    }

    private void reconnect()
    {
        // Clearing the state before endConnection means disconnect-style broadcasts are not sent
        // here; the next status comes from the attempt.
        cameraInfo.p2pType = -1;
        cameraInfo.errorCode = 0;

        endConnection();
        this.lastConnectTime = System.currentTimeMillis();
        // A fresh window and a 20 ms delay make the restart almost immediate.
        scheduleConnect(20, networkType, 3);
    }

    private boolean endConnection(){
        return ORBConnectionManager.getInstance().endConnectionWithSID(cameraInfo.sid);
    }

    private String getDeviceIp(){
        ZenvivioM2MSDK sdk = ZenvivioM2MSDK.getInstance();
        String host = sdk.getIP();

        // A missing IP ends the attempt with error 3100, and connectDevice stops on the null
        // return.
        if(host == null){
            logDebug("ZenvivioSDK", "M2M DNS error. need call api initializeSDK");
            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 3100;
            disconnectWithError(3100);
        }

        return host;
    }

    final P2PManager findOnlineP2PManager(){
        // Called from P2PConnectionLostListener to bring p2pType in line with any connection that
        // is still online.
        P2PManager manager = getP2PManager().getOnLineP2PManager(cameraInfo.sid);
        if(manager != null){
            int type = manager.peerRealType;

            if(cameraInfo.p2pType != type){
                logDebug(tag, "p2pType "+cameraInfo.p2pType+" -> "+type);
                cameraInfo.p2pType = type;
                cameraInfo.errorCode = 0;
                notifyStatus(0, manager.connect_time);
            }else {
                logDebug(tag, "no change >>> "+type);
            }
        } else {
            // No online manager leaves the session disconnected, which is broadcast with the
            // current errorCode.
            cameraInfo.p2pType = -1;
            disconnectWithError(cameraInfo.errorCode);
        }

        return manager;
    }

    private void connectDevice()
    {
        String logError = "["+cameraInfo.sid+"] error : ";

        // With no network, failure is reported with error 0 and no attempt is made.
        if(networkType <= NetworkStatusNotReachable)
        {
            String ErrorMessage = logError+"client disconnected internet. ";
            logDebug(tag, "client disconnected internet." + networkType + "  "+cameraInfo.p2pType);
            LogObject.L(cameraInfo.sid, ErrorMessage);

            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 0;
            disconnectWithError(cameraInfo.errorCode);

            return;
        }

        if(connecting && cameraInfo.p2pType == 0)
        {
            String ErrorMessage = logError+"manager is running...";
            LogObject.L(cameraInfo.sid, ErrorMessage);
            logDebug(tag, "manager is running...");
            return;
        }

        String host;
        if(useDomainName) {
            host = ZenvivioM2MSDK.getInstance().getHost();
        } else
            host = getDeviceIp();

        if(host == null)return;

        logDebug(tag, "onConnectDevice   Try connect ... "+ connectCount + " times. network "+networkType);

        // When remotePorts is set this is the same list, so 9001 added below stays in cameraInfo;
        // the contains check keeps it from being added twice over several attempts.
        List ports = cameraInfo.remotePorts;
        if(ports == null)
            ports = new ArrayList<>();

        // Marks an attempt as running and broadcasts state 0 so receivers can show a connecting
        // state.
        connecting = true;
        cameraInfo.p2pType = 0;
        cameraInfo.errorCode = 0;
        disconnectWithError(0);

        // The account port is added only when both credentials are present; otherwise both are
        // cleared so a half-set pair is never passed.
        if(cameraInfo.account != null && cameraInfo.password != null){
            if(!ports.contains(9001))
                ports.add(9001);
        }else {
            cameraInfo.account = null;
            cameraInfo.password = null;
        }

        ORBConnectionManager ConnManager = ORBConnectionManager.getInstance();
        // The flag lives on the shared singleton and is set before each connect.
        ConnManager.isWifi = networkType == NetworkStatusReachableViaWiFi;

        // Results come back through the three listeners above, on threads chosen by the connection
        // manager.
        ConnManager.CreateP2PConnectALL(appContext, cameraInfo.sid, host, ports, cameraInfo.account, cameraInfo.password, connectionResultListener, connectionLostListener, speedTimeListener);
    }

    @Override
    public void CloseConnect() {
        logDebug(tag, "closeConnect");
        // autoConnect is cleared first so disconnect broadcasts the closed state and no retry
        // follows.
        autoConnect = false;
        disconnect();
    }

    @Override
    public void RestartConnect() {
        logDebug(tag, "call api RestartConnect");
        // Without a sid there is nothing to reconnect.
        if(cameraInfo.sid != null){
            autoConnect = true;
            reconnect();
        }
    }

    private void disconnect()
    {
        // Within onNetworkChange autoConnect is usually on, so this stays silent there because a
        // new attempt follows.
        boolean completed = endConnection();

        connecting = false;
        // State is reset if the manager ended a connection or one was still marked; an already
        // failed state is left with its errorCode.
        if(completed || cameraInfo.p2pType != -1) {
            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 0;
            if(!autoConnect)
                disconnectWithError(0);
        }
    }

    @Override
    public Object getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public int getErrorCode()
    {
        return cameraInfo.errorCode;
    }

    @Override
    public int getLocalPort(int port)
    {
        // Type 0 means any connection for this sid.
        return getLocalPort(port, 0);
    }

    @Override
    public int getLocalPort(int port, int type)
    {
        ORBConnectionManager ConnManager = ORBConnectionManager.getInstance();

        ORBConnectTask connectTask = null;
        // A positive type asks for the connection of that type; otherwise the manager picks one
        // for the sid.
        if(type > 0)
            connectTask = ConnManager.getConnectionWithSID(cameraInfo.sid, type);
        else
            connectTask = ConnManager.getConnectionWithSID(cameraInfo.sid);

        if(connectTask == null) return -1;

        SparseIntArray mappingPort = connectTask.getMappingPort();
        if(mappingPort != null){
            // An existing mapping is reused; otherwise the task is asked to map the port, and -1
            // is returned when that fails. Example: port 554 already mapped to 40001 returns
            // 40001.
            int localPort = mappingPort.get(port);
            if(localPort > 0)
                return localPort;
        }
        int newPort = connectTask.AddNewPort(port);
        logDebug(tag, "("+connectTask.m2mConnectionType+") "+port+" mapping to "+newPort);
        return (newPort > 0)? newPort : -1;
    }

    @Override
    public int getNetworkType() {
        return networkType;
    }

    @Override
    public int getP2PType() {
        return cameraInfo.p2pType;
    }

    @Override
    public String getRTSPPoint() {
        return rtspPoint;
    }

    @Override
    public void getRTSPPoint(RtspPointCallback callBack) {
        // The callback is called at once on the caller's thread, always with true.
        callBack.onResult(true, rtspPoint);
    }

    @Override
    public String getSID() {
        return cameraInfo.sid;
    }

    @Override
    public String getServerID() {
        // Gives null when there is no sid or no live connection for it.
        if(cameraInfo.sid == null)return null;

        ORBConnectionManager manager = ORBConnectionManager.getInstance();
        ORBConnectTask task = manager.getConnectionWithSID(cameraInfo.sid);
        if(task != null)
            return task.serverId;

        return null;
    }

    private void connectIfSidSet(){
        if(cameraInfo.sid != null)
            this.connectDevice();
    }

    private static ZenvivioP2PManager getP2PManager(){
        return ZenvivioP2PManager.getInstance();
    }

    @Override
    public void release() {
        logDebug(tag, "release m2m");
        // Quitting the thread drops any queued connect or status messages; nulling the fields lets
        // a later scheduleConnect build new ones.
        if(handlerThread != null){
            handlerThread.quit();
        }

        handlerThread = null;
        handler = null;

        connecting = false;
        // The close runs on a new thread and, with autoConnect cleared, ends in a disconnect
        // broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloseConnect();
            }
        }).start();

    }
}
