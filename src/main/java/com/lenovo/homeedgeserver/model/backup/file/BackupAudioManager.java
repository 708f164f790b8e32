/*
 * Uploads audio files from backup folders to the server, one at a time, and keeps the list of
 * queued uploads. startBackup() reads the type-3 folder records from BackupFileDao, starts a
 * RecursiveFileObserver for each folder and a ScanningFileThread for all of them. Scan results and
 * observer events go into the shared transferList. The inner HandlerQueueThread takes WAIT
 * elements from that list and starts an UploadFileThread for each, up to the concurrency limit.
 * Each upload's progress listener tracks speed, updates the folder's last-backup time, removes the
 * finished element and wakes the queue thread again.
 */
package com.lenovo.homeedgeserver.model.backup.file;

import android.content.Context;
import android.util.Log;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.dao.BackupFileDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.homeedgeserver.model.transfer.BaseTransferManager;
import com.lenovo.homeedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.homeedgeserver.model.transfer.OnTransferResultListener;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.model.transfer.UploadFileThread;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;
import com.lenovo.homeedgeserver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BackupAudioManager extends BaseTransferManager<UploadElement> {
    private static final String LOG_TAG = BackupAudioManager.class.getSimpleName();
    /**
     * Assigned in the constructor and used for the user id and device serial in every
     * BackupFileDao call, and for the Wi-Fi-only setting; startBackup() and new upload threads
     * read the session from LoginManage instead.
     */
    private LoginSession mLoginSession;
    private Context context;
    private ScanningFileThread mScanFileThread;
    /**
     * Grows by each scan's reported task count, shrinks in findBackupFiles() and is reset to zero
     * by cancel(); finished uploads do not lower it.
     */
    private int mTaskTotal;

    public BackupAudioManager(LoginSession loginSession, Context context) {
        super(true);
        mScanFileThread = null;
        mLoginSession = null;
        mTaskTotal = 0;
        // A limit of 1 means run() starts one UploadFileThread at a time, and the backupCount
        // checks in resume() and retry() only wake it when nothing is in START.
        setConcurrent(1);
        // Field initializers have already run at this point, so handlerQueueThread is a new,
        // unstarted thread and this branch is taken, which assigns the session and context before
        // run() can read them.
        if (handlerQueueThread != null && !handlerQueueThread.isRunning) {
            mLoginSession = loginSession;
            this.context = context;
            handlerQueueThread.start();
        }
    }

    // 扫描文件线程监听
    private ScanningFileThread.OnScanFileListener mScanListener = new ScanningFileThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> elements, int totalTask) {
            // Merges a finished scan into the queue under the list lock, so run() never iterates a
            // half-added batch.
            synchronized (transferList) {
                transferList.addAll(elements);
                mTaskTotal += totalTask;
                // 根据传递状态，设置上传线程运行状态
                if (!EmptyUtils.isEmpty(elements)) {
                    // Only the first element's state is checked: a paused batch turns isBackingUp
                    // off, and onAdd then queues later observed files as PAUSE too.
                    if (elements.get(0).getState() == TransferState.PAUSE)
                        handlerQueueThread.isBackingUp = false;
                    else
                        handlerQueueThread.isBackingUp = true;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Wakes run() if it is parked on the list, then reports the new count to listeners.
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };

    // 文件监听
    private List<RecursiveFileObserver> mFileObserverList = new ArrayList<RecursiveFileObserver>();
    /**
     * Called by a RecursiveFileObserver when a create or moved-to event fires under a watched
     * backup folder.
     */
    private RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
        @Override
        public void onAdd(BackupFile bfile, File file) {
            // Only regular files whose names fail the audio check are dropped here.
            if ((file.isFile() && !FileUtils.isAudioFile(file.getName()))) {
                return;
            }
            String dstDir = Constants.PATH_BACKUP_AUDIO;
            boolean compressEnabled = true;
            // Every observed file goes to PATH_BACKUP_AUDIO with compression on; the last argument
            // is passed as the literal "backup".
            UploadElement element = new UploadElement(file, dstDir, compressEnabled, "backup");
            synchronized (transferList) {
                // 根据传递状态，设置传递中文件状态
                if (!handlerQueueThread.isBackingUp)
                    element.setState(TransferState.PAUSE);
                // The state is set before the add and under the same lock, so run() reads the
                // element's final state when it scans the list.
                transferList.add(element);
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
            }
        }
    };

    // 上传进度监听
    private OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
        @Override
        public void onStart(String key, UploadElement element) {
            // Registers the element in mCurElementList so its speed is counted.
            updateElement(0, element);
        }

        @Override
        public void onTransmission(String key, UploadElement element) {
            // Recomputes speedsum using the element's latest speed.
            updateElement(1, element);
        }

        @Override
        public void onComplete(String key, UploadElement element) {
            // Frees this element's slot in mThreadList first and wakes run() from its slot wait,
            // before the list lock below is taken.
            handlerQueueThread.notifyStopUploadTask(element);
            synchronized (transferList) {
                element.setTime(System.currentTimeMillis());
                TransferState state = element.getState();
                if (state == TransferState.COMPLETE) {//上传完成后，更新数据库中的上次备份时间

                    long curFileLastModifyTime = element.getFile().lastModified();
                    String path = element.getSrcPath();

                    // Strips the file name and the separator before it, e.g. "/sdcard/Music/a.mp3"
                    // with name "a.mp3": lastIndexOf gives 14, minus 1 gives "/sdcard/Music".
                    String curFileParentPath = path.substring(0, path.lastIndexOf(element.getSrcName()) - 1);
                    Log.d(LOG_TAG, "onComplete src path is " + curFileParentPath);

                    // The lookup uses the file's own parent folder, so the time is only updated
                    // when a type-3 record exists for exactly that path.
                    BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(), mLoginSession.getDeviceInfo().getSn(), curFileParentPath, 3);
                    // The stored time only moves forward, so an older file finishing later cannot
                    // roll back the last-backup time.
                    if (backupFile != null && curFileLastModifyTime > backupFile.getTime()) {
                        backupFile.setTime((curFileLastModifyTime));
                        if (!BackupFileDao.update(backupFile)) {
                            LogUtils.log(LogLevel.ERROR, LOG_TAG, "Update Database Last Backup Time Failed");
                            // The failure is only logged; the element is still removed and
                            // completed below.
                        } else {

                            LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Update Database Last Backup Time Success: " + FileUtils.formatTime(curFileLastModifyTime));
                        }
                    }

                    // Both outcomes remove the element and fire the same completion event; only
                    // the failure branch logs the state.
                    transferList.remove(element);
                    notifyTransferComplete(element);//通知上传完成事件
                    notifyTransferCount();
                } else {
                    transferList.remove(element);
                    notifyTransferComplete(element);//通知上传完成事件
                    notifyTransferCount();
                    LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload Exception: " + state);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Drops the element from speed tracking after the list lock is released.
            updateElement(-1, element);
            // Lets run() start the next WAIT element now that a slot is free.
            handlerQueueThread.notifyNewUploadTask();
        }
    };
    // 上传文件线程
    private HandlerQueueThread handlerQueueThread = new HandlerQueueThread(transferList,
            mUploadProgressListener);

    // 从传输列表中移除目录下已存在的文件
    private ArrayList<UploadElement> findBackupFiles(String path, long time) {
        ArrayList<UploadElement> elements = new ArrayList<>();
        File dir = new File(path);
        if (dir.isDirectory()) {
            // Two listings of the same folder: the first with time 0 and the second with the given
            // time, which is passed as the filter's second argument.
            File[] filterFileList = dir.listFiles(new BackupFileFilter(3, 0L));
            File[] modifiedFileList = dir.listFiles(new BackupFileFilter(3, time));
            // The number of files passing the time filter is subtracted from the task total.
            mTaskTotal -= modifiedFileList.length;
            if (filterFileList != null) {
                for (File file : filterFileList) {
                    if (file.isFile()) {
                        // For each regular file that passes the name check, any queued element
                        // with the same source path is removed from transferList under its lock.
                        if (FileUtils.isPictureFile(file.getName())) { // 对文件后缀名过滤
                            UploadElement element = findElement(file.getPath());
                            if (element != null && transferList != null) {
                                synchronized (transferList) {
                                    Iterator<UploadElement> it = transferList.iterator();
                                    while (it.hasNext()) {
                                        if (it.next().getSrcPath().equals(element.getSrcPath())) {
                                            it.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return elements;
    }

    /**
     * Elements currently reporting progress; created lazily by updateElement() and read by
     * getSpeed().
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;
    /**
     * Last total computed by updateElement() for operate 1 or -1; getSpeedBackup() returns it as
     * is.
     */
    private long speedsum = 0L;

    /**
     * Operate 0 adds, 1 records the element's new speed and -1 removes entries with the same
     * source name (case-insensitive). For 1 and -1 speedsum is rebuilt from the whole list. E.g.
     * list A=100, B=50, then B reports 80: speedsum = 100 + 80 = 180 and B's stored speed becomes
     * 80; a later -1 for B leaves speedsum = 100. When the list is null or empty, the element is
     * added whatever the operate value.
     */
    private synchronized void updateElement(int operate, BaseTransferElement transferElement) {
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<>();
            mCurElementList.add(transferElement);
        } else {
            synchronized (mCurElementList) {
                if (operate == 0) {
                    mCurElementList.add(transferElement);
                } else {
                    speedsum = 0;
                    Iterator<BaseTransferElement> it = mCurElementList.iterator();
                    while (it.hasNext()) {
                        BaseTransferElement element = it.next();
                        if (element.getSrcName().equalsIgnoreCase(transferElement.getSrcName())) {
                            if (operate == 1) {
                                speedsum = speedsum + transferElement.getSpeed();
                                element.setSpeed(transferElement.getSpeed());

                            } else if (operate == -1) {
                                it.remove();
                            }
                        } else {
                            speedsum = speedsum + element.getSpeed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums the stored speeds of the tracked elements, while getSpeedBackup() returns the cached
     * speedsum.
     */
    public synchronized long getSpeed() {
        long speed = 0;
        Log.d("=============", "getSpeedBackup: mCurElementList size is "
                + (mCurElementList == null ? 0 : mCurElementList.size()));
        if (!EmptyUtils.isEmpty(mCurElementList)) {
            synchronized (mCurElementList) {
                for (BaseTransferElement item : mCurElementList) {
                    speed += item.getSpeed();
                }
            }
        }
        return speed;
    }

    // 添加音频目录变化监听
    public void addBackup(String backupPath) {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "add audio backup path is " + backupPath);
        if (handlerQueueThread != null) {
            if(mScanFileThread!=null){
                // A running scan thread is given the new path as well.
                mScanFileThread.setBackupFile(backupPath);
            }
            BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(), mLoginSession.getDeviceInfo().getSn(), backupPath, 3);
            // Only folders that already have a type-3 record are watched. This path does not check
            // mFileObserverList for an existing observer on the same folder, unlike startBackup().
            if (backupFile != null) {
                // 384 = CREATE | MOVED_TO
                RecursiveFileObserver recursive = new RecursiveFileObserver(backupFile, backupFile.getPath(),
                        384,
                        mObserverListener);
                mFileObserverList.add(recursive);
                recursive.startWatching();
            }
        }
    }

    /**
     * Returns the removed element's hashCode, or -1 when no element has that path or the removal
     * fails.
     */
    @Override
    public int cancel(String srcPath) {
        // Find element from transfer list and upload thread list
        int index = -1;
        UploadElement element = findElement(srcPath);
        if (element != null) {
            boolean isUploading = false;
            // The state is read before the upload thread is stopped, since the result decides
            // whether run() must be woken to fill the freed slot.
            if (element.getState() == TransferState.START) {
                isUploading = true;
            }

            if (isUploading && handlerQueueThread != null) {
                handlerQueueThread.stopUploadThread(element);
            }
            synchronized (transferList) {
                if (transferList.remove(element)) {
                    index = element.hashCode();
                    if (isUploading) {
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                }
            }
        }
        return index;
    }

    @Override
    public boolean cancel() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Remove all Backup tasks");

        if (handlerQueueThread != null) {
            handlerQueueThread.stopAllUploadThread();
        }

        if (mScanFileThread != null) {
            if (mScanFileThread.isAlive()) {
                // A scan thread that has already finished is left referenced; only a live one is
                // stopped and cleared.
                mScanFileThread.stopScanThread();
                mScanFileThread = null;
            }
        }

        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;
            if (mFileObserverList != null) {
                for (RecursiveFileObserver observer : mFileObserverList) {
                    observer.stopWatching();
                }
                mFileObserverList.clear();
            }
        }

        notifyTransferCount();
        return true;
    }

    @Override
    public boolean clear() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");

        if (transferList != null) {
            synchronized (transferList) {
                Iterator<UploadElement> it = transferList.iterator();
                while (it.hasNext()) {
                    UploadElement element = it.next();
                    if (element.getState() == TransferState.FAILED) {
                        it.remove();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int enqueue(UploadElement element) {
        if (element == null) {
            LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload element is null");
            return -1;
        }
        int index = -1;
        synchronized (transferList) {
            if (transferList.add(element)) {
                index = element.hashCode();
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
            }
        }
        return index;
    }

    @Override
    public UploadElement findElement(String srcPath) {
        synchronized (transferList) {
            for (UploadElement item : transferList) {
                if (item.getSrcPath().equals(srcPath)) {
                    return item;
                }
            }
        }
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Can't find element: " + srcPath);
        return null;
    }

    /**
     * Returns the speedsum cached by updateElement(); it is not recomputed here.
     */
    public long getSpeedBackup() {
        long speed = 0;
        if (handlerQueueThread != null) {
            speed = speedsum;
        }
        return speed;
    }

    /**
     * The value is read without taking the transferList lock.
     */
    public int getTaskTotal() {
        return mTaskTotal;
    }

    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            ArrayList<UploadElement> list = new ArrayList<>(
                    Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(list, transferList);
            return list;
        }
    }

    public boolean isBackingUp() {
        if (handlerQueueThread != null) {
            return handlerQueueThread.isBackingUp();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        cancel();
        notifyTransferCount();
        handlerQueueThread.stopThread();
    }

    @Override
    public boolean pause() {
        if (handlerQueueThread != null) {
            handlerQueueThread.stopAllUploadThread();
            setBackupStatus(0);
        }
        return true;
    }

    @Override
    public boolean pause(String srcPath) {
        UploadElement element = findElement(srcPath);
        if (element == null)
            return false;
        boolean isUploading = false;
        if (element.getState() == TransferState.START) {
            isUploading = true;
        }
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Pause Backup: " + srcPath + "; state: "
                + element.getState());
        if (isUploading && handlerQueueThread != null) {
            handlerQueueThread.stopUploadThread(element);
        }
        // The offset is set to the element's length before it is marked PAUSE, the same step the
        // resume and retry paths take.
        element.setOffset(element.getLength());
        element.setState(TransferState.PAUSE);
        if (isUploading) {
            handlerQueueThread.notifyNewUploadTask();
        }
        return true;
    }

    @Override
    public boolean resume() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (transferList != null) {
            setBackupStatus(1);
            synchronized (transferList) {
                handlerQueueThread.isBackingUp = true;
                int backupCount = 0;
                for (UploadElement element : transferList) {
                    element.setOffset(element.getLength());
                    if (element.getState() == TransferState.START) {
                        backupCount++;
                    } else {
                        element.setState(TransferState.WAIT);
                    }
                }
                // run() is only woken when a slot is free; e.g. with concurrency 1 and one START
                // element, the waiting elements start when that upload completes.
                if (backupCount < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    @Override
    public boolean resume(String srcPath) {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue Backup: " + srcPath);
        UploadElement element = findElement(srcPath);
        if (element == null)
            return false;
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    @Override
    public boolean retry() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                int backupCount = 0;
                for (UploadElement element : transferList) {
                    if(element.getState()==TransferState.START){
                        backupCount++;
                    }else if (element.getState() == TransferState.FAILED) {
                        element.setOffset(element.getLength());
                        element.setState(TransferState.WAIT);
                    }
                }
                if (backupCount < getConcurrent()) {

                    // Notify HandlerQueueThread to upload
                    handlerQueueThread.notifyNewUploadTask();

                }

            }
        }
        return true;
    }

    public void setBackupStatus(int backupStatus) {
        // Persists the status for all type-3 records of this user and device; the result is only
        // logged.
        if(BackupFileDao.update(mLoginSession.getUserInfo().getUid(),mLoginSession.getDeviceInfo().getSn(),3,backupStatus)){
            FL.d(LOG_TAG,backupStatus + ", action backup success...");
        }else{
            FL.d(LOG_TAG,backupStatus + ", action backup failed...");
        }

    }

    public void startBackup() {
        Log.d(LOG_TAG, "start backup");
        // isBackingUp is set before any scan result arrives, so onAdd queues new files as runnable
        // unless a scan batch turns it off again.
        handlerQueueThread.isBackingUp = true;
        final LoginSession session = LoginManage.getInstance().getLoginSession();
        List<BackupFile> backupFiles = BackupFileDao.all(session.getUserInfo().getUid(), session.getDeviceInfo().getSn(), 3);
        if (backupFiles != null) {
            for (BackupFile backupFile : backupFiles) {
                RecursiveFileObserver observer = new RecursiveFileObserver(backupFile, backupFile.getPath(), 384, mObserverListener);
                boolean isContain = false;
                for (RecursiveFileObserver existing : mFileObserverList) {
                    // A folder that already has an observer keeps the existing one, and the new
                    // observer is discarded.
                    if (existing.getmPath().equals(observer.getmPath())) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    mFileObserverList.add(observer);
                }
            }
            // One scan thread covers all records. It replaces any previous mScanFileThread
            // reference without stopping it.
            mScanFileThread = new ScanningFileThread(backupFiles, mScanListener, 3);
            if (!EmptyUtils.isEmpty(mFileObserverList)) {
                for (RecursiveFileObserver observer : mFileObserverList) {
                    FL.d(LOG_TAG, "startBackup observer path " + observer.getmPath());
                    // Every observer in the list is started, including ones carried over from
                    // before.
                    observer.startWatching();
                }
            }
            if (mScanFileThread != null) {
                mScanFileThread.start();
            }
        }
    }

    public void stopBackup(BackupFile backupFile) {
        // backupFile is not used: the method cancels everything and rebuilds observers and the
        // scan from whatever type-3 records BackupFileDao returns now.
        cancel();
        startBackup();
    }


    // 上传文件线程
    private class HandlerQueueThread extends Thread {
        private final String TAG = HandlerQueueThread.class.getSimpleName();
        private List<UploadElement> mUploadList = null;
        private List<UploadFileThread> mThreadList = null;
        private boolean isRunning = false;
        /**
         * Set only by the second constructor; this manager uses the first, so it stays null.
         */
        private OnTransferResultListener<UploadElement> listener = null;
        private OnTransferFileListener<UploadElement> progressListener = null;
        /**
         * Cleared by stopAllUploadThread() and stopThread(), set by start() and directly by the
         * outer class; onAdd reads it to decide whether new elements start paused.
         */
        private boolean isBackingUp = true;

        /**
         * This is the constructor used here, because mUploadProgressListener is typed as
         * OnTransferFileListener.
         */
        public HandlerQueueThread(List<UploadElement> list,
                                  OnTransferFileListener<UploadElement> progressListener) {
            mUploadList = list;
            mThreadList = new ArrayList<>();
            this.progressListener = progressListener;
        }

        public HandlerQueueThread(List<UploadElement> list,
                                  OnTransferResultListener<UploadElement> listener) {
            mUploadList = list;
            mThreadList = new ArrayList<>();
            this.listener = listener;
        }

        /*
         * 停止所有服务
         */
        private void stopAllUploadThread() {
            // Clears the backing-up flag, stops and removes every upload thread, then marks every
            // queued element PAUSE with its offset set to its length.
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            isBackingUp = false;
            // The locks are taken in the same order as run()'s dispatch block, mUploadList then
            // mThreadList, so the two cannot block each other in reverse order.
            synchronized (mUploadList) {
                synchronized (mThreadList) {
                    Iterator<UploadFileThread> it = mThreadList.iterator();
                    while (it.hasNext()) {
                        UploadFileThread thread = it.next();
                        thread.stopUpload();
                        it.remove();
                    }
                }
                for (UploadElement item : mUploadList) {
                    item.setOffset(item.getLength());
                    item.setState(TransferState.PAUSE);
                }
            }
        }

        /*
         * 停止某个服务
         */
        private synchronized void stopUploadThread(UploadElement element) {
            // Matches by reference and stops only the first thread holding this element; it does
            // not change the element's state.
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            synchronized (mThreadList) {
                Iterator<UploadFileThread> it = mThreadList.iterator();
                while (it.hasNext()) {
                    UploadFileThread thread = it.next();
                    if (thread.getElement() == element) {
                        thread.stopUpload();
                        it.remove();
                        break;
                    }
                }
            }
        }

        private boolean hasWaitingElement() {
            // Reads mUploadList without locking; run() calls it while holding that list's monitor.
            for (UploadElement item : mUploadList) {
                if (item.getState() == TransferState.WAIT)
                    return true;
            }
            return false;
        }

        public long getSpeedBackup() {
            // Sums the live speeds of the elements being uploaded right now; the outer class's own
            // methods read speedsum instead of calling this.
            long speed = 0;
            for (UploadFileThread upthread : mThreadList) {
                long speed1 = upthread.getElement().getSpeed();
                Log.d(LOG_TAG, "getSpeedBackup: speed name = " + upthread.getElement().getSrcName());
                Log.d(LOG_TAG, "getSpeedBackup: speed = " + speed1);
                speed += speed1;
            }
            return speed;
        }

        public boolean isBackingUp() {
            if (isBackingUp) {
                Log.d(TAG, "isAlbumBackingUp: -----------");
                return true;
            }
            return false;
        }

        /**
         * notify() wakes run() only if it is already parked in mUploadList.wait(). A call made
         * while run() is elsewhere is not stored, but run() waits only when no WAIT element is
         * queued, so the new task still starts.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.log(LogLevel.ERROR, TAG, "Notify backup list");
            }
        }

        /**
         * Called from the upload completion listener: it removes the finished element's thread by
         * reference and then wakes run() from its slot-full wait on this monitor.
         */
        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                synchronized (mThreadList) {
                    Iterator<UploadFileThread> it = mThreadList.iterator();
                    while (it.hasNext()) {
                        UploadFileThread thread = it.next();
                        if (thread.getElement() == element) {
                            it.remove();
                            break;
                        }
                    }
                }
                synchronized (this) {
                    LogUtils.log(LogLevel.ERROR, TAG,
                            "Notify new backup task: " + getClass().getSimpleName());
                    LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    notify();
                }
            }
        }

        @Override
        public void run() {

            // Each pass blocks twice: first on this monitor while every slot is busy, then on
            // mUploadList while no WAIT element is queued. notifyStopUploadTask only releases the
            // first wait; queued WAIT elements skip the second.
            while (isRunning) {
                // 超过指定数量任务时，暂停线程
                try {
                    synchronized (this) {
                        // With concurrency 1, one running upload makes run() wait here until
                        // notifyStopUploadTask() frees the slot.
                        if (mThreadList.size() >= getConcurrent()) {
                            LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // stopThread() clears isRunning and interrupts, so the loop ends here after the
                // slot wait returns.
                if (!isRunning)
                    break;
                // 线程挂起，等待任务列表改动
                try {
                    LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
                    synchronized (mUploadList) {
                        if (!hasWaitingElement())
                            mUploadList.wait();

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.log(LogLevel.ERROR, TAG, "###########################");
                // A slot can be taken again between the two waits, so the limit is checked once
                // more before dispatch.
                if (mThreadList.size() >= getConcurrent()) {
                    continue;
                }
                // 如果备份为仅wifi，等待网络挂载
                boolean isBackupOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                // When the Wi-Fi-only setting is on and Wi-Fi is unavailable, the loop polls every
                // 60 seconds and reads the setting again on each pass, so turning the setting off
                // also ends the wait.
                while (isRunning && isBackupOnlyWifi && !Utils.isWifiAvailable(context)) {
                    try {
                        sleep(60000);
                        isBackupOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        LogUtils.log(LogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isBackupOnlyWifi);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 遍历任务列表，处理各自上传状态
                synchronized (mUploadList) {
                    // Dispatches WAIT elements in list order while holding both locks, so no
                    // element can be removed or stopped in the middle of the hand-off.
                    Iterator<UploadElement> it = mUploadList.iterator();
                    synchronized (mThreadList) {
                        while (it.hasNext()) {
                            UploadElement element = it.next();
                            if (element.getState() != TransferState.WAIT) {
                                continue;
                            }
                            LogUtils.log(LogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());
                            // 将任务转成线程，提交至线程池（List）
                            UploadFileThread thread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(), progressListener);
                            thread.start();
                            // The element is marked START so the next pass skips it and
                            // hasWaitingElement() no longer counts it.
                            element.setState(TransferState.START);
                            mThreadList.add(thread);
                            LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());

                            // 只要任务数量达到指定数量时，结束遍历
                            if (mThreadList.size() >= getConcurrent()) {
                                break;
                            }
                        }
                    }
                }
            } // end for while loop
        }

        @Override
        public synchronized void start() {
            if (!isRunning) {
                isRunning = true;
                isBackingUp = true;
                super.start();
            }
        }

        /**
         * Clears both flags, stops every upload and interrupts the thread so a blocking wait or
         * sleep ends and the loop sees isRunning false.
         */
        public void stopThread() {
            isRunning = false;
            isBackingUp = false;
            stopAllUploadThread();
            interrupt();
        }
    }

}
