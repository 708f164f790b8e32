/*
 * Sends an update of this device's backup information to the device's backup endpoint and reports
 * the outcome to a listener the caller sets. updateInfo builds the request from the device uuid,
 * the model constant and a display name, then posts it as JSON. The response callback turns the
 * reply into onSuccess or onFailure. The callback reads the listener field when the reply arrives,
 * so set it before calling updateInfo; with no listener, failures are only logged and replies are
 * not parsed.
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

public class UpdateBackUpInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "UpdateBackUpInfoOneDeviceApi";

    /**
     * Null is allowed and silences every outcome except the log lines.
     */
    private OnRequestListener listener;

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public UpdateBackUpInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * Issues one asynchronous POST; every callback reports back the url field written here.
     */
    public void updateInfo(String displayName) {
        url = genOneDeviceApiUrl("/oneapi/v1/backup");
        // Capacity 3 matches the three keys put below; uuid and client_name come from global
        // constants, so only display_name changes between calls.
        Map<String, Object> params = new HashMap<>(3);
        params.put("uuid", Constants.DEVICE_UUID);
        params.put("client_name", Constants.DEVICE_MODEL);
        params.put("display_name", displayName);
        httpUtils.postJson(url, new RequestBody("update", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String message) {
                Log.e(TAG, "Response Data: ErrorNo=" + errorNo + " ; ErrorMsg=" + message);
                if (listener != null) {
                    listener.onFailure(url, errorNo, message);
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "updateBackupInfo Response Data: success" + response);
                if (listener != null) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // A body without a boolean "result" throws here and ends in the JSON-error
                        // failure below.
                        boolean result = responseObject.getBoolean("result");
                        if (result) {
                            // getJSONObject throws rather than returning null when "data" is
                            // missing or not an object, so such a reply reaches the JSON-error
                            // path, not onSuccess.
                            JSONObject dataObject = responseObject.getJSONObject("data");
                            if (dataObject != null) {
                                listener.onSuccess(url);
                            }
                        } else {
                            // The server's code and message are forwarded unchanged, e.g.
                            // {"result":false,"error":{"code":5,"msg":"x"}} gives onFailure(url,
                            // 5, "x").
                            JSONObject errorObject = responseObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            String errorMsg = errorObject.getString("msg");
                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Every parse failure collapses to ERR_JSON_EXCEPTION with a message from
                        // resources, so the caller cannot tell which field was at fault.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // onStart runs only after postJson has been handed the request and callback.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public interface OnRequestListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
