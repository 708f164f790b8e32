/*
 * Stand-in for the sign-in service's client (see AccountRequest): the answer to a sign-in. On
 * success the "code" getters give the sign-in ticket (TGT); on failure they give the error code.
 */
package com.lenovo.lsf.lenovoid.resource;

import com.lenovo.lsf.lenovoid.STInfo;

import org.json.JSONObject;

public class ApiResult {
    public final boolean failed;
    private final String errorCode;
    private final String message;
    private final JSONObject data;

    ApiResult(String errorCode, String message, JSONObject data) {
        this.failed = errorCode != null;
        this.errorCode = errorCode;
        this.message = message;
        this.data = data == null ? new JSONObject() : data;
    }

    public String getErrorCode() { return failed ? errorCode : getTgt(); }
    public String getResult() { return getErrorCode(); }
    public String getValue() { return getErrorCode(); }
    public String getMessage() { return message; }
    public String getData() { return data.toString(); }
    public String getTgt() { return data.optString("tgt", null); }
    public String getSt() { return getTgt(); }
    public String getToken() { return getTgt(); }
    public String getStoken() { return getErrorCode(); }
    public String getAccount() { return data.optString("account", null); }
    public String getUserId() { return data.optString("uid", null); }
    public String getPhoneNumber() { return data.optString("phone", null); }

    /** The service ticket issued with the sign-in for its realm. */
    public STInfo getRealmSt() {
        STInfo st = new STInfo();
        st.setStinfo(!failed && data.has("st"));
        st.setSt(data.optString("st", null));
        st.setStTTL(data.optString("ttl", null));
        return st;
    }
}
