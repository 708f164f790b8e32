/*
 * Keeps a single hosting session alive through ORBHostManager and reports host and client state as
 * Android broadcasts. startHost registers a result callback, records the context and sid, and
 * connects. Reconnect work runs on a private handler thread: message 1 connects, and message 2
 * stops the host and queues a connect 3 s later. A daemon timer counts retryCountdown down once a
 * second and, at zero, restarts the host if ORBHostManager reports it down. The callback's
 * onChange and onNetworkChange also reset that countdown, so all three share it under this
 * object's lock.
 */
package com.zenvivio.libm2m.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenvivio.Log.LogObject;
import com.zenvivio.Log.LogPackage;
import com.zenvivio.liborbwebiot.ORBConnectionManager;
import com.zenvivio.liborbwebiot.ZenvivioM2MSDK;
import com.zenvivio.m2m.ORBHostManager;

import java.util.Timer;
import java.util.TimerTask;

public class OBHostManager {
    public static final String BROADCAST_HOST_CLIENT_ERROR_CODE = "BROADCAST_HOST_CLIENT_ERROR_CODE";
    public static final String BROADCAST_HOST_CLIENT_P2P_TYPE = "BROADCAST_HOST_CLIENT_P2P_TYPE";
    public static final String BROADCAST_HOST_CLIENT_SERVER_ID = "BROADCAST_HOST_CLIENT_SERVER_ID";
    public static final String BROADCAST_HOST_CLIENT_STATUS_CHANGE = "BROADCAST_HOST_CLIENT_STATUS_CHANGE";
    public static final String BROADCAST_HOST_ERROR_CODE = "BROADCAST_HOST_ERROR_CODE";
    public static final String BROADCAST_HOST_STATUS = "BROADCAST_HOST_STATUS";
    public static final String BROADCAST_HOST_STAUS_TYPE = "BROADCAST_HOST_STAUS_TYPE";
    private static OBHostManager instance;
    private static boolean usedDomainName = false;
    private Context context = null;
    /**
     * Starts below zero, so connectHost refuses to connect until onNetworkChange has reported a
     * type of zero or more.
     */
    private int networkType = -2;
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    private String sid = null;
    private boolean hostStarted = false;
    /**
     * Seconds until the next health check: 180 gives a check about every three minutes at one tick
     * per second, and -1 turns the check off until something sets 0 or 180.
     */
    private int retryCountdown = 180;

    private void restartHost() {
        // Drops any queued connect so the stop-then-reconnect sequence of message 2 is the only
        // reconnect pending.
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(2);
    }

    private void broadcastHostStatus(int status, int errorCode) {
        Intent intent = new Intent(BROADCAST_HOST_STATUS);
        Bundle bundle = new Bundle();
        bundle.putInt(BROADCAST_HOST_STAUS_TYPE, status);
        bundle.putInt(BROADCAST_HOST_ERROR_CODE, errorCode);
        intent.putExtras(bundle);
        // Broadcasts are skipped until startHost has stored a context.
        if (this.context != null) {
            this.context.sendBroadcast(intent);
        }
    }

    private void broadcastClientStatus(String serverId, int p2pType, int errorCode) {
        Intent intent = new Intent(BROADCAST_HOST_CLIENT_STATUS_CHANGE);
        Bundle bundle = new Bundle();
        bundle.putString(BROADCAST_HOST_CLIENT_SERVER_ID, serverId);
        bundle.putInt(BROADCAST_HOST_CLIENT_P2P_TYPE, p2pType);
        bundle.putInt(BROADCAST_HOST_CLIENT_ERROR_CODE, errorCode);
        intent.putExtras(bundle);
        if (this.context != null) {
            this.context.sendBroadcast(intent);
        }
    }

    private String getM2MIp() {
        String ip = ZenvivioM2MSDK.getInstance().getIP();
        if (ip == null) {
            LogObject.D("OBHost", "M2M DNS error. need call api initializeSDK");
            return null;
        }
        return ip;
    }

    private void onTimerTick() {
        boolean due = false;
        synchronized (this) {
            // The decrement stops at zero, and -1 passes neither test, so the check stays off. For
            // example, after onNetworkChange sets 0, the next tick resets it to 180 and checks at
            // once.
            if (this.retryCountdown > 0) {
                this.retryCountdown--;
            }
            if (this.retryCountdown == 0) {
                this.retryCountdown = 180;
                due = true;
            }
        }
        // The status query and restart run outside the lock, so the timer thread does not hold it
        // while calling into ORBHostManager.
        if (due && !ORBHostManager.getInstance().checkStatus()) {
            restartHost();
        }
    }

    private static void ensureM2MVersion() {
        String version = LogPackage.getM2MVersion();
        if (version == null || version.length() == 0) {
            // Fills in a default version only when none is set, leaving a version set elsewhere in
            // place.
            LogPackage.setM2MVersion("1.4.17");
        }
        ORBConnectionManager.getInstance();
    }

