/*
 * Sends a manage command for one or more file tasks to the device's task endpoint and reports the
 * outcome through OnDeleteTaskLisListener. delete() puts the task ids and the command string into
 * the JSON body and posts it asynchronously. The reply's result flag then selects between
 * onSuccess and onFailure, which carries the server's error code and message.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.transfer;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消或删除一项任务的接口
 *
 */
public class TaskManageOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = TaskManageOneDeviceApi.class.getSimpleName();
    private OnDeleteTaskLisListener listener;
    public interface OnDeleteTaskLisListener {
        void onStart(String url);
        void onSuccess(String url);
        void onFailure(String url, int code, String message);
    }
    /**
     * 设置监听器监听回调
     * @param listener 监听回调
     */
    public void setOnDeleteTaskLisListener(OnDeleteTaskLisListener listener) {
        this.listener = listener;
    }

    public TaskManageOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * pidList goes out whole as the pid array, so several tasks share one request; cmd is passed
     * through unchanged with no check here.
     */
    public void delete(List<String> pidList, String cmd) {
        Map<String, Object> params = new HashMap<>();
        url = genOneDeviceApiUrl("/oneapi/v1/file/task");

        params.put("pid", pidList);
        params.put("cmd", cmd);

        // The method is fixed as manage. The URL matches the task-list API and only this method
        // name tells the requests apart.
        httpUtils.postJson(url, new RequestBody("manage", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable t, int errNo, String strMsg) {
                Log.e(TAG, "Response Data: " + errNo + " : " + strMsg);
                if (listener != null) {
                    listener.onFailure(url, errNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                // With no listener set, the reply is ignored without being parsed.
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only the result flag is read on success; any data in the reply is
                        // ignored. A missing result, error, code or msg key throws JSONException
                        // and leads to the catch.
                        if (jsonObject.getBoolean("result")) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = jsonObject.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The fixed ERR_JSON_EXCEPTION code and a localized string from the
                        // inherited context replace the parser's message.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        if (listener != null) {
            listener.onStart(url);
        }
    }
}
