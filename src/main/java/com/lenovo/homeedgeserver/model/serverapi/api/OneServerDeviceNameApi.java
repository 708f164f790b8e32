/*
 * Renames a device on the server by posting the access token, the device serial number and the new
 * name to the device-info endpoint. setDeviceName() builds the URL, sends the three parameters
 * through httpUtils, and translates the reply for the listener: a true "result" means success, a
 * false one yields the server's error code and message, and an unparsable body yields code -1.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerDeviceNameApi extends OneServerBaseApi{
    private static final String TAG = "OneServerDeviceNameApi";

    /**
     * May stay null; the reply is then neither logged nor parsed, because both steps sit inside
     * the null check in onSuccess.
     */
    private OnSetNameListener setNameListener;

    private String url;
    private String accessToken;
    private String sn;
    private  String name;

    public OneServerDeviceNameApi(String accessToken,String sn,String name) {
        this.accessToken = accessToken;
        this.sn=sn;
        this.name=name;
    }

    public void setDeviceName() {
        String path = Constants.SERVER_HOST + "/oneserver/api/v1/device/info";

        url = path;
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("sn", sn);
        // The new name is put into the parameters as given, with no trimming or empty check in
        // this class.
        params.put("name", name);
        httpUtils.post(path, params, new OnHttpListener<String>() {


            @Override
            public void onFailure(Throwable error, int code, String msg) {
                if (setNameListener != null) {
                    setNameListener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (setNameListener != null) {
                    Log.d(TAG, "result = " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Example: {"result":false,"error":{"code":3,"msg":"m"}} ends in
                        // onFailure(url, 3, "m"); if "error" lacks "code", the JSONException path
                        // reports -1 instead.
                        if (jsonObject.getBoolean("result")) {
                            setNameListener.onSuccess(url);
                        } else {
                            String errMsg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            setNameListener.onFailure(url, code, errMsg);
                        }
                    } catch (JSONException e) {
                        // A malformed body is printed and reported through onFailure.
                        e.printStackTrace();
                        setNameListener.onFailure(url, -1, e.getMessage());
                    }


                }
            }
        });
    }

    public void setSetNameListener(OnSetNameListener listener) {
        this.setNameListener = listener;
    }

    public interface OnSetNameListener {
        /**
         * 开始设置设备名称
         *
         * @param url
         */
        void onStart(String url);

        /**
         * 设置设备名称成功
         *
         * @param url
         */
        void onSuccess(String url);

        /**
         * 设置设备名称失败
         *
         * @param url
         * @param errcode
         * @param errMsg
         */
        void onFailure(String url, int errcode, String errMsg);
    }

}
