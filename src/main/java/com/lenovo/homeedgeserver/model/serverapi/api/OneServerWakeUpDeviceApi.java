/*
 * Asks the server to wake the device with serial sn by posting the token, serial and a fixed
 * client label. The outcome goes to the listener set by setWakeUpDeviceListener: onSuccess when
 * result is true, otherwise the server's error code and message, or -1 for an unparsable body.
 * Replies are ignored while no listener is set.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerWakeUpDeviceApi extends OneServerBaseApi {
    private static final String TAG = "OneServerWakeUpDeviceApi";
    private OnWakeUpDeviceListener wakeUpDeviceListener;
    private String url;
    private String token;
    private String sn;

    public OneServerWakeUpDeviceApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void setWakeUpDeviceListener(OnWakeUpDeviceListener wakeUpDeviceListener) {
        this.wakeUpDeviceListener = wakeUpDeviceListener;
    }

    /**
     * 唤醒设备
     */
    public void wakeUp() {
        // Stored in a field so both callbacks can report which request they answer.
        url = Constants.SERVER_HOST + "/oneserver/api/v2/device/wakeup";
        Map<String, String> map = new HashMap<>(2);
        map.put("token", token);
        map.put("sn", sn);
        // The client label is always "android" for requests from this class.
        map.put("client", "android");

        httpUtils.post(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (wakeUpDeviceListener != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean isSuccess = object.getBoolean("result");
                        Log.d(TAG, "result = " + result);
                        if (isSuccess) {
                            wakeUpDeviceListener.onSuccess(url);
                        } else {
                            String message = object.getJSONObject("error").getString("msg");
                            int code = object.getJSONObject("error").getInt("code");
                            wakeUpDeviceListener.onFailure(url, code, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wakeUpDeviceListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures pass on the HTTP layer's error number and message unchanged.
                if (wakeUpDeviceListener != null) {
                    wakeUpDeviceListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    /**
     * onStart is part of the interface but wakeUp never calls it.
     */
    public interface OnWakeUpDeviceListener {
        void onStart(String requestUrl);

        void onSuccess(String requestUrl);

        void onFailure(String requestUrl, int code, String message);
    }
}
