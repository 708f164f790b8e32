/*
 * Listener that HttpRequest calls on the main thread, with an error code and message on failure or
 * the response body on success.
 */
package com.lenovo.homeedgeserver.http;

public abstract class OnHttpListener<T> {

    public abstract void onFailure(Throwable throwable, int errorNo, String errorMsg);

    public abstract void onSuccess(T t);
}
