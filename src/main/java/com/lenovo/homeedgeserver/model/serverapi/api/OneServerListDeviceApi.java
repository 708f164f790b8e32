/*
 * Lists the devices bound to the user behind an access token and hands the raw JSON array to a
 * listener. list fires onStart, then issues a GET with the token appended to the URL as a query
 * string. The handler passes data through unparsed on a true result, error.code and error.msg on a
 * false one, and -1 with the exception message on any JSONException.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneServerListDeviceApi extends OneServerBaseApi {

    public interface OnListDeviceListener {
        void onStart(final String url);

        /**
         * onSuccess may throw JSONException while it reads the array. The response handler catches
         * that exception and turns it into onFailure with -1, so the listener then gets onFailure
         * after its own onSuccess has already run.
         */
        void onSuccess(final String url, final JSONArray devices)throws JSONException;

        void onFailure(final String url, final int error, final String msg);
    }

    private static final String TAG = "OneServerListDeviceApi";

    private String url;
    private String accessToken;

    public OneServerListDeviceApi(String accessToken) {
        this.accessToken = accessToken;
    }

    public void list() {
        url = Constants.SERVER_HOST + "/oneserver/api/v1/user/devices";
        if (onListDeviceListener != null) {
            onListDeviceListener.onStart(url);
        }
        // The token travels only in the query string of this request; the url field given to
        // callbacks keeps the bare endpoint.
        httpUtils.get(url + "?token=" + accessToken, new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onListDeviceListener != null) {
                    onListDeviceListener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (onListDeviceListener != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean resultValue = json.getBoolean("result");
                        if (resultValue) {
                            // data must be a JSON array. If it is an object or missing,
                            // getJSONArray throws and onFailure is called from the catch block.
                            JSONArray jsonData = json.getJSONArray("data");
                            onListDeviceListener.onSuccess(url, jsonData);
                        } else {
                            String msg = json.getJSONObject("error").getString("msg");
                            int errorCode = json.getJSONObject("error").getInt("code");
                            onListDeviceListener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onListDeviceListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    private OnListDeviceListener onListDeviceListener;

    public void setOnListDeviceListener(final OnListDeviceListener onListDeviceListener) {
        this.onListDeviceListener = onListDeviceListener;
    }
}
