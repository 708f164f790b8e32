/*
 * Asks the device for disk space figures by posting a "space" command to /oneapi/v1/sys and
 * forwarding total, used and available to a listener. getSpace sets url, sends an empty parameter
 * map with the inherited session, and lets the HTTP callback decide between onSuccess and
 * onFailure. Register the listener before getSpace; without it the reply is not parsed.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.system;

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
 * Get Disk Space Api
 *
 */
public class GetDiskSpaceOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = GetDiskSpaceOneDeviceApi.class.getSimpleName();

    public interface OnGetDiskSpaceListener {

        void onStart(String url);

        void onSuccess(String url, long total, long used, long avail);

        void onFailure(String url, int errorNo, String strMsg);
    }

    private OnGetDiskSpaceListener listener;
    private String username;

    public GetDiskSpaceOneDeviceApi(LoginSession loginSession) {
        super(loginSession);
        // Reads the user name from the login session's user info at construction, so getUserInfo
        // must be non-null.
        username = loginSession.getUserInfo().getName();
    }

    public void getSpace() {
        // No parameters are needed; the "space" command name and the session in the RequestBody
        // identify the request.
        HashMap<String, Object> params = new HashMap<>();

        url = genOneDeviceApiUrl("/oneapi/v1/sys");

        RequestBody body = new RequestBody("space", this.session, params);

        httpUtils.postJson(url, body, new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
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
                            // Each figure is read with getLong, so values beyond the int range
                            // survive.
                            long total = jData.getLong("total");
                            long used = jData.getLong("used");
                            long available = jData.getLong("available");
                            // The reply's "available" key is passed as the listener's avail
                            // argument.
                            listener.onSuccess(url, total, used, available);
                        } else {
                            JSONObject jError = jobj.getJSONObject("error");
                            int eCode = jError.getInt("code");
                            String eMsg = jError.getString("msg");
                            listener.onFailure(url, eCode, eMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any missing "data" field or any missing total, used or available value
                        // ends here as a JSON error.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });

        // onStart follows the postJson call rather than preceding it.
        if (listener != null) {
            listener.onStart(url);
        }
    }


    public void setOnGetDiskSpaceListener(OnGetDiskSpaceListener listener) {
        this.listener = listener;
    }
}
