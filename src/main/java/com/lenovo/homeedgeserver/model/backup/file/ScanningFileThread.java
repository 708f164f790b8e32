/*
 * Lists the files in a set of backup folders that match one media kind and are newer than each
 * folder's stored time, and turns them into UploadElements bound for the matching backup folder on
 * the device. run does this on the new thread for the list given at construction; setBackupFile
 * does it on the caller's thread for one stored folder. The results go to the listener in a single
 * onComplete call.
 */
package com.lenovo.homeedgeserver.model.backup.file;

import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.dao.BackupFileDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描备份目录，找出上次备份时间之后修改的文件（类型：1 图片，2 视频，3 音频，4 文档）
 */
public class ScanningFileThread extends Thread {
    private final List<BackupFile> mBackupFiles;
    private final OnScanFileListener mListener;
    private final int mType;
    private volatile boolean isInterrupt = false;

    public ScanningFileThread(List<BackupFile> backupFiles, OnScanFileListener listener, int type) {
        this.mBackupFiles = backupFiles;
        this.mListener = listener;
        this.mType = type;
    }

    /**
     * Scans a folder that was just added for backup, on the calling thread, from its stored record
     * (a folder added again keeps its last backup time).
     */
    public void setBackupFile(String path) {
        // Needs a logged-in session with user and device info, and there is no null check here.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        BackupFile backupFile = BackupFileDao.getBackupInfo(session.getUserInfo().getUid(),
                session.getDeviceInfo().getSn(), path, mType);
        if (backupFile != null) {
            scan(Collections.singletonList(backupFile));
        }
    }

    @Override
    public void run() {
        scan(mBackupFiles);
    }

    private void scan(List<BackupFile> backupFiles) {
        // Type 1 maps to Pictures, 2 to Videos, 3 to Music, and 4 or any other value to Documents.
        String toPath = mType == 1 ? Constants.PATH_BACKUP_PIC : mType == 2 ? Constants.PATH_BACKUP_VIDEO
                : mType == 3 ? Constants.PATH_BACKUP_AUDIO : Constants.PATH_BACKUP_DOC;
        ArrayList<UploadElement> elements = new ArrayList<>();
        for (BackupFile backupFile : backupFiles) {
            // listFiles is not recursive, so only files directly inside the folder are picked up.
            File[] files = new File(backupFile.getPath()).listFiles(new BackupFileFilter(mType, backupFile.getTime()));
            // Once stopped, the scan returns without calling the listener at all.
            if (isInterrupt) {
                return;
            }
            if (files == null) {
                continue;
            }
            // Oldest first: the folder's backup time moves forward as each file completes.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (File file : files) {
                UploadElement element = new UploadElement(file, toPath, true, "backup");
                // Status 0 is stored when the backup is paused.
                if (Integer.valueOf(0).equals(backupFile.getStatus())) {
                    element.setState(TransferState.PAUSE);
                }
                elements.add(element);
            }
        }
        // Called even when nothing was found, with an empty list and a count of 0.
        mListener.onComplete(elements, elements.size());
    }

    public void stopScanThread() {
        isInterrupt = true;
        // The scan loop checks this flag; interrupt() alone would not end it.
        interrupt();
    }

    public interface OnScanFileListener {
        void onComplete(ArrayList<UploadElement> elements, int fileSum);
    }
}
