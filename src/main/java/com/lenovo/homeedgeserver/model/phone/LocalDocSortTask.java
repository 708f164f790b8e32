/*
 * AsyncTask that groups the phone's files of one type by their parent folder. onPreExecute and
 * onPostExecute notify the listener on the main thread. doInBackground searches every storage
 * through LocalSortTask.findFiles and builds one PhotoDirectory per folder.
 */
package com.lenovo.homeedgeserver.model.phone;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 在手机存储中查找包含某类文件（文档等）的目录
 */
public class LocalDocSortTask extends AsyncTask<Integer, Void, List<PhotoDirectory>> {
    private final LocalFileType type;
    private final onLocalSortListener listener;

    public LocalDocSortTask(Activity activity, LocalFileType type, onLocalSortListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(type);
    }

    @Override
    protected List<PhotoDirectory> doInBackground(Integer... params) {
        // Newest file first, so the first file of each folder is its cover.
        Map<String, PhotoDirectory> dirs = new LinkedHashMap<>();
        // Folders keep the order in which their first file appears, so the list is ordered by each
        // folder's newest file.
        for (LocalFile localFile : LocalSortTask.findFiles(null, type)) {
            File parent = localFile.getFile().getParentFile();
            PhotoDirectory dir = dirs.get(parent.getPath());
            if (dir == null) {
                // The folder's first file becomes its cover; the media type is always 4, which
                // PhotoDirectory lists as documents, whatever type was searched.
                dir = new PhotoDirectory(parent.getName(), localFile.getFile().getPath(), 4);
                dirs.put(parent.getPath(), dir);
            }
            dir.getPhotos().add(localFile);
        }
        return new ArrayList<>(dirs.values());
    }

    @Override
    protected void onPostExecute(List<PhotoDirectory> result) {
        listener.onComplete(type, result);
    }

    public interface onLocalSortListener {
        void onStart(LocalFileType type);

        void onComplete(LocalFileType type, List<PhotoDirectory> data);
    }
}
