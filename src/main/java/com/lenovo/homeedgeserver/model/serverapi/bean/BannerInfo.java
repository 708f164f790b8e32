package com.lenovo.homeedgeserver.model.serverapi.bean;

/**
 * One home banner from the cloud: picture address, page address and title.
 */
public class BannerInfo {
    private String pic;
    private String url;
    private String title;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
