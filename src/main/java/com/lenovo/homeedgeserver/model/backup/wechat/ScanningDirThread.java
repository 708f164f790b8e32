/*
 * Background scan that collects LocalFile entries from a list of directories and hands them over
 * in one callback. run calls doScanFiles unless the thread was flagged as stopped. doScanFiles
 * sends the path equal to Constants.WECHATPATH_WEIXIN_CACHE to scanCacheFiles, which keeps only
 * video files under selected subfolders. Every other path goes to scanningAndBackupFiles, which
 * filters by fileType. Results from all paths are joined in list order and passed to
 * OnScanFileListener.onComplete.
 */
package com.lenovo.homeedgeserver.model.backup.wechat;

import android.util.Log;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/*
 * 微信文件扫描
 * */
public class ScanningDirThread extends Thread {
    private final static String TAG = ScanningDirThread.class.getSimpleName();
    private LocalFileType fileType;
    /**
     * Read only by scanningAndBackupFiles to decide whether to descend into subfolders;
     * scanCacheFiles uses its own folder rules.
     */
    private final boolean isTraversed; //是否遍历
    /**
     * Read once in run before scanning starts; set by the constructor when there is nothing to
     * scan and by stopScanThread.
     */
    private boolean isInterrupt = false;
    private final ArrayList<String> dirPathList;
    private final OnScanFileListener mListener;

    public ScanningDirThread(ArrayList<String> dirPathList, OnScanFileListener mListener, LocalFileType fileType, boolean isTraversed) {
        this.dirPathList = dirPathList;
        this.mListener = mListener;
        this.fileType = fileType;
        this.isTraversed = isTraversed;
        // With an empty path list the thread is marked interrupted, so run returns at once and
        // onComplete is never called.
        if (EmptyUtils.isEmpty(this.dirPathList)) {
            LogUtils.log(LogLevel.ERROR, TAG, "scan path List is Empty");
            this.isInterrupt = true;
        }
    }

    /**
     * Descends from a folder whose path ends in "MicroMsg" into subfolders with names longer than
     * 25 characters, and from any folder under the cache root into a subfolder named "video" in
     * any letter case. A path that is not a directory, or whose listing is null, yields an empty
     * list.
     */
    private ArrayList<LocalFile> scanCacheFiles(String path) {
        ArrayList<LocalFile> fileList = new ArrayList<>();

        LogUtils.log(LogLevel.INFO, TAG, "scanningAndBackupFiles: path = " + path);
        File mFiles = new File(path);
        if (mFiles.isDirectory()) {
            File[] listFiles = mFiles.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        //用递归继续向下遍历
                        if ((path.endsWith("MicroMsg") && file.getName().length() > 25) ||
                                (path.startsWith(Constants.WECHATPATH_WEIXIN_CACHE) && file.getName().equalsIgnoreCase("video"))) {
                            fileList.addAll(scanCacheFiles(file.getAbsolutePath()));
                        }
                    } else {
                        LocalFile localFile = null;
                        // Hidden files and names without a dot are skipped, so "thumb" is ignored
                        // while "clip.mp4" is checked further.
                        if (!file.isHidden() && file.getName().contains(".")) {
                            // 缓存文件夹下的视频文件
                            if (path.startsWith(Constants.WECHATPATH_WEIXIN_CACHE) && path.endsWith("video") && FileUtils.isVideoFile(file.getName())
                                    && (fileType == LocalFileType.WECHAT || fileType == LocalFileType.VIDEO || fileType == LocalFileType.WECHAT_CACHE)) {
                                Log.d(TAG, "scanCacheFiles: add file " + file.getName());
                                localFile = new LocalFile(file);
                            }
                        }
                        if (localFile != null) {
                            fileList.add(localFile);
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Generic scan for every path except the exact cache root. It recurses only when isTraversed
     * is true. Non-directories and unreadable folders give an empty list.
     */
    private ArrayList<LocalFile> scanningAndBackupFiles(String path) {
        ArrayList<LocalFile> fileList = new ArrayList<>();

        LogUtils.log(LogLevel.INFO, TAG, "scanningAndBackupFiles: path = " + path);
        File mFiles = new File(path);
        if (mFiles.isDirectory()) {
            File[] listFiles = mFiles.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        //用递归继续向下遍历
                        if (isTraversed) {
                            fileList.addAll(scanningAndBackupFiles(file.getAbsolutePath()));
                        }
                    } else {
                        LocalFile localFile = null;
                        if (!file.isHidden() && file.getName().contains(".")) {
                            // WECHAT keeps every eligible file. PICTURE, VIDEO and DOC keep files
                            // passing the matching FileUtils check. OTHER keeps files that pass
                            // none of the three. Any other type, such as WECHAT_CACHE, keeps
                            // nothing here.
                            if(fileType == LocalFileType.WECHAT){
                                localFile = new LocalFile(file);
                            }else if (fileType == LocalFileType.PICTURE && FileUtils.isPictureFile(file.getName())) {
                                localFile = new LocalFile(file);
                            } else if (fileType == LocalFileType.VIDEO && FileUtils.isVideoFile(file.getName())) {
                                localFile = new LocalFile(file);
                            } else if (fileType == LocalFileType.DOC && FileUtils.isDoc(file.getName())) {
                                localFile = new LocalFile(file);
                            } else if (fileType == LocalFileType.OTHER &&
                                    !(FileUtils.isPictureFile(file.getName()) || FileUtils.isVideoFile(file.getName()) || FileUtils.isDoc(file.getName()))) {
                                localFile = new LocalFile(file);
                            }
                        }
                        if (localFile != null) {
                            fileList.add(localFile);
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Runs on the calling thread, so it also works without starting the thread. The cache branch
     * needs an exact string match: a subfolder of the cache root listed on its own goes through
     * the generic scan. onComplete fires once with the combined list, which may be empty, and only
     * if a listener was given.
     */
    public void doScanFiles() {
        ArrayList<LocalFile> mlocalFiles = new ArrayList<>();
        for (int index = 0; index < dirPathList.size(); index++) {
            String path = dirPathList.get(index);
            ArrayList<LocalFile> fileList = new ArrayList<>();
            if (path.equals(Constants.WECHATPATH_WEIXIN_CACHE)) {
                fileList.addAll(scanCacheFiles(path));
            } else {
                fileList.addAll(scanningAndBackupFiles(path));
            }
            if (!EmptyUtils.isEmpty(fileList)) {
                mlocalFiles.addAll(fileList);
            }
        }
        if (mListener != null) {
            mListener.onComplete(mlocalFiles);
        }
    }


    @Override
    public void run() {
        // The flag is read only here, before doScanFiles begins.
        if (!isInterrupt) {
            LogUtils.log(LogLevel.DEBUG, TAG, "======Start Sort Backup Task=====");
            doScanFiles();
        }
    }

    public void setFileType(LocalFileType fileType) {
        this.fileType = fileType;
    }

    public interface OnScanFileListener {
        void onComplete(ArrayList<LocalFile> fileList);
    }

    /**
     * If called before run reaches its check, the scan is skipped and onComplete is not called.
     */
    public void stopScanThread() {
        isInterrupt = true;
        interrupt();
    }
}
