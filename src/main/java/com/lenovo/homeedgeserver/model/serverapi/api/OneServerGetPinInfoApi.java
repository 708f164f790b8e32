/*
 * Fetches the salt the server holds for a device's PIN, with the device chosen by its serial
 * number, and reports it to a listener. getPin builds a GET with the token and sn as parameters.
 * The response handler maps a true result to onSuccess with data.salt, a false result to onFailure
 * with error.code and error.msg, and unreadable JSON to onFailure with -1. Transport failures pass
 * the HTTP layer's error number and message through unchanged. getPin never invokes onStart.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetPinInfoApi extends OneServerBaseApi {

    public interface OnGetPinListener {
        void onStart(final String url);

        void onSuccess(final String url, final String deviceSalt);

        void onFailure(final String url, final int error, final String msg);
    }

    private static final String TAG = "OneServerGetPinInfoApi";

    private String url;

    private String token;
    private String sn;

    public OneServerGetPinInfoApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void getPin() {
        url = Constants.SERVER_HOST + "/oneserver/api/v2/device/pin";
        // Capacity 2 matches the two parameters put below.
        Map<String, String> params = new HashMap<>(2);
        params.put("token", this.token);
        params.put("sn", this.sn);
        httpUtils.get(url, params, new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (getPinListener != null) {
                    getPinListener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (getPinListener != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean resultValue = json.getBoolean("result");
                        // Logging comes after parsing, so a body that is not a JSON object, or
                        // that lacks a boolean result, is never logged here.
                        Log.d(TAG, "result = " + result);
                        if (resultValue) {
                            JSONObject jsonObject = json.getJSONObject("data");
                            String salt = jsonObject.getString("salt");
                            getPinListener.onSuccess(url, salt);
                        } else {
                            String msg = json.getJSONObject("error").getString("msg");
                            int errorCode = json.getJSONObject("error").getInt("code");
                            getPinListener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getPinListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Read when the reply arrives rather than when getPin is called; while it is null, the outcome
     * is dropped without any callback.
     */
    private OnGetPinListener getPinListener;

    public void setGetPinListener(final OnGetPinListener getPinListener) {
        this.getPinListener = getPinListener;
    }

}
