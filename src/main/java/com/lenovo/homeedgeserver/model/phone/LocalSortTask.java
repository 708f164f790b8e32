/*
 * AsyncTask that lists the phone's files of one type, newest first. doInBackground runs the
 * recursive search under one folder or under every storage root, then sorts the result. The
 * listener hears the start and the finished list on the main thread. LocalDocSortTask also uses
 * the static findFiles to group files by folder.
 */
package com.lenovo.homeedgeserver.model.phone;

import android.app.Activity;
import android.os.AsyncTask;

import com.lenovo.homeedgeserver.model.comp.FileDateComparator;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 在手机存储中查找某类文件（视频、音频、文档、图片），按时间由新到旧排列
 */
public class LocalSortTask extends AsyncTask<Integer, Void, List<LocalFile>> {
    private final LocalFileType type;
    private final String rootPath;
    private final onLocalSortListener listener;

    /**
     * @param rootPath folder to search; null searches every storage
     */
    public LocalSortTask(Activity activity, LocalFileType type, String rootPath, onLocalSortListener listener) {
        this.type = type;
        this.rootPath = rootPath;
        this.listener = listener;
    }

    /**
     * Adds the files of the type under dir and its sub folders, hidden entries left out.
     */
    static void findFiles(File dir, LocalFileType type, List<LocalFile> result) {
        // listFiles returns null for a path that is not a readable folder, which quietly ends that
        // branch.
        File[] files = dir.listFiles(file -> !file.isHidden());
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Folders are always descended; files match by name only, and a type other than VIDEO,
            // AUDIO, DOC or PICTURE matches nothing, because the last test also requires PICTURE.
            if (file.isDirectory()) {
                // Recursion depth follows folder depth; a hidden folder is skipped together with
                // its whole subtree.
                findFiles(file, type, result);
            } else if (type == LocalFileType.VIDEO ? FileUtils.isVideoFile(name)
                    : type == LocalFileType.AUDIO ? FileUtils.isAudioFile(name)
                    : type == LocalFileType.DOC ? FileUtils.isDoc(name)
                    : type == LocalFileType.PICTURE && FileUtils.isPictureFile(name)) {
                result.add(new LocalFile(file));
            }
        }
    }

    static List<LocalFile> findFiles(String rootPath, LocalFileType type) {
        List<LocalFile> result = new ArrayList<>();
        if (rootPath != null) {
            findFiles(new File(rootPath), type, result);
        } else {
            // With no root, every storage from SDCardUtils is searched in turn, and files from all
            // storages are merged before the single sort.
            for (File root : SDCardUtils.getSDCardList()) {
                findFiles(root, type, result);
            }
        }
        Collections.sort(result, new FileDateComparator());
        return result;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(type);
    }

    @Override
    protected List<LocalFile> doInBackground(Integer... params) {
        return findFiles(rootPath, type);
    }

    @Override
    protected void onPostExecute(List<LocalFile> result) {
        // The app name list is always passed empty.
        listener.onComplete(type, result, new ArrayList<>());
    }

    public interface onLocalSortListener {
        void onStart(LocalFileType type);

        void onComplete(LocalFileType type, List<LocalFile> sortedList, List<String> appNames);
    }
}
