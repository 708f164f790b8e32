/*
 * Changes or clears the safebox pin by posting the signed-in token and device serial to the
 * pin-modify endpoint: closeSafe sends a code alone, modifySafePin sends a new salt and the hashed
 * pin. Both calls set the shared url field and report through the listener set by
 * setModifySafePinListener; a reply arriving while no listener is set is ignored. Success means
 * result is true; otherwise the server's error code and message are passed on, or -1 with the
 * exception text when the body does not parse. Neither method calls onStart.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import android.util.Log;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerModifySafePinApi extends OneServerBaseApi {
    private static final String TAG = "ServerModifySafePinApi";
    /**
     * Read only when a reply arrives, so a listener set after the call but before the reply still
     * receives the result.
     */
    private OnModifySafePinListener verifyPinListener;
    private String url;
    private String sn;
    private String token;

    /**
     * token and sn stay fixed for the life of the instance and go into every request.
     */
    public OneServerModifySafePinApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }
    /**
     * 关闭保险箱
     *
     * @param pin 作为 code 提交
     */
    public void closeSafe(String pin) {
        // Same endpoint as modifySafePin; this request differs by sending code with neither salt
        // nor key.
        url = Constants.SERVER_HOST + "/oneserver/api/v2/client/safebox/pin/modify";
        Map<String, String> map = new HashMap<>(3);
        map.put("token", token);
        map.put("sn", sn);
        // The pin goes out as given, unhashed, unlike the key built in modifySafePin.
        map.put("code",pin);
        // The uuid here is always this client's Constants.DEVICE_UUID, whereas modifySafePin takes
        // uuid from its caller.
        map.put("uuid", Constants.DEVICE_UUID);
        // If the body does not parse, the exception is printed and reported through onFailure.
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
     * Hashes the new pin with the salt through EncryptUtils.getSha256Str and the fixed argument
     * 128000, then sends both salt and hash. OneServerVerifySafePinApi hashes with the same
     * 128000, so the two must stay alike for a pin set here to produce the same key there.
     */
    public void modifySafePin(String pin, String salt,String uuid,String code) {
        String sha256Str = EncryptUtils.getSha256Str(pin, salt, 128000);
        url = Constants.SERVER_HOST + "/oneserver/api/v2/client/safebox/pin/modify";
        Map<String, String> map = new HashMap<>(5);
        map.put("token", token);
        map.put("sn", this.sn);
        map.put("uuid",uuid);

        // A null or empty code is left out of the request entirely rather than sent blank.
        if (!EmptyUtils.isEmpty(code)) {
            map.put("code", code);
        }
        map.put("salt", salt);
        map.put("key", sha256Str);
        // Reply handling is the same as in closeSafe: result true gives onSuccess, false passes on
        // the server's error, and an unparsable body gives code -1.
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

    public void setModifySafePinListener(OnModifySafePinListener verifyPinListener) {
        this.verifyPinListener = verifyPinListener;
    }

    /**
     * onStart belongs to the interface but is never invoked by this class.
     */
    public interface OnModifySafePinListener {
        void onStart(String requestUrl);

        void onSuccess(String requestUrl);

        void onFailure(String requestUrl, int code, String message);
    }
}
