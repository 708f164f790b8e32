/* Stand-in for the sign-in service's client (see AccountRequest): the names shown on the account page. */
package com.lenovo.lsf.lenovoid.resource;

import com.lenovo.lsf.lenovoid.net.ProfileResult;

public class AccountInfo {
    private final ProfileResult profile;

    AccountInfo(ProfileResult profile) {
        this.profile = profile;
    }

    public String getErrorCode() { return profile.getErrorCode(); }
    public String getNickName() { return profile.getAlias(); }
    public String getFirstName() { return profile.getFirstName(); }

    @Override
    public String toString() {
        return "AccountInfo{error=" + getErrorCode() + ", nickName=" + getNickName() + "}";
    }
}
