package com.lenovo.lsf.lenovoid;

/** A service ticket result: success flag, ticket and its TTL, or an error code. */
public class STInfo {
    private boolean stinfo;
    private String st;
    private String stTTL;
    private String errorCode;

    public boolean isStinfo() { return stinfo; }
    public void setStinfo(boolean stinfo) { this.stinfo = stinfo; }
    public String getSt() { return st; }
    public void setSt(String st) { this.st = st; }
    public String getStTTL() { return stTTL; }
    public void setStTTL(String stTTL) { this.stTTL = stTTL; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
}
