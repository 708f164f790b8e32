/*
 * Stand-in for the sign-in service's client (see AccountRequest): the user info of a signed-in
 * account. Accounts the service knows are verified and activated; a phone number in the info is the
 * account's bound (deputy) account.
 */
package com.lenovo.lsf.lenovoid.resource;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.net.BindingInfo;

import org.json.JSONObject;

public class UserAccountInfo {
    private final String errorCode;
    private final JSONObject data;

    UserAccountInfo(String errorCode, JSONObject data) {
        this.errorCode = errorCode;
        this.data = data == null ? new JSONObject() : data;
    }

    public String getErrorCode() { return errorCode; }
    public String getUserId() { return data.optString("uid", null); }
    public String getLoginName() { return data.optString("account", null); }
    public String getUsername() { return getLoginName(); }
    public String getPhoneNumber() { return data.optString("phone", null); }
    public boolean isVerified() { return errorCode == null; }
    public boolean isActivated() { return errorCode == null; }

    public BindingInfo getBindingInfo() {
        return TextUtils.isEmpty(getPhoneNumber()) ? null : new BindingInfo(getPhoneNumber());
    }

    public BindingInfo getSafeInfo() { return getBindingInfo(); }
    public BindingInfo getDeputyAccount() { return getBindingInfo(); }
}
