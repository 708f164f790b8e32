/*
 * Requests the device's file action records grouped for one date and returns them as a list of
 * ActionRecord beans. list() posts an "operation" request with cmd "group" and the date. The
 * response callback decodes the "data" field through GsonUtils and reports to the listener set by
 * setListener. The callback reads the listener when the reply arrives, so call setListener before
 * list() to receive onStart and the result.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.ActionRecord;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRecordOneDeviceApi extends BaseOneDeviceApi {
    private static String TAG = "ActionRecordOneDeviceApi";
    private OnListListener listener;

    public ActionRecordOneDeviceApi(LoginSession session) {
        super(session);
        // Replaces the session field set by the base constructor with the value from getSession(),
        // so every RequestBody built here carries that value.
        this.session = session.getSession();
    }

    /**
     * The date string goes out unchanged; nothing here checks its format.
     */
    public void list(String date) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "group");
        params.put("date", date);
        httpUtils.postJson(url, new RequestBody("operation", session, params), new OnHttpListener<String>() {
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
                        if (result) {
                            ArrayList<ActionRecord> records = null;
                            // "data" is optional: when it is absent, onSuccess still fires, but
                            // with a null list, so listeners must handle null as well as an empty
                            // list.
                            if (responseObject.has("data")) {
                                // The anonymous TypeToken subclass keeps the generic element type
                                // at runtime, so Gson builds ActionRecord elements instead of
                                // untyped maps.
                                Type collectionType = new TypeToken<List<ActionRecord>>() {}.getType();
                                // The "data" value is read with getString and decoded, then cast
                                // to ArrayList to fit the listener signature.
                                records = (ArrayList<ActionRecord>) GsonUtils.decodeJSON(responseObject.getString("data"),
                                        collectionType);
                            }
                            listener.onSuccess(url, records);
                        } else {
                            JSONObject errorObject = responseObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            String errorMsg = errorObject.getString("msg");
                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only JSONException is caught; it becomes ERR_JSON_EXCEPTION with a
                        // message taken from resources.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // Fires after the request has been handed to postJson.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setListener(OnListListener listener) {
        this.listener = listener;
    }

    public interface OnListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<ActionRecord> records);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
