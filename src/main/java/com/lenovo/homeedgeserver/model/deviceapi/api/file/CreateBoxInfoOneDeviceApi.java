/*
 * Asks the device to create a safe box by posting a "new" action with no parameters to the safebox
 * endpoint. create() sends the request and then fires onStart. The callback reports success only
 * when "result" is true, and never reads the reply's data. Server errors pass on the device's code
 * and message, and malformed JSON maps to ERR_JSON_EXCEPTION.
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

public class CreateBoxInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "CreateBoxInfoOneDeviceApi";

    private OnRequestListener listener;

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public CreateBoxInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void create() {
        url = genOneDeviceApiUrl("/oneapi/v1/safebox");
        // The map stays empty; it is passed to RequestBody rather than null.
        HashMap<String, Object> params = new HashMap<>();
        httpUtils.postJson(url, new RequestBody("new", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String message) {
                if (listener != null) {
                    listener.onFailure(url, errorNo, message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        boolean result = responseObject.getBoolean("result");
                        // Only the boolean result matters; a true result with no data still counts
                        // as success.
                        if (result) {
                            listener.onSuccess(url);
                        } else {
                            // When result is false, a missing "error" object, code or msg throws
                            // and becomes the JSON-error failure instead.
                            JSONObject errorObject = responseObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            String errorMsg = errorObject.getString("msg");
                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R
                                        .string.request_error_json_exception));
                    }
                }
            }
        });
        // Fires after postJson has been handed the request.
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
