/*
 * Stand-in for the sign-in service's client (see resource.AccountRequest): a user's profile. The
 * service keeps one display name (alias), which also serves as the first name.
 */
package com.lenovo.lsf.lenovoid.net;

import org.json.JSONObject;

public class ProfileResult {
    private final String errorCode;
    private final JSONObject data;

    public ProfileResult(String errorCode, JSONObject data) {
        this.errorCode = errorCode;
        this.data = data == null ? new JSONObject() : data;
    }

    public String getErrorCode() { return errorCode; }
    public String getAlias() { return data.optString("alias", null); }
    public String getGender() { return data.optString("gender", null); }
    public String getFirstName() { return getAlias(); }
    public String getLastName() { return null; }
}
