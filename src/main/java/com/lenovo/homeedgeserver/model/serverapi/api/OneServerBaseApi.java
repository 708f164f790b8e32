/*
 * Shared base for the server API classes: each instance gets its own HttpRequest in httpUtils at
 * construction.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.http.HttpRequest;

public class OneServerBaseApi {
    private static final String TAG = "OneServerBaseApi";
    protected String url=null;
    protected HttpRequest httpUtils;

    protected OneServerBaseApi() {
        httpUtils = new HttpRequest();
    }

}
