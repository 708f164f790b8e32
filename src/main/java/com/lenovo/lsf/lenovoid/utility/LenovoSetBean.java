package com.lenovo.lsf.lenovoid.utility;

/**
 * How the SDK is set up in this app: which sign-in ways the first screen offers, and whether a
 * separate account app is connected. Email and password only; third-party sign-in is not offered.
 */
public class LenovoSetBean {
    public boolean is_contect_apk = false;
    public boolean login_coo_mail = true;
    public boolean login_coo_phone = false;
    public boolean login_coo_qq = false;
    public boolean login_coo_sina = false;
    public boolean login_coo_wechat = false;
    public boolean login_coo_google = false;
    public boolean login_coo_facebook = false;
    public boolean hide_firstpage_backimg = false;
    public boolean show_uki = true;
}
