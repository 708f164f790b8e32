/*
 * Fetches timeline data by posting a "timeline" request to /oneapi/v1/file and passing the decoded
 * TimeLineInfo list to a listener. list builds the parameters and sends them with the inherited
 * session. The callback turns a true "result" into onSuccess, and a false result, a transport
 * error or a JSON problem into onFailure. Set the listener before calling list; with none, the
 * reply is ignored and onStart is not called.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TimeLineInfo;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统时间轴信息
 *
 */
public class TimelineOneDeviceApi extends BaseOneDeviceApi {

    private static final String TAG = TimelineOneDeviceApi.class.getSimpleName();

    private OnListListener listener;

    public TimelineOneDeviceApi(LoginSession loginSession) {
        super(loginSession);
    }

    public interface OnListListener {

        void onStart(String url);

        void onSuccess(String url, ArrayList<TimeLineInfo> timeLineInfoList);

        void onFailure(String url, int errorNo, String strMsg);
    }

    /**
     * step is always put into the map, even when empty. ftype, uuid and order are added only when
     * non-empty, so passing null or "" leaves those keys out of the request entirely.
     */
    public void list(String step, String ftype, String uuid, String order) {
        Map<String, Object> params = new HashMap<>();
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        params.put("step", step);
        if (!EmptyUtils.isEmpty(ftype)) {
            params.put("ftype", ftype);
        }
        if (!EmptyUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        if (!EmptyUtils.isEmpty(order)) {
            params.put("order", order);
        }
        // The client filter is fixed to "android" and "ios" on every call; the list is freshly
        // created, so clear removes nothing.
        ArrayList<String> clients = new ArrayList<>();
        clients.clear();
        clients.add("android");
        clients.add("ios");
        params.put("client", clients);
        RequestBody body = new RequestBody("timeline", this.session, params);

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

                            Type type = new TypeToken<List<TimeLineInfo>>() {
                            }.getType();
                            // Here "data" is the array itself rather than an object wrapping it.
                            // It is read as a string and decoded through Gson with a TypeToken for
                            // List<TimeLineInfo>.
                            ArrayList<TimeLineInfo> fileList = GsonUtils.decodeJSON(jobj.getString("data"), type);
                            listener.onSuccess(url, fileList);
                        } else {
                            JSONObject jError = jobj.getJSONObject("error");
                            int eCode = jError.getInt("code");
                            String eMsg = jError.getString("msg");
                            listener.onFailure(url, eCode, eMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached for text that is not JSON or a missing "result", "data" or
                        // "error" field; the message comes from an app string resource.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });

        // Called after postJson returns, and only when a listener is registered.
        if (listener != null) {
            listener.onStart(url);
        }

    }

    public void setOnListener(OnListListener listener) {
        this.listener = listener;
    }
}
