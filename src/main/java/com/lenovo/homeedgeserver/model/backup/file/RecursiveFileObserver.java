/*
 * Watches a folder tree by starting one FileObserver per directory and passing their events to
 * this object's onEvent with full paths. startWatching builds the tree once, onEvent adds
 * observers for directories that are created or moved in, and stopWatching stops and forgets them
 * all. The callback receives the BackupFile given at construction together with each matching
 * file.
 */
package com.lenovo.homeedgeserver.model.backup.file;

import android.os.FileObserver;

import com.lenovo.homeedgeserver.db.bean.BackupFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听一个目录及其全部子目录，新增文件（mask 指定的事件）时回调
 */
public class RecursiveFileObserver extends FileObserver {
    private final BackupFile mBackupFile;
    private final String mPath;
    private final int mMask;
    private final OnObserverCallback mCallback;
    /**
     * Guarded by its own lock, because events arrive on observer threads while start and stop may
     * be called from elsewhere.
     */
    private final List<FileObserver> mObservers = new ArrayList<>();

    public RecursiveFileObserver(String path, int mask, OnObserverCallback callback) {
        this(null, path, mask, callback);
    }

    public RecursiveFileObserver(BackupFile backupFile, String path, int mask, OnObserverCallback callback) {
        super(path, mask);
        this.mBackupFile = backupFile;
        this.mPath = path;
        this.mMask = mask;
        this.mCallback = callback;
    }

    public String getmPath() {
        return mPath;
    }

    @Override
    public void startWatching() {
        synchronized (mObservers) {
            // An empty list means the tree is not being watched, so a second start does nothing
            // until stopWatching clears the list.
            if (mObservers.isEmpty()) {
                watchTree(new File(mPath));
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (mObservers) {
            for (FileObserver observer : mObservers) {
                observer.stopWatching();
            }
            mObservers.clear();
        }
    }

    private void watchTree(File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        final String dirPath = dir.getPath();
        // CREATE is always watched so that new sub folders are watched too.
        FileObserver observer = new FileObserver(dirPath, mMask | FileObserver.CREATE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String name) {
                // Events without a file name are dropped.
                if (name != null) {
                    RecursiveFileObserver.this.onEvent(event, dirPath + File.separator + name);
                }
            }
        };
        observer.startWatching();
        mObservers.add(observer);
        // Existing sub folders are walked depth first, so the whole tree is covered from the
        // start.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                watchTree(child);
            }
        }
    }

    @Override
    public void onEvent(int event, String path) {
        File file = new File(path);
        if ((event & (FileObserver.CREATE | FileObserver.MOVED_TO)) != 0 && file.isDirectory()) {
            synchronized (mObservers) {
                // Skipped after stopWatching, so a late event cannot bring the observers back.
                if (!mObservers.isEmpty()) {
                    watchTree(file);
                }
            }
        }
        // A new directory also reaches the callback when mMask includes CREATE or MOVED_TO.
        if ((event & mMask) != 0 && mCallback != null) {
            mCallback.onAdd(mBackupFile, file);
        }
    }

    public interface OnObserverCallback {
        void onAdd(BackupFile backupFile, File file);
    }
}
