/*
 * Requests user information from the device, either for every user or only the session's own user,
 * and delivers a decoded OneUserInfo list through OnGetUserInfoListener. getUser stores the
 * endpoint in a field, notifies onStart, then posts a body whose user parameter is all or mine. A
 * single OnHttpListener held in a field handles every reply and reads that url field when it runs.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.user;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.user.OneUserInfo;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息接口
 *
 */
public class GetUserInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = GetUserInfoOneDeviceApi.class.getSimpleName();

    /**
     * This class's own url, set by getUser and read by the shared callback. If getUser is called
     * again before a reply arrives, that reply reports the newer value.
     */
    private String url;
    /**
     * Each successful reply replaces this reference. The previous list is left untouched.
     */
    private ArrayList<OneUserInfo> oneUserInfoList = new ArrayList<>();
    public interface OnGetUserInfoListener {
        void onStart(String url);
        void onSuccess(String url,ArrayList<OneUserInfo> oneUserInfoList);
        void onFailure(String url,int code, String msg);
    }
    private OnGetUserInfoListener onGetUserInfoListener;
    /**
     * 设置监听器监听回调
     *
     * @param onGetUserInfoListener 监听回调
     */
    public void setOnGetUserInfoListener(OnGetUserInfoListener onGetUserInfoListener) {
        this.onGetUserInfoListener = onGetUserInfoListener;
    }

    public GetUserInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * 获取用户信息
     *
     * @param isGetAllUser 是否获取全部用户信息  true：获取全部信息；false:仅获取当前用户信息
     */
    public void getUser(Boolean isGetAllUser) {
        url = genOneDeviceApiUrl("/oneapi/v1/user");

        // Capacity 1 because only the user key is added.
        Map<String, Object> params = new HashMap<>(1);
        // The Boolean is auto-unboxed here, so passing null throws NullPointerException before
        // onStart or any request.
        String userType = isGetAllUser?"all":"mine";
        params.put("user",userType);
        // onStart fires before the request is posted.
        if(onGetUserInfoListener != null) {
            onGetUserInfoListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("info",session, params), onHttpListener);
    }

    /**
     * Created once per instance and reused for every getUser call.
     */
    private OnHttpListener onHttpListener = new OnHttpListener<String>() {
        @Override
        public void onFailure(Throwable t, int errNo, String strMsg) {
            // The HTTP layer's errNo and message pass straight to the listener.
            if (onGetUserInfoListener != null) {
                onGetUserInfoListener.onFailure(url,errNo,strMsg);
            }
        }

        @Override
        public void onSuccess(String result) {
            // The full reply body is logged at debug level before the listener check.
            Log.d(TAG,"result = " +result);
            if (onGetUserInfoListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A false result reads error.msg and error.code. A missing field throws
                    // JSONException, which maps to ERR_JSON_EXCEPTION below.
                    if (jsonObject.getBoolean("result")) {
                        // A fresh list is used so the one handed to the listener on the previous
                        // success keeps its contents.
                        oneUserInfoList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<OneUserInfo>>() {}.getType();
                        // data must be a JSON array of user objects; the TypeToken keeps the
                        // OneUserInfo element type through erasure.
                        oneUserInfoList = GsonUtils.decodeJSON(jsonObject.getString("data"),type);

                        onGetUserInfoListener.onSuccess(url,oneUserInfoList);
                    } else {
                        String msg = jsonObject.getJSONObject("error").getString("msg");
                        int code = jsonObject.getJSONObject("error").getInt("code");
                        onGetUserInfoListener.onFailure(url,code, msg);
                    }
                } catch (JSONException e) {
                    onGetUserInfoListener.onFailure(url,HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }
        }
    };
}
