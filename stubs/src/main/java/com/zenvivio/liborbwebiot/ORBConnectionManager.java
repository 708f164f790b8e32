// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
// A connect asks the rendezvous server (GET {homeedge.server}/m2m/v1/lookup?sid=SID) where the
// device is: an awake device gets a LAN link (type 1) whose ports all map to the device's loopback
// port; an asleep one fails with 1005, an unknown sid with the server's code (1003), and an
// unreachable server with 3001 (timeout) or 3002.
package com.zenvivio.liborbwebiot;

import android.content.Context;

import com.zenvivio.m2m.ErrorObject;
import com.zenvivio.m2m.ORBConnectTask;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class ORBConnectionManager {
    private static final ORBConnectionManager instance = new ORBConnectionManager();
    public boolean isWifi;
    private final Map<String, ORBConnectTask> links = new HashMap<>();
    private final Map<String, ORBConnectTask> going = new HashMap<>();

    public static ORBConnectionManager getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void CreateP2PConnectALL(Context context, String sid, String host, List<Integer> ports, String account, String password,
                                    ORBConnectTask.ConnectionResultListener resultListener, ORBConnectTask.ConnectionLostListener lostListener,
                                    ORBConnectTask.SpeedTimeListener speedListener) {
        ORBConnectTask task = new ORBConnectTask(sid);
        synchronized (this) {
            going.put(sid, task);
        }
        new Thread(() -> {
            long start = System.currentTimeMillis();
            ErrorObject error = new ErrorObject();
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(ZenvivioM2MSDK.server() + "/m2m/v1/lookup?sid="
                        + URLEncoder.encode(sid, "UTF-8")).openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                JSONObject reply;
                try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
                    reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
                JSONObject data = reply.optJSONObject("data");
                if (!reply.optBoolean("result")) {
                    JSONObject err = reply.optJSONObject("error");
                    error.error_code = err == null ? 3000 : err.optInt("code", 3000);
                    error.errorMessage = err == null ? null : err.optString("msg");
                } else if (data != null && data.optBoolean("online")) {
                    task.serverId = data.optString("sid", sid);
                    task.devicePort = data.getInt("port");
                    task.m2mConnectionType = task.connect_mode = 1;
                    if (ports != null)
                        for (int port : ports)
                            task.AddNewPort(port);
                } else {
                    error.error_code = 1005;
                    error.errorMessage = "host not reachable";
                }
            } catch (Exception e) {
                error.error_code = e instanceof SocketTimeoutException ? 3001 : 3002;
                error.errorMessage = e.toString();
            }
            task.connectTime = System.currentTimeMillis() - start;
            synchronized (this) {
                // An attempt interrupted or ended meanwhile reports nothing.
                if (going.get(sid) != task)
                    return;
                going.remove(sid);
                if (task.m2mConnectionType > 0)
                    links.put(sid, task);
            }
            resultListener.onComplete(task, error);
        }).start();
    }

    public synchronized ORBConnectTask getConnectionWithSID(String sid) {
        return links.get(sid);
    }

    public synchronized ORBConnectTask getConnectionWithSID(String sid, int type) {
        ORBConnectTask task = links.get(sid);
        return task != null && task.m2mConnectionType == type ? task : null;
    }

    public synchronized boolean endConnectionWithSID(String sid) {
        return (going.remove(sid) != null) | (links.remove(sid) != null);
    }

    public synchronized void InterruptConnectWithSID(String sid) {
        going.remove(sid);
    }

    public synchronized Object getGoing(String sid) {
        return going.get(sid);
    }
}
