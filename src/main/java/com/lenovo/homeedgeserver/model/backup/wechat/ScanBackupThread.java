/*
 * Scans WeChat folders on a background thread and picks the files to back up: run() hands the
 * folder list to a ScanningDirThread, whose results come back to onScanned. Each file is put into
 * the first enabled category that matches its name and paired with that category's device folder.
 * It is kept only if it was modified after that category's last backup time. Callers set the
 * categories and times before start(). The kept files go to the listener oldest first, unless
 * stopScanThread was called.
 */
package com.lenovo.homeedgeserver.model.backup.wechat;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/*
 * 微信自动备份扫描：找出已开启的类别中上次备份时间之后修改的文件
 * */
public class ScanBackupThread extends Thread {
    private final ScanningDirThread mDirScanner;
    private final OnScanFileListener mListener;
    /**
     * Set by stopScanThread and read on the scanning thread; volatile so the stop is seen there
     * without a lock.
     */
    private volatile boolean isInterrupt = false;
    /**
     * Enabled categories; all stay false until setBackupInfo is called, and then onScanned keeps
     * no file.
     */
    private boolean isPic, isVideo, isDoc, isOther, isCache;
    /**
     * Last backup time per category, compared with File.lastModified(); left at 0, any file with a
     * positive modification time passes.
     */
    private long picTime, videoTime, docTime, otherTime, cacheTime;

    public ScanBackupThread(ArrayList<String> dirPathList, OnScanFileListener listener, boolean isTraversed) {
        this.mListener = listener;
        this.mDirScanner = new ScanningDirThread(dirPathList, this::onScanned, LocalFileType.WECHAT, isTraversed);
    }

    public void setBackupInfo(boolean isPic, boolean isVideo, boolean isDoc, boolean isOther, boolean isCache) {
        this.isPic = isPic;
        this.isVideo = isVideo;
        this.isDoc = isDoc;
        this.isOther = isOther;
        this.isCache = isCache;
    }

    public void setBackupTime(long picTime, long videoTime, long docTime, long otherTime, long cacheTime) {
        this.picTime = picTime;
        this.videoTime = videoTime;
        this.docTime = docTime;
        this.otherTime = otherTime;
        this.cacheTime = cacheTime;
    }

    /**
     * Sorts each file into the first open category, in the order BackupWechatManager uses.
     */
    private void onScanned(ArrayList<LocalFile> fileList) {
        ArrayList<UploadElement> elements = new ArrayList<>();
        for (LocalFile localFile : fileList) {
            File file = localFile.getFile();
            String name = file.getName();
            boolean pic = FileUtils.isPictureFile(name), video = FileUtils.isVideoFile(name), doc = FileUtils.isDoc(name);
            String toPath = null;
            long time = 0;
            // The branches are tried in order, so a video matches as video before cache: with
            // isVideo on, a video under the cache folder is compared with videoTime, and cacheTime
            // applies only when isVideo is off.
            if (isPic && pic) {
                toPath = Constants.PATH_WECHAT_PIC;
                time = picTime;
            } else if (isVideo && video) {
                toPath = Constants.PATH_WECHAT_VIDEO;
                time = videoTime;
            } else if (isDoc && doc) {
                toPath = Constants.PATH_WECHAT_DOC;
                time = docTime;
            } else if (isOther && !pic && !video && !doc) {
                // Other takes only files that are not picture, video or document, and gives audio
                // its own folder while both share otherTime.
                toPath = FileUtils.isAudioFile(name) ? Constants.PATH_WECHAT_AUDIO : Constants.PATH_WECHAT_OTHER;
                time = otherTime;
            } else if (isCache && video && file.getPath().startsWith(Constants.WECHATPATH_WEIXIN_CACHE)) {
                toPath = Constants.PATH_WECHAT_VIDEO;
                time = cacheTime;
            }
            // Strictly greater: a file modified exactly at the stored time is not sent again.
            if (toPath != null && file.lastModified() > time) {
                elements.add(new UploadElement(file, toPath, true, "wechat"));
            }
        }
        // Oldest first: each category's backup time moves forward as its files complete.
        elements.sort(Comparator.comparingLong(e -> e.getFile().lastModified()));
        // Results of a scan stopped in the meantime are dropped rather than delivered.
        if (!isInterrupt) {
            mListener.onComplete(elements);
        }
    }

    @Override
    public void run() {
        if (!isInterrupt) {
            mDirScanner.doScanFiles();
        }
    }

    public void stopScanThread() {
        isInterrupt = true;
        interrupt();
    }

    public interface OnScanFileListener {
        void onComplete(ArrayList<UploadElement> result);
    }
}
