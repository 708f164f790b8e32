/*
 * Glide cache settings: the cache folder name and the total size limit for cached images.
 */
package com.lenovo.homeedgeserver.model.glide;

/**
 * GlideCacheConfig
 * GlideConfig：Glide的配置文件
 */

public class GlideCacheConfig {
    public static final String GLIDE_CACHE_DIR = "glide";
    //缓存图片总大小
    public static final int GLIDE_CACHE_SIZE = 1215752192;
}
