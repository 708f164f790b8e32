/*
 * Builds Glide cache keys from the logged-in user name, the device name and the text after path=
 * in the url, so the session token is not part of the key. It adds the size and a thumbnail marker
 * when present. Only urls carrying ?session= or ?s= get this key. Other urls, or urls without a
 * path, fall back to Glide's default url-based key.
 */
package com.lenovo.homeedgeserver.model.glide;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;

/**
 * 自定义GlideUrl，复写该属性即可
 * <p>
 * 重写getCacheKey这个函数，按你的定义规则，返回特定的key，
 * 图片就按你定义的规则来进行缓存了。文件路径在url中已写明，
 * 获取到的缓存key，可以比较固定。
 * <p>
 * 使用类：glide
 */

public class EliCacheGlideUrl extends GlideUrl {
    final static private String TAG = "EliCacheGlideUrl";
    private String mUrl;
    private int mSize = 0;
    private LoginSession mLoginSession;

    /**
     * 高清图url
     *
     * @param url url
     */
    public EliCacheGlideUrl(String url) {
        super(url);
        mUrl = url;
        // The session is read once here, so the key uses the user and device current when the url
        // object was built.
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    /**
     * 自定义size地址url
     *
     * @param url  地址：圖片下载路径url
     * @param size 圖片的大小
     */
    public EliCacheGlideUrl(String url, int size) {
        super(url);
        mUrl = url;
        mSize = size;
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    /**
     * 获得某一张图片的缓存key，图片的缓存key为：用户名+&+设备名+&+path[+&+size][+&thumbnail];
     * url中没有path时返回null
     *
     * @return 缓存key
     */
    private String getQNCacheKey() {
        String name = mLoginSession.getUserInfo().getName();
        String key = mLoginSession.getDeviceInfo().getName();

        String cacheKey = null;
        if (mUrl.contains("path")) {
            // Takes the text after the first path=, so anything earlier in the url, such as a
            // ?session= token, is left out. Example: user u, device d, url
            // ...?session=x&path=/a/b.jpg, size 200, on /file/thumbnail gives
            // u&d&/a/b.jpg&200&thumbnail.
            String path = mUrl.split("path=")[1];
            cacheKey = name + "&" + key + "&" + path;
        }

        if (cacheKey == null) {
            return null;
        }

        // A size of 0, the default from the one-argument constructor, adds nothing to the key.
        if (mSize > 0) {
            cacheKey = cacheKey + "&" + mSize;
        }

        if (mUrl.contains("/file/thumbnail")) {
            cacheKey = cacheKey + "&thumbnail";
        }

        return cacheKey;
    }

    /**
     * 是否自己的地址
     *
     * @return true:自己地址
     */
    public boolean checkQnUrl() {
        return !TextUtils.isEmpty(mUrl) && (
                mUrl.contains("?session=")
                        || mUrl.contains("?s="));
    }

    @Override
    public String getCacheKey() {
        // getQNCacheKey is evaluated twice, once to test it and once to return it; it reads the
        // session each time.
        if (!checkQnUrl() || TextUtils.isEmpty(getQNCacheKey())) {
            return super.getCacheKey();
        }
        return getQNCacheKey();
    }

    /**
     * Reports only whether Glide's default key is non-null; it does not look at the custom key.
     */
    public boolean isCacheKey() {
        return super.getCacheKey() != null;
    }
}
