package com.lenovo.homeedgeserver.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A client (phone or PC) of a device user as the cloud lists it; for the safe box also the
 * sign-in account that set the box up (ouid, ouname) and its platform id (opid).
 */
public class BoxTerminalBean {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("client")
    private String client;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("opid")
    private String opid;
    @SerializedName("ouid")
    private String ouid;
    @SerializedName("ouname")
    private String ouname;

    public String getUuid() {
        return uuid;
    }

    public String getClient() {
        return client;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpid() {
        return opid;
    }

    public String getOuid() {
        return ouid;
    }

    public String getOuname() {
        return ouname;
    }
}
