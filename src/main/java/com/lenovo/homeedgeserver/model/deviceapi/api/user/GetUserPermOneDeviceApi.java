/*
 * Queries the device's user endpoint for permission entries of one named user and delivers a
 * decoded OneUserPerm list through OnGetUserPermListener. getPerm stores the endpoint in a field
 * and notifies onStart. It then posts a body with cmd auth, the username and the perm_name list
 * under the request method fperm. One OnHttpListener held in a field handles each reply and reads
 * the url field at that time.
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
import com.lenovo.homeedgeserver.model.deviceapi.bean.user.OneUserPerm;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户权限接口
 *
 */
public class GetUserPermOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = GetUserPermOneDeviceApi.class.getSimpleName();

    /**
     * This class's own url, set by getPerm and read by the shared callback. A second getPerm
     * before a reply arrives changes the url that reply reports.
     */
    private String url;
    /**
     * Each successful reply replaces this reference. The previous list is left untouched.
     */
    private ArrayList<OneUserPerm> oneUserPermsList = new ArrayList<>();
    public interface OnGetUserPermListener {
        void onStart(String url);
        void onSuccess(String url,ArrayList<OneUserPerm> oneUserPerms);
        void onFailure(String url,int code, String msg);
    }
    private OnGetUserPermListener onGetUserPermListener;
    /**
     * 设置监听器监听回调
     *
     * @param onGetUserPermListener 监听回调
     */
    public void setOnGetUserPermListener(OnGetUserPermListener onGetUserPermListener) {
        this.onGetUserPermListener = onGetUserPermListener;
    }

    public GetUserPermOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * 获取目标用户权限
     *
     * @param userName 用户名
     * @param perm_name 权限类型
     */
    public void getPerm(String userName, ArrayList<String> perm_name) {
        // This is the same endpoint the user-info API uses; the fperm method and cmd auth select
        // this query.
        url = genOneDeviceApiUrl("/oneapi/v1/user");

        Map<String, Object> params = new HashMap<>();
        params.put("cmd","auth");
        params.put("username",userName);
        // The list is put into the map as given; no check is made here on a null or empty list.
        params.put("perm_name",perm_name);

        // onStart fires before the request is posted, with the url just generated.
        if(onGetUserPermListener != null) {
            onGetUserPermListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("fperm",session, params), onHttpListener);
    }

    /**
     * Shared by every getPerm call on this instance.
     */
    private OnHttpListener onHttpListener = new OnHttpListener<String>() {
        @Override
        public void onFailure(Throwable t, int errNo, String strMsg) {
            // errNo and strMsg from the HTTP layer go to the listener unchanged.
            if (onGetUserPermListener != null) {
                onGetUserPermListener.onFailure(url,errNo,strMsg);
            }
        }

        @Override
        public void onSuccess(String result) {
            // The raw reply is logged even when no listener is set.
            Log.d(TAG,"result = " +result);
            if (onGetUserPermListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A false result reads msg and code from the error object. Any missing key
                    // throws JSONException and ends in the catch.
                    if (jsonObject.getBoolean("result")) {
                        // The list handed to the listener on the previous success is left as it
                        // was; a new one replaces it.
                        oneUserPermsList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<OneUserPerm>>() {}.getType();
                        // data must be a JSON array; the TypeToken keeps the OneUserPerm element
                        // type for GsonUtils.
                        oneUserPermsList = GsonUtils.decodeJSON(jsonObject.getString("data"),type);

                        onGetUserPermListener.onSuccess(url,oneUserPermsList);
                    } else {
                        String msg = jsonObject.getJSONObject("error").getString("msg");
                        int code = jsonObject.getJSONObject("error").getInt("code");
                        onGetUserPermListener.onFailure(url,code, msg);
                    }
                } catch (JSONException e) {
                    // A parse failure of any field ends here with ERR_JSON_EXCEPTION and the
                    // localized message from the inherited context.
                    onGetUserPermListener.onFailure(url,HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }
        }
    };
}
