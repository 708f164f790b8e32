/*
 * Holds one app-wide WebSocket to the logged-in device and fans its messages out to the registered
 * listeners. startReceive builds the stream address from the current LoginSession and replaces any
 * open socket; OkHttp then passes each text frame to dispatch. dispatch parses the JSON, turns
 * recognised user-channel events into an EventMsgType through userEvent, and otherwise passes on
 * the raw JSONObject. close shuts the socket, and onDestroy also drops all listeners.
 */
package com.lenovo.homeedgeserver.model;

import android.util.Log;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.http.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Receives the logged-in device's event stream ({"channel","action","content"} messages over a
 * WebSocket) and hands each message to the listeners. Messages on the "user" channel that concern
 * this user or this phone ("unbind", "del_user" with the user's uid, "del_uuid" with this phone's
 * uuid) are reported as an EventMsgType instead.
 */
public class EventMsgManager {
    private static final String TAG = EventMsgManager.class.getSimpleName();
    private static final EventMsgManager INSTANCE = new EventMsgManager();
    /**
     * Copy-on-write, so listeners can be added or removed while dispatch iterates over them on the
     * socket thread.
     */
    private final List<OnEventMsgListener> listeners = new CopyOnWriteArrayList<>();
    private WebSocket webSocket;

    public static EventMsgManager getInstance() {
        return INSTANCE;
    }

    public void setOnEventMsgListener(OnEventMsgListener listener) {
        // Registering the same listener twice is ignored, so no listener is called twice for one
        // message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnEventMsgListener(OnEventMsgListener listener) {
        listeners.remove(listener);
    }

    /** (Re)opens the stream of the current login session; does nothing without one. */
    public synchronized void startReceive() {
        // Closing first keeps at most one socket open even when this is called repeatedly, for
        // example after a new login.
        close();
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null || session.getSession() == null || session.getDeviceInfo() == null) {
            return;
        }
        // The session token is sent as a query parameter of the stream address.
        String url = session.getUrl() + OneDeviceApi.BD_SUB_V1 + "?session=" + session.getSession();
        Request request = new Request.Builder().url(url).build();
        webSocket = OkHttpUtil.getInstance().getOkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                dispatch(text);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // A failure is only logged; the socket is not reopened here, so events stop until
                // startReceive runs again.
                Log.w(TAG, "event stream failed: " + t);
            }
        });
    }

    private void dispatch(String text) {
        try {
            JSONObject msg = new JSONObject(text);
            // The kind is decided once per message; a user-channel message about someone else
            // yields null and reaches listeners raw through onEventMsg.
            EventMsgType type = "user".equalsIgnoreCase(msg.optString("channel")) ? userEvent(msg) : null;
            for (OnEventMsgListener listener : listeners) {
                if (type != null) {
                    listener.onEventAction(type);
                } else {
                    listener.onEventMsg(msg);
                }
            }
        } catch (JSONException e) {
            // A frame that is not a JSON object is logged and dropped, and no listener hears of
            // it.
            Log.w(TAG, "bad event: " + text);
        }
    }

    private EventMsgType userEvent(JSONObject msg) {
        JSONObject content = msg.optJSONObject("content");
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (content == null || session == null || session.getUserInfo() == null) {
            return null;
        }
        // The user's numeric uid is compared as text, so uid 42 matches a content "uid" of either
        // "42" or 42.
        boolean mine = String.valueOf(session.getUserInfo().getUid()).equals(content.optString("uid"));
        switch (msg.optString("action")) {
            case "unbind":
                return mine ? EventMsgType.UNBIND : null;
            case "del_user":
                return mine ? EventMsgType.USER_DELETE : null;
            case "del_uuid":
                // del_uuid skips the uid check: it fires whenever this phone's DEVICE_UUID appears
                // in the uuid array, even alongside other ids.
                JSONArray uuids = content.optJSONArray("uuid");
                for (int i = 0; uuids != null && i < uuids.length(); i++) {
                    if (Constants.DEVICE_UUID.equals(uuids.optString(i))) {
                        return EventMsgType.CLIENT_DELETE;
                    }
                }
                return null;
            default:
                return null;
        }
    }

    public synchronized void close() {
        if (webSocket != null) {
            // Code 1000 is the WebSocket status for a normal closure.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    public void onDestroy() {
        close();
        listeners.clear();
    }

    public interface OnEventMsgListener {
        void onEventMsg(JSONObject jsonObject);

        void onEventAction(EventMsgType eventMsgType);
    }
}
