package com.lenovo.homeedgeserver.model.deviceapi.api.backup;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.BackupUser;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the backup users for a set of clients: posts a "list" request carrying the client list
 * to the backup endpoint, decodes the reply's "data" array into BackupUser objects through Gson,
 * and passes that list to the listener. Callers set the list with setClientList before
 * getUserInfo; otherwise an empty list is sent. Failure handling prefers an error code and message
 * parsed from the failure text, falling back to the transport values.
 */
public class GetBackUpUserListOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetBackUpUserListOneDeviceApi";
    private OnRequestListener listener;
    /**
     * Sent as the "client" value; starts empty and is replaced, not copied, by setClientList, so
     * the caller's list object itself goes into the request map.
     */
    private ArrayList mClientList = new ArrayList();

    public GetBackUpUserListOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void getUserInfo() {
        url = genOneDeviceApiUrl("/oneapi/v1/backup");
        Map<String, Object> map = new HashMap<>();
        map.put("client", mClientList);
        httpUtils.postJson(url, new RequestBody("list", session, map), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Logs the whole reply body before any parsing.
                Log.d(TAG, "getBackupInfo Response Data: success" + data);
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getBoolean("result")) {
                            // The TypeToken keeps the generic List<BackupUser> type at runtime so
                            // Gson builds BackupUser elements.
                            Type type = new TypeToken<List<BackupUser>>() {}.getType();
                            // "data" is read as a string and decoded; the result is cast to
                            // ArrayList because the listener takes an ArrayList.
                            ArrayList<BackupUser> infos = (ArrayList<BackupUser>) GsonUtils.decodeJSON(jsonObject.getString("data"), type);
                            listener.onSuccess(url, infos);
                        } else {
                            JSONObject errObj = jsonObject.getJSONObject("error");
                            int errorNo = errObj.getInt("code");
                            String strMsg = errObj.getString("msg");
                            listener.onFailure(url, errorNo, strMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                Log.e(TAG, "Response Data: " + "ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) {
                    try {
                        // A failure text such as {"error":{"code":5,"msg":"busy"}} is unpacked
                        // into code 5 and "busy" before reaching the listener.
                        JSONObject jsonObject = new JSONObject(strMsg);
                        JSONObject errObj = jsonObject.getJSONObject("error");
                        errorNo = errObj.getInt("code");
                        strMsg = errObj.getString("msg");
                        listener.onFailure(url, errorNo, strMsg);
                    } catch (JSONException e2) {
                        // Not JSON or no error object: the values held at this point are
                        // forwarded, which are the originals unless error.code was read before
                        // error.msg failed.
                        e2.printStackTrace();
                        listener.onFailure(url, errorNo, strMsg);
                    }
                }
            }
        });
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * Takes effect on the next getUserInfo call.
     */
    public void setClientList(ArrayList<String> clientList) {
        mClientList = clientList;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onStart(String api);

        /**
         * The list holds one BackupUser per element of the reply's data array.
         */
        void onSuccess(String api, ArrayList<BackupUser> backupUsers);

        void onFailure(String api, int errorNo, String strMsg);
    }
}
