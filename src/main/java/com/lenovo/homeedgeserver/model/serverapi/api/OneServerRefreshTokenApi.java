/*
 * Trades the stored token for a new refresh token, access token and their lifetimes by posting it
 * to the token-refresh endpoint. refresh calls onStart at once on the calling thread, then the
 * reply arrives later through the listener set by setOnRefreshListener. Both lifetimes are
 * multiplied by 1000 before they reach the listener.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerRefreshTokenApi extends OneServerBaseApi {

    private static final String TAG = "OneServerRefreshTokenApi";
    /**
     * Checked before sending and again when the reply arrives; if it is null at reply time the
     * reply is dropped.
     */
    private OnRefreshListener listener;
    private String url;
    private String token;

    public OneServerRefreshTokenApi(String token) {
        this.token = token;
    }


    /**
     * onStart fires before the request is sent, so a listener sees it even when the request later
     * fails.
     */
    public void refresh() {
        url = Constants.SERVER_HOST + "/oneserver/api/v1/user/refresh/token";
        if (listener != null) {
            listener.onStart(url);
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        httpUtils.post(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean isSuccess = object.getBoolean("result");
                        if (isSuccess) {
                            String refreshToken = object.getJSONObject("data").getString("refresh_token");
                            String accessToken = object.getJSONObject("data").getString("access_token");
                            // All four data fields are required; a missing one throws. A returned
                            // at_expires_in of 3600 reaches the listener as 3600000.
                            long accessTokenExpiresIn = object.getJSONObject("data").getLong("at_expires_in");
                            long refreshTokenExpiresIn = object.getJSONObject("data").getLong("rt_expires_in");
                            listener.onSuccess(url, refreshToken, accessToken, accessTokenExpiresIn * 1000, refreshTokenExpiresIn * 1000);
                        } else {
                            String message = object.getJSONObject("error").getString("msg");
                            int code = object.getJSONObject("error").getInt("code");
                            listener.onFailure(url, code, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshListener {
        void onStart(String requestUrl);

        void onSuccess(String requestUrl, String refreshToken, String accessToken, long accessTokenTime, long refreshTokenTime);

        void onFailure(String requestUrl, int code, String message);
    }
}
