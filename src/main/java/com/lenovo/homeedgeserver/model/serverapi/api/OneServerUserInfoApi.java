/*
 * Fetches the profile of the user who owns a token with a GET that carries the token in the query
 * string, and hands account, nickname, avatar and phone to the listener. getInfo calls onStart at
 * once; the result comes later through the listener set by setListener. Only result and data, or
 * error on failure, are required in the reply; profile fields are read leniently.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerUserInfoApi extends OneServerBaseApi {

    private static final String TAG = "OneServerUserInfoApi";
    private OnUserInfoListener listener;
    private String url;
    private String token;

    public OneServerUserInfoApi(String token) {
        this.token = token;
    }

    public void getInfo() {
        // The full url, token included, is stored in the field and passed back as requestUrl in
        // every callback.
        url = Constants.SERVER_HOST + "/oneserver/api/v1/user/info?token=" + token;
        if (listener != null) {
            listener.onStart(url);
        }
        // This GET overload takes no parameter map, so the token travels only in the query text
        // built above.
        httpUtils.get(url, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean isSuccess = object.getBoolean("result");
                        if (isSuccess) {
                            JSONObject data = object.getJSONObject("data");
                            // The account name comes from the nested "oauth" object. Profile
                            // fields are optional, and a missing one comes back as empty text.
                            JSONObject oauth = data.optJSONObject("oauth");
                            String account = oauth != null ? oauth.optString("plat_username") : "";
                            String nickname = data.optString("nickname");
                            String avatar = data.optString("avatar");
                            String phone = data.optString("phone");
                            listener.onSuccess(url, account, nickname, avatar,phone);
                        } else {
                            String message = object.getJSONObject("error").getString("msg");
                            int code = object.getJSONObject("error").getInt("code");
                            listener.onFailure(url, code, message);
                        }
                    } catch (JSONException e) {
                        // A body without result, data or a complete error object reaches onFailure
                        // with code -1 and the exception message.
                        e.printStackTrace();
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures pass on the HTTP layer's own error number and message
                // unchanged.
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public void setListener(OnUserInfoListener listener) {
        this.listener = listener;
    }

    public interface OnUserInfoListener {
        void onStart(String requestUrl);

        void onSuccess(String requestUrl, String account, String nickname, String avatar,String phone);

        void onFailure(String requestUrl, int code, String message);
    }
}
