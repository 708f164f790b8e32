/*
 * Creates a share of file paths for a list of users on the device, with a creation time and a
 * title. add() posts a "share" request with cmd "new" and reports start, success or failure to the
 * listener set by setListener. Success carries no data, only the URL. When no listener is set, the
 * reply body is not parsed at all.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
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

public class AddSharedFilesOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "AddSharedFilesOneDeviceApi";
    private OnAddSharedFilesListener mListener;

    public AddSharedFilesOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * paths and touser are raw lists placed into the params as given; time is sent as ctime, so
     * its unit must be the one the device expects.
     */
    public void add(ArrayList paths, ArrayList touser, long time, String title) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "new");
        // The request key is spelled "pathes"; changing the spelling changes the field the device
        // receives.
        params.put("pathes", paths);
        params.put("ctime", time);
        params.put("touser", touser);
        params.put("title", title);
        // force is always sent as true; no parameter of add() lets a caller change it.
        params.put("force", true);

        httpUtils.postJson(url, new RequestBody("share", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String message) {
                if (mListener != null) {
                    mListener.onFailure(url, errorNo, message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (mListener != null) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        boolean result = responseObject.getBoolean("result");
                        // Only the boolean "result" is checked; any "data" in the reply is
                        // ignored.
                        if (result) {
                            mListener.onSuccess(url);
                        } else {
                            JSONObject errorObject = responseObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            String errorMsg = errorObject.getString("msg");
                            mListener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The message comes from the error_json_exception resource, paired with
                        // ERR_JSON_EXCEPTION.
                        mListener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.error_json_exception));
                    }
                }
            }
        });
        // Fires after postJson has been handed the request.
        if (mListener != null) {
            mListener.onStart(url);
        }
    }

    public void setListener(OnAddSharedFilesListener listener) {
        mListener = listener;
    }

    public interface OnAddSharedFilesListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String errMsg);
    }
}
