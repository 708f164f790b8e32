/*
 * A bean filled through setters. LenovoIDApi.getUserId sets either userId or errorMessage, never
 * both. When the lookup returns null, both stay null.
 */
package com.lenovo.lsf.lenovoid;

/** Result of LenovoIDApi.getUserId / getAccountInfo: the id, the bound phone, or an error. */
public class AccountInfo {
    private String userId;
    private String phoneNumber;
    /**
     * getUserId stores the whole "USS-" result here, for example "USS-0101".
     */
    private String errorMessage;
    private boolean binded;
    private boolean verified;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public boolean isBinded() { return binded; }
    public void setBinded(boolean binded) { this.binded = binded; }
    public void setVerified(boolean verified) { this.verified = verified; }
}
