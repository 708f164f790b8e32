/*
 * Groups the phone's media files into folders on a background thread, then hands the folder list
 * to the callback on the UI thread. The args bundle picks images, videos or audio and whether GIFs
 * count. The query reads only file paths, and folders are kept in a map keyed by parent path, in
 * the order they are first met.
 */
package com.lenovo.homeedgeserver.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取媒体目录（args: "backupType" 1 图片，2 视频，3 音频；"SHOW_GIF" 是否包含gif）
 */
public class MediaStoreHelper {

    public static void getPhotoDirs(Activity activity, Bundle args, PhotosResultCallback callback) {
        int type = args.getInt("backupType", 1);
        boolean showGif = args.getBoolean("SHOW_GIF", false);
        // Any backupType other than 2 or 3 falls back to images, including the default when the
        // key is missing.
        Uri uri = type == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : type == 3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        new Thread(() -> {
            // Newest first, so the first file of each folder is its cover.
            Map<String, PhotoDirectory> dirs = new LinkedHashMap<>();
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
                // A null cursor, when the query can't run, ends in an empty list rather than an
                // error.
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null || (!showGif && FileUtils.isGifFile(path))) {
                        continue;
                    }
                    File file = new File(path);
                    // The key is the full parent path, so two folders with the same name on
                    // different storage stay apart; only the last path segment becomes the
                    // folder's name.
                    PhotoDirectory dir = dirs.get(file.getParent());
                    if (dir == null) {
                        dir = new PhotoDirectory(file.getParentFile().getName(), path, type);
                        dirs.put(file.getParent(), dir);
                    }
                    dir.getPhotos().add(new LocalFile(file));
                }
            }
            List<PhotoDirectory> result = new ArrayList<>(dirs.values());
            // The callback usually updates views, so it is posted to the UI thread; the thread
            // keeps a reference to the activity until the query ends.
            activity.runOnUiThread(() -> callback.onResultCallback(result));
        }).start();
    }

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> directories);
    }
}
