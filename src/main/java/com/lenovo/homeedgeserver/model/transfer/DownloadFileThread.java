/*
 * Worker thread that runs one blocking download for an element and then hands that element to the
 * result listener on this same thread.
 */
package com.lenovo.homeedgeserver.model.transfer;

import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.DownloadFileOneDeviceApi;

/**
 * 下载一个文件的工作线程
 */
public class DownloadFileThread extends Thread {
    private final DownloadElement element;
    private final DownloadFileOneDeviceApi downloadFileApi;
    private final OnTransferResultListener<DownloadElement> listener;

    public DownloadFileThread(DownloadElement element, LoginSession loginSession, OnTransferResultListener<DownloadElement> listener) {
        this.element = element;
        this.downloadFileApi = new DownloadFileOneDeviceApi(loginSession, element);
        this.listener = listener;
    }

    @Override
    public void run() {
        downloadFileApi.download();
        // Called whenever download() returns, however it ended; the listener reads the outcome
        // from the element.
        listener.onResult(element);
    }

    public DownloadElement getElement() {
        return element;
    }

    public void stopDownload() {
        downloadFileApi.stopDownload();
    }
}
