package com.lenovo.homeedgeserver.model.glide;

/**
 * GlideCatchConfig
 * GlideConfig：Glide的配置文件
 */

public class GlideCatchConfig {
    public static final String GLIDE_CARCH_DIR = "glide";
    //缓存图片总大小
    public static final int GLIDE_CATCH_SIZE = 1215752192;
}
