/*
 * Gson-mapped record that says whether one user holds one named permission, in the shape of the
 * JSON sample below.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.user;

import com.google.gson.annotations.SerializedName;

/***
 * {
 *   "username": "...",
 *   "perm_name": "chat.add",
 *   "has_perm": true
 * },
 */
public class OneUserPerm {

    /**
     * The annotations tie the fields to the keys username, perm_name and has_perm.
     */
    @SerializedName("username")
    private String userName;
    @SerializedName("perm_name")
    private String permName;
    @SerializedName("has_perm")
    private boolean hasPerm;

    /**
     * The only constructor, and it takes all three values, for building records in code.
     */
    public OneUserPerm(String userName, String permName, boolean hasPerm) {
        this.userName = userName;
        this.permName = permName;
        this.hasPerm = hasPerm;
    }

    public String getPermName() {
        return permName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Boolean getter for hasPerm; a record read without has_perm reports false, the primitive
     * default.
     */
    public boolean isHasPerm() {
        return hasPerm;
    }

    public void setHasPerm(boolean hasPerm) {
        this.hasPerm = hasPerm;
    }

    public void setPermName(String permName) {
        this.permName = permName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "OneUserPerm{" +
                "userName='" + userName + '\'' +
                ", permName='" + permName + '\'' +
                ", hasPerm=" + hasPerm +
                '}';
    }
}
