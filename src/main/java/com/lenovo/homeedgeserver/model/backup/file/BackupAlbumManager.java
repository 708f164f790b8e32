/*
 * Backs up pictures from folders stored in the database by queuing each file as an UploadElement
 * in the inherited transferList and uploading it through UploadFileThread workers. Entries come
 * from a ScanningFileThread that reports existing files, from RecursiveFileObserver watchers that
 * report new files, and from direct enqueue calls. One HandlerQueueThread waits for list changes
 * and for a network, then starts workers for WAIT entries up to getConcurrent(). Worker callbacks
 * track speeds, remove finished entries, store the newest uploaded modification time per folder,
 * and wake the queue thread again. Any change to an element's state must be followed by a notify.
 */
package com.lenovo.homeedgeserver.model.backup.file;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.MyApplication;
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
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;
import com.lenovo.homeedgeserver.utils.NetCheckUtil;
import com.lenovo.homeedgeserver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BackupAlbumManager extends BaseTransferManager<UploadElement> {
    private static final String LOG_TAG = BackupAlbumManager.class.getSimpleName();

    /**
     * Supplies the user id and device serial for database lookups; the queue thread replaces it
     * with the current session while it waits for a network.
     */
    private LoginSession mLoginSession = null;

    private ScanningFileThread mScanFileThread = null;
    /**
     * Running count of files reported by scans and by the folder watchers; it is raised only there
     * and zeroed by cancel(), so finished uploads do not lower it.
     */
    private int mTaskTotal = 0;

    /**
     * Merges a finished scan into the queue under the transferList lock, then sets the backing-up
     * flag from the first scanned element: PAUSE there keeps new work idle, any other state lets
     * the queue thread run it. The notify after the lock wakes the queue thread so WAIT elements
     * start.
     */
    private final ScanningFileThread.OnScanFileListener mScanListener = new ScanningFileThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> elements, int fileSum) {
            synchronized (transferList) {
                Log.d(LOG_TAG, "onComplete: scan backup count is " + elements.size());
                Log.d(LOG_TAG, "onComplete: scan file count is " + fileSum);
                transferList.addAll(elements);
                // fileSum is the scanner's own file count, which need not equal elements.size();
                // both are logged above.
                mTaskTotal += fileSum;
                if (!EmptyUtils.isEmpty(elements)) {
                    UploadElement firstBackElement = elements.get(0);

                    if (firstBackElement.getState() != TransferState.PAUSE) {
                        handlerQueueThread.isBackingUp = true;
                    } else {
                        handlerQueueThread.isBackingUp = false;
                    }
                }
            }

            try {
                // wait thread safe
                Thread.sleep(10);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            handlerQueueThread.notifyNewUploadTask();

            notifyTransferCount();
        }
    };


    // Auto backup task
    private final List<RecursiveFileObserver> mFileObserverList = new ArrayList<>();
    /**
     * Called by the folder watchers for each created or moved-in entry; directories are ignored.
     * Pictures whose names do not start with "temp_" are queued for the picture backup target,
     * videos instead hand off to the service's video backup, and other files are dropped.
     */
    private final RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
        @Override
        public void onAdd(BackupFile backupFile, File file) {
            if (file.isFile()) {
                if (FileUtils.isPictureFile(file.getName()) && !file.getName().startsWith("temp_")) {
                    String target = Constants.PATH_BACKUP_PIC;

                    boolean isStart = true;
                    UploadElement element = new UploadElement(file, target, isStart, "backup");

                    // While backup is paused the new element is queued as PAUSE, so the queue
                    // thread skips it until resume() turns it into WAIT.
                    if (!handlerQueueThread.isBackingUp)
                        element.setState(TransferState.PAUSE);

                    synchronized (transferList) {
                        transferList.add(element);
                        mTaskTotal++;

                        handlerQueueThread.notifyNewUploadTask();
                        notifyTransferCount();
                    }

                } else if (FileUtils.isVideoFile(file.getName())) {
                    OneSpaceService service = MyApplication.getService();
                    if (null != service)
                        service.startBackupVideo();
                }
            }
        }
    };

    /**
     * Worker callbacks; onStart, onTransmission and onComplete map to updateElement indexes 0, 1
     * and -1, which add, refresh the speed of, and drop the element from mCurElementList.
     */
    private final OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
        @Override
        public void onTransmission(String key, UploadElement element) {
            updateElement(1, element);
        }

        @Override
        public void onComplete(String key, UploadElement element) {
            // Frees the worker slot first and notifies the queue thread's capacity wait, so a new
            // upload can start once the list itself is notified below.
            handlerQueueThread.notifyStopUploadTask(element);

            synchronized (transferList) {
                element.setTime(System.currentTimeMillis());

                TransferState state = element.getState();
                if (state == TransferState.COMPLETE) { // 上传完成
                    // 更新最后备份时间
                    long lastModify = element.getFile().lastModified();
                    String reallyPath = element.getSrcPath();
                    // Cuts off the file name and the separator before it to get the folder path
                    // used as the database key; for source path "/sdcard/DCIM/a.jpg" with name
                    // "a.jpg", lastIndexOf gives 13 and substring(0, 12) yields "/sdcard/DCIM".
                    reallyPath = reallyPath.substring(0, reallyPath.lastIndexOf(element.getSrcName())-1);
                    Log.d(LOG_TAG, "onComplete src path is " + reallyPath);
                    BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                            mLoginSession.getDeviceInfo().getSn(), reallyPath, 1);

                    // The stored time only moves forward: a file older than the folder's recorded
                    // time leaves the row untouched, and no row for this path means no update.
                    if (backupFile != null && lastModify > backupFile.getTime()) {
                        backupFile.setTime(lastModify);
                        if (BackupFileDao.update(backupFile)) {
                            LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Update Database Last Backup Time Success: "
                                    + FileUtils.formatTime(lastModify));

                        } else {
                            LogUtils.log(LogLevel.ERROR, LOG_TAG, "Update Database Last Backup Time Failed");
                            // The element is still removed below even when the update fails.
                        }
                    }

                    transferList.remove(element);
                    notifyTransferComplete(element);

                    notifyTransferCount();
                } else { // 上传被取消或失败
                    transferList.remove(element);

                    notifyTransferComplete(element);
                    notifyTransferCount();

                    LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload Exception: " + state);
                }
            }

            try {
                // wait thread safe
                Thread.sleep(10);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            // Drops the element from the speed list and recomputes speedsum from the remaining
            // ones before the queue thread is woken for the next WAIT element.
            updateElement(-1, element);
            handlerQueueThread.notifyNewUploadTask();
        }

        @Override
        public void onStart(String key, UploadElement task) {
            updateElement(0, task);
        }
    };

    /*********************************************      private method region start       **********************************************/

    private synchronized void updateElement(int index, BaseTransferElement element) {
        // Index 0 adds, 1 updates the speed of the entry with the same source name compared
        // case-insensitively, -1 removes it; whenever the list is null or empty the element is
        // simply added, whatever the index.
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<>();
            mCurElementList.add(element);
        } else {
            synchronized (mCurElementList) {
                // add
                if (index == 0) {
                    mCurElementList.add(element);
                }
                else {
                    // speedsum is rebuilt on every update or removal: with entries A at 100 and B
                    // at 50, an update of A to 120 gives 120 + 50 = 170, and removing A gives 50.
                    speedsum = 0L;
                    for (Iterator<BaseTransferElement> it = mCurElementList.iterator(); it.hasNext();) {
                        BaseTransferElement e = it.next();
                        if (e.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                            if (index == -1) {
                                it.remove();
                            }
                            // update
                            else if (index == 1) {
                                speedsum += element.getSpeed();
                                e.setSpeed(element.getSpeed());
                            }
                        } else {
                            speedsum += e.getSpeed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Created during field initialisation, after mUploadProgressListener is assigned, so its
     * workers report to that listener; it uses transferList as its queue.
     */
    private HandlerQueueThread handlerQueueThread = new HandlerQueueThread(transferList, mUploadProgressListener);

    /**
     * Single dispatcher thread; it blocks on its own monitor while the worker count is at
     * getConcurrent() and on the upload list while no WAIT element exists, and these waits are
     * ended by notifyStopUploadTask and notifyNewUploadTask respectively.
     */
    private class HandlerQueueThread extends Thread {
        private static final String TAG = "Backup HandlerQueue";

        private boolean isRunning = false;

        private final List<UploadElement> mUploadList;
        private final List<UploadFileThread> mThreadList;

        private OnTransferFileListener<UploadElement> progressListener = null;
        /**
         * Whether backup is active rather than paused; the watcher callback reads it to decide
         * whether new pictures start in PAUSE.
         */
        private boolean isBackingUp = true;

        public HandlerQueueThread(List<UploadElement> list, OnTransferFileListener<UploadElement> callback) {
            mUploadList = list;
            mThreadList = new ArrayList<>();
            progressListener = callback;
        }

        public HandlerQueueThread(List<UploadElement> list, OnTransferResultListener<UploadElement> callback) {
            mUploadList = list;
            mThreadList = new ArrayList<>();
        }

        public boolean isBackingUp() {
            Log.d(TAG, "isAlbumBackingUp: -----------"+isBackingUp);
            return isBackingUp;
        }

        /**
         * Sums the speeds of elements that currently own a worker thread, unlike the outer
         * getSpeedBackup, which returns speedsum.
         */
        public long getSpeedBackup() {
            long speed = 0L;
            for (UploadFileThread fileThread : mThreadList) {
                long elementSpeed = fileThread.getElement().getSpeed();
                Log.d(LOG_TAG, "getSpeedBackup: speed name = " + fileThread.getElement().getSrcName());
                Log.d(LOG_TAG, "getSpeedBackup: speed = " +  elementSpeed);
                speed += elementSpeed;
            }
            return speed;
        }

        @Override
        public void run() {
            // An interrupt during any wait or sleep below ends the loop only when stopThread has
            // already cleared isRunning; otherwise the loop goes on.
            while(isRunning) {
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
                            while (mThreadList.size() >= getConcurrent())
                                wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (!isRunning) return;
                    }
                }

                try {
                    LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
                    synchronized (mUploadList) {
                        // Waits for a notify on mUploadList only when no WAIT element is queued,
                        // so elements added before the wait still start.
                        if (!hasWaitingElement())
                            mUploadList.wait();
                    }
                } catch(InterruptedException e) {
                    e.printStackTrace();
                    if (!isRunning) return;
                }

                LogUtils.log(LogLevel.ERROR, TAG, "###########################");

                // Re-checked after the list wait because a list notify can arrive while all worker
                // slots are still busy.
                if (mThreadList.size() >= getConcurrent()) {
                    continue;
                }

                // Blocks here, polling every 60 seconds, until a network is available and, if the
                // user allows only Wi-Fi, Wi-Fi is up; the session is re-read each round so a
                // changed setting takes effect.
                boolean isOnlyWiFi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                while ((isOnlyWiFi && !Utils.isWifiAvailable(context))
                        ||!NetCheckUtil.isNetworkAvailable(context)) {
                    try {
                        sleep(60 * 1000);

                        mLoginSession = LoginManage.getInstance().getLoginSession();
                        isOnlyWiFi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        LogUtils.log(LogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isOnlyWiFi);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (!isRunning) return;
                    }
                }

                synchronized (mUploadList) {
                    // Starts workers for WAIT elements in list order and marks each START so later
                    // passes and hasWaitingElement skip it; the loop stops at the concurrency
                    // limit, so with a limit of 1 only the first WAIT element starts per pass.
                    for (Iterator<UploadElement> itu = mUploadList.iterator(); itu.hasNext();) {
                        UploadElement element = itu.next();

                        if (element.getState() != TransferState.WAIT) {
                            continue;
                        }

                        synchronized (mThreadList) {
                            LogUtils.log(LogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());
                            UploadFileThread thread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(), progressListener);
                            thread.start();
                            element.setState(TransferState.START);
                            mThreadList.add(thread);

                            LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());

                            if (mThreadList.size() >= getConcurrent()) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Must follow any change that makes an element WAIT or frees a slot; without it the run
         * loop can stay in its list wait.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.log(LogLevel.ERROR, TAG, "Notify backup list");
            }
        }

        /**
         * Matches the worker by element identity, not by path, and notifies this thread's monitor
         * so the capacity wait in run can end.
         */
        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                synchronized (mThreadList) {
                    for (Iterator<UploadFileThread> itt = mThreadList.iterator(); itt.hasNext();) {
                        UploadFileThread thread = itt.next();
                        if (thread.getElement() == element) {
                            itt.remove();
                            break;
                        }
                    }
                }
                synchronized (this) {
                    LogUtils.log(LogLevel.ERROR, TAG, "Notify new backup task: " + getClass().getSimpleName());
                    LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    notify();
                }
            }
        }

        /**
         * Called from run while it holds the mUploadList lock.
         */
        private boolean hasWaitingElement() {
            for (UploadElement element : mUploadList) {
                if (element.getState() == TransferState.WAIT)
                    return true;
            }
            return false;
        }

        /**
         * Stops and forgets the worker for this element only; it neither changes the element's
         * state nor wakes the queue thread.
         */
        private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> itt = mThreadList.iterator(); itt.hasNext(); ) {
                    UploadFileThread thread = itt.next();
                    if (thread.getElement() == element) {
                        thread.stopUpload();
                        itt.remove();
                        break;
                    }
                }
            }
        }

        /**
         * Clears the backing-up flag, stops every worker and marks every queued element PAUSE with
         * its offset set to its length; the elements stay in the list so resume() can reactivate
         * them.
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            isBackingUp = false;
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> itt = mThreadList.iterator(); itt.hasNext(); ) {
                    UploadFileThread thread = itt.next();
                    thread.stopUpload();
                    itt.remove();
                }
            }
            synchronized (mUploadList) {
                for (Iterator<UploadElement> itu = mUploadList.iterator(); itu.hasNext();) {
                    UploadElement element = itu.next();
                    element.setOffset(element.getLength());
                    element.setState(TransferState.PAUSE);
                }
            }
        }

        @Override
        public synchronized void start() {
            // Starts the underlying thread at most once; the flags are set before super.start so
            // the loop condition already holds when run begins.
            if (!isRunning) {
                isRunning = true;
                isBackingUp = true;

                super.start();
            }
        }

        public void stopThread() {
            // Clearing isRunning before the interrupt makes the interrupted wait or sleep in run
            // return instead of looping again.
            isRunning = false;
            isBackingUp = false;
            stopAllUploadThread();
            interrupt();
        }
    }

    /*********************************************      private method region end         **********************************************/

    public synchronized long getSpeed() {
        // Total speed of the elements tracked through the worker callbacks; 0 when none are
        // tracked.
        long speed = 0L;
        Log.d("=============", "getSpeedBackup: mCurElementList size is "+(mCurElementList == null ? 0 : mCurElementList.size()));
        if(!EmptyUtils.isEmpty(mCurElementList)) {
            synchronized(mCurElementList) {
                for (BaseTransferElement element : mCurElementList) {
                    speed += element.getSpeed();
                }
            }
        }
        return speed;
    }

    /**
     * Elements whose upload has started, kept by updateElement from worker callbacks; null until
     * the first callback.
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;
    /**
     * Sum of tracked speeds, recomputed by updateElement on updates and removals and returned by
     * getSpeedBackup.
     */
    private long speedsum = 0L;

    public BackupAlbumManager(LoginSession session, Context context) {
        super(true);
        // Only one upload runs at a time unless the concurrency is changed later.
        setConcurrent(1);
        if (handlerQueueThread != null && !handlerQueueThread.isRunning) {
            // Session and context are assigned before the thread starts because its run loop reads
            // both for the network and Wi-Fi checks.
            this.mLoginSession = session;
            this.context = context;

            handlerQueueThread.start();
        }
    }

    public void startBackup() {

        Log.d(LOG_TAG, "start backup");

        handlerQueueThread.isBackingUp = true;
        // start backup folder
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // Loads the backup folder rows for the current user and device; a null result leaves the
        // flag set to backing up but starts no scan or watcher.
        List<BackupFile> backupFiles = BackupFileDao.all(loginSession.getUserInfo().getUid(), loginSession.getDeviceInfo().getSn(), 1);

        if (null != backupFiles) {
            Iterator<BackupFile> fileIterator = backupFiles.iterator();

            while(fileIterator.hasNext()) {
                BackupFile backupFile = fileIterator.next();
                RecursiveFileObserver mBackupObserver = new RecursiveFileObserver(backupFile, backupFile.getPath(),
                        FileObserver.CREATE | FileObserver.MOVED_TO,
                        mObserverListener);
                // A watcher is added only when none exists for the same path, so calling
                // startBackup again does not duplicate watchers.
                boolean isExist = false;
                for (RecursiveFileObserver observer : mFileObserverList) {
                    if (observer.getmPath().equals(mBackupObserver.getmPath())) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    mFileObserverList.add(mBackupObserver);
                }
            }

            // The scan thread receives every row, including folders already watched, and reports
            // back through mScanListener.
            mScanFileThread = new ScanningFileThread(backupFiles, mScanListener, 1);

            if (!EmptyUtils.isEmpty(mFileObserverList)) {
                Iterator<RecursiveFileObserver> iterator = mFileObserverList.iterator();
                while(iterator.hasNext()) {
                    RecursiveFileObserver observer = iterator.next();
                    FL.d(LOG_TAG, "startBackup observer path " + observer.getmPath());
                    // Every watcher in the list is started, including ones kept from an earlier
                    // call.
                    observer.startWatching();
                }
            }
            if (null != mScanFileThread)
                mScanFileThread.start();
        }
    }

    public void stopBackup(BackupFile backupFile) {
        // Restarts backup: cancel() stops workers, the scan and all watchers and empties the
        // queue, then startBackup() rebuilds watchers and rescans from the database.
        cancel();
        startBackup();
    }

    @Override
    public void onDestroy() {
        notifyTransferCount();

        // Stops scanning, the watchers and the queue thread; the observer list is cleared under
        // the transferList lock, the same lock cancel() uses for it.
        if (null != mScanFileThread && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }

        synchronized (transferList) {
            for (RecursiveFileObserver observer : mFileObserverList)
                observer.stopWatching();

            mFileObserverList.clear();
        }

        if (handlerQueueThread != null)
            handlerQueueThread.stopThread();
    }

    @Override
    public int enqueue(UploadElement element) {
        // Returns the element's hashCode as its id, or -1 when the element is null or the list
        // does not accept it.
        int index = -1;

        if (null == element) {
            LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload element is null");
            return index;
        }

        synchronized (transferList) {
            if (transferList.add(element)) {
                handlerQueueThread.notifyNewUploadTask();
                index = element.hashCode();
                notifyTransferCount();
            }
        }

        return index;
    }

    @Override
    public int cancel(String localPath) {
        int index = -1;

        UploadElement element = findElement(localPath);

        if (null != element) {
            // The running state is read before stopping because stopUploadThread removes the
            // worker; only a cancelled running upload frees a slot, so only then is the queue
            // thread notified.
            boolean isStart = element.getState() == TransferState.START;

            if (isStart && null != handlerQueueThread)
                handlerQueueThread.stopUploadThread(element);

            synchronized (transferList) {
                if (transferList.remove(element)) {
                    if (isStart)
                        handlerQueueThread.notifyNewUploadTask();

                    index = element.hashCode();
                    notifyTransferCount();
                }
            }
        }

        return index;
    }

    @Override
    public boolean cancel() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Remove all Backup tasks");

        // Clears workers, the scan, the queue, the task total and all watchers, and always returns
        // true; startBackup() is needed to watch folders again.
        if (null != handlerQueueThread)
            handlerQueueThread.stopAllUploadThread();

        if (null != mScanFileThread && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }

        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;

            if (null != mFileObserverList) {
                for (RecursiveFileObserver observer : mFileObserverList)
                    observer.stopWatching();

                mFileObserverList.clear();
            }
        }

        notifyTransferCount();

        return true;
    }

    @Override
    public UploadElement findElement(String localPath) {
        // Returns the first element whose source path equals localPath exactly; null when none
        // matches.
        synchronized (transferList) {
            Iterator<UploadElement> it = transferList.iterator();
            while (it.hasNext()) {
                UploadElement element = it.next();
                if (element.getSrcPath().equals(localPath)) {
                    return element;
                }
            }
        }

        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Can't find element: " + localPath);
        return null;
    }

    @Override
    public boolean pause() {
        if (null != handlerQueueThread) {
            // Pauses every queued element and records status 0 through setBackupStatus; resume()
            // records 1.
            handlerQueueThread.stopAllUploadThread();
            setBackupStatus(0);
            // set backup status false
        }
        return true;
    }

    @Override
    public boolean pause(String localPath) {
        UploadElement element = findElement(localPath);

        if (null == element)
            return false;

        boolean isStart = element.getState() == TransferState.START;
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Pause Backup: " + localPath + "; state: " + element.getState());

        if (isStart && null != handlerQueueThread)
            handlerQueueThread.stopUploadThread(element);

        // The element stays queued as PAUSE; notifying only when it was running lets the queue
        // thread fill the freed slot with the next WAIT element.
        element.setOffset(element.getLength());
        element.setState(TransferState.PAUSE);

        if (isStart)
            handlerQueueThread.notifyNewUploadTask();

        return true;
    }

    @Override
    public boolean resume() {
        // 恢复所有任务
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (null == transferList)
            return true;

        setBackupStatus(1);
        // set backup status true

        synchronized (transferList) {
        // Every element not already uploading becomes WAIT; count holds the running ones, and the
        // queue thread is woken only if a slot is free: with a limit of 1 and one running upload
        // nothing is notified, with none running it is.
        int count = 0;

            handlerQueueThread.isBackingUp = true;
            for (Iterator<UploadElement> itu = transferList.iterator(); itu.hasNext();) {
                UploadElement element = itu.next();

                element.setOffset(element.getLength());
                if (element.getState() == TransferState.START) {
                    count ++;
                    continue;
                }

                element.setState(TransferState.WAIT);
            }

            if (count < getConcurrent())
                handlerQueueThread.notifyNewUploadTask();
        }
        return true;
    }

    @Override
    public boolean resume(String localPath) {
        // 恢复单个任务

        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue Backup: " + localPath);

        UploadElement element = findElement(localPath);

        if (null == element)
            return false;

        // The element becomes WAIT whatever its previous state, and the queue thread is always
        // woken.
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();

        return true;
    }

    @Override
    public boolean retry() {// 重试上传

        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (null == transferList)
            return true;

        synchronized (transferList) {
            int count = 0;
            for (Iterator<UploadElement> itu = transferList.iterator(); itu.hasNext();) {
                UploadElement element = itu.next();

                if (element.getState() == TransferState.START) {
                    count ++;
                    continue;
                }

                // Only FAILED elements are requeued; PAUSE elements keep their state, unlike in
                // resume().
                if (element.getState() == TransferState.FAILED) {
                    element.setOffset(element.getLength());
                    element.setState(TransferState.WAIT);
                }
            }

            if (count < getConcurrent())
                handlerQueueThread.notifyNewUploadTask();
        }
        return true;
    }

    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) { // transferList是从basetransfermanager中继承过来的
            // Collections.copy needs a destination at least as long as the source, so the list is
            // pre-filled with nulls of the same size; callers get a snapshot they can iterate
            // without the lock.
            List<UploadElement> tempList = new ArrayList<>(Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(tempList, transferList); // 将链表中的T复制到tempList中
            return tempList;
        }
    }

    @Override
    public boolean clear() {

        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (null == transferList)
            return true;

        synchronized (transferList) {
            // Removes only FAILED elements; the task total and the count listeners are not updated
            // here.
            for (Iterator<UploadElement> itu = transferList.iterator(); itu.hasNext();) {
                UploadElement element = itu.next();
                if (element.getState() == TransferState.FAILED) {
                    itu.remove();
                }
            }
        }
        return true;
    }

    public void addBackup(String localPath) {

        if (null == handlerQueueThread)
            return;

        // Passes the new folder to an existing scan thread, then looks up the folder's database
        // row and starts a watcher for it; with no row, nothing is watched.
        if (null != mScanFileThread) {
            mScanFileThread.setBackupFile(localPath);
        }

        BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                mLoginSession.getDeviceInfo().getSn(), localPath, 1);

        if (backupFile != null) {
            RecursiveFileObserver mBackupObserver = new RecursiveFileObserver(backupFile, backupFile.getPath(),
                    FileObserver.CREATE | FileObserver.MOVED_TO,
                    mObserverListener);
            mFileObserverList.add(mBackupObserver);
            mBackupObserver.startWatching();
        }
    }

    public void setBackupStatus(int status) {
        // Writes the status for the current user and device; the result is only logged.
        if (BackupFileDao.update(mLoginSession.getUserInfo().getUid(), mLoginSession.getDeviceInfo().getSn(),
                1, status))
            FL.d(LOG_TAG, status + ", action backup success...");
        else
            FL.d(LOG_TAG, status + ", action backup failed...");
    }

    public int getTaskTotal() {
        return mTaskTotal;
    }

    public boolean isBackingUp() {
        // False when no queue thread exists.
        if (null != handlerQueueThread)
            return handlerQueueThread.isBackingUp();
        else return false;
    }

    public long getSpeedBackup(){
        // Returns speedsum from the worker callbacks, not the per-worker sum computed by the queue
        // thread's getSpeedBackup.
        return handlerQueueThread != null ? speedsum : 0L;
    }

    /**
     * Assigned in the constructor and read by the queue thread for its Wi-Fi and network checks.
     */
    private Context context;
}
