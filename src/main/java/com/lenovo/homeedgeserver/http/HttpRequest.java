/*
 * Wraps a shared OkHttp client to send GET, form POST, JSON POST and multipart upload requests.
 * Asynchronous methods store the caller's listener in the instance and enqueue the call with a
 * MyCallback, which posts the outcome to the main thread. There onSuccess receives the raw body of
 * an HTTP 200, and onFailure receives the HTTP status, a default error code or a network error
 * code. The postSync variants and the byte-array uploadFile block the calling thread and return
 * the body string, or null after a caught failure. The request counter is static and shared by
 * every instance, while the listener and the last request parameters are per-instance fields read
 * when a response arrives.
 */
package com.lenovo.homeedgeserver.http;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;
import com.lenovo.homeedgeserver.utils.NetCheckUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T> {

    private static final String TAG = HttpRequest.class.getSimpleName();
    /**
     * Default timeout in milliseconds (30 seconds) handed to OkHttpUtil.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Taken from the OkHttpUtil singleton; a later constructor call with another timeout rebuilds
     * that shared client, but this instance keeps the client it got.
     */
    private final OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so listener methods run on the UI thread whichever thread OkHttp
     * delivers on.
     */
    private final Handler mHandler;
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Set by each asynchronous request method and read later on the main thread; a new request on
     * the same instance replaces it for any response still pending.
     */
    private OnHttpListener<String> callBack;
    /**
     * Text of the latest request's parameters; it is written to the file log only when a 200
     * response carries result false.
     */
    private String mRequestParams;
    /**
     * Static and incremented once per logged request; MyCallback logs whatever value it holds when
     * the response arrives.
     */
    private static long COUNTER = 0;

    public HttpRequest() {
        this(TIMEOUT);
    }

    /**
     * The timeout in milliseconds applies to connect, read, write and the whole call.
     */
    public HttpRequest(int timeout) { // 设置 超时时间
        okHttpClient = OkHttpUtil.getInstance().getOkHttpClient(timeout);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Failure path: the given code reaches the listener only while the network is available;
     * otherwise ERR_NETWORK replaces it and errResp is kept. The throwable argument is always
     * null.
     */
    private void callback(final String url, final int errCode, final String errResp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    if (NetCheckUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                        callBack.onFailure(null, errCode, errResp);
                    } else {
                        callBack.onFailure(null, HttpErrorNo.ERR_NETWORK, errResp);
                    }
                }
            }
        });
    }

    /**
     * Success path: the body string is passed to onSuccess unchanged, on the main thread.
     */
    private void callback(final String url, final String resp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (callBack != null) {
                    callBack.onSuccess(resp);
                }
            }
        });
    }

    /**
     * Used only by the blocking postSync variants, which have no listener.
     */
    private void defaultCallback() {
        if (callBack != null) {
            NetCheckUtil.isNetworkAvailable(MyApplication.getAppContext());
        }
    }

    public void get(String url, OnHttpListener callBack) {
        LogUtils.log(LogLevel.DEBUG, TAG, "get url is : " + url);
        this.callBack = callBack;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = okHttpClient.newCall(request);
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; the catch
            // reports it through the same main-thread failure path that network errors use.
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    public void get(String url, Map<String, String> map, OnHttpListener callBack) {
        LogUtils.log(LogLevel.DEBUG, TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + map.toString() + "}");
        this.callBack = callBack;
        mRequestParams = map.toString();
        try {
            Request.Builder builder = new Request.Builder();
            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                // HttpUrl.parse returns null for an unparseable URL; throwing sends the request
                // into the catch, as the other methods do.
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            HttpUrl.Builder url_builder = parsedUrl.newBuilder();
            if (map != null) {
                for (String key : map.keySet()) {
                    // Each pair is appended as an encoded query parameter after any query already
                    // present in url.
                    url_builder.addQueryParameter(key, map.get(key));
                }
            }
            builder.url(url_builder.build());
            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    public void post(String url, Map<String, String> map, final OnHttpListener callBack) {
        LogUtils.log(LogLevel.DEBUG, TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + map.toString() + "}");
        this.callBack = callBack;
        mRequestParams = map.toString();
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (map != null) {
                for (String key : map.keySet()) {
                    // Keys whose value EmptyUtils treats as empty are left out of the form
                    // entirely.
                    if (!EmptyUtils.isEmpty(map.get(key))) {
                        builder.add(key, map.get(key));
                    }
                }
            }
            builder.build();
            // Sends the form body with POST; OkHttp sets the application/x-www-form-urlencoded
            // content type.
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    public void postJson(String url, RequestBody params, final OnHttpListener callBack) {
        LogUtils.log(LogLevel.DEBUG, TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + params.jsonString() + "}");
        this.callBack = callBack;
        mRequestParams = params.jsonString();
        try {
            // The body is the JSON text from params, sent with the UTF-8 JSON media type.
            okhttp3.RequestBody body = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, params.jsonString());
            Request request = new Request.Builder().url(url).post(body).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }


    public void postObject(String url, Map<String, Object> map, final OnHttpListener callBack) {
        LogUtils.log(LogLevel.DEBUG, TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + map.toString() + "}");
        this.callBack = callBack;
        mRequestParams = map.toString();
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (map != null) {
                for (String key : map.keySet()) {
                    // ArrayList values become repeated fields with the same key, so ids=[1,2]
                    // sends ids=1&ids=2. Other values go through String.valueOf, so a null value
                    // is sent as the text "null".
                    if (map.get(key) instanceof ArrayList) {
                        ArrayList<?> list = (ArrayList<?>) map.get(key);
                        for (Object item : list) {
                            builder.add(key, String.valueOf(item));
                        }
                    } else {
                        builder.add(key, String.valueOf(map.get(key)));
                    }
                }
            }
            builder.build();
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }


    public Object postSync(String url, RequestBody responseBody) {
        LogUtils.log(LogLevel.DEBUG, TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + responseBody.jsonString() + "}");
        String bodyString = null;
        mRequestParams = responseBody.jsonString();
        try {
            okhttp3.RequestBody body = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, responseBody.jsonString());
            Request request = new Request.Builder().url(url).post(body).build();
            Call call = okHttpClient.newCall(request);
            // execute blocks the current thread, and Android refuses network I/O on the main
            // thread. Any status code is accepted here; a non-200 body is returned just like a 200
            // one.
            bodyString = call.execute().body().string();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            defaultCallback();
        }
        return bodyString;
    }

    public Object postSync(String url, Map<String, String> map) {
        String bodyString = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (map != null) {
                for (String key : map.keySet()) {
                    // Unlike post, every entry is added, including empty values.
                    builder.add(key, map.get(key));
                }
            }
            builder.build();
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            Call call = okHttpClient.newCall(request);
            bodyString = call.execute().body().string();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            defaultCallback();
        }
        return bodyString;
    }

    /**
     * Builds a multipart form in which each non-null, non-File value becomes a text part and the
     * bytes become the part "file" under the encoded fileName. It then blocks for the reply and
     * returns its body, or null after an IOException.
     */
    public Object uploadFile(String url, Map<String, Object> map, String fileName, byte[] bytes) {
        LogUtils.log(LogLevel.DEBUG, TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + map.toString() + "}");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : map.keySet()) {
            Object obj = map.get(key);
            if (!(obj instanceof File) && obj != null) {
                String value = obj.toString();
                builder.addFormDataPart(key, value);
            }
        }
        builder.addFormDataPart("file", Uri.encode(fileName, "UTF-8"),
                okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(url).post(multipartBody).build();
        Call call = okHttpClient.newCall(request);
        String bodyString = null;
        try {
            bodyString = call.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bodyString;
    }

    /**
     * File values become file parts named by their key, carrying the encoded file name and the
     * file's content as octet-stream. Other non-null values become text parts and null values are
     * dropped. The reply arrives through MyCallback like the other asynchronous requests.
     */
    public void uploadFile(String url, Map<String, Object> map, final OnHttpListener callBack) {
        LogUtils.log(LogLevel.DEBUG, TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + map.toString() + "}");
        this.callBack = callBack;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : map.keySet()) {
            Object obj = map.get(key);
            if (!(obj instanceof File)) {
                if (obj != null) {
                    String value = obj.toString();
                    builder.addFormDataPart(key, value);
                }
            } else {
                File file = (File) obj;
                builder.addFormDataPart(key, Uri.encode(file.getName()),
                        okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(url).post(multipartBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new MyCallback(url));
    }


    /**
     * Carries OkHttp's background callbacks over to the main-thread helpers above, keeping the url
     * for the file log.
     */
    private class MyCallback implements Callback {
        private String url;

        MyCallback(String url) {
            this.url = url;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            String respBody = e.toString();
            LogUtils.log(LogLevel.ERROR, TAG, "ID:" + COUNTER + ",Request failed: " + respBody);
            callback(url, HttpErrorNo.ERR_DEFAULT, respBody);
            return;
        }

        @Override
        public void onResponse(Call call, Response response) {
            int httpCode = response.code();
            String respBody;

            // Any status other than 200, including other 2xx codes such as 204, counts as a
            // failure, and the listener receives that status as errorNo.
            if (httpCode != 200) { // 请求失败
                // Used as the error text if reading the body throws.
                respBody = response.message();
                try {
                    respBody = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtils.log(LogLevel.ERROR, TAG, "ID:" + COUNTER + ", Request error, code: " + httpCode + ", message: " + respBody);
                callback(url, httpCode, respBody);
                return;
            } else {
                try {
                    respBody = response.body().string();
                    LogUtils.log(LogLevel.ERROR, TAG, "ID:" + COUNTER + ",Request success, code: " + httpCode + ", message: " + respBody);
                    // A result of false is only written to the file log; the listener still gets
                    // onSuccess with the body. A body that is not JSON or has no "result" key
                    // throws JSONException, which is also ignored.
                    try {
                        JSONObject jsonObj = new JSONObject(respBody);
                        boolean result = jsonObj.getBoolean("result");
                        if (!result) {
                            FL.e(TAG, COUNTER + " request url is " + url);
                            FL.e(TAG, COUNTER + " request params is " + mRequestParams);
                            FL.e(TAG, COUNTER + " respBody is " + respBody);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback(url, respBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = e.getMessage();
                    callback(url, HttpErrorNo.ERR_DEFAULT, errMsg);
                }
                return;
            }
        }
    }

}
