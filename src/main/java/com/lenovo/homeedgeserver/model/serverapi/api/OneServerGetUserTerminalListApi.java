/*
 * Fetches the client terminals that a given user has on a device and hands them to a listener as
 * BoxTerminalBean objects. The constructor fixes the token and serial number. getTerminalList
 * takes the user id on each call, fires onStart, and then sends a GET with all three as
 * parameters. On a true result, the data field is read back as text, decoded by GsonUtils into
 * mTerminalList, and that list is passed to onSuccess. A false result gives error.code and
 * error.msg, and JSON parse failures give -1.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetUserTerminalListApi extends OneServerBaseApi {

    public interface OnBoxTerminalListener {
        void onStart(final String url);

        void onSuccess(final String url, final ArrayList<BoxTerminalBean> boxTerminalList);

        void onFailure(final String url, final int error, final String msg);
    }

    private static final String TAG = "OneServerGetBoxTermApi";

    private String url;

    private String token;
    private String sn;

    /**
     * Holds the most recently decoded list; until the first success, it is an empty list that no
     * caller has received.
     */
    private ArrayList<BoxTerminalBean> mTerminalList = new ArrayList<>();

    public OneServerGetUserTerminalListApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    /**
     * uid is sent as given; unlike token and sn, it can differ between calls on the same instance.
     */
    public void getTerminalList(final String uid) {
        url = Constants.SERVER_HOST + "/oneserver/api/v2/device/user/clients";
        if (listener != null) {
            listener.onStart(url);
        }
        Map<String, String> params = new HashMap<>(3);
        params.put("token", this.token);
        params.put("sn", this.sn);
        params.put("uid", uid);

        httpUtils.get(url, params, new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean resultValue = json.getBoolean("result");
                        if (resultValue) {
                            // The field still holds the list handed to the listener on the
                            // previous success. A new instance takes its place, so a caller
                            // that kept it still sees its contents. The decoded list then replaces
                            // the field.
                            mTerminalList = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<BoxTerminalBean>>() {
                            }.getType();
                            // getString returns the data array as JSON text for Gson, which needs
                            // the TypeToken because the element type of a generic ArrayList is not
                            // available at runtime.
                            mTerminalList = GsonUtils.decodeJSON(json.getString("data"), type);
                            listener.onSuccess(url, mTerminalList);
                        } else {
                            String msg = json.getJSONObject("error").getString("msg");
                            int errorCode = json.getJSONObject("error").getInt("code");
                            listener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    private OnBoxTerminalListener listener;

    public void setListener(final OnBoxTerminalListener listener) {
        this.listener = listener;
    }

}
