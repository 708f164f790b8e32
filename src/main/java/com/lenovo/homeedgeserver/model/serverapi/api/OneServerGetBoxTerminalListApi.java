/*
 * Fetches a list of BoxTerminalBean records for a token and device serial number from the server's
 * v2 safebox endpoint. getTerminalList() announces onStart and sends token and sn as GET
 * parameters. On a reply whose "result" is true, it decodes the "data" member with Gson and keeps
 * the list in mTerminalList before handing it to the listener. A false result forwards the error
 * object's code and message, and a parse error forwards -1.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetBoxTerminalListApi extends OneServerBaseApi{
    private static final String TAG = "OneServerGetBoxTermApi";
    private String sn;
    private String token;
    private String url;
    private OnBoxTerminalListener listener;

    /**
     * Holds the most recent successfully decoded list; before the first success, or after
     * failures, it keeps its previous value.
     */
    private ArrayList<BoxTerminalBean> mTerminalList = new ArrayList<>();

    public OneServerGetBoxTerminalListApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void getTerminalList() {
        String path = Constants.SERVER_HOST + "/oneserver/api/v2/device/user/safebox";
        url = path;
        if (listener != null) {
            listener.onStart(url);
        }
        // The capacity of 3 is only a sizing hint; the map holds two entries.
        Map<String, String> params = new HashMap<>(3);
        params.put("token", token);
        params.put("sn", sn);
        httpUtils.get(path, params,new OnHttpListener<String>(){

            @Override
            public void onFailure(Throwable error, int code, String msg) {
                if (listener != null) {
                    listener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                // Nothing is parsed or stored when no listener is set, so mTerminalList changes
                // only while a listener exists.
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("result")) {
                            // A fresh list replaces the field, so the list object handed to the
                            // previous onSuccess is left as it was for listeners that kept the
                            // old reference.
                            mTerminalList = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<BoxTerminalBean>>(){}.getType();
                            // The "data" value is read through getString and decoded from that
                            // text; a missing "data" key throws and is reported as a failure with
                            // -1.
                            mTerminalList = GsonUtils.decodeJSON(jsonObject.getString("data"),type);
                            listener.onSuccess(url, mTerminalList);
                        } else {
                            String errMsg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure(url, code, errMsg);
                        }
                    } catch (JSONException e) {
                        // A malformed body is printed and reported through onFailure.
                        e.printStackTrace();
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The same field serves onStart and the callbacks; setting it after getTerminalList() misses
     * onStart but still receives the reply.
     */
    public void setListener(OnBoxTerminalListener listener) {
        this.listener = listener;
    }

    public interface OnBoxTerminalListener {
        /**
         * 开始获取box下绑定的首页端
         *
         * @param url
         */
        void onStart(String url);

        /**
         * 获取box下绑定的首页端成功
         *
         * @param url
         * @param mTerminalList
         */
        void onSuccess(String url, ArrayList<BoxTerminalBean> mTerminalList);

        /**
         * 获取box下绑定的首页端失败
         *
         * @param url
         * @param errcode
         * @param errMsg
         */
        void onFailure(String url, int errcode, String errMsg);
    }
}
