/*
 * Asks the device to rename itself by posting an event with action "chdevname" and the new name to
 * the event endpoint, then turns the reply into callbacks on one registered listener. The listener
 * is read from the field when each callback runs, so results go to whichever listener is set at
 * that moment and are dropped when none is set. onStart fires after the request has been handed to
 * the HTTP layer.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.HttpRequest;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SentDeviceNameMsgOneDeviceApi extends BaseOneDeviceApi {

    private static final String TAG = "SentDeviceNameMsgOneDeviceApi";
    private OnSentDeviceNameListener listener;

    public SentDeviceNameMsgOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void sentDeviceName(String deviceName) {
        // Stores the address in the inherited url field, which every callback below reports back
        // as the api argument.
        url = genOneDeviceApiUrl("/oneapi/v1/event/pub");
        Map<String, Object> map = new HashMap<>();
        // The map travels as the request's parameters under the "event" label passed to
        // RequestBody.
        map.put("action", "chdevname");
        map.put("devicename", deviceName);
        HttpRequest<String> httpRequest = new HttpRequest<>(150000);
        httpRequest.postJson(url, new RequestBody("event", session, map), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String t) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        // A reply such as {"result":false,"error":{"code":5,"msg":"busy"}} ends up
                        // as onFailure(url, 5, "busy"); a missing or non-boolean "result" throws
                        // and lands in the JSON catch.
                        if (jsonObject.getBoolean("result")) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject errObj = jsonObject.getJSONObject("error");
                            int errorNo = errObj.getInt("code");
                            String strMsg = errObj.getString("msg");
                            listener.onFailure(url, errorNo, strMsg);
                        }
                    } catch (JSONException e) {
                        // Any malformed reply is reported as ERR_JSON_EXCEPTION with the localized
                        // message from the inherited context's resources, so the listener never
                        // receives the exception itself.
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // Runs after postJson returns, so it comes after the request is dispatched rather than
        // before.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnSentDeviceNameListener(OnSentDeviceNameListener listener) {
        this.listener = listener;
    }

    public interface OnSentDeviceNameListener {
        void onStart(String api);

        void onSuccess(String api);

        void onFailure(String api, int errorNo, String strMsg);
    }
}
