/*
 * Configures the app-wide Glide instance. applyOptions puts the disk cache in the external cache
 * directory, capped at GlideCacheConfig.GLIDE_CACHE_SIZE. registerComponents routes every GlideUrl
 * load through an OkHttp client carrying ProgressInterceptor, which is how progress listeners get
 * notified.
 */
package com.lenovo.homeedgeserver.model.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide配置：磁盘缓存放在外部缓存目录，网络请求使用带下载进度拦截器的OkHttp。
 */

@GlideModule
public class EliGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File file = context.getExternalCacheDir();
        // getExternalCacheDir can return null when external storage is unavailable; Glide then
        // keeps its default disk cache.
        if (file != null) {
            builder.setDiskCache(new DiskLruCacheFactory(file.getPath(), GlideCacheConfig.GLIDE_CACHE_SIZE));
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off manifest-declared modules, so only this module configures Glide.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new ProgressInterceptor())
                .build();

        // Replacing the loader for GlideUrl also covers EliCacheGlideUrl, since it is a subclass.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(client));
    }
}
