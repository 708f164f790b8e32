/*
 * Logs a user in against the server with platform account data, turns the JSON reply into a
 * OneServerUserInfo carrying its tokens, saves that user in the local database and hands it to
 * LoginManage before reporting to the caller's listener. Both doLogin overloads set the shared url
 * field and send through the same httpListener, so the url passed back is the one of the request
 * started last. If no listener is set when the reply arrives, the reply is dropped without being
 * parsed or stored. Transport errors, the server's error object and unparsable JSON all end in
 * onFailure.
 */
package com.lenovo.homeedgeserver.model.serverapi.api;

import com.bosphere.filelogger.FL;
import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.GsonUtils;
import com.lenovo.homeedgeserver.utils.VerifyUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerLoginApi extends  OneServerBaseApi {

    private static final String TAG = "OneServerLoginApi";
    /**
     * Only receiver of results; while it is null, httpListener skips parsing entirely, so neither
     * the database nor LoginManage is touched.
     */
    private OnServerLoginListener onServerLoginListener;
    private String url;
    /**
     * Shared by both doLogin overloads. A reply is read as {"result":true,"data":{...}} on success
     * or {"result":false,"error":{"msg":...,"code":...}} otherwise.
     */
    private OnHttpListener httpListener = new OnHttpListener () {
        @Override
        public void onSuccess (Object result) {
            if (onServerLoginListener != null) {
                try {
                    // String.valueOf turns a null result into the text "null", which is not a JSON
                    // object, so that case lands in the JSONException branch.
                    JSONObject object = new JSONObject(String.valueOf(result));
                    if (object.getBoolean("result")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        Type type = new TypeToken<OneServerUserInfo>() {
                        }.getType();
                        // The "user" value is read back as text and decoded by GsonUtils; the
                        // token and expiry fields sit beside it in data, not inside it, and are
                        // copied on afterwards.
                        OneServerUserInfo serverUserInfo = GsonUtils.decodeJSON(jsonObject.getString("user"), type);
                        serverUserInfo.setAccessToken(jsonObject.getString("access_token"));
                        serverUserInfo.setRefreshToken(jsonObject.getString("refresh_token"));
                        // Both expiry values are scaled by 1000 before storing, so an
                        // at_expires_in of 7200 is stored as 7200000.
                        serverUserInfo.setAccessTokenTime(jsonObject.getLong("at_expires_in") * 1000);
                        serverUserInfo.setRefreshTokenTime(jsonObject.getLong("rt_expires_in") * 1000);
                        // Bound means the devices array has at least one entry; a reply without a
                        // devices key throws and goes to the failure branch.
                        boolean isBind = (jsonObject.getJSONArray("devices").length() > 0);
                        //存用户信息
                        OneServerUserInfo info = OneServerUserInfoDao.query(serverUserInfo.getUid());
                        // A user already stored under the same uid is updated only in token, login
                        // time, avatar and nickname, so its other stored columns are kept; a new
                        // uid is inserted whole.
                        if (info == null) {
                            OneServerUserInfoDao.insert(serverUserInfo);
                        } else {
                            info.setAccessToken(serverUserInfo.getAccessToken());
                            info.setRefreshToken(serverUserInfo.getRefreshToken());
                            info.setLoginAt(serverUserInfo.getLoginAt());
                            info.setAccessTokenTime(serverUserInfo.getAccessTokenTime());
                            info.setRefreshTokenTime(serverUserInfo.getRefreshTokenTime());
                            info.setAvatar(serverUserInfo.getAvatar());
                            info.setNickname(serverUserInfo.getNickname());
                            OneServerUserInfoDao.update(info);
                        }

                        // LoginManage gets the freshly decoded object, not the stored row, so
                        // columns kept only in an existing row are not in it.
                        LoginManage.getInstance().setOneServerUserInfo(serverUserInfo);
                        onServerLoginListener.onSuccess(url, serverUserInfo,isBind);
                    } else {
                        String message = object.getJSONObject("error").getString("msg");
                        int code = object.getJSONObject("error").getInt("code");
                        onServerLoginListener.onFailure(url, code, message);
                    }
                } catch (JSONException e) {
                    // Any missing or malformed field is reported with code -40002 and a localized
                    // message from resources rather than the exception text.
                    onServerLoginListener.onFailure(url, -40002, MyApplication.getAppContext().getResources().getString(R.string.tip_params_error));
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure (Throwable t, int errorNo, String strMsg) {
            if (onServerLoginListener != null) {
                onServerLoginListener.onFailure(url, errorNo, strMsg);
            }
        }
    };

    /**
     * Sends a POST carrying appid, a fresh nonce and its signature, and plat_id; phone and
     * nickname are added only when non-empty, so the server never receives them as empty values.
     */
    public void doLogin (String platId,String phone,String nickName){
        url = Constants.SERVER_HOST + "/oneserver/api/v2/oauth/lenovo";
        Map<String, String> map = new HashMap<>();
        String nonce = VerifyUtils.random();
        map.put("appid", "YOUR_APP_ID");
        map.put("nonce", nonce);
        map.put("sign", VerifyUtils.sign(nonce));
        map.put("plat_id", platId);
        if (!EmptyUtils.isEmpty(phone)) {
            map.put("plat_phone", phone);
        }
        if (!EmptyUtils.isEmpty(nickName)) {
            map.put("plat_nick", nickName);
        }
        httpUtils.post(url, map, httpListener);
    }

    /**
     * Sends a GET to the same endpoint, adding this client's uuid and model (the model again as
     * client_name) and an optional code.
     */
    public void doLogin (String platId,String phone,String nickName,String code){
        url = Constants.SERVER_HOST + "/oneserver/api/v2/oauth/lenovo";
        Map<String, String> map = new HashMap<>();
        String nonce = VerifyUtils.random();
        map.put("appid", "YOUR_APP_ID");
        map.put("nonce", nonce);
        map.put("sign", VerifyUtils.sign(nonce));
        map.put("plat_id", platId);
        map.put("client_uuid", Constants.DEVICE_UUID);
        map.put("client_model", Constants.DEVICE_MODEL);
        map.put("client_name", Constants.DEVICE_MODEL);
        // This log runs before plat_phone, plat_nick and code are added, so those values never
        // appear in it.
        FL.d(TAG,"-----doLogin: lenovo oauth-----:" + map.toString());
        if (!EmptyUtils.isEmpty(phone)) {
            map.put("plat_phone", phone);
        }
        if (!EmptyUtils.isEmpty(nickName)) {
            map.put("plat_nick", nickName);
        }
        if (!EmptyUtils.isEmpty(code)) {
            map.put("code", code);
        }
        httpUtils.get(url, map, httpListener);

    }
    /**
     * Replaces any earlier listener; a request already in flight reports to whichever listener is
     * set when its reply arrives.
     */
    public void setOnListener(OnServerLoginListener onServerLoginListener) {
        this.onServerLoginListener = onServerLoginListener;
    }

    /**
     * isBind in onSuccess is true when the server's devices list is non-empty.
     */
    public interface OnServerLoginListener {
        void onSuccess(String requestUrl, OneServerUserInfo result,boolean isBind);

        void onFailure(String requestUrl, int code, String message);
    }
}
