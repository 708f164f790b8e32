package com.lenovo.homeedgeserver.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-in platform account a cloud user came from.
 */
public class OauthInfo {
    @SerializedName("plat_id")
    private String platId;
    @SerializedName("plat_username")
    private String platUsername;

    @Override
    public String toString() {
        return "OauthInfo{platId=" + platId + ", platUsername=" + platUsername + "}";
    }
}
