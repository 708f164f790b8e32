package com.lenovo.homeedgeserver.model.transfer;

import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.UploadFileApi;

/**
 * 上传一个文件的工作线程
 */
public class UploadFileThread extends Thread {
    private final UploadElement element;
    private final UploadFileApi uploadFileApi;
    private OnTransferResultListener<UploadElement> resultListener;
    private volatile boolean isStopped = false;

    /**
     * The listener receives every call of the upload as it happens.
     */
    public UploadFileThread(UploadElement element, LoginSession loginSession, OnTransferFileListener<UploadElement> listener) {
        this.element = element;
        this.uploadFileApi = new UploadFileApi(loginSession, element);
        uploadFileApi.setOnUploadFileListener(listener);
    }

    /**
     * The listener is told once, when the upload has ended.
     */
    public UploadFileThread(UploadElement element, LoginSession loginSession, OnTransferResultListener<UploadElement> listener) {
        this.element = element;
        this.uploadFileApi = new UploadFileApi(loginSession, element);
        this.resultListener = listener;
    }

    @Override
    public void run() {
        uploadFileApi.upload();
        if (resultListener != null) {
            // A picture or video stays START until its thumbnail has been sent in the background.
            while (element.getState() == TransferState.START && !isStopped) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            resultListener.onResult(element);
        }
    }

    public UploadElement getElement() {
        return element;
    }

    public void stopUpload() {
        isStopped = true;
        uploadFileApi.stopUpload();
    }
}
