/*
 * Checks a device pin: verifyPin hashes the pin with the given salt and posts only the hash, with
 * the token and device serial, to the device pin-verify endpoint. The server's verdict goes to the
 * listener set by setVerifyPinListener; replies are ignored while no listener is set. The pin
 * itself is never sent.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerVerifyPinApi extends OneServerBaseApi {
    private static final String TAG = "OneServerVerifyPinApi";
    private OnVerifyPinListener verifyPinListener;
    private String url;
    private String token;
    private String sn;

    public OneServerVerifyPinApi(String token,String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void setVerifyPinListener(OnVerifyPinListener verifyPinListener) {
        this.verifyPinListener = verifyPinListener;
    }

    /**
     * 校验设备密码，提交 pin 与 salt 的 sha256 结果
     */
    public void verifyPin(String pin, String salt) {
        // Hashing runs on the calling thread before the request is queued, using the fixed
        // argument 128000.
        String sha256Str = EncryptUtils.getSha256Str(pin, salt, 128000);
        // Kept in a field so the callbacks can hand it back; a second call before the first reply
        // changes what both report.
        url = Constants.SERVER_HOST + "/oneserver/api/v2/device/pin/verify";
        Map<String, String> map = new HashMap<>(3);
        map.put("token", token);
        map.put("sn", sn);
        map.put("key", sha256Str);
        // result true gives onSuccess, false passes on the server's error code and message, and an
        // unparsable body gives code -1 with the exception text.
        httpUtils.post(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (verifyPinListener != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean isSuccess = object.getBoolean("result");
                        Log.d(TAG, "result = " + result);
                        if (isSuccess) {
                            verifyPinListener.onSuccess(url);
                        } else {
                            String message = object.getJSONObject("error").getString("msg");
                            int code = object.getJSONObject("error").getInt("code");
                            verifyPinListener.onFailure(url, code, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        verifyPinListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (verifyPinListener != null) {
                    verifyPinListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    /**
     * onStart is part of the interface but verifyPin never calls it.
     */
    public interface OnVerifyPinListener {
        void onStart(String requestUrl);

        void onSuccess(String requestUrl);

        void onFailure(String requestUrl, int code, String message);
    }
}
