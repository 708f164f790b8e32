package com.lenovo.homeedgeserver.model.transfer;

/**
 * 传输结果监听器
 */
public interface OnTransferResultListener<T> {

    /**
     * 结果监听
     * @param element 文件元素
     */
    void onResult(T element);
}
