/*
 * Checks the safebox pin: verifySafePin hashes the pin with its salt and posts the hash with the
 * token, device serial and this client's uuid to the safebox pin-verify endpoint. The result goes
 * to the listener set by setVerifySafePinListener, read when the reply arrives; replies are
 * ignored while none is set. The pin itself is never sent.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import android.util.Log;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerVerifySafePinApi extends OneServerBaseApi {
    private static final String TAG = "VerifySafePinApi";
    private OnVerifySafePinListener verifySafePinListener;
    private String url;
    private String token;
    private String sn;

    public OneServerVerifySafePinApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void setVerifySafePinListener(OnVerifySafePinListener verifySafePinListener) {
        this.verifySafePinListener = verifySafePinListener;
    }

    /**
     * 验证保险箱密码
     */
    public void verifySafePin(String pin, String salt) {
        System.currentTimeMillis();
        // Uses the same fixed argument 128000 as modifySafePin in OneServerModifySafePinApi, so a
        // pin set there yields the same key here.
        String sha256Str = EncryptUtils.getSha256Str(pin, salt,128000);
        url = Constants.SERVER_HOST + "/oneserver/api/v2/client/safebox/pin/verify";
        Map<String, String> map = new HashMap<>(2);
        map.put("token", token);
        map.put("sn", sn);
        // Unlike the device check in OneServerVerifyPinApi, the safebox check also sends this
        // client's Constants.DEVICE_UUID.
        map.put("uuid", Constants.DEVICE_UUID);
        map.put("key", sha256Str);
        // result true gives onSuccess, false passes on the server's error code and message, and a
        // body that does not parse gives code -1 with the exception message.
        httpUtils.post(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (verifySafePinListener != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean isSuccess = object.getBoolean("result");
                        Log.d(TAG, "result = " + result);
                        if (isSuccess) {
                            verifySafePinListener.onSuccess(url);
                        } else {
                            String message = object.getJSONObject("error").getString("msg");
                            int code = object.getJSONObject("error").getInt("code");
                            verifySafePinListener.onFailure(url, code, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        verifySafePinListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (verifySafePinListener != null) {
                    verifySafePinListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    /**
     * onStart is declared but never called by this class.
     */
    public interface OnVerifySafePinListener {
        void onStart(String requestUrl);

        void onSuccess(String requestUrl);

        void onFailure(String requestUrl, int code, String message);
    }
}
