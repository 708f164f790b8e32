/*
 * Reads this phone's backup registration from the device: posts an "info" request carrying the
 * app-wide device uuid to the backup endpoint and hands the client name and display name from the
 * reply's "data" object to the listener. Both the success and the failure path try to pull a
 * device error code and message out of JSON, so the listener gets the device's own error where one
 * is present. Nothing is reported when no listener is set.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.backup;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackUpInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetBackUpInfoOneDeviceApi";
    private OnRequestListener listener;

    public GetBackUpInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void getInfo() {
        url = genOneDeviceApiUrl("/oneapi/v1/backup");
        // Capacity 1 matches the single uuid entry.
        Map<String, Object> map = new HashMap<>(1);
        map.put("uuid", Constants.DEVICE_UUID);
        // Sent through the inherited httpUtils rather than a fresh HttpRequest.
        httpUtils.postJson(url, new RequestBody("info", session, map), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "getBackupInfo Response Data: success" + data);
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getBoolean("result")) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            if (obj != null) {
                                // A missing "data", "client_name" or "display_name" throws and is
                                // reported through the JSON catch below.
                                String clientName = obj.getString("client_name");
                                String displayName = obj.getString("display_name");
                                listener.onSuccess(url, clientName, displayName);
                            }
                        } else {
                            JSONObject errObj = jsonObject.getJSONObject("error");
                            int errorNo = errObj.getInt("code");
                            String strMsg = errObj.getString("msg");
                            listener.onFailure(url, errorNo, strMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                // Logged whether or not a listener is set.
                Log.e(TAG, "Response Data: " + "ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) {
                    try {
                        // The failure text may itself be a JSON body; when it carries an error
                        // object, its code and msg replace the transport values, e.g. strMsg
                        // {"error":{"code":5,"msg":"busy"}} gives onFailure(url, 5, "busy").
                        JSONObject jsonObject = new JSONObject(strMsg);
                        JSONObject errObj = jsonObject.getJSONObject("error");
                        errorNo = errObj.getInt("code");
                        strMsg = errObj.getString("msg");
                        listener.onFailure(url, errorNo, strMsg);
                    } catch (JSONException e2) {
                        // Forwards the values held at this point: the originals, unless error.code
                        // was already read before reading error.msg failed.
                        e2.printStackTrace();
                        listener.onFailure(url, errorNo, strMsg);
                    }
                }
            }
        });
        if (listener != null) {
            // Fires after the request is handed to httpUtils.
            listener.onStart(url);
        }
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onStart(String api);

        void onSuccess(String api, String clientName, String displayName);

        void onFailure(String api, int errorNo, String strMsg);
    }
}
