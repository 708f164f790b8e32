/*
 * Holds one call's method name, session token and parameter map, and renders the three as a single
 * JSON object under the keys "method", "session" and "params". It extends the OkHttp request body
 * type, so an instance can be passed wherever OkHttp expects a body.
 */
package com.lenovo.homeedgeserver.http;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import okio.BufferedSink;

import org.json.JSONObject;

public class RequestBody extends okhttp3.RequestBody {
    private String method = null;
    private String session = null;
    private Map<String, Object> params = null;

    public RequestBody() {
    }

    public RequestBody(String method, String session, Map<String, Object> params) {
        this.method = method;
        this.session = session;
        this.params = params;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return null;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * A new map and JSONObject are built on every call, so a change made through setMethod or
     * setParams shows up in the next result.
     */
    public JSONObject json() {
        final Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        map.put("session", session);
        map.put("params", params);

        return new JSONObject(map);
    }

    public String jsonString() {
        return json().toString();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) {
    }


    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
