/*
 * Removes a user in two stages: first on the device itself through UserManageOneDeviceApi with the
 * current login session, then, when that succeeds, from the server's user list by posting token,
 * sn and del_uid. deleteUser() goes on to the server stage whenever the device stage succeeds;
 * deleteUser(boolean) does so only when is_one_client is false. Failures from either stage, and
 * the final success, go to the listener set with setDeleteUserListener.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.lenovo.homeedgeserver.constant.Constants;
import android.util.Log;

import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.UserManageOneDeviceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerDeleteUserApi extends OneServerBaseApi {
    private static final String TAG = "OneServerDeleteUserApi";

    private String token;
    private String sn;
    private String delUid;
    /**
     * Starts empty, so the three-argument constructor sends an empty uuid list to the device
     * stage; the four-argument constructor replaces it with the caller's list object.
     */
    private ArrayList<String> delUuidList = new ArrayList<>();
    private OnDeleteUserListener deleteUserListener;

    private String url;


    public OneServerDeleteUserApi(String token, String sn, String delUid){
        super();
        this.token=token;
        this.sn=sn;
        this.delUid=delUid;
    }

    public OneServerDeleteUserApi(String token, String sn, String delUid, ArrayList<String> delete_uuid_list) {
        super();
        this.token=token;
        this.sn=sn;
        this.delUid=delUid;
        this.delUuidList = delete_uuid_list;
    }

    public void deleteUser() {
        // The device-stage listener ignores onStart, and on success ignores the returned url and
        // uid; only the server request that follows decides the final outcome.
        UserManageOneDeviceApi oneDeviceApi = new UserManageOneDeviceApi(
                LoginManage.getInstance().getLoginSession(), new UserManageOneDeviceApi.OnUserManageListener() {

            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, String uid) {
                deleteServerUser();
            }

            @Override
            public void onFailure(String url, int errcode, String errMsg) {
                // A device-stage failure ends the operation: the server request is never sent, and
                // the listener gets the device API's url rather than the server path.
                if (deleteUserListener != null) {
                    deleteUserListener.onFailure(url, errcode, errMsg);
                }
            }
        });
        oneDeviceApi.delete(delUid, this.delUuidList);
    }

    public void deleteUser(boolean is_one_client) {
        UserManageOneDeviceApi oneDeviceApi = new UserManageOneDeviceApi(
                LoginManage.getInstance().getLoginSession(), new UserManageOneDeviceApi.OnUserManageListener() {

            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, String uid) {
                // With is_one_client true the server stage is skipped and onSuccess carries the
                // device API's url; with false it behaves like deleteUser().
                if (!is_one_client) {
                    deleteServerUser();
                } else {
                    if (deleteUserListener != null) {
                        deleteUserListener.onSuccess(url);
                    }
                }
            }

            @Override
            public void onFailure(String url, int errcode, String errMsg) {
                if (deleteUserListener != null) {
                    deleteUserListener.onFailure(url, errcode, errMsg);
                }
            }
        });
        // is_one_client goes to the device call as well as deciding the branch above.
        oneDeviceApi.delete(delUid, delUuidList, is_one_client);
    }

    /**
     * Runs only from a device-stage success callback; it posts to the server whether or not a
     * listener is set, and reports through the same listener field as the device stage.
     */
    private void deleteServerUser() {
        String path = Constants.SERVER_HOST + "/oneserver/api/v1/user/remove";
        url = path;
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("sn", sn);
        params.put("del_uid", delUid);
        Log.d(TAG, "onSuccess: params:" + params.toString());


        httpUtils.post(path, params, new OnHttpListener<String>() {

            @Override
            public void onSuccess(String result) {
                if (deleteUserListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Example: {"result":true} gives onSuccess(url) with the server remove
                        // path; a false result reads code and msg from the "error" object.
                        boolean isSuccess = jsonObject.getBoolean("result");
                        Log.d(TAG, "result = " + result);

                        if (isSuccess) {
                            deleteUserListener.onSuccess(url);
                        } else {
                            String errMsg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            deleteUserListener.onFailure(url, code, errMsg);
                        }

                    } catch (JSONException e) {
                        // A malformed body is printed and reported through onFailure.
                        e.printStackTrace();
                        deleteUserListener.onFailure(url, -1, e.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, int code, String msg) {
                if (deleteUserListener != null) {
                    deleteUserListener.onFailure(url, code, msg);
                }

            }
        });
    }

    public void setDeleteUserListener(OnDeleteUserListener deleteUserListener) {
        this.deleteUserListener = deleteUserListener;
    }

    public interface OnDeleteUserListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errcode, String errMsg);
    }

}
