/*
 * Requests the salt and user id for a client's safe-box PIN from the server. getPin notifies
 * onStart first. It then sends a GET carrying the access token, the device serial number and
 * Constants.DEVICE_UUID. The response handler turns the reply into one listener call: salt and uid
 * from data on a true result, error.code and error.msg on a false one, and -1 with the exception
 * message when the JSON cannot be read.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetSafePinApi extends OneServerBaseApi {

    public interface OnSafePinListener {
        void onStart(final String url);

        /**
         * salt and uid both come from the data object of a successful reply; if either key is
         * missing, the call becomes onFailure with -1 instead.
         */
        void onSuccess(final String url, final String salt, final String uid);

        void onFailure(final String url, final int error, final String msg);
    }

    private static final String TAG = "OneServerUserInfoApi";

    private String url;

    private String token;
    private String sn;

    public OneServerGetSafePinApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void getPin() {
        url = Constants.SERVER_HOST + "/oneserver/api/v2/client/safebox/pin";
        // onStart runs on the calling thread before the request is handed to httpUtils, so it
        // always precedes the outcome callback.
        if (listener != null) {
            listener.onStart(url);
        }
        Map<String, String> params = new HashMap<>(3);
        params.put("token", this.token);
        params.put("sn", this.sn);
        // The uuid comes from the shared Constants value rather than from the constructor, so
        // every instance sends the same one, whatever token and sn it holds.
        params.put("uuid", Constants.DEVICE_UUID);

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
                            JSONObject jsonObject = json.getJSONObject("data");
                            String salt = jsonObject.getString("salt");
                            String uid = jsonObject.getString("uid");
                            listener.onSuccess(url, salt, uid);
                        } else {
                            // A false result needs error.msg and error.code. If either is missing,
                            // parsing throws and the parse error is reported through onFailure.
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

    private OnSafePinListener listener;

    public void setListener(final OnSafePinListener listener) {
        this.listener = listener;
    }
}
