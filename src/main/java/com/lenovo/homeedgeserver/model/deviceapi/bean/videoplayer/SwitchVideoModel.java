package com.lenovo.homeedgeserver.model.deviceapi.bean.videoplayer;

/**
 * One source the video player can switch to.
 */
public class SwitchVideoModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
