/*
 * Sends user-account commands to the device's user endpoint: adding a user with a password, a
 * "clear" request, and deleting a user with optional sub-device uuids. Each public method sets the
 * shared cmd field, and add also sets username, fills a parameter map, then calls manage, which
 * adds "username", posts the map under cmd and reports to the listener. Because username lives in
 * a field, clear and delete send whatever an earlier add stored, or null on a fresh instance.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.HttpRequest;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManageOneDeviceApi extends BaseOneDeviceApi {

    private static final String TAG = "UserManageOneDeviceApi";
    private OnUserManageListener listener;


    /**
     * Both are written by the public methods and read by manage; username is assigned only in add.
     */
    private String username = null;
    private String cmd = null;

    public UserManageOneDeviceApi(LoginSession session) {
        super(session);
    }

    public UserManageOneDeviceApi(LoginSession session, OnUserManageListener listener) {
        super(session);
        this.listener = listener;
    }

    /**
     * A null map is replaced with an empty one so the "username" entry can always be added; the
     * map is posted with the current cmd as the request label.
     */
    private void manage(Map<String, Object> map) {
        if (map == null)
            map = new HashMap<>();
        url = genOneDeviceApiUrl("/oneapi/v1/user");
        map.put("username", username);
        final String sentCmd = cmd;
        HttpRequest<String> httpRequest = new HttpRequest<>(150000);
        httpRequest.postJson(url, new RequestBody(cmd, session, map), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                // Transport failures are forwarded unchanged; only replies that arrive are parsed.
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String t) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.getBoolean("result")) {
                            // cmd is captured when the request is sent, so the command reported
                            // here is the one this response belongs to.
                            listener.onSuccess(url, sentCmd);
                        } else {
                            // error.code and error.msg become onFailure's arguments; a missing
                            // "error" object throws and falls to the JSON catch.
                            JSONObject errObj = jsonObject.getJSONObject("error");
                            int errorNo = errObj.getInt("code");
                            String strMsg = errObj.getString("msg");
                            listener.onFailure(url, errorNo, strMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // Reported after postJson returns, once per call.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void add(String username, String password) {
        Map<String, Object> map = new HashMap<>();
        cmd = "add";
        this.username = username;
        map.put("password", password);
        manage(map);
    }

    /**
     * The request label is "clear" while the map carries "cmd": "halt"; without an earlier add,
     * "username" is sent as null.
     */
    public void clear() {
        cmd = "clear";
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "halt");
        manage(map);
    }

    /**
     * Sends no "cmd" entry; del_uuid is added only when EmptyUtils reports the list non-empty,
     * otherwise only del_uid goes out.
     */
    public void delete(String userId, ArrayList<String> uuids) {
        Map<String, Object> map = new HashMap<>();
        cmd = "delete";
        map.put("del_uid", userId);
        if (!EmptyUtils.isEmpty(uuids)) {
            map.put("del_uuid", uuids);
        }
        manage(map);
    }

    /**
     * Adds "cmd": "del_uuid" when isSubDevice is true and "del_user" otherwise, e.g. delete("7",
     * uuids, true) posts del_uid "7", cmd "del_uuid" and the uuids when non-empty.
     */
    public void delete(String userId, ArrayList<String> uuids, boolean isSubDevice) {
        Map<String, Object> map = new HashMap<>();
        cmd = "delete";
        map.put("cmd", isSubDevice ? "del_uuid" : "del_user");
        map.put("del_uid", userId);
        if (!EmptyUtils.isEmpty(uuids)) {
            map.put("del_uuid", uuids);
        }
        manage(map);
    }

    /**
     * Returns this so calls chain, e.g. new
     * UserManageOneDeviceApi(session).setOnUserManageListener(l).add(name, pwd).
     */
    public UserManageOneDeviceApi setOnUserManageListener(OnUserManageListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnUserManageListener {
        void onStart(String api);

        /**
         * cmd is "add", "clear" or "delete", the command the reply answers.
         */
        void onSuccess(String api, String cmd);

        void onFailure(String api, int errorNo, String strMsg);
    }
}
