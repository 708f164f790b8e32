package com.lenovo.homeedgeserver.utils;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.MyApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * 手机存储卡
 */
public class SDCardUtils {

    /**
     * The root of the phone's own storage, then the root of each removable card.
     */
    public static ArrayList<File> getSDCardList() {
        ArrayList<File> list = new ArrayList<>();
        list.add(Environment.getExternalStorageDirectory());
        File[] appDirs = ContextCompat.getExternalFilesDirs(MyApplication.getAppContext(), null);
        // The first one lies on the phone's own storage; the others are "<card>/Android/data/<package>/files".
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null) {
                String path = appDirs[i].getPath();
                int index = path.indexOf("/Android/data");
                list.add(new File(index > 0 ? path.substring(0, index) : path));
            }
        }
        return list;
    }

    /**
     * Free bytes on the storage that holds path; a folder not made yet counts as its nearest parent.
     */
    public static long getDeviceAvailableSize(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }
}
