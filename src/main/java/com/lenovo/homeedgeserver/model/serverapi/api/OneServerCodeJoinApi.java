/*
 * Joins the user behind a token to a device by redeeming an invite code at the server's join
 * endpoint. join() posts token and code through httpUtils and maps the JSON reply to onSuccess
 * when "result" is true, or to onFailure with the error object's code and message. Parse errors
 * become onFailure with code -1 and the exception text.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerCodeJoinApi extends OneServerBaseApi{
    private static final String TAG = "OneServerCodeJoinApi";

    private OnJoinListener onJoinListener;

    private String url;
    private String token;
    private String code;

    /**
     * 邀请码加入
     * @param token
     * @param code
     */
    public OneServerCodeJoinApi(String token, String code){
        this.token=token;
        this.code=code;
    }

    public void join(){
        String path= Constants.SERVER_HOST + "/oneserver/api/v1/user/invite/code/join";
        url = path;
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("code", code);
        httpUtils.post(path, params, new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int code, String msg) {
                if (onJoinListener != null) {
                    onJoinListener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (onJoinListener != null) {
                    Log.d(TAG, "onSuccess: result =" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("result")) {
                            onJoinListener.onSuccess(url);
                        } else {
                            String errMsg = jsonObject.getJSONObject("error").getString("msg");
                            // Holds the server's error code, not the invite code stored in the
                            // code field.
                            int errCode = jsonObject.getJSONObject("error").getInt("code");
                            onJoinListener.onFailure(url, errCode, errMsg);
                        }
                    } catch (JSONException e) {
                        // A malformed body is printed and reported to the listener as a failure.
                        e.printStackTrace();
                        onJoinListener.onFailure(url, -1, e.getMessage());
                    }


                }
            }
        });

        // onStart is sent only after httpUtils.post has returned, so the request has already been
        // handed to httpUtils when the listener is told it started.
        if (onJoinListener != null) {
            onJoinListener.onStart(url);
        }
    }

    /**
     * Read inside the callbacks when the reply comes, as well as for onStart at the end of join().
     */
    public void setJoinListener(OnJoinListener listener) {
        this.onJoinListener = listener;
    }

    public interface OnJoinListener {
        /**
         * 开始加入
         *
         * @param url
         */
        void onStart(String url);

        /**
         * 加入成功
         *
         * @param url
         */
        void onSuccess(String url);

        /**
         * 加入失败
         *
         * @param url
         * @param errcode
         * @param errMsg
         */
        void onFailure(String url, int errcode, String errMsg);
    }

}
