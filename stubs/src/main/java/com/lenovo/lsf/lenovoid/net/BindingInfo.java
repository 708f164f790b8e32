/*
 * Stand-in for the sign-in service's client (see resource.AccountRequest): the phone number bound
 * to an account, as the service's user info reports it.
 */
package com.lenovo.lsf.lenovoid.net;

public class BindingInfo {
    private final String phone;

    public BindingInfo(String phone) {
        this.phone = phone;
    }

    public String getBoundAccount() { return phone; }
    /** "1": bound. */
    public String getBindStatus() { return "1"; }
    public String getMobile() { return phone; }
    public String getUserName() { return phone; }
}
