package com.lenovo.homeedgeserver.model.transfer;

public enum  TransferException {

    /**
     * NONE means no error; each other value names one failure cause.
     */
    NONE,
    UNKNOWN_EXCEPTION,          //未知错误

    LOCAL_SPACE_INSUFFICIENT,   //本地空间不足
    SERVER_SPACE_INSUFFICIENT,  //服务端空间不足
    FAILED_REQUEST_SERVER,      //请求服务端失败
    ENCODING_EXCEPTION,         //编码错误
    IO_EXCEPTION,               //文件IO错误
    FILE_NOT_FOUND,             //文件未找到
    SERVER_FILE_NOT_FOUND,      //服务端文件未找到
    SOCKET_TIMEOUT,             //请求超时

    WIFI_UNAVAILABLE,           //Wifi不可用

}
