package com.lenovo.homeedgeserver.model.deviceapi.api.backup;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this phone as a backup client on the device: posts a "new" request with the app-wide
 * device uuid, the fixed client name "Android" and the system model as display name to the backup
 * endpoint, then reports success or failure to the listener. Success needs result true and a
 * "data" object whose contents are not read. Transport failures are forwarded without parsing,
 * unlike the reads in this package.
 */
public class SetBackUpInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "SetBackUpInfoOneDeviceApi";
    private OnRequestListener listener;

    public SetBackUpInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void setInfo() {
        url = genOneDeviceApiUrl("/oneapi/v1/backup");
        // Capacity 3 matches the three entries added below.
        Map<String, Object> map = new HashMap<>(3);
        String uuid = Constants.DEVICE_UUID;
        map.put("uuid", uuid);
        // client_name is fixed; display_name comes from SystemUtil.getSystemModel().
        map.put("client_name", "Android");
        map.put("display_name", SystemUtil.getSystemModel());
        httpUtils.postJson(url, new RequestBody("new", session, map), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "getBackupInfo Response Data: success" + data);
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getBoolean("result")) {
                            // A missing "data" throws and is reported as ERR_JSON_EXCEPTION, so
                            // success requires the object to be present.
                            JSONObject obj = jsonObject.getJSONObject("data");
                            if (obj != null) {
                                listener.onSuccess(url);
                            }
                        } else {
                            // error.code and error.msg become onFailure's arguments, e.g. code 5
                            // with "busy" gives onFailure(url, 5, "busy").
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
                Log.e(TAG, "Response Data: " + "ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) {
                    // Passes errorNo and strMsg on as received, without looking for an error
                    // object inside strMsg.
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });
        // Fires after the request is handed to httpUtils.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onStart(String api);

        /**
         * Carries only the request url, since nothing from the reply's data is used.
         */
        void onSuccess(String api);

        void onFailure(String api, int errorNo, String strMsg);
    }
}
