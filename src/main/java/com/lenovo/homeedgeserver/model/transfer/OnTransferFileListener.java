package com.lenovo.homeedgeserver.model.transfer;

/**
 * 传输文件监听器
 */
public interface OnTransferFileListener<T> {

    /**
     * 开始
     * @param name 文件名
     * @param element 文件元素
     */
    void onStart(String name, T element);

    /**
     * 传输
     * @param name 文件名
     * @param element 文件元素
     */
    void onTransmission(String name, T element);

    /**
     * 完成
     * @param name 文件名
     * @param element 文件元素
     */
    void onComplete(String name, T element);
}
