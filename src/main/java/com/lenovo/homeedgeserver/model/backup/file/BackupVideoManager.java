/*
 * Backs up video files from the folders stored as type-2 backup records by queuing UploadElements
 * in the shared transferList and feeding them to a queue thread that runs a bounded number of
 * upload workers. Work arrives from three sources: a ScanningFileThread over all stored folders,
 * RecursiveFileObservers that report new files, and direct enqueue. HandlerQueueThread waits for a
 * free slot and for a WAIT element, then starts an UploadFileThread per element. The workers'
 * callbacks keep the speed total up to date, and on success they move the folder's stored backup
 * time forward and drop the element. Pause, resume, retry and cancel change element states under
 * the transferList lock and then wake the queue thread, whose waits rely on the monitors of that
 * same list and of the thread object.
 */
package com.lenovo.homeedgeserver.model.backup.file;

import android.content.Context;
import android.os.Build;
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
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The constant 2 passed to the BackupFileDao lookups, BackupFileFilter and ScanningFileThread
 * keeps this manager to its own set of backup records. Shared mutable state is transferList (held
 * by the base class), mTaskTotal, speedsum and the queue thread's flags.
 */
public class BackupVideoManager extends BaseTransferManager<UploadElement> {

    private static final String LOG_TAG = BackupVideoManager.class.getSimpleName();
    private LoginSession mLoginSession = null;
    private ScanningFileThread mBackupThread = null;
    /**
     * Task count reported by getTaskTotal. Scan results and observer adds raise it,
     * findBackupFiles lowers it and cancel resets it to zero; a finished upload does not lower it.
     */
    private int mTaskTotal = 0;
    /**
     * Total current upload speed, rebuilt by updateElement on each progress or finish callback and
     * read by getSpeedBackup.
     */
    private long speedsum = 0;

