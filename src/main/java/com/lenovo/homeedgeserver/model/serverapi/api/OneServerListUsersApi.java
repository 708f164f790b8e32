/*
 * Lists the members of a device, chosen by serial number, as seen by the holder of an access
 * token. list builds the full GET URL with token and sn in its query string, fires onStart, and
 * sends the request. On a true result, the data array reaches the listener twice: once decoded by
 * GsonUtils into OneServerUserDevice objects, and once as the raw JSONArray. A false result gives
 * error.code and error.msg, and JSON parse failures give -1.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneServerListUsersApi extends OneServerBaseApi {

    public interface OnListUserListener {
        void onStart(final String url);

        /**
         * users and data come from the same data array of one reply, one decoded into beans and
         * one left raw.
         */
        void onSuccess(final String url, final ArrayList<OneServerUserDevice> users, final JSONArray data);

        void onFailure(final String url, final int error, final String msg);
    }

    private static final String TAG = "OneServerListUsersApi";

    private String url;
    private String sn;
    private String token;

    public OneServerListUsersApi(String token, String sn) {
        this.sn = sn;
        this.token = token;
    }

    public void list() {
        // Unlike the other calls in this package, url includes the query string, so onStart and
        // both callbacks receive the token and serial number as part of it.
        url = Constants.SERVER_HOST + "/oneserver/api/v1/user/device/members?token=" + this.token + "&sn=" + this.sn; // List server users
        // The url carries the access token, so only the serial number is logged
        Log.d(TAG, "###### List server users: sn = " + this.sn);
        if (onListUserListener != null) {
            onListUserListener.onStart(url);
        }
        httpUtils.get(url, new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onListUserListener != null) {
                    onListUserListener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                // The whole reply is logged even when no listener is set, because logging comes
                // before the null check.
                Log.d(TAG, "result = " + result);
                if (onListUserListener != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean resultValue = json.getBoolean("result");
                        if (resultValue) {
                            // getJSONArray throws first when data is not an array, so Gson only
                            // ever decodes array text.
                            JSONArray jsonData = json.getJSONArray("data");
                            Type type = new TypeToken<ArrayList<OneServerUserDevice>>() {
                            }.getType();
                            ArrayList<OneServerUserDevice> userList = GsonUtils.decodeJSON(json.getString("data")
                                    , type);

                            onListUserListener.onSuccess(url, userList, jsonData);
                        } else {
                            String msg = json.getJSONObject("error").getString("msg");
                            int errorCode = json.getJSONObject("error").getInt("code");
                            onListUserListener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onListUserListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    private OnListUserListener onListUserListener;

    public void setOnListUserListener(final OnListUserListener onListUserListener) {
        this.onListUserListener = onListUserListener;
    }

}
