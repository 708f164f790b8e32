/*
 * Queues files from the WeChat folders for upload and runs them one at a time through a dispatcher
 * thread. startBackup loads or creates five per-category records (types 1 to 5: picture, video,
 * document, other, cache) and starts recursive observers on five folders. It also starts a scan
 * thread; scan results arrive through mScanListener and new files through mObserverListener, and
 * both append to the shared transferList. HandlerQueueThread waits on that list for WAIT elements
 * and starts an UploadFileThread for each one while a slot is free. mUploadProgressListener tracks
 * speeds, saves the last-modified time of each completed file to its category record, removes
 * finished elements and wakes the dispatcher again.
 */
package com.lenovo.homeedgeserver.model.backup.wechat;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.bean.WechatBackup;
import com.lenovo.homeedgeserver.db.dao.WechatBackupDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.backup.file.RecursiveFileObserver;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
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

//微信备份管理类(包括图片，视频，文档等)
public class BackupWechatManager extends BaseTransferManager<UploadElement> {
    private static final String LOG_TAG = BackupWechatManager.class.getSimpleName();
    /**
     * Action codes for updateElement: ADD appends the element, DELETE drops every entry with the
     * same source name, and UPDATETRANSMISSION copies the new speed into the matching entries.
     */
    private static final int UPDATA_ACTION_ADD = 0;
    private static final int UPDATA_ACTION_DELETE = -1;
    private static final int UPDATA_ACTION_UPDATETRANSMISSION = 1;
    private Context context;
    /**
     * Read by HandlerQueueThread.run for the wifi-only setting. It is assigned only in the
     * constructor's branch that starts the queue thread.
     */
    private LoginSession mLoginSession = null;

    /**
     * A new scan thread is built on every startBackup; cancel() and onDestroy() stop it while it
     * is alive and drop the reference.
     */
    private ScanBackupThread mScanFileThread = null;
    /**
     * The five category records stay null until startBackup loads them, which is why every routing
     * check tests for null first. The open flag decides whether a file of that category is queued.
     * The stored time is updated after each completed upload and passed to the scan thread on the
     * next startBackup.
     */
    private WechatBackup mPicBackupInfo;
    private WechatBackup mVideoBackupInfo;
    private WechatBackup mDocBackupInfo;
    private WechatBackup mOtherBackupInfo;
    private WechatBackup mCacheBackupInfo;

    /**
     * Counts elements added by the scan and the observers, and is decremented by stopBackup for
     * each removal. enqueue and upload completion leave it unchanged, and cancel() resets it to 0.
     */
    private int mTaskTotal = 0;

