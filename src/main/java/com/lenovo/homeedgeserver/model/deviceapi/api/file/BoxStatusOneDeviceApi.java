/*
 * Queries the status of the device's safe box and returns it as a plain string. getStatus() posts
 * a "safebox" request with cmd "status" to the file endpoint. The callback extracts data.status
 * and passes it to the listener set by setListener; server errors and malformed replies go to
 * onFailure. The status string is passed through without interpretation, so giving it meaning is
 * left to the caller.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxStatusOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "BoxStatusOneDeviceApi";
    private OnBoxStatusListener mListener;

    public BoxStatusOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void getStatus() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "status");
        // Uses the file endpoint with action "safebox", whereas CreateBoxInfoOneDeviceApi posts
        // action "new" to the safebox path.
        httpUtils.postJson(url, new RequestBody("safebox", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String message) {
                // Transport failures are logged, then forwarded with the same errorNo and message.
                Log.e(TAG, "Response Data: " + errorNo + " : " + message);
                if (mListener != null) {
                    mListener.onFailure(url, errorNo, message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (mListener != null) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        boolean result = responseObject.getBoolean("result");
                        if (result) {
                            // Both "data" and its "status" string are required; if either is
                            // missing, the org.json getters throw and the reply is reported as a
                            // JSON error, not as a success with null.
                            JSONObject dataObject = responseObject.getJSONObject("data");
                            String status = dataObject.getString("status");
                            mListener.onSuccess(url, status);
                        } else {
                            JSONObject errorObject = responseObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            String errorMsg = errorObject.getString("msg");
                            mListener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The message comes from the error_json_exception resource.
                        mListener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.error_json_exception));
                    }
                }
            }
        });
        // Fires after postJson has been handed the request.
        if (mListener != null) {
            mListener.onStart(url);
        }
    }

    public void setListener(OnBoxStatusListener listener) {
        this.mListener = listener;
    }

    public interface OnBoxStatusListener {
        void onStart(String url);

        void onSuccess(String url, String status);

        void onFailure(String url, int errorNo, String errMsg);
    }
}
