/*
 * Reads a device's name from the server by sending the access token and serial number as GET
 * parameters to the v1 device endpoint. getDeviceName() parses the reply and passes the "name" of
 * the first element of the "data" array to onSuccess. A false "result" forwards the error object's
 * code and message; any JSON problem, including a missing key, forwards -1 with the exception
 * text.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetDeviceNameApi extends OneServerBaseApi{
    private static final String TAG = "OneServerDeviceNameApi";

    private OnGetNameListener getNameListener;

    private String url;
    private String accessToken;
    private String sn;
    private String name;
    /**
     * Only the token and serial number are needed; the name arrives through the listener, not as a
     * return value.
     */
    public OneServerGetDeviceNameApi(String accessToken,String sn){
        this.accessToken=accessToken;
        this.sn=sn;
    }

    public void getDeviceName(){
        String path = Constants.SERVER_HOST + "/oneserver/api/v1/device";
        url = path;
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("sn", sn);
        httpUtils.get(path, params,new OnHttpListener<String>(){


            @Override
            public void onFailure(Throwable error, int code, String msg) {
                if (getNameListener != null) {
                    getNameListener.onFailure(url, code, msg);
                }

            }

            @Override
            public void onSuccess(String result) {
                // With no listener set the reply is not logged or parsed, and the result is lost.
                if (getNameListener != null) {
                    Log.d(TAG, "result = " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("result")) {
                            // An empty "data" array throws JSONException here, so the listener
                            // gets onFailure.
                            String name=jsonObject.getJSONArray("data").getJSONObject(0).getString("name");
                            getNameListener.onSuccess(url,name);
                        } else {
                            String errMsg = jsonObject.getJSONObject("error").getString("msg");
                            // Both values come from the same "error" object; if either key is
                            // absent, the catch below reports -1 instead.
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            getNameListener.onFailure(url, code, errMsg);
                        }
                    } catch (JSONException e) {
                        // Any malformed body is printed and reported through onFailure.
                        e.printStackTrace();
                        getNameListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * onStart is never called by this class.
     */
    public void setOnGetNameListener(OnGetNameListener listener){
        this.getNameListener=listener;
    }

    public interface OnGetNameListener{
        /**
         * 开始获取设备名称
         *
         * @param url
         */
        void onStart(String url);

        /**
         * 获取设备名称成功
         *
         * @param url
         */
        void onSuccess(String url,String name);

        /**
         * 获取设备名称失败
         *
         * @param url
         * @param errcode
         * @param errMsg
         */
        void onFailure(String url, int errcode, String errMsg);
    }
}
