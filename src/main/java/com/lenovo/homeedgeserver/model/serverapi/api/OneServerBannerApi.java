/*
 * Fetches the banner configuration from the server and hands it to a listener as a list of
 * BannerInfo. config() builds the URL from Constants.SERVER_HOST, reports onStart, then issues a
 * GET through the inherited httpUtils. Its callbacks forward failures unchanged and decode a
 * successful body with Gson into ArrayList<BannerInfo>. Each callback reads the listener field
 * when it runs, so the listener can be set any time before the response arrives.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.model.serverapi.bean.BannerInfo;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OneServerBannerApi extends OneServerBaseApi {
    private static final String TAG = "OneServerBannerApi";

    /**
     * Read before the request and again inside the callbacks; while it is null no callback fires
     * and the body is not decoded.
     */
    private OnConfigListener onConfigListener;

    private String url;

    public OneServerBannerApi() {
    }

    public void config() {
        String path = Constants.SERVER_HOST + "/banner/config.json";
        url = path;

        if (onConfigListener != null) {
            onConfigListener.onStart(url);
        }
        httpUtils.get(path, new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable error, int code, String msg) {
                if (onConfigListener != null) {
                    onConfigListener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "result = " + result);
                if (onConfigListener != null) {
                    // The whole response body is decoded as a JSON array; no "result" or "error"
                    // envelope is checked here.
                    Type type = new TypeToken<ArrayList<BannerInfo>>() {
                    }.getType();
                    ArrayList<BannerInfo> banners = GsonUtils.decodeJSON(result, type);
                    onConfigListener.onSuccess(url, banners);
                }


            }
        });
    }


    public void setOnConfigListener(OnConfigListener listener) {
        this.onConfigListener = listener;
    }

    public interface OnConfigListener {
        /**
         * 开始请求
         *
         * @param url
         */
        void onStart(String url);

        /**
         * 成功
         *
         * @param url
         * @param banners
         */
        void onSuccess(String url, ArrayList<BannerInfo> banners);

        /**
         * 失败
         *
         * @param url
         * @param errcode
         * @param errMsg
         */
        void onFailure(String url, int errcode, String errMsg);


    }

}
