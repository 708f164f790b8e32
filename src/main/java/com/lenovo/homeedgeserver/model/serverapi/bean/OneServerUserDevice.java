package com.lenovo.homeedgeserver.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;

/**
 * One member of a device as the cloud lists it: the cloud user, whether they are the device's
 * admin, whether they have left it, and when they joined (Unix seconds).
 */
public class OneServerUserDevice {
    @SerializedName("uid")
    private String uid;
    @SerializedName("plat_name")
    private String platName;
    @SerializedName("admin")
    private int admin;
    @SerializedName("delete")
    private int deleted;
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("user")
    private OneServerUserInfo userInfo;

    public String getUid() {
        return uid;
    }

    public String getPlatName() {
        return platName;
    }

    public int getAdmin() {
        return admin;
    }

    public boolean isAdmin() {
        return admin == 1;
    }

    public boolean isDelete() {
        return deleted != 0;
    }

    public long getCreateAt() {
        return createAt;
    }

    public OneServerUserInfo getUserInfo() {
        return userInfo;
    }
}
