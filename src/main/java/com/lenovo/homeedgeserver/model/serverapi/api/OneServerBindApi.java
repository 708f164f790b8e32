/*
 * Binds a device, identified by its serial number, to the user behind a token by posting both to
 * the server's bind endpoint. bind() announces onStart with the URL, posts token and sn through
 * httpUtils, and turns the reply into onSuccess or onFailure. A reply is a success only when its
 * "result" member is true; otherwise the code and message come from the "error" object.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerBindApi extends OneServerBaseApi{
    private static final String TAG = "OneServerBindApi";

    /**
     * Checked at call time and again in each callback, so a listener set after bind() but before
     * the reply still gets the outcome.
     */
    private OnBindListener onBindListener;

    private String url;
    private String token;
    private String sn;
    private String deviceName;

    /**
     * 用户绑定服务器构造方法
     * @param token
     * @param sn
     * @param deviceName
     */
    public OneServerBindApi(String token,String sn, String deviceName){
        this.token=token;
        this.sn=sn;
        this.deviceName=deviceName;
    }


    /**
     * Each call rebuilds url and sends a new request, so one instance can be reused; the callbacks
     * read url when they run.
     */
    public void bind(){
        String path = Constants.SERVER_HOST + "/oneserver/api/v1/user/bind";
        url = path;

        if(onBindListener != null){
            onBindListener.onStart(url);
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("sn", sn);
        httpUtils.post(path, params, new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int code, String msg) {
                // Transport failures pass the HTTP layer's code and message straight through; the
                // Throwable is not forwarded.
                if (onBindListener != null) {
                    onBindListener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "result = " + result);
                if (onBindListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Example: {"result":false,"error":{"code":5,"msg":"x"}} leads to
                        // onFailure(url, 5, "x"); a missing "result" or "error" throws and lands
                        // in the catch below.
                        if (jsonObject.getBoolean("result")) {

                            onBindListener.onSuccess(url);
                        } else {
                            String errMsg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");

                            onBindListener.onFailure(url, code, errMsg);
                        }
                    } catch (JSONException e) {
                        // A body that does not match this shape is printed and reported through
                        // onFailure.
                        e.printStackTrace();
                        onBindListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    public void setOnBindListener(OnBindListener listener) {
        this.onBindListener = listener;
    }

    public interface OnBindListener {
        /**
         * 开始绑定
         *
         * @param url
         */
        void onStart(String url);

        /**
         * 绑定成功
         *
         * @param url
         */
        void onSuccess(String url);

        /**
         * 绑定失败
         *
         * @param url
         * @param errcode
         * @param errMsg
         */
        void onFailure(String url, int errcode, String errMsg);
    }

}
