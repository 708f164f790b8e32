/*
 * Asks the server to generate an invite code for a device, tagged with a remark, and reports the
 * code to a listener. genCode POSTs the token, serial number and remark as parameters through
 * httpUtils.post. The response handler calls onSuccess with data.code on a true result, onFailure
 * with error.code and error.msg on a false one, and onFailure with -1 when parsing fails. onStart
 * is fired only after the request has been handed to httpUtils.post, not before it.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerInviteGenCodeApi extends OneServerBaseApi {

    public interface OnGenCodeListener {
        void onStart(final String url);

        void onSuccess(final String url, final String inviteCode);

        void onFailure(final String url, final int error, final String msg);
    }

    private static final String TAG = "InviteGenCodeAPI";

    private String url;
    private String token;
    private String sn;
    private String remark;

    public OneServerInviteGenCodeApi(final String token, final String sn, final String remark) {
        this.token = token;
        this.sn = sn;
        this.remark = remark;
    }

    public void genCode() {
        url = Constants.SERVER_HOST + "/oneserver/api/v1/user/invite/gen/code";
        Map<String, String> params = new HashMap<>();
        params.put("token", this.token);
        params.put("sn", this.sn);
        params.put("remark", this.remark);
        httpUtils.post(url, params, new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (genCodeListener != null) {
                    genCodeListener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (genCodeListener != null) {
                    // The raw reply is logged before parsing, so it appears in the log even when
                    // it is not valid JSON.
                    Log.d(TAG, "onSuccess: result =" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean resultValue = jsonObject.getBoolean("result");
                        if (resultValue) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject != null) {
                                String code = dataObject.getString("code");
                                genCodeListener.onSuccess(url, code);
                            }
                        } else {
                            // A false result needs error.msg and error.code. If either is missing,
                            // parsing throws and onFailure is called from the catch block.
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            genCodeListener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        genCodeListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
        // This check runs once post returns; if httpUtils delivered the response synchronously,
        // the listener would see onSuccess or onFailure before onStart.
        if (genCodeListener != null) {
            genCodeListener.onStart(url);
        }
    }

    /**
     * Read both when the reply arrives and after post returns, so a single listener instance
     * receives both the start and the outcome.
     */
    private OnGenCodeListener genCodeListener;

    public void setGenCodeListener(final OnGenCodeListener genCodeListener) {
        this.genCodeListener = genCodeListener;
    }
}
