/*
 * Asks the server for a device's connection status, keyed only by serial number, at the v2
 * device-status endpoint. getState() sends sn as a GET parameter. When the reply's "result" is
 * true, it reads three timestamps and two state integers from "data" and passes them to onSuccess
 * in one call. A false result forwards the error object's code and message; a JSON problem
 * forwards -1 with the exception text.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetDeviceStatusApi extends OneServerBaseApi{

    private static final String TAG = "ServerDeviceStatusApi";

    private OnDeviceStatusListener getDeviceStatusListener;

    private String sn;
    private String url;

    public OneServerGetDeviceStatusApi(String sn) {
        super();
        this.sn = sn;
    }

    public void getState() {
        String path = Constants.SERVER_HOST + "/oneserver/api/v2/device/status";
        url = path;
        // Capacity 1 matches the single sn parameter; no token is sent with this request.
        Map<String, String> params = new HashMap<>(1);
        params.put("sn", sn);
        httpUtils.get(path, params,new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable error, int code, String msg) {
                if (getDeviceStatusListener != null) {
                    getDeviceStatusListener.onFailure(url, code, msg);

                }
            }

            @Override
            public void onSuccess(String result) {
                if (getDeviceStatusListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The whole body is logged only after "result" has been read, so a body
                        // without it throws before the log line runs.
                        boolean isSuccess = jsonObject.getBoolean("result");
                        Log.d(TAG, "result = " + result);

                        if (isSuccess) {
                            // All five fields must be present in "data". Any missing one throws
                            // JSONException, and onFailure is called.
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The values map by position onto the listener's parameters:
                            // connect_at to last_logined_at, commit_at to now_login_at, lost_at to
                            // last_offline_at, state to device_state, and M2MState to
                            // device_connected.
                            long connect_at = data.getLong("connect_at");
                            long commit_at = data.getLong("commit_at");
                            long lost_at = data.getLong("lost_at");
                            int state = data.getInt("state");
                            int m2mState = data.getInt("M2MState");
                            getDeviceStatusListener.onSuccess(url, connect_at, commit_at, lost_at, state, m2mState);
                        } else {
                            String errMsg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            getDeviceStatusListener.onFailure(url, code, errMsg);
                        }

                    } catch (JSONException e) {
                        // A malformed body is printed and reported through onFailure.
                        e.printStackTrace();
                        getDeviceStatusListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Read only inside the callbacks, so it may be set any time before the reply arrives.
     */
    public void setDeviceStatusListener(OnDeviceStatusListener listener) {
        this.getDeviceStatusListener = listener;

    }

    public interface OnDeviceStatusListener {

        void onStart(String url);

        void onSuccess(String url, long last_logined_at, long now_login_at, long last_offline_at, int device_state, int device_connected);

        void onFailure(String url, int code, String errMsg);
    }

}
