/*
 * Asks the device for the details of files named either by path or by ID, and hands the decoded
 * list to a listener. A caller sets the listener with setOnListener, then calls checkPath, which
 * posts an "info" command as JSON. The reply's result flag decides the outcome: true decodes the
 * data array into OneFile objects for onSuccess, false forwards the server's error code and
 * message, and a reply that fails to parse is reported as ERR_JSON_EXCEPTION. onStart is called
 * once the request has been handed to the HTTP helper.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问设备接口：查询文件属性
 */

public class FileInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = FileInfoOneDeviceApi.class.getSimpleName();

    // 接口回调
    private OnListListener listener;

    public FileInfoOneDeviceApi(LoginSession sessionInfo) {
        super(sessionInfo);
    }

    public interface OnListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<OneFile> fileList);

        void onFailure(String url, int errorNo, String errorMsg);
    }

    // 按文件路径或ID查询文件信息
    public void checkPath(boolean isChkPath, ArrayList values) {
        Map<String, Object> params = new HashMap<>(); // 请求参数集合

        url = genOneDeviceApiUrl("/oneapi/v1/file");
        params.put("cmd", "info");
        // The whole list goes under one key, "path" when isChkPath is true and "id" otherwise, so
        // a single call sends either paths or IDs, never both.
        params.put(isChkPath ? "path" : "id", values);

        httpUtils.postJson(url, new RequestBody("info", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable e, int code, String msg) {
                // Transport failures pass the helper's code and message straight through; with no
                // listener set, nothing is reported.
                if (listener != null) listener.onFailure(url, code, msg);
            }

            @Override
            public void onSuccess(String data) {
                if (listener != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(data);
                        boolean result = jsonResponse.getBoolean("result");
                        if (result) {
                            Type listType = new TypeToken<List<OneFile>>() {}.getType();
                            // The data field is read back as a JSON string and decoded by Gson
                            // with the TypeToken, because a generic list type can't be given as a
                            // plain class.
                            ArrayList<OneFile> fileList = (ArrayList<OneFile>) GsonUtils.decodeJSON(jsonResponse.getString("data"), listType);
                            listener.onSuccess(url, fileList);
                        } else {
                            JSONObject error = jsonResponse.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });

        // Runs after postJson returns, so onStart comes after the request has been handed to the
        // helper.
        if (listener != null) listener.onStart(url);
    }

    // 设置回调
    public void setOnListener(OnListListener listener) {
        this.listener = listener;
    }

}
