/*
 * Runs the document backup queue. Folders stored as backup records are scanned once by a
 * ScanningFileThread and then watched by RecursiveFileObservers, and both feed UploadElement
 * entries into the shared transferList. One inner queue thread waits on that list and starts an
 * UploadFileThread for each WAIT element, up to a limit of 1 set in the constructor. It is woken
 * again when an upload ends or new work arrives. Upload callbacks keep a per-file speed list,
 * write the newer modification time back to the backup record on success, and remove the element.
 * The isBackingUp flag on the queue thread decides whether newly found files are queued as WAIT or
 * PAUSE.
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

public class BackupDocManager extends BaseTransferManager<UploadElement> {
    private static final String LOG_TAG = BackupDocManager.class.getSimpleName();

    /**
     * Set once in the constructor and used for backup record lookups and the Wi-Fi-only setting.
     */
    private LoginSession mLoginSession = null;
    // 子线程扫描本地文件对象
    private ScanningFileThread mScanFileThread = null;
    /**
     * Running count of queued tasks: each scan result adds its count and each observed new file
     * adds one, while cancel() resets it to 0. The upload completion callback does not lower it.
     */
    private int mTaskTotal = 0;
    private ScanningFileThread.OnScanFileListener mScanListener = new ScanningFileThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> list, int count) {
            // Appending and counting happen under the transferList lock, so the queue thread never
            // walks a half-updated list.
            synchronized (transferList) {
                Log.d(LOG_TAG, "onComplete: scan file count is " + list.size());
                transferList.addAll(list);
                mTaskTotal += count;
                if (!EmptyUtils.isEmpty(list)) {
                    UploadElement element = list.get(0);
                    // The first scanned element sets the running flag: if it is PAUSE, isBackingUp
                    // becomes false, so files the observers find later are also queued paused.
                    handlerQueueThread.isBackingUp = element.getState() != TransferState.PAUSE;
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The queue thread is woken only after the transferList lock is released. Its
            // mUploadList is this same list, so it must take that lock to leave its wait.
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };

    /**
     * Watchers for the backup folders. addBackup and startBackup fill this list, and cancel()
     * stops and empties it.
     */
    private List<RecursiveFileObserver> mFileObserverList = new ArrayList<>();
    private RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
        @Override
        public void onAdd(BackupFile backupFile, File file) {
            // A regular file passes only when FileUtils.isDoc accepts its name. An entry that is
            // not a regular file, such as a new folder, is still queued.
            if (file.isFile() && !FileUtils.isDoc(file.getName())) return;
            String dstPath = Constants.PATH_BACKUP_DOC;
            UploadElement element = new UploadElement(file, dstPath, true, "backup");
            synchronized (transferList) {
                // While backup is paused, new files are queued as PAUSE so they wait for resume()
                // instead of starting at once.
                if (!handlerQueueThread.isBackingUp) {
                    element.setState(TransferState.PAUSE);
                }
                transferList.add(element);
                mTaskTotal++;
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
            }
        }
    };


    // 传输状态变化监听器
    private OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
        // Each UploadFileThread reports through these callbacks. Start adds the element to
        // mCurElementList, progress refreshes its speed and the total, and completion frees the
        // slot, updates the record and removes the element.
        @Override
        public void onStart(String key, UploadElement element) {
            updateElement(FLAG_DO_INSERT, element);
        }

        @Override
        public void onTransmission(String key, UploadElement element) {
            updateElement(FLAG_DO_UPDATA, element);
        }

        @Override
        public void onComplete(String key, UploadElement element) {
            // The finished upload thread is dropped from mThreadList first, so a queue thread
            // blocked because every slot is busy can go on.
            handlerQueueThread.notifyStopUploadTask(element);
            synchronized (transferList) {
                element.setTime(System.currentTimeMillis());
                TransferState state = element.getState();
                if (state == TransferState.COMPLETE) {
                    long lasModifyTime = element.getFile().lastModified();
                    String srcPath = element.getSrcPath();
                    // This strips "/name" from the end of the source path. For example,
                    // "/sdcard/Docs/a.pdf" with name "a.pdf" gives lastIndexOf 13, minus 1 is 12,
                    // which yields "/sdcard/Docs", the folder key of the backup record.
                    srcPath = srcPath.substring(0, srcPath.lastIndexOf(element.getSrcName()) - 1);
                    Log.d(LOG_TAG, "onComplete src path is " + srcPath);
                    // This finds the stored record for this user, device and folder. The file's
                    // last-modified time is written back only when it is newer than the stored
                    // time, so the mark never moves backwards.
                    BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                            mLoginSession.getDeviceInfo().getSn(),
                            srcPath,
                            4);
                    if (backupFile != null) {
                        if (lasModifyTime > backupFile.getTime()) {
                            backupFile.setTime(lasModifyTime);
                            boolean isUpdateSucc = BackupFileDao.update(backupFile);
                            if (!isUpdateSucc) {
                                LogUtils.log(LogLevel.ERROR, LOG_TAG, "Update Database Last Backup Time Failed");
                                // When the database update fails, only the error is logged. The
                                // element is still removed, and the speed entry and the queue
                                // wake-up below still happen.
                            } else {
                                LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Update Database Last Backup Time Success: "
                                        + FileUtils.formatTime(lasModifyTime));
                            }
                        }
                    }
                    transferList.remove(element);
                    notifyTransferComplete(element);
                    notifyTransferCount();
                } else {
                    // Any other final state, such as FAILED, also removes the element, so a failed
                    // upload is not left in transferList.
                    transferList.remove(element);
                    notifyTransferComplete(element);
                    notifyTransferCount();
                    LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload Exception: " + state);
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Deleting the element from mCurElementList takes its speed out of speedsum. The
            // wake-up then lets the queue thread start the next WAIT element.
            updateElement(FLAG_DO_DELETE, element);
            handlerQueueThread.notifyNewUploadTask();
        }
    };

    // 队列处理子线程
    private HandlerQueueThread handlerQueueThread = new HandlerQueueThread(transferList, mUploadProgressListener);

    // 添加当前文件下载进度
    private ArrayList<BaseTransferElement> mCurElementList = null;
    /**
     * Action codes for updateElement: insert adds a started element, UPDATA copies in its latest
     * speed, and DELETE removes it once its upload ends.
     */
    private final static int FLAG_DO_INSERT = 0;
    private final static int FLAG_DO_UPDATA = 1;
    private final static int FLAG_DO_DELETE = -1;
    /**
     * Keeps the list of uploading elements and recomputes speedsum. Entries are matched by source
     * name, ignoring case, not by identity. When the list is null or empty, the element is added
     * whatever the flag, and speedsum is left as it was.
     */
    private synchronized void updateElement(int flag, BaseTransferElement element) {
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<>();
            mCurElementList.add(element);
            return;
        }

        synchronized (mCurElementList) {
            if (flag == FLAG_DO_INSERT) {
                mCurElementList.add(element);
                return;
            }

            // INSERT returns above, so only UPDATA and DELETE recompute speedsum. For example,
            // with A at 100 and B at 50, an UPDATA of B at 70 gives 170. A DELETE of B leaves
            // out B's speed, giving 100.
            speedsum = 0;
            Iterator<BaseTransferElement> iterator = mCurElementList.iterator();
            while (iterator.hasNext()) {
                BaseTransferElement element1 = iterator.next();
                if (element1.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                    if (flag == FLAG_DO_DELETE) {
                        iterator.remove();
                    } else if (flag == FLAG_DO_UPDATA) {
                        speedsum += element.getSpeed();
                        element1.setSpeed(element.getSpeed());
                    }
                } else {
                    speedsum += element1.getSpeed();
                }
            }
        }
    }

    /**
     * Used only by the queue thread's Wi-Fi check.
     */
    private Context context;

    /**
     * Construction.
     */
    public BackupDocManager(LoginSession loginSession, Context context) {
        super(true);
        // With a limit of 1, run(), resume() and retry() compare the number of running uploads
        // against it, so one upload runs at a time.
        setConcurrent(1);

        // handlerQueueThread comes from a field initializer, which Java runs before this body. Its
        // listener is non-null because mUploadProgressListener is declared earlier. A new thread
        // has isRunning false, so the session and context are stored before the thread starts
        // reading them.
        if (handlerQueueThread != null && !handlerQueueThread.isRunning) {
            mLoginSession = loginSession;
            this.context = context;
            handlerQueueThread.start();
        }
    }

    /**
     * Adds one folder: a scan thread that exists is given the path, and when a stored record
     * exists for it, an observer starts watching at once. The lookup uses mLoginSession, which the
     * constructor sets.
     */
    public void addBackup(String path) {
        if (handlerQueueThread != null) {
            if (mScanFileThread != null)
                mScanFileThread.setBackupFile(path);

            BackupFile file = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                    mLoginSession.getDeviceInfo().getSn(),
                    path,
                    4);
            if (file != null) {
                RecursiveFileObserver observer = new RecursiveFileObserver(file, file.getPath(), 384, mObserverListener);
                mFileObserverList.add(observer);
                observer.startWatching();
            }
        }
    }

    /**
     * Restarts backup from scratch: cancel() drops every task, observer and scan, then
     * startBackup() rebuilds them from all stored records.
     */
    public void stopBackup(BackupFile file) {
        cancel();
        startBackup();
    }

    /**
     * Returns the removed element's hashCode, the same id enqueue returns. It returns -1 when no
     * element has that path or the element is already gone. A START element first has its upload
     * thread stopped, and the queue thread is woken so the freed slot can take another WAIT
     * element.
     */
    @Override
    public int cancel(String path) {
        UploadElement element = findElement(path);
        if (element != null) {
            boolean isUploading = (element.getState() == TransferState.START);
            if (isUploading && handlerQueueThread != null)
                handlerQueueThread.stopUploadThread(element);

            synchronized (transferList) {
                if (transferList.remove(element)) {
                    if (isUploading)
                        handlerQueueThread.notifyNewUploadTask();
                    notifyTransferCount();
                    return element.hashCode();
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * stopAllUploadThread sets isBackingUp false and marks every element PAUSE just before the
     * list is cleared. Observers are stopped and forgotten, so folders are watched again only
     * after startBackup or addBackup.
     */
    @Override
    public boolean cancel() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Remove all Backup tasks");
        if (handlerQueueThread != null)
            handlerQueueThread.stopAllUploadThread();

        if (mScanFileThread != null && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }

        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;

            if (mFileObserverList != null) {
                for (RecursiveFileObserver observer : mFileObserverList)
                    observer.stopWatching();
                mFileObserverList.clear();
            }
        }
        notifyTransferCount();
        return true;
    }

    @Override
    public boolean clear() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (transferList == null)
            return true;

        synchronized (transferList) {
            Iterator<UploadElement> iterator = transferList.iterator();
            while (iterator.hasNext()) {
                UploadElement element = iterator.next();
                if (element.getState() == TransferState.FAILED)
                    iterator.remove();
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

        synchronized (transferList) {
            if (transferList.add(element)) {
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
                return element.hashCode();
            }
            return -1;
        }
    }

    @Override
    public UploadElement findElement(String path) {
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                if (element.getSrcPath().equals(path))
                    return element;
            }
        }
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Can't find element: " + path);
        return null;
    }

    /**
     * Total upload speed as last recomputed by updateElement. getSpeedBackup reads it directly.
     */
    private long speedsum = 0;
    /**
     * Sums the stored speeds fresh from mCurElementList instead of using speedsum. A null or empty
     * list gives 0.
     */
    public synchronized long getSpeed() {
        long sum = 0;
        Log.d("=============", "getSpeedBackup: mCurElementList size is "
                + (mCurElementList == null ? 0 : mCurElementList.size()));
        if (!EmptyUtils.isEmpty(mCurElementList)) {
            synchronized (mCurElementList) {
                Iterator<BaseTransferElement> iterator = mCurElementList.iterator();
                while (iterator.hasNext()) {
                    BaseTransferElement element = iterator.next();
                    sum += element.getSpeed();
                }
            }
        }
        return sum;
    }

    public long getSpeedBackup() {
        if (handlerQueueThread != null)
            return speedsum;
        return 0;
    }

    public int getTaskTotal() {
        return mTaskTotal;
    }

    /**
     * Returns a copy, not the live queue. Collections.copy needs a destination at least as long as
     * the source, so a list of nulls of the same size is built first. For example, three elements
     * give three nulls that are then overwritten in order.
     */
    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            UploadElement[] array = new UploadElement[transferList.size()];
            List<UploadElement> elements = new ArrayList<>(Arrays.asList(array));
            Collections.copy(elements, transferList);
            return elements;
        }
    }

    public boolean isBackingUp() {
        if (handlerQueueThread != null)
            return handlerQueueThread.isBackingUp();
        return false;
    }

    @Override
    public void onDestroy() {
        // The queue thread is stopped last and cannot run again, since a Java Thread can be
        // started only once.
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
    public boolean pause(String path) {
        UploadElement element = findElement(path);
        if (element == null)
            return false;

        // Only a START element has its upload thread stopped. The queue thread is then woken so a
        // WAIT element can take the freed slot. A missing path returns false.
        boolean isUploading = (element.getState() == TransferState.START);
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Pause Backup: " + path + "; state: " + element.getState());
        if (isUploading && handlerQueueThread != null)
            handlerQueueThread.stopUploadThread(element);

        element.setOffset(element.getLength());
        element.setState(TransferState.PAUSE);
        if (isUploading)
            handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    @Override
    public boolean resume() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (transferList == null)
            return true;

        setBackupStatus(1);

        synchronized (transferList) {
            handlerQueueThread.isBackingUp = true;
            int num = 0;
            Iterator<UploadElement> iterator = transferList.iterator();
            while (iterator.hasNext()) {
                UploadElement element = iterator.next();
                element.setOffset(element.getLength());
                if (element.getState() == TransferState.START) {
                    num++;
                    continue;
                }
                element.setState(TransferState.WAIT);
            }

            if (num < getConcurrent())
                handlerQueueThread.notifyNewUploadTask();
        }

        return true;
    }

    @Override
    public boolean resume(String path) {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue Backup: " + path);
        UploadElement element = findElement(path);
        if (element == null)
            return false;
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    @Override
    public boolean retry() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (transferList == null)
            return true;

        synchronized (transferList) {
            int concurrent = 0;
            Iterator<UploadElement> iterator = transferList.iterator();
            while (iterator.hasNext()) {
                UploadElement element = iterator.next();
                if (element.getState() == TransferState.START)
                    concurrent++;
                else if (element.getState() == TransferState.FAILED) {
                    element.setOffset(element.getLength());
                    element.setState(TransferState.WAIT);
                }
            }

            if (concurrent < getConcurrent())
                handlerQueueThread.notifyNewUploadTask();
        }

        return true;
    }

    /**
     * the function to update the backup file table.
     *
     * @param state targe state value.
     */
    public void setBackupStatus(int state) {
        // Updates every stored record for this user and device with category value 4, the same
        // value the other record queries use. A failure is only logged.
        if (BackupFileDao.update(mLoginSession.getUserInfo().getUid(),
                mLoginSession.getDeviceInfo().getSn(),
                4,
                state)) {
            FL.d(LOG_TAG, state + ", action backup success...");
        } else {
            FL.d(LOG_TAG, state + ", action backup failed...");
        }
    }

    /**
     * Reads the session from LoginManage, not from mLoginSession. For each stored record an
     * observer is built, but it is kept only when no existing observer has the same path, so
     * repeated calls do not duplicate watchers. Every kept observer then gets startWatching, and a
     * new scan thread is started over all records. Nothing starts when the query returns null.
     */
    public void startBackup() {
        Log.d(LOG_TAG, "start backup");

        // Set before scanning so files the observers find are queued as WAIT. The scan result may
        // turn it off again.
        handlerQueueThread.isBackingUp = true;
        LoginSession session = LoginManage.getInstance().getLoginSession();
        List<BackupFile> backupFiles = BackupFileDao.all(session.getUserInfo().getUid(),
                session.getDeviceInfo().getSn(),
                4);
        if (backupFiles != null) {
            for (BackupFile backup : backupFiles) {
                RecursiveFileObserver observer = new RecursiveFileObserver(backup, backup.getPath(),
                        384, mObserverListener);
                boolean isExisted = false;
                for (RecursiveFileObserver item : mFileObserverList) {
                    if (item.getmPath().equals(observer.getmPath())) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) mFileObserverList.add(observer);
            }

            mScanFileThread = new ScanningFileThread(backupFiles, mScanListener, 4);

            if (!EmptyUtils.isEmpty(mFileObserverList)) {
                for (RecursiveFileObserver file : mFileObserverList) {
                    FL.d(LOG_TAG, "startBackup observer path " + file.getmPath());
                    file.startWatching();
                }
            }
            if (mScanFileThread != null)
                mScanFileThread.start();
        }
    }

    private ArrayList<UploadElement> findBackupFiles(String savePath, long lastTime) {
        ArrayList<UploadElement> oldUploadList = new ArrayList<>();
        File uploadFile = new File(savePath);
        if (uploadFile.isDirectory()) {
            File[] fileListWithoutTime = uploadFile.listFiles(new BackupFileFilter(4, 0L));
            File[] fileList = uploadFile.listFiles(new BackupFileFilter(4, lastTime));
            mTaskTotal -= fileList.length;
            if (fileListWithoutTime != null) {
                for (File file : fileListWithoutTime) {
                    if (file.isFile() && FileUtils.isPictureFile(file.getName())) {
                        //从重新扫描的文件中找到备份上传的列表里的任务（备份总时间戳之前的任务），保存到之前旧的上传列表中用于将队列重刷新
                        UploadElement lastElement = findElement(file.getPath());
                        if (lastElement != null && transferList != null) {
                            synchronized (transferList) {
                                Iterator<UploadElement> iterator = transferList.iterator();
                                while (iterator.hasNext()) {
                                    UploadElement next = iterator.next();
                                    if (next.getSrcPath().equals(lastElement.getSrcPath())) {
                                        iterator.remove();
                                        oldUploadList.add(next);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return oldUploadList;
    }

    /**
     * The dispatch thread. mUploadList is the manager's transferList itself, and its monitor
     * signals that the queue has changed. The monitor of this thread object signals that a slot
     * has been freed. mThreadList holds the running UploadFileThreads.
     */
    private class HandlerQueueThread extends Thread {

        private static final String TAG = "Backup HandlerQueue";

        private List<UploadElement> mUploadList = null;
        private List<UploadFileThread> mThreadList = null;

        private boolean isRunning = false;
        private OnTransferResultListener<UploadElement> listener = null;
        private OnTransferFileListener<UploadElement> progressListener = null;
        /**
         * Written by the manager, the scan callback and resume. It decides whether observed files
         * are queued as PAUSE or WAIT.
         */
        private boolean isBackingUp = true;

        public HandlerQueueThread(List<UploadElement> list,
                                  OnTransferFileListener<UploadElement> listener) {
            mUploadList = list;
            mThreadList = new ArrayList<>();
            progressListener = listener;
        }

        public HandlerQueueThread(List<UploadElement> list, OnTransferResultListener<UploadElement> listener) {
            mUploadList = list;
            mThreadList = new ArrayList<>();
            this.listener = listener;
        }

        /**
         * Stops each running upload and empties mThreadList. It also marks every queued element
         * PAUSE and sets isBackingUp false.
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            isBackingUp = false;

            synchronized (mThreadList) {
                Iterator<UploadFileThread> iterator = mThreadList.iterator();
                while (iterator.hasNext()) {
                    UploadFileThread thread = iterator.next();
                    thread.stopUpload();
                    iterator.remove();
                }
            }


            synchronized (mUploadList) {
                Iterator<UploadElement> iterator = mUploadList.iterator();
                while (iterator.hasNext()) {
                    UploadElement element = iterator.next();
                    element.setOffset(element.getLength());
                    element.setState(TransferState.PAUSE);
                }
            }
        }

        /**
         * Matches the thread by element identity (==) and stops at most one. The element's state
         * is left for the caller to set.
         */
        private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            synchronized (mThreadList) {
                Iterator<UploadFileThread> iterator = mThreadList.iterator();
                while (iterator.hasNext()) {
                    UploadFileThread thread = iterator.next();
                    if (thread.getElement() == element) {
                        thread.stopUpload();
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        public long getSpeedBackup() {
            long speedsum = 0;
            long speed = 0;
            Iterator<UploadFileThread> iterator = mThreadList.iterator();
            while (iterator.hasNext()) {
                UploadFileThread thread = iterator.next();
                speed = thread.getElement().getSpeed();
                Log.d(LOG_TAG, "getSpeedBackup: speed name = " + thread.getElement().getSrcName());
                Log.d(LOG_TAG, "getSpeedBackup: speed = " + speed);
                speedsum += speed;
            }
            return speedsum;
        }

        /**
         * run calls this while holding the mUploadList lock, so the check sees the list as it is
         * at that moment.
         */
        private boolean hasWaitingElement() {
            for (UploadElement element : mUploadList) {
                if (element.getState() == TransferState.WAIT)
                    return true;
            }
            return false;
        }

        public boolean isBackingUp() {
            if (isBackingUp) {
                Log.d(TAG, "isAlbumBackingUp: -----------");
                return true;
            }
            return false;
        }

        /**
         * Wakes run if it waits for the list to change. A notify with no waiter is lost, which is
         * why run checks hasWaitingElement before it waits.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.log(LogLevel.ERROR, TAG, "Notify backup list");
            }

        }

        /**
         * Removes the finished upload thread by element identity, then notifies this thread's own
         * monitor, the one run waits on while every slot is busy.
         */
        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                synchronized (mThreadList) {
                    Iterator<UploadFileThread> iterator = mThreadList.iterator();
                    while (iterator.hasNext()) {
                        UploadFileThread thread = iterator.next();
                        if (thread.getElement() == element) {
                            iterator.remove();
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

        @Override
        public void run() {
            while (isRunning) {
                // First wait: block while running uploads are at the limit, until
                // notifyStopUploadTask frees a slot.
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
                            while (mThreadList.size() >= getConcurrent())
                                wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // stopThread's interrupt ends the waits, and this check exits before any new
                // upload starts.
                if (!isRunning)
                    break;

                try {
                    LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
                    synchronized (mUploadList) {
                        // A pass waits here for notifyNewUploadTask only when no WAIT element is
                        // queued, so elements added while the thread is not waiting still start.
                        if (!hasWaitingElement())
                            mUploadList.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.log(LogLevel.ERROR, TAG, "###########################");

                // Checked again because the list wait can end while every slot is still busy.
                if (mThreadList.size() >= getConcurrent())
                    continue;

                // The Wi-Fi-only setting is read again every minute, and the queue thread blocks
                // here until Wi-Fi is available, the setting is off or the thread is stopped.
                boolean isOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                while (isRunning && isOnlyWifi && !Utils.isWifiAvailable(context)) {
                    try {
                        sleep(60000);
                        isOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        LogUtils.log(LogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isOnlyWifi);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Elements are taken in list order. Each WAIT one gets an UploadFileThread, is
                // marked START and has its thread recorded, until the limit is reached. For
                // example, with a limit of 1 and the queue [PAUSE a, WAIT b, WAIT c], only b
                // starts in this pass.
                synchronized (mUploadList) {
                    Iterator<UploadElement> iterator = mUploadList.iterator();
                    synchronized (mThreadList) {
                        while (iterator.hasNext()) {
                            UploadElement element = iterator.next();
                            if (element.getState() != TransferState.WAIT)
                                continue;
                            LogUtils.log(LogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());

                            UploadFileThread uploadFileThread = new UploadFileThread(element,
                                    LoginManage.getInstance().getLoginSession(),
                                    progressListener);
                            uploadFileThread.start();
                            element.setState(TransferState.START);

                            /*  Add a new loading thread */
                            mThreadList.add(uploadFileThread);
                            LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());

                            /*  The maximum number of concurrent thread */
                            if (mThreadList.size() >= getConcurrent())
                                break;
                        }
                    }
                }
            }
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
         * Clears both flags and stops the uploads. The interrupt then breaks any wait or Wi-Fi
         * sleep, so run sees isRunning false and ends.
         */
        public void stopThread() {
            isRunning = false;
            isBackingUp = false;

            stopAllUploadThread();
            interrupt();
        }

    }

}
