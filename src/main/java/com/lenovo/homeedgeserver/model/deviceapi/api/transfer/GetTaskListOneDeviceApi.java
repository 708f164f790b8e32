/*
 * Queries the device's file-task endpoint for copy and move tasks, either as a count or as a full
 * list, and reports the outcome through OnTaskLisListener. getCount and list(int) store the area
 * and request method in fields and then call list(), which builds the JSON body from those fields
 * and posts it. The asynchronous reply is parsed into a total and an optional element list, or
 * into an error code and message.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.transfer;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取任务列表接口
 *
 */
public class GetTaskListOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = GetTaskListOneDeviceApi.class.getSimpleName();
    /**
     * Holds "count" or "list". It stays null until getCount or list(int) runs, and list()
     * dereferences it, so one of those must be called first.
     */
    private String method;
    private OnTaskLisListener listener;
    /**
     * -1 means no area filter: list() adds an area parameter only when this is zero or more.
     */
    private int area = -1;
    /**
     * Sent as the status parameter only for count requests; list requests carry no status filter.
     */
    private int[] statusList = {0, 1, 2};
    public interface OnTaskLisListener {
        void onStart(String url);

        /**
         * For a count, total comes from data.total and elementList is null; for a list, total is
         * the size of the decoded list.
         */
        void onSuccess(String url, int total, List<OtherTransferElement> elementList);

        void onFailure(String url, int code, String message);
    }
    /**
     * 设置监听器监听回调
     * @param listener  监听回调
     */
    public void setOnTaskLisListener(OnTaskLisListener listener) {
        this.listener = listener;
    }
    public GetTaskListOneDeviceApi(LoginSession session){
        super(session);
    }
    /**
     * 获取列表总数
     * @param area 任务区域，小于0时不限区域
     */
    public void getCount(int area) {
        // area and method persist in fields, so a later bare list() call repeats this same query.
        this.area = area;
        method = "count";
        list();
    }
    /**
     * 获取任务列表
     * @param area  任务区域，小于0时不限区域
     */
    public void list(int area) {
        this.area = area;
        method = "list";
        list();
    }

    /**
     * 获取任务列表
     */
    public void list() {
        Map<String, Object> params = new HashMap<>();
        // The callback runs later, after getCount or list(int) may have changed the method field,
        // so the value is pinned here.
        final String reqMethod = method;
        // url is an inherited field that each callback reads again, so callbacks report whatever
        // value it holds when the reply arrives.
        url = genOneDeviceApiUrl("/oneapi/v1/file/task");

        // Only cp and mv task types are requested. Example: getCount(-1) sends types [cp, mv] and
        // status [0, 1, 2] with no area; list(3) sends the types and area 3 with no status.
        List<String> ops = new ArrayList<>();
        ops.add("cp");
        ops.add("mv");
        params.put("types", ops);
        if(area >= 0)
            params.put("area", area);
        if(method.equalsIgnoreCase("count")) {
            params.put("status", statusList);
        }
        // The method string becomes the RequestBody's method, so one endpoint serves both count
        // and list.
        httpUtils.postJson(url, new RequestBody(method, session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable t, int errNo, String strMsg) {
                Log.e(TAG, "Response Data: " + errNo + " : " + strMsg);
                if (listener != null) {
                    listener.onFailure(url, errNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                // The listener is checked when the reply arrives; with none set, the reply is
                // dropped without parsing.
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A false result switches to the error object's code and msg. A missing
                        // key in either branch throws JSONException and ends in the catch below.
                        if (jsonObject.getBoolean("result")) {
                            // This uses the method captured when the request was sent.
                            if(reqMethod.equalsIgnoreCase("count")) {
                                int total = jsonObject.getJSONObject("data").getInt("total");
                                listener.onSuccess(url, total, null);
                            } else {
                                List<OtherTransferElement> elementList = new ArrayList<>();
                                elementList.clear();
                                Type type = new TypeToken<ArrayList<OtherTransferElement>>() {
                                }.getType();
                                elementList = GsonUtils.decodeJSON(jsonObject.getString("data"), type);
                                listener.onSuccess(url, elementList.size(), elementList);
                            }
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
        // onStart is invoked once postJson has returned.
        if (listener != null) {
            listener.onStart(url);
        }
    }
}
