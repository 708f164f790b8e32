/*
 * Gson-mapped bean for one user's account record. Fields take their JSON keys from their own
 * names, except loginTime and createTime, which the SerializedName annotations bind to login_at
 * and create_at. Every value, including admin and both timestamps, is kept as the raw string from
 * the data, with no parsing or validation. id is the only numeric field.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.user;

import com.google.gson.annotations.SerializedName;

public class OneUserInfo {

    /**
     * Stays 0 when the JSON has no id, because the implicit no-arg constructor leaves the field at
     * its default.
     */
    private int id;
    private String uid;
    private String uuid;
    private String nickname;
    private String email;
    private String phone;
    private String avatar;
    private String remark;
    /**
     * Held as a string rather than a boolean, so callers compare its text; this class gives it no
     * meaning.
     */
    private String admin;
    /**
     * The annotation, not the field name, sets the JSON key, so the field can be renamed but the
     * string must still read login_at.
     */
    @SerializedName("login_at")
    private String loginTime;
    @SerializedName("create_at")
    private String createTime;

    public String getAdmin() {
        return admin;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Prints every field and quotes every string, so a null value shows as 'null'.
     */
    @Override
    public String toString() {
        return "OneUserInfo{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", remark='" + remark + '\'' +
                ", admin='" + admin + '\'' +
                ", loginTime='" + loginTime + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
