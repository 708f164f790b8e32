/*
 * The constructor sets error once and it cannot change. The other fields have getters only.
 * toString prints error, accountType, thirdPartyName and areaCode, and leaves out appKey and
 * halfName.
 */
package com.lenovo.lsf.lenovoid;

/** Third-party binding details of an account, or the error of the lookup. */
public class UserExtraInfo {
    private final String error;
    private String accountType;
    private String appKey;
    private String areaCode;
    private String halfName;
    private String thirdPartyName;

    /**
     * The string is stored as given, with no check, so a null error stays null.
     */
    public UserExtraInfo(String error) {
        this.error = error;
    }

    public String getError() { return error; }
    public String getAccountType() { return accountType; }
    public String getAppKey() { return appKey; }
    public String getAreaCode() { return areaCode; }
    public String getHalfName() { return halfName; }
    public String getThirdPartyName() { return thirdPartyName; }

    @Override
    public String toString() {
        return "UserExtraInfo{error=" + error + ", accountType=" + accountType + ", thirdPartyName="
                + thirdPartyName + ", areaCode=" + areaCode + "}";
    }
}
