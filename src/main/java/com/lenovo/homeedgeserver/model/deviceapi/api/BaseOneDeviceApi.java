package com.lenovo.homeedgeserver.model.deviceapi.api;

import android.content.Context;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.http.HttpRequest;
import com.lenovo.homeedgeserver.model.LoginSession;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Base of the device API calls: holds the device's address and session, the HTTP helper and the
 * app context, and builds "http://ip:port" + path URLs.
 */
public class BaseOneDeviceApi {
    protected final Context context = MyApplication.getAppContext();
    protected final HttpRequest httpUtils = new HttpRequest();
    protected String ip;
    protected String port;
    protected String session;
    protected String url;

    public BaseOneDeviceApi(LoginSession loginSession) {
        this(loginSession.getIp(), loginSession.getPort(), loginSession.getSession());
    }

    public BaseOneDeviceApi(String ip, String port) {
        this(ip, port, "");
    }

    public BaseOneDeviceApi(String ip, String port, String session) {
        this.ip = ip;
        this.port = port;
        this.session = session;
    }

    protected String genOneDeviceApiUrl(String path) {
        return OneDeviceApi.PREFIX_HTTP + ip + ":" + port + path;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    /** Maps a transport failure to the app's error numbers; other failures keep their code. */
    protected int parseFailure(Throwable tr, int code) {
        if (tr instanceof ConnectException) {
            return HttpErrorNo.ERR_CONNECT_REFUSED;
        } else if (tr instanceof SocketTimeoutException) {
            return HttpErrorNo.ERR_NETWORK;
        } else if (tr instanceof UnknownHostException) {
            return HttpErrorNo.ERR_UNABLE_HOST;
        }
        return code;
    }
}
