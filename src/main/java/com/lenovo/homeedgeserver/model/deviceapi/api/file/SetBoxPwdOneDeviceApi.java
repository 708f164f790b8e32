/*
 * Manages the safe-box password on the device by posting "safebox" requests to /oneapi/v1/file and
 * reporting the outcome to a single listener. manage and modify each set url and build their own
 * parameter map, then share request. request wraps the map with the inherited session, posts it,
 * and maps the JSON reply to onSuccess or onFailure. Set the listener before calling either
 * method, because onStart and the result callbacks are skipped while it is null.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置，修改，删除保险箱密码
 *
 */
public class SetBoxPwdOneDeviceApi extends BaseOneDeviceApi {

    private static final String TAG = SetBoxPwdOneDeviceApi.class.getSimpleName();


    private OnRequestListener listener;

    public SetBoxPwdOneDeviceApi(LoginSession loginSession) {
        super(loginSession);
    }

    public interface OnRequestListener {

        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String strMsg);
    }

    /**
     * Relies on url having been set by the caller; both public entry points assign it just before
     * calling here.
     */
    private void request(Map<String, Object> params) {
        RequestBody body = new RequestBody("safebox", this.session, params);
        httpUtils.postJson(url, body, new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }

            @Override
            public void onSuccess(String strResult) {
                if (listener != null) {
                    try {
                        JSONObject jobj = new JSONObject(strResult);
                        boolean isSuccess = jobj.getBoolean("result");
                        // Success carries no payload; only the url is reported.
                        if (isSuccess) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject jError = jobj.getJSONObject("error");
                            int eCode = jError.getInt("code");
                            String eMsg = jError.getString("msg");
                            listener.onFailure(url, eCode, eMsg);
                        }
                    } catch (JSONException e) {
                        // Raised for text that is not JSON and also when the "result" or "error"
                        // fields are missing or of the wrong type.
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });

        // Fires after the request has been passed to postJson, not before.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * 设置或添加保险箱密码
     *
     * @param cmd    命令
     * @param passwd 密码
     */
    public void manage(String cmd, String passwd) {
        // cmd is forwarded verbatim alongside passwd, so the server decides which operation the
        // call performs; this method never sends oldpass or newpass.
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("passwd", passwd);
        params.put("cmd", cmd);
        request(params);
    }

    /**
     * 修改保险箱密码
     *
     * @param oldPass 原密码
     * @param newPass 新密码
     */
    public void modify(String oldPass, String newPass) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("oldpass", oldPass);
        params.put("newpass", newPass);
        // The command is fixed here; both the old and the new password are sent together in one
        // request.
        params.put("cmd", "modify");
        request(params);
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }
}
