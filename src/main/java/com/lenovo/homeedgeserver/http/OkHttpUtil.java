/*
 * Holds one process-wide OkHttpClient and rebuilds it whenever a caller asks for a timeout
 * different from the last one used. Both getters read and write the same static client, so a
 * client built by one can be returned by the other.
 */
package com.lenovo.homeedgeserver.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtil {

    private static final String TAG = OkHttpUtil.class.getSimpleName();
    private static final int CONNECT_TIMEOUT = 30 * 1000; // 默认超时时间
    /**
     * Instance field holding the timeout of the current client; since the util is a singleton, it
     * acts as global state.
     */
    private int TIMEOUT = CONNECT_TIMEOUT; // 指定超时时间
    private static OkHttpClient okHttpClient;
    private static OkHttpUtil util;

    private OkHttpUtil() {

    }

    public static OkHttpUtil getInstance() {

        if (util == null) {
            synchronized (OkHttpUtil.class) {
                if (util == null) {
                    util = new OkHttpUtil();
                }
            }
        }
        return util;
    }

    public OkHttpClient getOkHttpClient() {

        // Returns any existing client as is, even one built with another timeout by the overload
        // below.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public OkHttpClient getOkHttpClient(int timeout) {
        // rebuild the shared client when the requested timeout differs from the current one
        if (okHttpClient == null || timeout != TIMEOUT) {
            TIMEOUT = timeout;
            // Calls with 30000 and then 10000 build two clients, and a third call with 10000
            // reuses the second; earlier callers keep the client they were given.
            okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .callTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }
}
