/*
 * Queries the OneOS system version by posting a "version" command to /oneapi/v1/sys and reporting
 * the version string and number to a listener. Unlike the session-based APIs, it is built from a
 * host and device id and sends an empty session, so it needs no LoginSession. The callback maps a
 * true "result" to onSuccess and every other outcome to onFailure. It logs transport failures and
 * false results along the way.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.system;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check OneOS System Version Api
 *
 */
public class VersionOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = VersionOneDeviceApi.class.getSimpleName();

    public interface OnSystemVersionListener {

        void onStart(String url);

        /**
         * @param url     url
         * @param version version
         * @param verNum  verNum
         */
        void onSuccess(String url, String version, int verNum);

        void onFailure(String url, int errorNo, String strMsg);
    }

    private OnSystemVersionListener listener;


    /**
     * Hands host and deviceId straight to the base class, which genOneDeviceApiUrl then uses to
     * form the url.
     */
    public VersionOneDeviceApi(String host, String deviceId) {
        super(host, deviceId);
    }


    /**
     * 查询系统版本
     */
    public void query() {
        url = genOneDeviceApiUrl("/oneapi/v1/sys");

        HashMap<String, Object> params = new HashMap<>();

        // An empty string is passed as the session, so the request is sent without a login
        // session.
        RequestBody body = new RequestBody("version", "", params);

        httpUtils.postJson(url, body, new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.e(TAG, "Response Data: " + errorNo + " : " + strMsg);
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String strResult) {
                if (listener != null) {
                    try {
                        JSONObject jobj = new JSONObject(strResult);
                        boolean isSuccess = jobj.getBoolean("result");
                        if (isSuccess) {
                            JSONObject jData = jobj.getJSONObject("data");
                            String version = jData.getString("version");
                            // The numeric version comes from the "verno" key as an int, alongside
                            // the text "version".
                            int verNum = jData.getInt("verno");
                            listener.onSuccess(url, version, verNum);
                        } else {
                            Log.e(TAG, "Get OneOS Version Failed");
                            JSONObject jError = jobj.getJSONObject("error");
                            int eCode = jError.getInt("code");
                            String eMsg = jError.getString("msg");
                            listener.onFailure(url, eCode, eMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // This path uses R.string.error_json_exception, a different resource from
                        // the request_error_json_exception used by the file APIs.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.error_json_exception));
                    }
                }
            }
        });

        // onStart is reported only after the request has been handed off, and only when a listener
        // exists.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnSystemVersionListener(OnSystemVersionListener listener) {
        this.listener = listener;
    }
}
