package com.lenovo.homeedgeserver.model.deviceapi.api.backup;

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

/**
 * Queries the device's "chdir_status" state: posts that command under the "backup" label to the
 * system endpoint and passes the integer "status" from the reply's data object to the listener.
 * Success, device-reported errors, malformed replies and transport failures each end in exactly
 * one listener call, with failures preferring an error code and message parsed from the failure
 * text. Nothing is reported when no listener is set.
 */
public class GetRemoveRootStatusOneDeviceApi extends BaseOneDeviceApi {

    private static final String TAG = "GetRemoveRootStatusOneDeviceApi";
    private OnRequestListener listener;

    public GetRemoveRootStatusOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void getStatus() {
        // Unlike the other backup calls this targets the sys endpoint, carrying the command in the
        // map and "backup" as the request label.
        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        Map<String, Object> map = new HashMap<>(1);
        map.put("cmd", "chdir_status");
        httpUtils.postJson(url, new RequestBody("backup", session, map), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "getBackupInfo Response Data: success" + data);
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getBoolean("result")) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            // The integer is forwarded as received, e.g.
                            // {"result":true,"data":{"status":2}} yields onSuccess(url, 2); a
                            // missing data object or status key throws into the JSON catch.
                            int status = obj.getInt("status");
                            listener.onSuccess(url, status);
                        } else {
                            JSONObject errObj = jsonObject.getJSONObject("error");
                            int errorNo = errObj.getInt("code");
                            String strMsg = errObj.getString("msg");
                            listener.onFailure(url, errorNo, strMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed replies become ERR_JSON_EXCEPTION with the localized message
                        // text.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                Log.e(TAG, "Response Data: " + "ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) {
                    try {
                        // The failure text is tried as JSON first so a device error code and
                        // message replace the transport values.
                        JSONObject jsonObject = new JSONObject(strMsg);
                        JSONObject errObj = jsonObject.getJSONObject("error");
                        errorNo = errObj.getInt("code");
                        strMsg = errObj.getString("msg");
                        listener.onFailure(url, errorNo, strMsg);
                    } catch (JSONException e2) {
                        // Falls back to the values held here, the originals unless error.code was
                        // read before error.msg failed.
                        e2.printStackTrace();
                        listener.onFailure(url, errorNo, strMsg);
                    }
                }
            }
        });
        // Fires after postJson returns.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onStart(String api);

        void onSuccess(String api, int status);

        void onFailure(String api, int errorNo, String strMsg);
    }
}
