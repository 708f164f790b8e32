/*
 * Uploads an avatar image file to the device's user avatar endpoint and reports the result through
 * OnSetUserAvatarListener. uploadAvatar builds a form from the session string, the size, the
 * format under the name key and the file itself. It calls onStart and hands the form to
 * httpUtils.uploadFile, and the callback returns the original File on success.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.user;

import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.io.File;
import java.util.HashMap;

/**
 * 上传用户头像API
 *
 */
public class SetUserAvatarOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = SetUserAvatarOneDeviceApi.class.getSimpleName();

    public interface OnSetUserAvatarListener {
        void onStart(String url);

        void onSuccess(String url, File file);

        void onFailure(String url, int code, String message);
    }

    private OnSetUserAvatarListener listener;
    /**
     * Session token string taken from the LoginSession at construction, so later changes to that
     * session object are not seen here.
     */
    private final String session;

    public SetUserAvatarOneDeviceApi(LoginSession session) {
        super(session);
        this.session = session.getSession();
    }

    /**
     * 设置监听器监听
     *
     * @param listener 监听回调
     */
    public void setListener(OnSetUserAvatarListener listener) {
        this.listener = listener;
    }

    /**
     * 上传用户头像
     *
     * @param file 头像源文件
     */
    public void uploadAvatar(final File file, String format, int size) {
        // Unlike the JSON APIs, the session travels as a form field rather than in a RequestBody.
        HashMap<String, Object> params = new HashMap<>();
        params.put("session", session);
        params.put("size", size);
        params.put("name", format);
        params.put("file", file);

        // onStart gets the same upload endpoint that the other callbacks report.
        final String url = genOneDeviceApiUrl("/oneapi/v1/user/avatar");
        // listener is used without a null check, so setListener must be called before
        // uploadAvatar.
        listener.onStart(url);
        httpUtils.uploadFile(url, params, new OnHttpListener() {
            @Override
            public void onFailure(Throwable t, int errNo, String strMsg) {
                Log.e(TAG, "onFailure: upload user avatar," + strMsg);
                listener.onFailure(url, errNo, strMsg);
            }

            @Override
            public void onSuccess(Object result) {
                Log.d(TAG, "onSuccess: upload user avatar");
                // Success reports the same File that was passed in; the reply body is not read.
                listener.onSuccess(url, file);
            }
        });
    }
}
