/*
 * Queries the status of the safe box through a "safebox" request with cmd "status" to
 * /oneapi/v1/file. getStatus builds the url and map, posts them and reports the status string, a
 * server error or a parse error through OnBoxStatusListener. The listener field is read each time
 * a callback runs, so a listener set later still receives the result of an earlier request.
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

public class SafeBoxStatusOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = SafeBoxStatusOneDeviceApi.class.getSimpleName();
    private OnBoxStatusListener mListener;

    public SafeBoxStatusOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * Each call rebuilds url and posts a new request; the result arrives only through the
     * listener.
     */
    public void getStatus() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> data = new HashMap<>();
        data.put("cmd", "status");
        httpUtils.postJson(
                url, new RequestBody("safebox", session, data),
                new OnHttpListener<String>() {
                    @Override
                    public void onFailure(Throwable cause, int code, String msg) {
                        // Transport failures are logged whether or not a listener is set.
                        Log.e(TAG, "Response Data: " + code + " : " + msg);
                        if (mListener != null) {
                            mListener.onFailure(url, code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {
                        if (mListener != null) {
                            try {
                                JSONObject oReturn = new JSONObject(json);
                                boolean result = oReturn.getBoolean(
                                        "result");
                                // A true result requires data.status; if either is missing, the
                                // JSONException path below runs instead of onSuccess.
                                if (result) {
                                    JSONObject oData = oReturn.getJSONObject("data");
                                    String status = oData.getString("status");
                                    mListener.onSuccess(url, status);
                                } else {
                                    // A false result must carry error.code and error.msg for the
                                    // failure callback.
                                    JSONObject oError = oReturn.getJSONObject(
                                            "error");
                                    int code = oError.getInt("code");
                                    String msg = oError.getString("msg");
                                    mListener.onFailure(url, code, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Uses its own error_json_exception string resource, so its
                                // wording can differ from the other request classes.
                                mListener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                        context.getResources().getString(R.string.error_json_exception));
                            }
                        }
                    }
                }
        );

        // onStart is reported after the post call returns, and only when a listener is present.
        if (mListener != null) {
            mListener.onStart(url);
        }
    }

    public void setListener(OnBoxStatusListener listener) {
        this.mListener = listener;
    }

    /**
     * Status is passed through as the raw string from the response.
     */
    public interface OnBoxStatusListener {
        void onStart(String url);

        void onSuccess(String url, String status);

        void onFailure(String url, int code, String msg);
    }
}