    /**
     * Receives a finished folder scan. The elements join the queue under the list lock, and the
     * queue thread is woken afterwards so their WAIT entries can start.
     */
    private ScanningFileThread.OnScanFileListener mScanListener = new ScanningFileThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> elementArrayList, int taskTotal) {
            LogUtils.log(LogLevel.DEBUG, LOG_TAG, "onComplete: scan file count is " + elementArrayList.size());
            LogUtils.log(LogLevel.DEBUG, LOG_TAG, "onComplete: scan file count is " + elementArrayList.toString());
            synchronized (transferList) {
                transferList.addAll(elementArrayList);
                mTaskTotal += taskTotal;
                if (!EmptyUtils.isEmpty(elementArrayList)) {
                    UploadElement e = elementArrayList.get(0);
                    // The first scanned element decides the flag: PAUSE there turns backing-up off
                    // and any other state turns it on. An empty result leaves the flag unchanged.
                    handlerQueueThread.isBackingUp = e.getState() != TransferState.PAUSE;
                }
            }
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };

    /**
     * One observer per watched folder. startBackup compares paths here to avoid duplicates, and
     * cancel stops and empties the whole list.
     */
    private List<RecursiveFileObserver> mFileObserverList = new ArrayList<RecursiveFileObserver>();
    private RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
        @Override
        public void onAdd(BackupFile backupFile, File file) {
            String savePath = Constants.PATH_BACKUP_VIDEO;

            if (file.isFile() && FileUtils.isVideoFile(file.getName())) {
                UploadElement element = new UploadElement(file, savePath, true, "backup");
                Log.d("--------------", "onAdd: ===================================================" + file.getAbsolutePath());
                // A file found while backing-up is off enters as PAUSE, so the run loop, which
                // starts only WAIT elements, leaves it alone until resume() moves it to WAIT.
                if (!handlerQueueThread.isBackingUp) {
                    element.setState(TransferState.PAUSE);
                }
                // notifyNewUploadTask takes the list's monitor again from inside this block, which
                // Java's re-entrant locks allow for the thread already holding it.
                synchronized (transferList) {
                    transferList.add(element);
                    mTaskTotal += 1;
                    handlerQueueThread.notifyNewUploadTask();
                    notifyTransferCount();
                }
            }
        }
    };
    /**
     * Worker callbacks. Start and progress feed updateElement's speed bookkeeping; completion
     * frees the worker slot, records progress in the database and wakes the queue.
     */
    private OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
        @Override
        public void onStart(String srcPath, UploadElement element) {
            updateElement(0,
                    element);
        }

        @Override
        public void onTransmission(String srcPath, UploadElement element) {
            updateElement(
                    1,
                    element);
        }

        @Override
        public void onComplete(String srcPath, UploadElement element) {
            // Done first so that a run loop blocked on a full thread list can wake once this
            // worker leaves mThreadList.
            handlerQueueThread.notifyStopUploadTask(element);//通知线程去掉
            synchronized (transferList) {
                element.setTime(System.currentTimeMillis());
                TransferState state = element.getState();
                // Only a COMPLETE element leaves the list here. Any other final state, such as
                // FAILED, stays queued so that retry() or clear() can handle it.
                if (state == TransferState.COMPLETE) {
                    //修改数据库最后备份时间为本文件修改时间

                    long newTime = element.getFile().lastModified();

                    // Cuts the source path back to its folder, assuming it ends with a separator
                    // plus srcName. For example, with srcPath "/sdcard/DCIM/a.mp4" and srcName
                    // "a.mp4", lastIndexOf is 13, minus 1 gives 12, and the result is
                    // "/sdcard/DCIM".
                    String dir = element.getSrcPath();
                    dir = dir.substring(0,
                            dir.lastIndexOf(element.getSrcName()) - 1);
                    Log.d(LOG_TAG, "onComplete src path is " + dir);
                    // The folder's record holds the last backup time, and that time only moves
                    // forward. With a stored time of 1000, a file modified at 900 leaves it
                    // unchanged, while one modified at 1200 raises it to 1200.
                    BackupFile backupInfo = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                            mLoginSession.getDeviceInfo().getSn(),
                            dir,
                            2);
                    if (null != backupInfo &&
                            newTime > backupInfo.getTime()) {
                        backupInfo.setTime(newTime);
                        if (!BackupFileDao.update(backupInfo)) {
                            LogUtils.log(LogLevel.ERROR, LOG_TAG, "Update Database Last Backup Time Failed");
                            // A failed update is only logged; the element still leaves the list
                            // below and the speed and queue updates after the lock still run.
                        } else {
                            LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Update Database Last Backup Time Success: " + FileUtils.formatTime(newTime));
                        }
                    }
                    // Removal, the completion callback and the count update all happen under the
                    // list lock, so readers of transferList never see a finished element still
                    // counted.
                    transferList.remove(element);
                    //完成一个任务
                    notifyTransferComplete(element);
                    //更新任务数量
                    notifyTransferCount();
                } else {
                    LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload Exception: " + state);//上传退出，通知等待队列处理
                }
            }

            //移除当前线程
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Drops the finished file from mCurElementList and recomputes speedsum without it.
            // This runs for every final state, not only COMPLETE.
            updateElement(
                    -1,
                    element);

            //结束一个任务
            handlerQueueThread.notifyNewUploadTask();//通知任务队列，不管结果如何，都去执行等待队列
        }
    };
    /**
     * Built on the manager's own transferList object, so the manager and the queue thread lock and
     * wait on a single shared list. The OnTransferFileListener constructor is the one used.
     */
    private HandlerQueueThread handlerQueueThread = new HandlerQueueThread(transferList,
            mUploadProgressListener);
    /**
     * Entries currently uploading, matched by source name in updateElement and used only to derive
     * speedsum.
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;
    private Context context = null;

    /**
     * The queue thread starts here, so it is already waiting for work before any backup begins.
     * The session and context are stored only in this branch, and the run loop reads both.
     */
    public BackupVideoManager(LoginSession loginSession, Context context) {
        super(true);
        if (handlerQueueThread != null && !handlerQueueThread.isRunning) {
            mLoginSession = loginSession;
            this.context = context;
            handlerQueueThread.start();
        }
    }

    /**
     * Lists the folder twice through BackupFileFilter, once with time 0 and once with lastTime.
     * The second listing's length is subtracted from mTaskTotal, and any queued entry whose path
     * matches a video file from the first listing is removed from the queue.
     */
    private ArrayList<UploadElement> findBackupFiles(String parent,
                                                       long lastTime) {
            ArrayList<UploadElement> files = new ArrayList<>();
            File parentFile = new File(parent);
            if (parentFile.isDirectory()) {
                File[] empty = parentFile.listFiles(new BackupFileFilter(
                        2, 0));
                File[] filters = parentFile.listFiles(new BackupFileFilter(
                        2, lastTime));
                mTaskTotal -= filters.length;
                if (null != empty) {
                    for (File file : empty) {
                        if (file.isFile() && FileUtils.isVideoFile(file.getName())) {
                            UploadElement element = findElement(file.getPath());
                            if (null != element) {
                                if (null != transferList) {
                                    synchronized (transferList) {
                                        Iterator<UploadElement> it = transferList.iterator();
                                        while (it.hasNext()) {
                                            UploadElement e = it.next();
                                            // Every entry with that path is removed, not just the
                                            // first match that findElement returned.
                                            if (e.getSrcPath().equals(element.getSrcPath())) {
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
            return files;
    }

    /**
     * Queues the video files of one folder that pass BackupFileFilter with the folder's stored
     * backup time, each aimed at a per-device, per-date server folder.
     */
    private void scanningAndBackupFiles(String dir) {

        Log.d(LOG_TAG, "scanningAndBackupFiles: path = " + dir);
        File parent = new File(dir);
        if (parent.isDirectory()) {
            BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                    mLoginSession.getDeviceInfo().getSn(),
                    dir,
                    2);
            Log.d(LOG_TAG, "scanningAndBackupFiles: backup time is " + FileUtils.formatTime(backupFile.getTime()));
            File[] files = parent.listFiles(new BackupFileFilter(
                    2, backupFile.getTime()));
            if (null != files) {
                //获取大于上次备份时间的文件
                List<UploadElement> elementList = new ArrayList<>();
                for (File file : files) {
                    if (file.isFile() && FileUtils.isVideoFile(file.getName())) {
                        String date = FileUtils.getVideoDate(file);
                        // Example: with Build.MODEL "M", the target is "/来自M的视频备份/" followed by
                        // the file's date string and a separator.
                        String model = "/来自" + Build.MODEL + "的视频备份/";
                        String saveDir = model + date
                                + File.separator;
                        elementList.add(new UploadElement(file, saveDir, true, "backup"));
                    }
                }
                if (!EmptyUtils.isEmpty(elementList)) {
                    //将大于指定时间的文件按修改时间的由小到大排序
                    Collections.sort(elementList, new Comparator<UploadElement>() {
                        @Override
                        public int compare(UploadElement lhs, UploadElement rhs) {
                            if (lhs.getFile().lastModified() > rhs.getFile().lastModified()) {
                                return 1;
                            } else if (lhs.getFile().lastModified() < rhs.getFile().lastModified()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    synchronized (transferList) {
                        transferList.addAll(elementList);
                    }
                }
                // The queue is woken and the count refreshed even when no file qualified.
                handlerQueueThread.notifyNewUploadTask();
                //更新任务数量
                notifyTransferCount();
            }
        }
    }

    /**
     * State codes: 0 adds a started element, 1 copies the new speed onto the matching entry, -1
     * removes the entry. For 1 and -1, speedsum is rebuilt as the sum of all entries' speeds; on
     * -1 the removed entry's speed is left out of that sum. When the list is empty, the
     * element is added whatever the state.
     */
    private synchronized void updateElement(int state,
                                            BaseTransferElement element) {
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<BaseTransferElement>();
            mCurElementList.add(element);
        } else {
            synchronized (mCurElementList) {
                if (state == 0) {
                    mCurElementList.add(element);
                } else {
                    speedsum = 0;
                    Iterator<BaseTransferElement> it = mCurElementList
                            .iterator();
                    while (it.hasNext()) {
                        BaseTransferElement e = it.next();
                        // Matching is by name alone, ignoring case, and the loop does not stop at
                        // a match. Every entry with that name is therefore updated, or removed on
                        // -1, even if it comes from another folder.
                        if (e.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                            if (state == -1) {
                                it.remove();
                            } else if (state == 1) {
                                // For the matched entry the incoming speed is counted, so the sum
                                // uses the fresh value. Example: entries a at 50 and b at 30, with
                                // an update of b at 80, give a speedsum of 130.
                                speedsum += element.getSpeed();
                                e.setSpeed(element.getSpeed());
                            }
                        } else {
                            // Entries that don't match add their last stored speed. Example:
                            // entries a at 50 and b at 30, then -1 for b, leave a speedsum of 50.
                            speedsum += e.getSpeed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the status to this user's and device's type-2 records; pause() writes 0 and resume()
     * writes 1. The outcome is only logged, and callers go on either way.
     */
    public void setBackupStatus(int status) {
        if (BackupFileDao.update(
                mLoginSession.getUserInfo().getUid(),
                mLoginSession.getDeviceInfo().getSn(),
                2,
                status)) {
            FL.d(LOG_TAG, status + ", action backup success...");
        } else {
            FL.d(LOG_TAG, status + ", action backup failed...");
        }
    }

    /**
     * Registers one more folder. If a scanner exists it is given the path, and if the database
     * already has a record for the path, a watcher is started on the record's path.
     */
    public void addBackup(String path) {
        if (null != handlerQueueThread) {
            if (null != mBackupThread) {
                mBackupThread.setBackupFile(path);
            }
            BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                    mLoginSession.getDeviceInfo().getSn(),
                    path,
                    2);
            if (null != backupFile) {
                RecursiveFileObserver observer = new RecursiveFileObserver(
                        backupFile, backupFile.getPath(),
                        384,
                        mObserverListener);
                mFileObserverList.add(observer);
                observer.startWatching();
            }
        }
    }

    /**
     * Uses the session from LoginManage rather than mLoginSession. An observer is built for each
     * stored record but starts watching only if no listed observer has the same path, so repeated
     * calls don't watch a folder twice. A new ScanningFileThread is then given the whole list, and
     * its results arrive through mScanListener.
     */
    public void startBackup() {
        Log.d(LOG_TAG, "start backup");
        handlerQueueThread.isBackingUp = true;
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        List<BackupFile> pathList = BackupFileDao.all(loginSession.
                        getUserInfo().getUid(),
                loginSession.getDeviceInfo().getSn(),
                2);
        if (null != pathList) {
            for (BackupFile backupFile : pathList) {
                Log.d("--------------", "onAdd  RecursiveFileObserver ============================ " + backupFile.getPath());
                RecursiveFileObserver observer = new RecursiveFileObserver(
                        backupFile, backupFile.getPath(),
                        384,
                        mObserverListener);
                boolean mark = false;
                for (RecursiveFileObserver ob : mFileObserverList) {
                    if (ob.getmPath().equals(observer.getmPath())) {
                        mark = true;
                        break;
                    }
                }
                if (!mark) {
                    mFileObserverList.add(observer);
                    observer.startWatching();
                }
            }
            mBackupThread = new ScanningFileThread(pathList, mScanListener, 2);
        }
        if (null != mBackupThread) {
            mBackupThread.start();
        }
    }

    /**
     * The record passed in is not read. Every task, scanner and watcher is cancelled and the whole
     * set is rebuilt from the database.
     */
    public void stopBackup(BackupFile file) {
        cancel();
        startBackup();
    }

    @Override
    public boolean pause() {
        Log.d(LOG_TAG, "pause: ");
        if (null != handlerQueueThread) {
            setBackupStatus(0);
            handlerQueueThread.stopAllUploadThread();
        }
        return true;
    }

    @Override
    public boolean resume() {
        // 全部继续
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        setBackupStatus(1);
        handlerQueueThread.isBackingUp = true;
        if (!EmptyUtils.isEmpty(transferList)) {
            synchronized (transferList) {
                int count = 0;
                for (UploadElement element : transferList) {
                    element.setOffset(element.getLength());
                    if (element.getState() == TransferState.START) {
                        count++;
                    } else {
                        element.setState(TransferState.WAIT);
                    }
                }
                if (count < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    @Override
    public boolean retry() {
        // 全部重试
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (null != transferList) {
            synchronized (transferList) {
                int count = 0;
                for (UploadElement element : transferList) {
                    TransferState state = element.getState();
                    if (state == TransferState.START) {
                        count++;
                    } else {
                        if (state == TransferState.FAILED) {
                            element.setOffset(element.getLength());
                            element.setState(TransferState.WAIT);
                        }
                    }
                }
                if (count < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    @Override
    public boolean pause(String srcPath) {
        UploadElement element = findElement(srcPath);
        if (null == element) {
            return false;
        }
        boolean isStart = element.getState() == TransferState.START;
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Pause Backup: " + srcPath
                + "; state: " + element.getState());
        if (isStart && null != handlerQueueThread) {
            handlerQueueThread.stopUploadThread(element);
        }
        element.setOffset(element.getLength());
        element.setState(TransferState.PAUSE);
        if (isStart) {
            handlerQueueThread.notifyNewUploadTask();
        }
        return true;
    }

    @Override
    public boolean resume(String srcPath) {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue Backup: "
                + srcPath);
        UploadElement element = findElement(srcPath);
        if (null == element) {
            return false;
        }
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    @Override
    public int enqueue(UploadElement element) {
        if (null == element) {
            LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload element is null");
            return -1;
        }
        synchronized (transferList) {
            if (transferList.add(element)) {
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
                return element.hashCode();
            }
        }
        return -1;
    }

    @Override
    public boolean cancel() {
        // 全部取消
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Remove all Backup tasks");
        if (null != handlerQueueThread) {
            handlerQueueThread.stopAllUploadThread();
        }
        if (null != mBackupThread) {
            if (mBackupThread.isAlive()) {
                mBackupThread.stopScanThread();
                mBackupThread = null;
            }
        }
        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;
            // 关闭文件监听器
            if (null != mFileObserverList) {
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
    public int cancel(String srcPath) {
        // 取消上传分为等待取消和上传取消
        UploadElement element = findElement(srcPath);
        if (null != element) {
            boolean isStart = element.getState() == TransferState.START;
            if (isStart && null != handlerQueueThread) {
                handlerQueueThread.stopUploadThread(element);
            }
            synchronized (transferList) {
                if (transferList.remove(element)) {
                    if (isStart) {
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                    return element.hashCode();
                }
            }
        }
        return -1;
    }

    @Override
    public boolean clear() {
        // 清理: 移除所有错误状态的上传
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (null != transferList) {
            synchronized (transferList) {
                Iterator<UploadElement> it = transferList.iterator();
                while (it.hasNext()) {
                    UploadElement element = it.next();
                    TransferState state = element.getState();
                    if (state == TransferState.FAILED) {
                        it.remove();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        cancel();
        notifyTransferCount();
        handlerQueueThread.stopThread();
    }

    public boolean isBackingUp() {
        if (null != handlerQueueThread) {
            return handlerQueueThread.isBackingUp();
        }
        return false;
    }

    /**
     * Reports speedsum from updateElement, not the sum from the queue thread's own getSpeedBackup.
     */
    public long getSpeedBackup() {
        if (null != handlerQueueThread) {
            return speedsum;
        }
        return 0;
    }

    /**
     * Counts queued tasks, not remaining ones: completions don't lower it (see mTaskTotal).
     */
    public int getTaskTotal() {
        return mTaskTotal;
    }

    @Override
    public UploadElement findElement(String srcPath) {
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                if (element.getSrcPath().equals(srcPath)) {
                    return element;
                }
            }
        }
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Can't find element: " + srcPath);
        return null;
    }

    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            // Collections.copy needs a destination at least as long as the source, hence a list
            // pre-filled with nulls of the same size. The copy is a snapshot of the list, but it
            // holds the same element objects, so changing their state through it affects the
            // queue.
            List<UploadElement> elementList = new ArrayList<UploadElement>(
                    Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(elementList, transferList);
            return elementList;
        }
    }

    /**
     * 任务队列处理线程: 1.执行开启任务 如果当前运行任务数量>=并发数 等待 反之执行下一个任务 2.完成任务
     * 执行队列中下一个任务不管当前任务是否执行成功
     */

    private class HandlerQueueThread extends Thread {

        private static final String TAG = "Backup HandlerQueue";
        /**
         * Set only by the first constructor; the manager uses the second, which sets
         * progressListener instead.
         */
        private OnTransferResultListener<UploadElement> listener = null;
        private OnTransferFileListener<UploadElement> progressListener = null;
        /**
         * The manager's transferList itself. Its monitor is where the run loop waits for new work
         * and where notifyNewUploadTask wakes it.
         */
        private List<UploadElement> mUploadList;
        /**
         * Workers counted against getConcurrent(). An entry leaves on completion, on a single stop
         * or on stop-all.
         */
        private List<UploadFileThread> mThreadList;
        private boolean isRunning = false;
        /**
         * Cleared by stopAllUploadThread and stopThread, and set by start, startBackup, resume and
         * scan results. onAdd reads it to decide whether new files start paused.
         */
        private boolean isBackingUp = true;

        public HandlerQueueThread(List<UploadElement> elementList,
                                  OnTransferResultListener<UploadElement> listener) {
            mUploadList = elementList;
            mThreadList = new ArrayList<UploadFileThread>();
            this.listener = listener;
        }

        public HandlerQueueThread(List<UploadElement> elementList,
                                  OnTransferFileListener<UploadElement> listener) {
            mUploadList = elementList;
            mThreadList = new ArrayList<UploadFileThread>();
            progressListener = listener;
        }

        /**
         * 外部调用: 1.添加任务 2.完成任务 3折断上传
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                // notify wakes at most one waiter, which is the run loop's wait for list changes.
                // With nobody waiting it has no effect, which is why run looks for WAIT elements
                // before it waits.
                mUploadList.notify();
                LogUtils.log(LogLevel.ERROR, TAG, "Notify backup list");
            }
        }

        /**
         * Finds the worker by identity with the element. After removing it, a notify on this wakes
         * a run loop that is blocked at full capacity.
         */
        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                // 从列表中删除当前工作线程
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
                // Already inside this monitor, so the nested block is re-entrant and adds no
                // further locking.
                synchronized (this) {// notify当前的this;
                    LogUtils.log(LogLevel.ERROR, TAG, "Notify new backup task: "
                            + getClass().getSimpleName());
                    LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    this.notify();
                }
            }
        }

        /**
         * 取消上传线程
         */
        private synchronized void stopUploadThread(UploadElement element) {
            // Unlike notifyStopUploadTask, this also tells the matched worker to stop. Only the
            // first worker for the element is handled.
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            // 从列表中删除当前工作线程
            synchronized (mThreadList) {
                Iterator<UploadFileThread> it = mThreadList.iterator();
                while (it.hasNext()) {
                    UploadFileThread thread = it.next();
                    UploadElement e = thread.getElement();
                    if (e == element) {
                        thread.stopUpload();
                        it.remove();
                        break;
                    }
                }
            }
        }

        /**
         * 暂停全部上传
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            // Clearing the flag first makes files the observers report in the meantime enter as
            // PAUSE. Every queued element, waiting ones included, ends as PAUSE, so the run loop
            // has nothing to start until a resume.
            isBackingUp = false;
            // 关闭工作线程
            synchronized (mThreadList) {
                Iterator<UploadFileThread> it = mThreadList.iterator();
                while (it.hasNext()) {
                    UploadFileThread curThread = it.next();
                    curThread.stopUpload();
                    it.remove();
                }
            }
            synchronized (mUploadList) {
                for (UploadElement e : mUploadList) {
                    e.setOffset(e.getLength());
                    e.setState(TransferState.PAUSE);
                }
            }
        }

        /**
         * Sums the element speeds of the current workers; the manager's getSpeedBackup reports
         * speedsum instead.
         */
        public long getSpeedBackup() {
            long speed = 0;
            for (UploadFileThread thread : mThreadList) {
                long tempspeed = thread.getElement().getSpeed();
                Log.d(LOG_TAG, "getSpeedBackup: speed = " + tempspeed);
                speed += tempspeed;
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
         * Called by run while holding mUploadList's monitor, so the list cannot change during the
         * scan.
         */
        private boolean hasWaitingElement() {
            for (UploadElement e : mUploadList) {
                if (e.getState() == TransferState.WAIT) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized void start() {
            // The guard makes repeated start calls harmless. Thread.start on an already started
            // thread would throw IllegalThreadStateException.
            if (!isRunning) {
                isRunning = true;
                isBackingUp = true;
                super.start();
            }
        }

        public void stopThread() {
            // The flags go down before the interrupt, so a wait or sleep ended by it sees
            // isRunning false and leaves the loop.
            isRunning = false;
            isBackingUp = false;
            stopAllUploadThread();
            interrupt();
        }

        @Override
        public void run() {
            UploadFileThread thread;
            // Each pass waits for a free slot, then for a WAIT element, checks capacity again,
            // waits for Wi-Fi when the user setting demands it, and then starts workers for WAIT
            // elements up to the limit.
            while (isRunning) {
                // 线程池中线程数超过最大值 等待
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.log(LogLevel.ERROR, TAG,
                                    "##### waiting for backup task stop #####");
                            // Checked again under this monitor. notifyStopUploadTask removes and
                            // notifies while holding the same monitor, so a slot freed between the
                            // outer check and here is not missed.
                            if (mThreadList.size() >= getConcurrent()) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt from stopThread ends the loop; any other interrupt just
                        // starts a new pass.
                        if (!isRunning) {
                            break;
                        }
                    }
                }

                try {
                    LogUtils.log(LogLevel.ERROR, TAG,
                            "##### waiting for backup list changed #####");
                    // A pass waits for a notify on the list only when no WAIT element is
                    // present, so work queued before the wait still starts.
                    synchronized (mUploadList) {
                        if (!hasWaitingElement()) {
                            mUploadList.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (!isRunning) {
                        break;
                    }
                }
                LogUtils.log(LogLevel.ERROR, TAG, "###########################");

                // 检查上传队列 执行一个上传任务(等待状态)
                if (mThreadList.size() >= getConcurrent()) {
                    continue;
                }
                // With the Wi-Fi-only setting on and no Wi-Fi, the thread sleeps 60 s, reads the
                // setting again and repeats. It goes on once Wi-Fi is up or the setting turns off.
                boolean mark = mLoginSession.getUserSettings()
                        .getIsBackupAlbumOnlyWifi();
                while (mark) {
                    if (Utils.isWifiAvailable(context)) {
                        break;
                    }
                    try {
                        Thread.sleep(60 * 1000);
                        mark = mLoginSession.getUserSettings()
                                .getIsBackupAlbumOnlyWifi();
                        LogUtils.log(LogLevel.DEBUG, TAG, "----Is Backup Only Wifi: "
                                + mark);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (!isRunning) {
                            return;
                        }
                    }
                }

                // Locks are taken in the order list, then thread list. Example: with a limit of 2
                // and three WAIT elements, two workers start, the loop breaks, and the third waits
                // until a completion frees a slot.
                synchronized (mUploadList) {
                    Iterator<UploadElement> it = mUploadList.iterator();
                    synchronized (mThreadList) {
                        while (it.hasNext()) {
                            UploadElement element = it.next();
                            if (element.getState() == TransferState.WAIT) {
                                LogUtils.log(LogLevel.ERROR, TAG,
                                        "开始上传： " + element.getSrcName());

                                thread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(),
                                        progressListener);
                                thread.start();

                                // START keeps the element from being picked again on later passes,
                                // and it is the state that resume(), retry() and pause(String)
                                // test for running uploads.
                                element.setState(TransferState.START);
                                mThreadList.add(thread);
                                LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： "
                                        + mThreadList.size());
                                if (mThreadList.size() >= getConcurrent()) {
                                    break;
                                }
                            }
                        }
                    }
                }

            }
        }

    }
}
