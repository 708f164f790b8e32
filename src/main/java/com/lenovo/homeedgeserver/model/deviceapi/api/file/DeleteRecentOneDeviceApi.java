/*
 * Sends a remove or clean command for tagged items through the file endpoint's "operation" action.
 * delete() chooses the command from deleteAll, posts the request and reports to the listener set
 * by setListener; success carries no data. onStart fires after the request is issued. When no
 * listener is set, the reply is not parsed and only failures are logged.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRecentOneDeviceApi extends BaseOneDeviceApi {
    private static String TAG = "DeleteRecentOneDeviceApi";

    private OnRecentDeleteListener listener;

    public DeleteRecentOneDeviceApi(LoginSession session) {
        super(session);
        // Replaces the session field set by the base constructor with the value from getSession(),
        // so every RequestBody built here carries that value.
        this.session = session.getSession();
    }

    public void delete(ArrayList<String> tags, boolean deleteAll) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        // deleteAll true sends cmd "clean" and false sends "remove"; e.g. delete(tags, true) posts
        // cmd "clean" with the same tag list.
        params.put("cmd", deleteAll ? "clean" : "remove");
        // tags go into the params in both modes, including "clean", and are placed exactly as
        // passed.
        params.put("tag", tags);
        httpUtils.postJson(url, new RequestBody("operation", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String message) {
                Log.e(TAG, "Response Data: ErrorNo=" + errorNo + " ; ErrorMsg=" + message);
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
                        // Only the boolean result is checked; the reply carries nothing further to
                        // the listener.
                        if (result) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject errorObject = responseObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            String errorMsg = errorObject.getString("msg");
                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors map to ERR_JSON_EXCEPTION with a message from resources.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources()
                                        .getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // Fires after postJson has been handed the request.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setListener(OnRecentDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnRecentDeleteListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
