/*
 * Looks up which device an invite code belongs to and reports that device's name to a listener.
 * The constructor stores the access token and the code, and getInviteCode sends both as query
 * parameters in a GET through the inherited httpUtils. The anonymous OnHttpListener turns the
 * reply into one listener call. A transport error passes the HTTP layer's error number and message
 * through. A reply whose result is true yields data.device.name, and a reply whose result is false
 * yields error.code and error.msg. Any JSON parse error yields -1. getInviteCode never calls
 * onStart.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetInviteCodeApi extends OneServerBaseApi {

    private static final String TAG = "ServerGetInviteCodeApi";

    /**
     * Callback contract for one lookup; the url argument is the bare endpoint, since the token and
     * code travel only in the parameter map.
     */
    public interface OnGetInviteCodeListener {
        void onStart(final String url);

        void onSuccess(final String url, final String deviceName);

        void onFailure(final String url, final int error, final String msg);
    }

    private String url;
    private String accessToken;
    private String code;

    public OneServerGetInviteCodeApi(final String accessToken, final String code) {
        this.accessToken = accessToken;
        this.code = code;
    }

    public void getInviteCode() {
        url = Constants.SERVER_HOST + "/oneserver/api/v1/user/invite/code"; // Get device by invite code
        Map<String, String> params = new HashMap<>();
        params.put("token", this.accessToken);
        params.put("code", this.code);
        httpUtils.get(url, params, new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The listener field is read when the reply arrives, not when getInviteCode runs,
                // so a listener set in between still receives the outcome.
                if (getInviteCodeListener != null) {
                    getInviteCodeListener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (getInviteCodeListener != null) {
                    try {
                        Log.d(TAG, "result = " + result);
                        JSONObject json = new JSONObject(result);
                        boolean resultValue = json.getBoolean("result");
                        // The "result" field picks the branch. If it is missing or not a boolean,
                        // parsing throws and onFailure is called from the catch block.
                        if (resultValue) { // Invite code is valid
                            JSONObject jsonObject = json.getJSONObject("data");
                            JSONObject jsonObjectDevice = jsonObject.getJSONObject("device");
                            String deviceName = jsonObjectDevice.getString("name");
                            getInviteCodeListener.onSuccess(url, deviceName);
                        } else { // Invite code is invalid
                            String msg = json.getJSONObject("error").getString("msg");
                            int errorCode = json.getJSONObject("error").getInt("code");
                            getInviteCodeListener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures carry -1 and the exception message instead of a server
                        // error code, so the listener still receives exactly one onFailure.
                        getInviteCodeListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    private OnGetInviteCodeListener getInviteCodeListener;

    /**
     * Passing null silences both callbacks.
     */
    public void setOnGetInviteCodeListener(final OnGetInviteCodeListener getInviteCodeListener) {
        this.getInviteCodeListener = getInviteCodeListener;
    }
}