    /**
     * Receives the scan thread's result batch; the existing comment inside covers what happens to
     * it.
     */
    private final ScanBackupThread.OnScanFileListener mScanListener = new ScanBackupThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> result) {
            // Scan results join the queue and the task total. notifyNewUploadTask wakes run() if
            // it is waiting on the list.
            transferList.addAll(result);
            mTaskTotal += result.size();
            try {
                // Pauses 10 ms before waking the dispatcher and reporting the new count.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };

    /**
     * Holds one observer per distinct path; startBackup skips paths already present, and cancel()
     * and onDestroy() stop and clear them under the transferList lock.
     */
    private final List<RecursiveFileObserver> mFileObserverList = new ArrayList<RecursiveFileObserver>();
    /**
     * Routes a newly created or moved-in file into the first open category that matches, checked
     * in the order picture, video, document, other, cache. Example: with video closed and cache
     * open, "x.mp4" under WECHATPATH_WEIXIN_CACHE whose parent path ends in "video" is queued for
     * PATH_WECHAT_VIDEO. With video open, the same file takes the video branch instead.
     */
    private final RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
        @Override
        public void onAdd(BackupFile backupFile, File file) {
            String fileName = file.getName();
            boolean flag = false;
            // Default target folder, used when the "other" branch matches a file that is not
            // audio.
            String filePath = Constants.PATH_WECHAT_OTHER;
            if (mPicBackupInfo != null && mPicBackupInfo.getOpen() && FileUtils.isPictureFile(fileName)) {
                flag = true;
                filePath = Constants.PATH_WECHAT_PIC;
            } else if (mVideoBackupInfo != null && mVideoBackupInfo.getOpen() && FileUtils.isVideoFile(fileName)) {
                flag = true;
                filePath = Constants.PATH_WECHAT_VIDEO;
            } else if (mDocBackupInfo != null && mDocBackupInfo.getOpen() && FileUtils.isDoc(fileName)) {
                flag = true;
                filePath = Constants.PATH_WECHAT_DOC;
            } else if (mOtherBackupInfo != null && mOtherBackupInfo.getOpen() && !FileUtils.isPictureFile(fileName)
                    && !FileUtils.isVideoFile(fileName) && !FileUtils.isDoc(fileName)) {
                flag = true;
                // Audio names pass the "other" test because only picture, video and document names
                // are excluded there, so "a.mp3" needs the other category open and goes to
                // PATH_WECHAT_AUDIO.
                if (FileUtils.isAudioFile(fileName)) {
                    filePath = Constants.PATH_WECHAT_AUDIO;
                }
            } else if (mCacheBackupInfo != null && mCacheBackupInfo.getOpen() && FileUtils.isVideoFile(fileName)
                    && file.getPath().startsWith(Constants.WECHATPATH_WEIXIN_CACHE)
                    && file.getParentFile().getPath().endsWith("video")) {
                flag = true;
                filePath = Constants.PATH_WECHAT_VIDEO;
            }

            // Files matching no open category are ignored; nothing is logged or counted.
            if (flag) {
                UploadElement curUploadElement = new UploadElement(file, filePath,
                        true, "wechat");
                // Adding, counting and waking happen under the list lock, so the dispatcher cannot
                // scan the list halfway through the change.
                synchronized (transferList) {
                    transferList.add(curUploadElement);
                    mTaskTotal += 1;
                    handlerQueueThread.notifyNewUploadTask();
                    notifyTransferCount();
                }
            }
        }
    };
    /**
     * Passed to each UploadFileThread, which reports through it. onStart registers the element for
     * speed tracking and onTransmission refreshes its speed.
     */
    private OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
        @Override
        public void onTransmission(String path, UploadElement curElement) {
            updateElement(UPDATA_ACTION_UPDATETRANSMISSION, curElement);
        }

        @Override
        public void onStart(String path, UploadElement curElement) {
            updateElement(UPDATA_ACTION_ADD, curElement);
        }

        // Frees the upload slot first, because notifyStopUploadTask removes the finished thread
        // and wakes run() from its wait for a free slot. Then, under the list lock, the element is
        // removed whatever its final state.
        @Override
        public void onComplete(String path, UploadElement curElement) {
            handlerQueueThread.notifyStopUploadTask(curElement);
            synchronized (transferList) {
                curElement.setTime(System.currentTimeMillis());
                TransferState state = curElement.getState();
                // Only COMPLETE uploads advance a category time. It is set to the file's
                // last-modified time, which is the value startBackup later passes to the scan
                // thread through setBackupTime.
                if (state == TransferState.COMPLETE) {
                    long lastModified = curElement.getFile().lastModified();
                    String fileName = curElement.getFile().getName();
                    if (mPicBackupInfo != null && mPicBackupInfo.getOpen() && FileUtils.isPictureFile(fileName)) {
                        mPicBackupInfo.setTime(lastModified);
                        WechatBackupDao.update(mPicBackupInfo);
                    } else if (mVideoBackupInfo != null && mVideoBackupInfo.getOpen() && FileUtils.isVideoFile(fileName)) {
                        mVideoBackupInfo.setTime(lastModified);
                        WechatBackupDao.update(mVideoBackupInfo);
                    } else if (mDocBackupInfo != null && mDocBackupInfo.getOpen() && FileUtils.isDoc(fileName)) {
                        mDocBackupInfo.setTime(lastModified);
                        WechatBackupDao.update(mDocBackupInfo);
                    } else if (mOtherBackupInfo != null && mOtherBackupInfo.getOpen() && !FileUtils.isPictureFile(fileName)
                            && !FileUtils.isVideoFile(fileName) && !FileUtils.isDoc(fileName)) {
                        mOtherBackupInfo.setTime(lastModified);
                        WechatBackupDao.update(mOtherBackupInfo);
                    } else if (mCacheBackupInfo != null && mCacheBackupInfo.getOpen() && curElement.getSrcPath().startsWith(Constants.WECHATPATH_WEIXIN_CACHE)
                            && curElement.getSrcPath().contains("video")) {
                        mCacheBackupInfo.setTime(lastModified);
                        WechatBackupDao.update(mCacheBackupInfo);
                    }
                    transferList.remove(curElement);
                    notifyTransferComplete(curElement);
                    notifyTransferCount();
                } else {
                    transferList.remove(curElement);
                    notifyTransferComplete(curElement);
                    notifyTransferCount();
                    LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload Exception: " + state);
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Removes the element from speed tracking, then wakes the dispatcher so the next WAIT
            // element can start.
            updateElement(UPDATA_ACTION_DELETE, curElement);
            handlerQueueThread.notifyNewUploadTask();
        }
    };

    /**
     * Field initializers run in textual order, so mUploadProgressListener is already set here.
     * transferList comes from the superclass constructor, which runs first. The file-listener
     * constructor is the one chosen, which leaves the thread's result listener null.
     */
    private final HandlerQueueThread handlerQueueThread = new HandlerQueueThread(transferList, mUploadProgressListener);

    /**
     * Created lazily by the first updateElement call; both speed getters read it under the
     * manager's monitor.
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;
    private long speedsum = 0l;

    /**
     * setConcurrent(1) makes the dispatcher run one upload at a time. On a fresh instance the
     * queue thread is always non-null and not running, so the session and context are stored and
     * the thread starts.
     */
    public BackupWechatManager(LoginSession loginSession, Context context) {
        super(true);
        setConcurrent(1);
        if (handlerQueueThread != null && !handlerQueueThread.isRunning) {
            mLoginSession = loginSession;
            this.context = context;
            handlerQueueThread.start();
        }
    }

    /**
     * Keeps mCurElementList, the elements reported by onStart, matched by source name ignoring
     * case, and recomputes speedsum on every DELETE or UPDATE pass. ADD only appends and leaves
     * speedsum unchanged. Example: entries A at 100 and B at 50. An update for B at 80 gives
     * speedsum 100 + 80 = 180. A later delete of A gives 80 and leaves only B, because the removed
     * entry's speed is not added in that pass.
     */
    private synchronized void updateElement(int updata_action, BaseTransferElement curElement) {
        // On an empty or null list the element is stored whatever the action, even DELETE or
        // UPDATE, and speedsum keeps its previous value.
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<BaseTransferElement>();
            mCurElementList.add(curElement);
        } else {
            synchronized (mCurElementList) {
                if (updata_action == UPDATA_ACTION_ADD) {
                    mCurElementList.add(curElement);
                    return;
                }
                // speedsum is rebuilt from scratch on each DELETE or UPDATE pass, which is why an
                // entry removed in this pass does not count toward it.
                speedsum = 0l;
                Iterator<BaseTransferElement> iterator = mCurElementList.iterator();
                while (iterator.hasNext()) {
                    BaseTransferElement temp = iterator.next();
                    // Matching is by source name without case, so two queued files with the same
                    // name in different folders share speed entries.
                    if (temp.getSrcName().equalsIgnoreCase(curElement.getSrcName())) {
                        if (updata_action == UPDATA_ACTION_DELETE) {
                            iterator.remove();
                        } else if (updata_action == UPDATA_ACTION_UPDATETRANSMISSION) {
                            speedsum += curElement.getSpeed();
                            temp.setSpeed(curElement.getSpeed());
                        }
                    } else {
                        speedsum += temp.getSpeed();
                    }
                }
            }
        }
    }

    @Override
    public int enqueue(UploadElement curElement) {
        if (curElement == null) {
            LogUtils.log(LogLevel.ERROR, LOG_TAG, "Upload element is null");
            return -1;
        }

        synchronized (transferList) {
            if (transferList.add(curElement)) {
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
                return curElement.hashCode();
            }
        }
        return -1;
    }

    @Override
    public int cancel(String srcPath) {
        String filePath = srcPath;
        UploadElement curElement = findElement(filePath);
        if (curElement != null) {
            boolean bIsWorking = curElement.getState() == TransferState.START;
            if (bIsWorking && handlerQueueThread != null) {
                handlerQueueThread.stopUploadThread(curElement);
            }
            synchronized (transferList) {
                if (transferList.remove(curElement)) {
                    if (bIsWorking) {
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                    return curElement.hashCode();
                }
            }
        }
        return -1;
    }

    @Override
    public boolean pause(String srcPath) {
        String filePath = srcPath;
        UploadElement curElement = findElement(filePath);
        if (curElement == null) {
            return false;
        } else {
            boolean bIsWorking = curElement.getState() == TransferState.START;
            LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Pause Backup: " + filePath + "; state: " + curElement.getState());
            if (bIsWorking && handlerQueueThread != null)
                handlerQueueThread.stopUploadThread(curElement);
            curElement.setOffset(curElement.getLength());
            curElement.setState(TransferState.PAUSE);
            if (bIsWorking) handlerQueueThread.notifyNewUploadTask();
            return true;
        }
    }

    @Override
    public boolean resume(String srcPath) {
        String filePath = srcPath;
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue Backup: " + filePath);
        UploadElement curElement = findElement(filePath);
        if (curElement == null) {
            return false;
        } else {
            curElement.setState(TransferState.WAIT);
            handlerQueueThread.notifyNewUploadTask();
            return true;
        }
    }

    @Override
    public boolean retry() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                int numberOfUploading = 0;
                Iterator<UploadElement> it = transferList.iterator();
                while (it.hasNext()) {
                    UploadElement curElement = it.next();
                    if (curElement.getState() == TransferState.START) {
                        numberOfUploading++;
                    } else if (curElement.getState() == TransferState.FAILED) {
                        curElement.setOffset(curElement.getLength());
                        curElement.setState(TransferState.WAIT);
                    }
                }
                if (numberOfUploading < getConcurrent())
                    handlerQueueThread.notifyNewUploadTask();
            }
        }
        return true;
    }

    @Override
    public boolean pause() {
        if (handlerQueueThread != null)
            handlerQueueThread.stopAllUploadThread();
        return true;
    }

    @Override
    public boolean resume() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                handlerQueueThread.isBackingUp = true;
                int numberOfUploading = 0;
                Iterator<UploadElement> it = transferList.iterator();
                while (it.hasNext()) {
                    UploadElement curElement = it.next();
                    curElement.setOffset(curElement.getLength());
                    if (curElement.getState() == TransferState.START) {
                        numberOfUploading++;
                    } else {
                        curElement.setState(TransferState.WAIT);
                    }
                }
                if (numberOfUploading < getConcurrent())
                    handlerQueueThread.notifyNewUploadTask();
            }
        }
        return true;
    }

    @Override
    public boolean clear() {
        LogUtils.log(LogLevel.DEBUG, LOG_TAG, "clear all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                Iterator<UploadElement> it = transferList.iterator();
                while (it.hasNext()) {
                    UploadElement curElement = it.next();
                    if (curElement.getState() == TransferState.FAILED) {
                        it.remove();
                    }
                }
            }
        }
        return true;
    }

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
                for (RecursiveFileObserver obs : mFileObserverList) {
                    obs.stopWatching();
                }
                mFileObserverList.clear();
            }
        }

        notifyTransferCount();
        return true;
    }

    @Override
    public void onDestroy() {
        notifyTransferCount();
        handlerQueueThread.stopThread();
        if (mScanFileThread != null && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }
        synchronized (transferList) {
            for (RecursiveFileObserver obs : mFileObserverList) {
                obs.stopWatching();
            }
            mFileObserverList.clear();
        }
    }

    @Override
    public UploadElement findElement(String filePath) {
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                if (element.getSrcPath().equals(filePath)) {
                    return element;
                }
            }
            LogUtils.log(LogLevel.DEBUG, LOG_TAG, "Can't find element: " + filePath);
            return null;
        }
    }

    /**
     * Returns the speedsum kept by updateElement. handlerQueueThread is a final field set at
     * construction, so the zero branch is not reached.
     */
    public long getSpeedBackup() {
        if (handlerQueueThread != null) {
            return speedsum;
        } else return 0;
    }

    /**
     * Sums the stored speeds of the tracked elements at call time. Unlike speedsum, this includes
     * entries added by ADD since the last recompute.
     */
    public synchronized long getSpeed() {
        long speed = 0;
        Log.d("=============", "getSpeedBackup: mCurElementList size is "
                + (mCurElementList == null ? 0 : mCurElementList.size()));
        if (!EmptyUtils.isEmpty(mCurElementList)) {
            synchronized (mCurElementList) {
                for (BaseTransferElement bt : mCurElementList) {
                    speed += bt.getSpeed();
                }
            }
        }
        return speed;
    }

    public int getTaskTotal() {
        return mTaskTotal;
    }

    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            List<UploadElement> ret = new ArrayList<UploadElement>(Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(ret, transferList);
            return ret;
        }
    }

    /**
     * Ignores fileType. It cancels everything, then reloads the settings and rescans all folders.
     */
    public void addBackup(LocalFileType fileType) {
        cancel();
        startBackup();
    }

    /**
     * Needs a logged-in session with user and device info. If the DAO has no record at all for
     * this user and device, it returns before registering observers or creating category records.
     * So the per-category inserts below only fill gaps in a non-empty set.
     */
    public void startBackup() {
        Log.d(LOG_TAG, "start backup");
        handlerQueueThread.isBackingUp = true;
        final LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        long userID = loginSession.getUserInfo().getUid();
        String deviceSN = loginSession.getDeviceInfo().getSn();
        List<WechatBackup> wechatBackupList = WechatBackupDao.query(userID, deviceSN);
        if (EmptyUtils.isEmpty(wechatBackupList)) {
            return;
        }

        final ArrayList<String> scanPathList = new ArrayList<String>();
        scanPathList.add(Constants.WECHATPATH_WEIXIN);
        scanPathList.add(Constants.WECHATPATH_WEIXIN_NEW);
        scanPathList.add(Constants.WECHATPATH_DOWNLOAD);
        scanPathList.add(Constants.WECHATPATH_DOWNLOAD_NEW);
        scanPathList.add(Constants.WECHATPATH_WEIXIN_CACHE);

        boolean isExist;
        // Each folder gets an observer for CREATE and MOVED_TO events. Paths already present from
        // an earlier call are not added twice, but every listed observer gets startWatching again
        // below.
        for (String picFilePath : scanPathList) {
            isExist = false;
            final RecursiveFileObserver curObserver = new RecursiveFileObserver(picFilePath,
                    (FileObserver.CREATE | FileObserver.MOVED_TO), mObserverListener);
            for (RecursiveFileObserver tempObserver : mFileObserverList) {
                if (tempObserver.getmPath().equals(curObserver.getmPath())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                mFileObserverList.add(curObserver);
            }
        }
        mScanFileThread = new ScanBackupThread(scanPathList, mScanListener, false);

        // Loads the record for category type 1. If it is missing, it creates one with fixed
        // defaults and inserts it, taking the row id only when the insert returns a positive
        // value. The next four blocks do the same for types 2 to 5.
        mPicBackupInfo = WechatBackupDao.query(userID, deviceSN, 1);
        if (mPicBackupInfo == null) {
            mPicBackupInfo = new WechatBackup(userID, deviceSN, Constants.WECHATPATH_DOWNLOAD, 1, 2, 0L, false);
            long result = WechatBackupDao.insert(mPicBackupInfo);
            if (result > 0) {
                mPicBackupInfo.setId(result);
            }
        }

        mVideoBackupInfo = WechatBackupDao.query(userID, deviceSN, 2);
        if (mVideoBackupInfo == null) {
            mVideoBackupInfo = new WechatBackup(userID, deviceSN, Constants.WECHATPATH_DOWNLOAD, 2, 2, 0L, false);
            long result = WechatBackupDao.insert(mVideoBackupInfo);
            if (result > 0) {
                mVideoBackupInfo.setId(result);
            }
        }

        mDocBackupInfo = WechatBackupDao.query(userID, deviceSN, 3);
        if (mDocBackupInfo == null) {
            mDocBackupInfo = new WechatBackup(userID, deviceSN, Constants.WECHATPATH_DOWNLOAD, 3, 2, 0L, false);
            long result = WechatBackupDao.insert(mDocBackupInfo);
            if (result > 0) {
                mDocBackupInfo.setId(result);
            }
        }

        mOtherBackupInfo = WechatBackupDao.query(userID, deviceSN, 4);
        if (mOtherBackupInfo == null) {
            mOtherBackupInfo = new WechatBackup(userID, deviceSN, Constants.WECHATPATH_DOWNLOAD, 4, 2, 0L, false);
            long result = WechatBackupDao.insert(mOtherBackupInfo);
            if (result > 0) {
                mOtherBackupInfo.setId(result);
            }
        }

        mCacheBackupInfo = WechatBackupDao.query(userID, deviceSN, 5);
        if (mCacheBackupInfo == null) {
            mCacheBackupInfo = new WechatBackup(userID, deviceSN, Constants.WECHATPATH_DOWNLOAD, 5, 2, 0L, false);
            long result = WechatBackupDao.insert(mCacheBackupInfo);
            if (result > 0) {
                mCacheBackupInfo.setId(result);
            }
        }

        // Open flags and stored times must reach the scan thread before it starts below, because
        // they are set on the thread object and not passed later.
        mScanFileThread.setBackupInfo((mPicBackupInfo != null && mPicBackupInfo.getOpen()),
                (mVideoBackupInfo != null && mVideoBackupInfo.getOpen()), (mDocBackupInfo != null && mDocBackupInfo.getOpen()),
                (mOtherBackupInfo != null && mOtherBackupInfo.getOpen()),
                (mCacheBackupInfo != null && mCacheBackupInfo.getOpen()));

        mScanFileThread.setBackupTime((mPicBackupInfo == null) ? 0 : mPicBackupInfo.getTime(),
                (mVideoBackupInfo == null) ? 0 : mVideoBackupInfo.getTime(),
                (mDocBackupInfo == null) ? 0 : mDocBackupInfo.getTime(),
                (mOtherBackupInfo == null) ? 0 : mOtherBackupInfo.getTime(),
                (mCacheBackupInfo == null) ? 0 : mCacheBackupInfo.getTime());
        // Observers start only after all five record fields are set, so onAdd sees the loaded
        // flags.
        if (!EmptyUtils.isEmpty(mFileObserverList)) {
            for (RecursiveFileObserver obs : mFileObserverList) {
                FL.d(LOG_TAG, "startBackup observer path " + obs.getmPath());
                obs.startWatching();
            }
        }

        if (mScanFileThread != null) {
            mScanFileThread.start();
        }

    }

    /**
     * Removes queued elements of one category from the list whatever their state, and decrements
     * mTaskTotal for each. It then clears that category's open flag in memory only, without
     * writing it through WechatBackupDao.
     */
    public void stopBackup(LocalFileType fileType) {
        Log.d("=============1", "transferList size is "+transferList.size());
        synchronized (transferList) {
            Iterator<UploadElement> it = transferList.iterator();
            while (it.hasNext()) {
                UploadElement curElement = it.next();
                String fileName = curElement.getSrcName();
                // Categories are matched by the source name's type. OTHER here excludes audio
                // names, and AUDIO removes them separately. AUDIO has no record, so it changes no
                // flag.
                if (fileType == LocalFileType.PICTURE && FileUtils.isPictureFile(fileName)) {
                    it.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.VIDEO && FileUtils.isVideoFile(fileName)) {
                    it.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.AUDIO && FileUtils.isAudioFile(fileName)) {
                    it.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.DOC && FileUtils.isDoc(fileName)) {
                    it.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.OTHER && !FileUtils.isPictureFile(fileName)
                        && !FileUtils.isVideoFile(fileName) && !FileUtils.isAudioFile(fileName) && !FileUtils.isDoc(fileName)) {
                    it.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.WECHAT_CACHE && FileUtils.isVideoFile(fileName)
                        && curElement.getSrcPath().startsWith(Constants.WECHATPATH_WEIXIN_CACHE) && curElement.getSrcPath().contains("video")) {
                    it.remove();
                    mTaskTotal--;
                }
            }

            // Assumes startBackup has loaded the records; on a manager that never started, these
            // fields are null.
            if (fileType == LocalFileType.PICTURE) {
                mPicBackupInfo.setOpen(false);
            } else if (fileType == LocalFileType.VIDEO) {
                mVideoBackupInfo.setOpen(false);
            } else if (fileType == LocalFileType.DOC) {
                mDocBackupInfo.setOpen(false);
            } else if (fileType == LocalFileType.OTHER) {
                mOtherBackupInfo.setOpen(false);
            } else if (fileType == LocalFileType.WECHAT_CACHE) {
                mCacheBackupInfo.setOpen(false);
            }
        }
        Log.d("=============2", "transferList size is "+transferList.size());
        notifyTransferCount();
    }

    /**
     * Reports the dispatcher's isBackingUp flag.
     */
    public boolean isBackingUp() {
        if (handlerQueueThread != null) {
            return handlerQueueThread.isBackingUp();
        } else {
            return false;
        }
    }


    /**
     * Dispatcher thread. mUploadList is the same object as transferList, so locking either one
     * takes the same monitor. The thread's own monitor guards slot waits, and mThreadList holds
     * the upload threads that occupy slots.
     */
    private class HandlerQueueThread extends Thread {
        private final String TAG = HandlerQueueThread.class.getSimpleName();
        private List<UploadElement> mUploadList = null;
        private List<UploadFileThread> mThreadList = null;
        private boolean isRunning = false;
        /**
         * Set true by start(), resume() and startBackup; set false by stopAllUploadThread and
         * stopThread. run() never reads it; it is only reported.
         */
        public boolean isBackingUp = true;
        private OnTransferResultListener<UploadElement> listener = null;
        private OnTransferFileListener<UploadElement> progressListener = null;

        public HandlerQueueThread(List<UploadElement> list, OnTransferResultListener<UploadElement> listener) {
            mUploadList = list;
            mThreadList = new ArrayList<UploadFileThread>();
            this.listener = listener;
        }

        /**
         * The constructor the manager uses; it leaves the result listener null.
         */
        public HandlerQueueThread(List<UploadElement> list, OnTransferFileListener<UploadElement> listener) {
            mUploadList = list;
            mThreadList = new ArrayList<UploadFileThread>();
            this.progressListener = listener;
        }

        /**
         * Clears isRunning before interrupting, so whichever wait or sleep run() is blocked in
         * throws, sees the cleared flag and returns.
         */
        public void stopThread() {
            isRunning = false;
            isBackingUp = false;
            stopAllUploadThread();
            interrupt();
        }

        /**
         * Stops and forgets every upload thread, then marks every queued element PAUSE. Waiters
         * are not notified here.
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            isBackingUp = false;
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> it = mThreadList.iterator(); it.hasNext(); ) {
                    UploadFileThread curThread = it.next();
                    curThread.stopUpload();
                    it.remove();
                }
            }
            synchronized (mUploadList) {
                for (UploadElement element : mUploadList) {
                    element.setOffset(element.getLength());
                    element.setState(TransferState.PAUSE);
                }
            }
        }

        /**
         * Finds the thread by element identity, not equality, then stops it and removes it from
         * the slot list.
         */
        private synchronized void stopUploadThread(UploadElement curElement) {
            LogUtils.log(LogLevel.ERROR, TAG, "Stop current backup thread");
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> it = mThreadList.iterator(); it.hasNext(); ) {
                    UploadFileThread curThread = it.next();
                    if (curThread.getElement() == curElement) {
                        curThread.stopUpload();
                        it.remove();
                        break;
                    }
                }
            }
        }

        /**
         * Sums the current speeds of elements whose upload threads hold slots, logging each name
         * and speed.
         */
        public long getSpeedBackup() {
            long speed = 0;
            for (UploadFileThread curThread : mThreadList) {
                long speedTemp = curThread.getElement().getSpeed();
                Log.d(LOG_TAG, "getSpeedBackup: speed name = "+curThread.getElement().getSrcName());
                Log.d(LOG_TAG, "getSpeedBackup: speed = "+speedTemp);
                speed += speedTemp;
            }

            return speed;
        }

        /**
         * Called from run() while holding the mUploadList monitor.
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
         * A single notify is enough because only run() waits on this monitor.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.log(LogLevel.ERROR, TAG, "Notify backup list");
            }
        }

        /**
         * Called when an upload finishes. It drops that upload's thread from the slot list by
         * element identity, then notifies this monitor to wake run() from its wait for a free
         * slot.
         */
        public void notifyStopUploadTask(UploadElement curElement) {
            synchronized (this) {
                synchronized (mThreadList) {
                    for (Iterator<UploadFileThread> it = mThreadList.iterator(); it.hasNext(); ) {
                        if (it.next().getElement() == curElement) {
                            it.remove();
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
        public synchronized void start() {
            if (!isRunning) {
                isRunning = true;
                isBackingUp = true;
                super.start();
            }
        }

        @Override
        public void run() {
            // Each pass first waits on this while all slots are taken, woken by
            // notifyStopUploadTask. It then waits on mUploadList, woken by notifyNewUploadTask,
            // only while no WAIT element is queued, so work queued while this thread is elsewhere
            // is still scanned.
            while (isRunning) {
                // 如果之前的上传线程还没有停止，则等待后再进行上传
                // wait the threads of uploading have been stopped
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
                            // The loop re-checks the slot count after each wake, because a notify
                            // can arrive before a slot is actually free.
                            while (mThreadList.size() >= getConcurrent())
                                wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (!isRunning) return;
                    }
                }

                // wait until the backup list changes
                try {
                    LogUtils.log(LogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
                    // The check and the wait share one lock with notifyNewUploadTask, so a notify
                    // sent right after the check cannot be lost. Queued WAIT work skips the wait
                    // entirely.
                    synchronized (mUploadList) {
                        if (!hasWaitingElement())
                            mUploadList.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (!isRunning) return;
                }
                LogUtils.log(LogLevel.ERROR, TAG, "###########################");

                // 所有的上传线程数大于或等于并发数时，先不执行上传
                // if the number of uploading threads equal or more than the concurrency num,
                // no need to execute upload process
                if (mThreadList.size() >= getConcurrent())
                    continue;

                // The wifi-only setting is re-read every 60 seconds while wifi is missing. The
                // loop ends when wifi appears or the setting is turned off, and stopThread ends it
                // through the interrupt.
                boolean isBackupOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                // 上传网络判断
                if (isBackupOnlyWifi) {
                    while (!Utils.isWifiAvailable(context)) {
                        try {
                            sleep(60000);
                            isBackupOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                            LogUtils.log(LogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isBackupOnlyWifi);
                            if (!isBackupOnlyWifi) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            if (!isRunning) return;
                        }
                    }
                }

                // Lock order is mUploadList, then mThreadList. WAIT elements start in list order
                // until the slots are full; with concurrency 1, that is one element per pass.
                Iterator<UploadElement> it;
                synchronized (mUploadList) {
                    it = mUploadList.iterator();
                    synchronized (mThreadList) {
                        while (it.hasNext()) {
                            UploadElement curElement = it.next();
                            if (curElement.getState() != TransferState.WAIT)
                                continue;

                            LogUtils.log(LogLevel.ERROR, TAG, "开始上传： " + curElement.getSrcName());
                            UploadFileThread uploadThread = new UploadFileThread(curElement,
                                    LoginManage.getInstance().getLoginSession(), progressListener);
                            uploadThread.start();
                            curElement.setState(TransferState.START);
                            mThreadList.add(uploadThread);

                            LogUtils.log(LogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());

                            if (mThreadList.size() < getConcurrent()) {
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
