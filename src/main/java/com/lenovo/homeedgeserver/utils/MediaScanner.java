/*
 * Through one shared instance, asks the system media library to scan a single path so the file
 * shows up in galleries and players.
 */
package com.lenovo.homeedgeserver.utils;

import android.media.MediaScannerConnection;

import com.lenovo.homeedgeserver.MyApplication;

/**
 * 通知系统媒体库收录新文件
 */
public class MediaScanner {
    private static final MediaScanner INSTANCE = new MediaScanner();

    public static MediaScanner getInstance() {
        return INSTANCE;
    }

    public void scanningFile(String path) {
        // No MIME type or completion callback is passed, so the scan runs unobserved.
        MediaScannerConnection.scanFile(MyApplication.getAppContext(), new String[]{path}, null, null);
    }
}
