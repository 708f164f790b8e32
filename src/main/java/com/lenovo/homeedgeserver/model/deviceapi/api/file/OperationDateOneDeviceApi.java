/*
 * Asks the device, through an "operation" request with cmd "date" to /oneapi/v1/file, for a list
 * of date strings, and hands it to OnListListener. list() builds the url and the one-key map,
 * posts it, decodes the "data" array with Gson into a string list and reports start, success or
 * failure through the listener set by setListener.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationDateOneDeviceApi extends BaseOneDeviceApi {
    private static String TAG = OperationDateOneDeviceApi.class.getSimpleName();
    private OnListListener listener;

    public OperationDateOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * Each call rebuilds url, which the callbacks then report.
     */
    public void list() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");

        Map<String, Object> sub = new HashMap<>();
        sub.put("cmd", "date");
        httpUtils.postJson(url, new RequestBody("operation",
                session, sub), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable cause, int code, String msg) {
                if (listener != null) {
                    listener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String json) {
                // With no listener attached, the response is not parsed.
                if (listener != null) {
                    try {
                        JSONObject oReturn = new JSONObject(json);
                        boolean result = oReturn.getBoolean("result");
                        if (result) {
                            // Stays null when the response has no "data" key, so onSuccess can
                            // receive null rather than an empty list.
                            ArrayList<String> dates = null;
                            if (oReturn.has("data")) {
                                // The TypeToken carries the List<String> element type into Gson,
                                // which plain class literals cannot express.
                                Type type = new TypeToken<List<String>>() {
                                }.getType();
                                dates = GsonUtils.decodeJSON(oReturn.getString
                                        ("data"), type);
                            }
                            listener.onSuccess(url, dates);
                        } else {
                            // A false result must carry error.code and error.msg; a missing key
                            // leads to the JSON-exception failure below.
                            JSONObject error = oReturn.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // onStart is reported after the post call returns, and only if a listener is attached.
        if (listener != null) {
            listener.onStart(url);
        }
    }


    public void setListener(OnListListener listener) {
        this.listener = listener;
    }

    public interface OnListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<String> dates);

        void onFailure(String url, int code, String msg);
    }
}