    private OBHostManager() {
        this.sid = null;
        this.handlerThread = new HandlerThread("ConnectHandler");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        OBHostManager.this.connectHost();
                        return;
                    case 2:
                        OBHostManager.this.stopHostLocal();
                        // The 3-second delay separates stopping the host from connecting again;
                        // the connect still runs on this handler thread.
                        sendEmptyMessageDelayed(1, 3000L);
                        return;
                    default:
                        return;
                }
            }
        };
        // The timer starts with the singleton, before startHost, so health checks can run while no
        // host has been started.
        startTimer();
    }

    public static OBHostManager getInstance() {
        if (instance == null) {
            instance = new OBHostManager();
        }
        // Runs on every call, not only the first, so the version default is reapplied if it was
        // cleared.
        ensureM2MVersion();
        return instance;
    }

    public static void setUsedDomainName(boolean used) {
        usedDomainName = used;
    }

    public boolean checkStatus() {
        return ORBHostManager.getInstance().checkStatus();
    }

    public synchronized void onNetworkChange(int type) {
        this.networkType = type;
        // Zero makes the next timer tick run a health check right away instead of waiting out the
        // countdown.
        this.retryCountdown = 0;
    }

    public void setAccountPassword(String account, String password) {
        if (account == null || password == null) {
            ORBHostManager.getInstance().setAccountPassword(null, null);
        } else {
            ORBHostManager.getInstance().setAccountPassword(account, password);
        }
    }

    public void startHost(Context context, String sid) {
        // Repeat calls are ignored while a start is in effect; connectHost and stopHostService
        // clear the flag so a failed or stopped host can be started again.
        if (this.hostStarted) {
            return;
        }
        this.hostStarted = true;
        ORBHostManager.getInstance().setCallback(new ORBHostManager.HostResultListener() {
            @Override
            public void onListener(String sid2, int p2ptype, int errorcode) {
                // A negative code retries a plain connect after 5 s, replacing any connect already
                // queued.
                if (errorcode < 0) {
                    LogObject.D("OBHost", "host error " + errorcode);
                    OBHostManager.this.handler.removeMessages(1);
                    OBHostManager.this.handler.sendEmptyMessageDelayed(1, 5000L);
                } else if (sid2 == null && p2ptype == -1) {
                    LogObject.D("OBHost", "host lost connect");
                    OBHostManager.this.handler.removeMessages(1);
                    OBHostManager.this.handler.sendEmptyMessage(2);
                } else if (sid2 != null) {
                    // For a client event, a positive p2ptype is logged as a connection; otherwise
                    // codes 1 and 2 become -1 and -3 before broadcasting, and any other code is
                    // passed through as a close.
                    if (p2ptype > 0) {
                        LogObject.D("OBHost", "client connect (" + p2ptype + ") " + sid2);
                    } else if (errorcode == 1) {
                        errorcode = -1;
                        LogObject.D("OBHost", "client auth fail " + sid2);
                    } else if (errorcode == 2) {
                        errorcode = -3;
                        LogObject.D("OBHost", "client auth timeout " + sid2);
                    } else {
                        LogObject.D("OBHost", "client close connect " + sid2);
                    }
                    OBHostManager.this.broadcastClientStatus(sid2, p2ptype, errorcode);
                } else {
                    LogObject.D("OBHost", "host unknown error");
                }
            }

            @Override
            public void onChange(int status, int errorcode) {
                synchronized (OBHostManager.this) {
                    // Status 2 re-arms the three-minute check; any other status stores -1, which
                    // turns the periodic check off until onNetworkChange runs.
                    OBHostManager.this.retryCountdown = status == 2 ? 180 : -1;
                }
                OBHostManager.this.broadcastHostStatus(status, errorcode);
            }
        });
        ZenvivioM2MSDK.getInstance().initConfig(context);
        ensureM2MVersion();
        // sid and context are set before connectHost because it reads sid and its failure
        // broadcast needs the context.
        this.sid = sid;
        this.context = context;
        connectHost();
    }

    private void connectHost() {
        if (this.networkType < 0) {
            // 1102 equals APIResponse.CONN_HOST_NOT_NETWORK and is also sent below when no server
            // address is available.
            broadcastHostStatus(0, 1102);
            this.hostStarted = false;
            return;
        }
        if (this.sid != null) {
            String dns = null;
            if (usedDomainName) {
                dns = ZenvivioM2MSDK.getInstance().getHost();
            } else {
                dns = getM2MIp();
            }
            if (dns != null) {
                ORBHostManager.getInstance().startHost(dns, this.sid);
                return;
            } else {
                broadcastHostStatus(0, 1102);
                this.hostStarted = false;
                return;
            }
        }
        // With no sid, for example after stopHostService, nothing is started and the flag is
        // cleared.
        this.hostStarted = false;
    }

    private void startTimer() {
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                OBHostManager.this.onTimerTick();
            }
        }, 0L, 1000L);
    }

    private void stopHostLocal() {
        this.handler.removeMessages(1);
        ORBHostManager.getInstance().stopHostService();
    }

    public void stopHostService() {
        // Clearing sid first means a reconnect the timer triggers later reaches connectHost with
        // no sid and starts nothing.
        this.sid = null;
        this.hostStarted = false;
        stopHostLocal();
    }
}
