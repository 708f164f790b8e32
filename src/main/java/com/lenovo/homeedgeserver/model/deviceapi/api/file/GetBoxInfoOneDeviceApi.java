/*
 * Sends a parameterless "info" request to the device's safebox endpoint and tells a listener only
 * whether it succeeded. The caller sets the listener with setOnRequestListener, then calls
 * getInfo. The reply's result flag picks the callback: true calls onSuccess with the url alone, so
 * no reply data reaches the caller, false forwards the error code and message, and an unparsable
 * reply is reported as ERR_JSON_EXCEPTION.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问设备接口：获取保险库信息
 */

public class GetBoxInfoOneDeviceApi extends BaseOneDeviceApi {
    private final static String TAG = GetBoxInfoOneDeviceApi.class.getSimpleName();

    private OnRequestListener listener;

    public GetBoxInfoOneDeviceApi(LoginSession sessionInfo) {
        super(sessionInfo);
    }

    public interface OnRequestListener {
        void onStart(String url);
        void onSuccess(String url);
        void onFailure(String url, int code, String strMsg);
    }

    public void getInfo() {
        url = genOneDeviceApiUrl("/oneapi/v1/safebox");

        // The map stays empty: the request name "info" in the RequestBody and the endpoint path
        // carry the whole request.
        HashMap<String, Object> params = new HashMap<>(); // 请求参数集合

        httpUtils.postJson(url, new RequestBody("info", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable e, int code, String strMsg) {
                // Transport failures pass the helper's code and message straight to the listener.
                if (listener != null) listener.onFailure(url, code, strMsg);
            }

            @Override
            public void onSuccess(String data) {
                if (listener != null) {
                    try {
                        JSONObject response = new JSONObject(data);
                        boolean result = response.getBoolean("result");

                        if (result) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = response.getJSONObject("error");
                            int code = error.getInt("code");
                            String strMsg = error.getString("msg");
                            listener.onFailure(url, code, strMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });

        // onStart is called only after postJson returns, once the request has been handed over.
        if (listener != null) listener.onStart(url);
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }
}
