package com.lenovo.homeedgeserver.model.glide;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor of Glide's client: wraps every response body in a ProgressResponseBody, which
 * reports the download progress to the listener registered in LISTENER_MAP for that address.
 */
public class ProgressInterceptor implements Interceptor {

    /**
     * Listeners by URL, or by the part after "path=" for device file addresses.
     */
    public static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String url = request.url().toString();
        return response.newBuilder().body(new ProgressResponseBody(url, response.body())).build();
    }
}
