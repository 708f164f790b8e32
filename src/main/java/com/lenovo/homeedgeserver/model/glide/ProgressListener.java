package com.lenovo.homeedgeserver.model.glide;

/**
 * Receives whole percentages from ProgressResponseBody, one call each time the value changes.
 */
public interface ProgressListener {
    /**
     * 更新进度条监听方法
     *
     * @param url      链接地址
     * @param progress 更新进度多少，0-100
     */
    void onProgress(String url, int progress);
}
