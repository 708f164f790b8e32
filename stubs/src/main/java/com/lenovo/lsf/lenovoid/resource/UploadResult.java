/* Stand-in for the sign-in service's client (see AccountRequest): a portrait's address and version. */
package com.lenovo.lsf.lenovoid.resource;

public class UploadResult {
    private String error;
    String url;
    String version;

    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public String getErrorCode() { return error; }
    public String getUrl() { return url; }
    public String getImagePath() { return url; }
    public String getVersion() { return version; }
    public String getPortraitVersion() { return version; }
}
