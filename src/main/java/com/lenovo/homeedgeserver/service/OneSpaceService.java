/*
 * Android service that owns the app's upload, download and backup managers and hands itself to
 * bound clients, which call its methods directly. onCreate fetches singleton managers for events,
 * tokens, plain transfers and "box" transfers; the five backup managers (album, video, audio, doc,
 * wechat) are instead created by the startBackup methods and set back to null when stopped. Most
 * public methods delegate to one manager, with a plain and a Box variant for each transfer
 * operation. notifyUserLogin and notifyUserLogout drive the session-wide sequence: token and event
 * handling, cancelling every queue through changeUser, then reloading records and restarting
 * backups after a delay. Backup getters return 0, false or null while their manager is null.
 */
package com.lenovo.homeedgeserver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.dao.BackupFileDao;
import com.lenovo.homeedgeserver.model.EventMsgManager;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.backup.file.BackupAlbumManager;
import com.lenovo.homeedgeserver.model.backup.file.BackupAudioManager;
import com.lenovo.homeedgeserver.model.backup.file.BackupDocManager;
import com.lenovo.homeedgeserver.model.backup.file.BackupVideoManager;
import com.lenovo.homeedgeserver.model.backup.wechat.BackupWechatManager;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.transfer.BaseTransferManager;
import com.lenovo.homeedgeserver.model.transfer.DownloadBoxManager;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.DownloadManager;
import com.lenovo.homeedgeserver.model.transfer.UploadBoxManager;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.model.transfer.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound service whose binder exposes the instance itself, so callers run these methods on their
 * own thread in the same process.
 */
public class OneSpaceService extends Service {
    private static final String TAG = OneSpaceService.class.getSimpleName();
    /**
     * Created lazily on the first onBind and then reused for every later bind.
     */
    private ServiceBinder mBinder;


    /**
     * 上传管理器
     */
    private UploadManager mUploadManager;
    /**
     * 下载管理器
     */
    private DownloadManager mDownloadManager;
    /**
     * 上传管理器
     */
    private UploadBoxManager mUploadBoxManager;
    /**
     * 下载管理器
     */
    private DownloadBoxManager mDownloadBoxManager;

    /**
     * Stopped by notifyUserLogout and by onDestroy, and restarted by notifyUserLogin through
     * startReceive.
     */
    private EventMsgManager mEventMsgManager;
    private TokenManage mTokenManage;
    /**
     * The backup managers stay null until a startBackup method builds one. Each stop method
     * cancels the manager and nulls it, so a null field means that backup type is not running.
     */
    private BackupAlbumManager mBackupAlbumManager;
    private BackupVideoManager mBackupVideoManager;
    private BackupAudioManager mBackupAudioManager;
    private BackupDocManager mBackupDocManager;
    private BackupWechatManager mBackupWechatManager;

    /**
     * The application context, not the service, is passed to every backup manager constructor.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("activity", "OneSpaceService create.");
        context = MyApplication.getAppContext();
        this.mEventMsgManager = EventMsgManager.getInstance();
        // Only singleton managers are fetched here; no transfers start until the login flow or a
        // start/add call runs.
        this.mDownloadManager = DownloadManager.getInstance();
        this.mUploadManager = UploadManager.getInstance();
        this.mDownloadBoxManager = DownloadBoxManager.getInstance();
        this.mUploadBoxManager = UploadBoxManager.getInstance();
        this.mTokenManage = TokenManage.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new ServiceBinder();
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("activity", "OneSpaceService destroy.");
        // Only the event manager and the four transfer managers are torn down here; the token
        // manager and any backup managers are left as they are.
        this.mEventMsgManager.onDestroy();
        this.mDownloadManager.onDestroy();
        this.mUploadManager.onDestroy();
        this.mUploadBoxManager.onDestroy();
        this.mDownloadBoxManager.onDestroy();
    }

    public class ServiceBinder extends Binder {

        /**
         * Returns the outer service object directly, which only works when the client runs in the
         * same process as the service.
         */
        public OneSpaceService getService() {
            return OneSpaceService.this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    }


    /**
     * One listener is registered on both the plain download and the plain upload manager; the box
     * managers never receive count listeners from here.
     */
    public void setOnTransferCountListener(BaseTransferManager.OnTransferCountListener listener) {
        if (this.mDownloadManager != null) {
            this.mDownloadManager.addTransferCountListener(listener);
        }
        if (this.mUploadManager != null) {
            this.mUploadManager.addTransferCountListener(listener);
        }
    }

    /**
     * If the manager is null this reports true, so callers cannot tell a skipped registration from
     * a successful one; otherwise the manager's own result is passed back.
     */
    public boolean addUploadCompleteListener(BaseTransferManager.OnTransferCompleteListener listener) {
        if (this.mUploadManager != null) {
            return this.mUploadManager.addTransferCompleteListener(listener);
        }
        return true;
    }

    public boolean removeUploadCompleteListener(BaseTransferManager.OnTransferCompleteListener listener) {
        if (this.mUploadManager != null) {
            return this.mUploadManager.removeTransferCompleteListener(listener);
        }
        return true;
    }


    public boolean addDownloadCompleteListener(BaseTransferManager.OnTransferCompleteListener listener) {
        if (this.mDownloadManager != null) {
            return this.mDownloadManager.addTransferCompleteListener(listener);
        }
        return true;
    }

    public boolean removeDownloadCompleteListener(BaseTransferManager.OnTransferCompleteListener listener) {
        if (this.mDownloadManager != null) {
            return this.mDownloadManager.removeTransferCompleteListener(listener);
        }
        return true;
    }

    public void removeTransferCountListener(BaseTransferManager.OnTransferCountListener listener) {
        if (this.mDownloadManager != null) {
            this.mDownloadManager.removeTransferCountListener(listener);
        }
        if (this.mUploadManager != null) {
            this.mUploadManager.removeTransferCountListener(listener);
        }
    }

    /**
     * Delegates to setOnEventMsgListener, so whether a second listener replaces the first or is
     * added beside it depends on EventMsgManager.
     */
    public void addOnEventMsgListener(EventMsgManager.OnEventMsgListener listener) {
        if (this.mEventMsgManager != null) {
            this.mEventMsgManager.setOnEventMsgListener(listener);
        }
    }

    public void removeOnEventMsgListener(EventMsgManager.OnEventMsgListener listener) {
        if (this.mEventMsgManager != null) {
            this.mEventMsgManager.removeOnEventMsgListener(listener);
        }
    }

    /**
     * This two-argument form always enqueues on the plain upload manager, whatever dir holds; only
     * the overwrite overload below routes by prefix.
     */
    public long addUploadTask(File file, String dir) {
        UploadElement uploadTask = new UploadElement(file, dir);
        return this.mUploadManager.enqueue(uploadTask);
    }

    public long addUploadTask(File file, String dir, boolean isOverwrite) {
        UploadElement uploadTask = new UploadElement(file, dir);
        uploadTask.setOverwrite(isOverwrite);
        // dir must be non-null. The prefix is the literal "safebox" followed by a backslash:
        // "safebox\photos" goes to the box manager, while "photos" or "safebox/photos" goes to the
        // plain manager.
        if (dir.startsWith("safebox\\")) {
            return this.mUploadBoxManager.enqueue(uploadTask);
        } else {
            return this.mUploadManager.enqueue(uploadTask);
        }
    }

    /**
     * The whole list is handed to the manager in one enqueue call, and the manager's long result
     * is returned unchanged.
     */
    public long addUploadTask(ArrayList<UploadElement> list) {
        return this.mUploadManager.enqueue(list);
    }

    /**
     * Loads the box upload records through the same initUploadRecord call the login flow makes
     * after its delay.
     */
    public void startBoxUpload() {
        if (this.mUploadBoxManager != null) {
            this.mUploadBoxManager.initUploadRecord();
        }
    }

    /**
     * Returns the manager's list object as-is, without copying or filtering.
     */
    public List<UploadElement> getUploadList() {
        List<UploadElement> list = null;
        list = this.mUploadManager.getTransferList();
        return list;
    }

    /**
     * The log message describes this as clearing failed tasks, and it calls clear(), a different
     * manager method from clearUpload below.
     */
    public void clearErrorUpload() {
        Log.d(TAG, "clear all error upload task");
        this.mUploadManager.clear();
    }

    /**
     * From here on, each Box method mirrors its plain counterpart but acts on mUploadBoxManager.
     */
    public void clearBoxErrorUpload() {
        Log.d(TAG, "clear all error upload task");
        this.mUploadBoxManager.clear();
    }

    public void clearUpload() {
        this.mUploadManager.clearUpload();
    }

    public void clearBoxUpload() {
        this.mUploadBoxManager.clearUpload();
    }

    public void retryUpload() {
        Log.d(TAG, "retry all error upload task");
        this.mUploadManager.retry();
    }

    public void retryBoxUpload() {
        Log.d(TAG, "retry all error upload task");
        this.mUploadBoxManager.retry();
    }

    public void continueUpload() {
        Log.d(TAG, "continue all upload task");
        this.mUploadManager.resume();
    }

    public void continueBoxUpload() {
        Log.d(TAG, "continue all upload task");
        this.mUploadBoxManager.resume();
    }

    public void pauseUpload() {
        Log.d(TAG, "pause all upload task");
        this.mUploadManager.pause();
    }

    public void pauseBoxUpload() {
        Log.d(TAG, "pause all upload task");
        this.mUploadBoxManager.pause();
    }

    /**
     * The id overloads target a single task, the ByPid overloads pass a pid to the manager's ByPid
     * methods, and the no-argument forms apply to every task.
     */
    public void continueUpload(String id) {
        Log.d(TAG, "continue upload: " + id);
        this.mUploadManager.resume(id);
    }

    public void continueBoxUpload(String id) {
        Log.d(TAG, "continue upload: " + id);
        this.mUploadBoxManager.resume(id);
    }

    public void continueUploadByPid(String pid) {
        Log.d(TAG, "continue upload: " + pid);
        this.mUploadManager.resumeByPid(pid);
    }

    public void continueBoxUploadByPid(String pid) {
        Log.d(TAG, "continue upload: " + pid);
        this.mUploadBoxManager.resumeByPid(pid);
    }

    public void pauseUpload(String id) {
        Log.d(TAG, "pause upload: " + id);
        this.mUploadManager.pause(id);
    }

    public void pauseBoxUpload(String id) {
        Log.d(TAG, "pause upload: " + id);
        this.mUploadBoxManager.pause(id);
    }

    public void pauseUploadByPid(String pid) {
        Log.d(TAG, "pause upload: " + pid);
        this.mUploadManager.pauseByPid(pid);
    }

    public void pauseBoxUploadByPid(String pid) {
        Log.d(TAG, "pause upload: " + pid);
        this.mUploadBoxManager.pauseByPid(pid);
    }

    public void cancelUpload(String id) {
        this.mUploadManager.cancel(id);
    }

    public void cancelBoxUpload(String id) {
        this.mUploadBoxManager.cancel(id);
    }

    public void cancelUploadByPid(String pid) {
        this.mUploadManager.cancelByPid(pid);
    }

    public void cancelBoxUploadByPid(String pid) {
        this.mUploadBoxManager.cancelByPid(pid);
    }

    /**
     * Cancels every plain upload; changeUser calls this on login and logout.
     */
    public void cancelUpload() {
        this.mUploadManager.cancel();
    }

    public void cancelBoxUpload() {
        this.mUploadBoxManager.cancel();
    }


    /**
     * Order matters: token refresh stops and event receiving is destroyed before changeUser
     * cancels all transfers and stops and nulls all backup managers.
     */
    public void notifyUserLogout() {
        this.mTokenManage.stop();
        this.mEventMsgManager.onDestroy();
        changeUser();
    }

    /**
     * Token refresh and event receiving start first. changeUser then clears whatever the previous
     * user left running, so the delayed block below starts from empty queues and null backup
     * managers.
     */
    public void notifyUserLogin() {
        this.mTokenManage.refreshing();
        this.mEventMsgManager.startReceive();
        changeUser();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread. The block runs 1000 ms later on that same thread.
        new Handler().postDelayed(() -> {
            // All four transfer managers reload their stored records before the five backups
            // start. Each startBackup method then decides for itself, from the current session's
            // settings, whether it actually runs.
            mUploadManager.initUploadRecord();
            mUploadBoxManager.initUploadRecord();
            mDownloadManager.initDownloadRecord();
            mDownloadBoxManager.initDownloadRecord();
            startBackupAlbum();
            startBackupVideo();
            startBackupAudio();
            startBackupWechat();
            startBackupDoc();
        }, 1000);

    }

    /**
     * Cancels all four transfer queues, plain and box, and stops all five backup types. Every
     * backup manager field is null afterwards.
     */
    public void changeUser() {
        cancelDownload();
        cancelUpload();
        cancelBoxDownload();
        cancelBoxUpload();
        stopBackupAlbum();
        stopBackupVideo();
        stopBackupAudio();
        stopBackupWechat();
        stopBackupDoc();
    }

    /**
     * Wraps the remote file and target directory in a DownloadElement and returns the value the
     * plain download manager's enqueue produces.
     */
    public long addDownloadTask(OneFile oneFile, String downloadDir) {
        DownloadElement downloadTask = new DownloadElement(oneFile, downloadDir);
        return mDownloadManager.enqueue(downloadTask);
    }

    public long addBoxDownloadTask(OneFile oneFile, String downloadDir) {
        DownloadElement downloadTask = new DownloadElement(oneFile, downloadDir);
        return mDownloadBoxManager.enqueue(downloadTask);
    }

    /**
     * Unlike addUploadTask, this always targets the box upload manager, whatever prefix dir has.
     */
    public long addBoxUploadTask(File file, String dir) {
        UploadElement uploadTask = new UploadElement(file, dir);
        return this.mUploadBoxManager.enqueue(uploadTask);
    }


    public long addBoxUploadTask(File file, String dir, boolean isOverwrite) {
        UploadElement uploadTask = new UploadElement(file, dir);
        uploadTask.setOverwrite(isOverwrite);
        return this.mUploadBoxManager.enqueue(uploadTask);
    }


    public long addBoxUploadTask(ArrayList<UploadElement> list) {
        return this.mUploadBoxManager.enqueue(list);
    }

    /**
     * Loads the box download records the same way the delayed login block does.
     */
    public void startBoxDownload() {
        if (this.mDownloadBoxManager != null) {
            this.mDownloadBoxManager.initDownloadRecord();
        }
    }

    /**
     * Like clearErrorUpload, this calls clear() and not clearDownload(), which is a separate
     * manager method.
     */
    public void clearErrorDownload() {
        Log.d(TAG, "clear all error download task");
        this.mDownloadManager.clear();
    }

    public void clearBoxErrorDownload() {
        Log.d(TAG, "clear all error download task");
        this.mDownloadBoxManager.clear();
    }

    public void clearDownload() {
        this.mDownloadManager.clearDownload();
    }

    public void clearBoxDownload() {
        this.mDownloadBoxManager.clearDownload();
    }

    public void retryDownload() {
        Log.d(TAG, "retry all error download task");
        this.mDownloadManager.retry();
    }

    public void retryBoxDownload() {
        Log.d(TAG, "retry all error download task");
        this.mDownloadBoxManager.retry();
    }

    public void continueDownload() {
        Log.d(TAG, "continue all download task");
        this.mDownloadManager.resume();
    }

    public void continueBoxDownload() {
        Log.d(TAG, "continue all download task");
        this.mDownloadBoxManager.resume();
    }

    public void pauseDownload() {
        Log.d(TAG, "pause all download task");
        this.mDownloadManager.pause();
    }

    public void pauseBoxDownload() {
        Log.d(TAG, "pause all download task");
        this.mDownloadBoxManager.pause();
    }

    /**
     * The id overloads act on one download task, while the no-argument forms above act on all of
     * them.
     */
    public void continueDownload(String id) {
        this.mDownloadManager.resume(id);
    }

    public void continueBoxDownload(String id) {
        this.mDownloadBoxManager.resume(id);
    }

    public void pauseDownload(String id) {
        Log.d(TAG, "pause download: " + id);
        this.mDownloadManager.pause(id);
    }

    public void pauseBoxDownload(String id) {
        Log.d(TAG, "pause download: " + id);
        this.mDownloadBoxManager.pause(id);
    }


    public void cancelDownload(String id) {
        this.mDownloadManager.cancel(id);
    }


    /**
     * Cancels every plain download; changeUser relies on this together with cancelBoxDownload.
     */
    public void cancelDownload() {
        this.mDownloadManager.cancel();
    }


    public void cancelBoxDownload(String id) {
        this.mDownloadBoxManager.cancel(id);
    }


    public void cancelBoxDownload() {
        this.mDownloadBoxManager.cancel();
    }

    /**
     * Returns the manager's own list without copying.
     */
    public List<DownloadElement> getDownloadList() {
        List<DownloadElement> downloadTaskList = null;
        downloadTaskList = this.mDownloadManager.getTransferList();
        return downloadTaskList;
    }

    public List<DownloadElement> getBoxDownloadList() {
        List<DownloadElement> downloadTaskList = null;
        downloadTaskList = this.mDownloadBoxManager.getTransferList();
        return downloadTaskList;
    }

    public List<UploadElement> getBoxUploadList() {
        List<UploadElement> uploadTaskList = null;
        uploadTaskList = this.mUploadBoxManager.getTransferList();
        return uploadTaskList;
    }

    // 备份
    public void startBackupAlbum() {
        // The session is read fresh on every call. A null session, null settings or an enabled
        // album flag all start the backup, and a possibly null session is passed to the new
        // manager.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // 当loginSession.getBackupSettings();数据为null时，默认开启相册备份
        if (null == loginSession || null == loginSession.getBackupSettings() || loginSession.getBackupSettings().getAutoBackupAlbum()) {
            Log.d(TAG, "======Start BackupAlbum=======");
            // Any running album manager is cancelled and replaced, so calling this twice restarts
            // the backup instead of running two managers side by side.
            if (mBackupAlbumManager != null) {
                mBackupAlbumManager.cancel();
                mBackupAlbumManager = null;
            }
            mBackupAlbumManager = new BackupAlbumManager(loginSession, context);
            mBackupAlbumManager.startBackup();
        } else {
            Log.e(TAG, "Do not open auto backup photo");
        }
    }

    /**
     * Requires a logged-in session with user and device info. It stops the manager, resets the
     * stored album records with type 1 for this uid and sn, then starts a fresh manager.
     */
    public void resetBackupAlbum() {
        stopBackupAlbum();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        BackupFileDao.resetBackupAlbum(loginSession.getUserInfo().getUid(), loginSession.getDeviceInfo().getSn(), 1);
        startBackupAlbum();
    }

    public void stopBackupAlbum() {
        if (mBackupAlbumManager != null) {
            mBackupAlbumManager.cancel();
            mBackupAlbumManager = null;
        }
    }

    /**
     * Stops one file's backup inside the running manager; the manager itself stays alive and
     * non-null.
     */
    public void stopBackupAlbum(BackupFile backupFile) {
        if (mBackupAlbumManager != null) {
            mBackupAlbumManager.stopBackup(backupFile);
        }
    }

    public void addBackupAlbum(String path) {
        if (mBackupAlbumManager != null) {
            mBackupAlbumManager.addBackup(path);
        }
    }

    /**
     * Returns 0 while no album manager exists; otherwise returns the manager's task total, which
     * can differ from the list size below.
     */
    public int getAblumBackupTotal() {
        if (mBackupAlbumManager == null) {
            return 0;
        }
        return mBackupAlbumManager.getTaskTotal();
    }

    /**
     * Counts the entries currently in the manager's transfer list, not its overall task total.
     */
    public int getAlbumBackupListSize() {
        if (mBackupAlbumManager == null) {
            return 0;
        }
        return mBackupAlbumManager.getTransferList().size();
    }

    /**
     * Returns null rather than an empty list when no manager exists, so callers must check for
     * null.
     */
    public List<UploadElement> getAlbumBackupList() {
        if (mBackupAlbumManager == null) {
            return null;
        }
        return mBackupAlbumManager.getTransferList();
    }

    /**
     * Despite the general name, this pause and continueBackup below affect only the album manager.
     */
    public void pauseBackup() {
        Log.d(TAG, "pause all backup task");
        if (mBackupAlbumManager != null) {
            mBackupAlbumManager.pause();
        }
    }

    public void continueBackup() {
        Log.d(TAG, "continue all backup task");
        if (mBackupAlbumManager != null) {
            mBackupAlbumManager.resume();
        }
    }

    /**
     * Follows the same pattern as the album backup: a missing session or settings, or an enabled
     * video flag, replaces any existing manager with a new one.
     */
    public void startBackupVideo() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // 当loginSession.getBackupSettings();数据为null时，默认开启视频备份
        if (null == loginSession || null == loginSession.getBackupSettings() || loginSession.getBackupSettings().getAutoBackupVideo()) {
            Log.d(TAG, "======Start BackupAlbum=======");
            if (mBackupVideoManager != null) {
                mBackupVideoManager.cancel();
                mBackupVideoManager = null;
            }
            mBackupVideoManager = new BackupVideoManager(loginSession, context);
            mBackupVideoManager.startBackup();
        } else {
            Log.e(TAG, "Do not open auto backup video");
        }
    }

    /**
     * Audio backup is enabled by default under the same null rules, and any previous manager is
     * replaced.
     */
    public void startBackupAudio() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // 当loginSession.getBackupSettings();数据为null时，默认开启音频备份
        if (null == loginSession || null == loginSession.getBackupSettings() || loginSession.getBackupSettings().getAutoBackupAudio()) {
            Log.d(TAG, "======Start BackupAlbum=======");
            if (mBackupAudioManager != null) {
                mBackupAudioManager.cancel();
                mBackupAudioManager = null;
            }
            mBackupAudioManager = new BackupAudioManager(loginSession, context);
            mBackupAudioManager.startBackup();
        } else {
            Log.e(TAG, "Do not open auto backup audio");
        }
    }

    /**
     * Document backup is enabled by default under the same null rules, and any previous manager is
     * replaced.
     */
    public void startBackupDoc() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // 当loginSession.getBackupSettings();数据为null时，默认开启文档备份
        if (null == loginSession || null == loginSession.getBackupSettings() || loginSession.getBackupSettings().getAutoBackupDoc()) {
            Log.d(TAG, "======Start BackupDoc=======");
            if (mBackupDocManager != null) {
                mBackupDocManager.cancel();
                mBackupDocManager = null;
            }
            mBackupDocManager = new BackupDocManager(loginSession, context);
            mBackupDocManager.startBackup();
        } else {
            Log.e(TAG, "Do not open auto backup doc");
        }
    }

    /**
     * Cancels and nulls the manager, so the video getters below fall back to 0 and false.
     */
    public void stopBackupVideo() {
        if (mBackupVideoManager != null) {
            mBackupVideoManager.cancel();
            mBackupVideoManager = null;
        }
    }

    public void stopBackupAudio() {
        if (mBackupAudioManager != null) {
            mBackupAudioManager.cancel();
            mBackupAudioManager = null;
        }
    }

    public void stopBackupDoc() {
        if (mBackupDocManager != null) {
            mBackupDocManager.cancel();
            mBackupDocManager = null;
        }
    }

    public void stopBackupWechat() {
        if (mBackupWechatManager != null) {
            mBackupWechatManager.cancel();
            mBackupWechatManager = null;
        }
    }

    /**
     * Stops only the given wechat file type; the wechat manager stays in place.
     */
    public void stopBackupWechat(LocalFileType type) {
        if (mBackupWechatManager != null) {
            mBackupWechatManager.stopBackup(type);
        }
    }

    public void stopBackupVideo(BackupFile backupFile) {
        if (mBackupVideoManager != null) {
            mBackupVideoManager.stopBackup(backupFile);
        }
    }

    public void stopBackupAudio(BackupFile backupFile) {
        if (mBackupAudioManager != null) {
            mBackupAudioManager.stopBackup(backupFile);
        }
    }

    public void stopBackupDoc(BackupFile backupFile) {
        if (mBackupDocManager != null) {
            mBackupDocManager.stopBackup(backupFile);
        }
    }

    /**
     * Despite its name, this returns a count, the size of the video transfer list, and 0 when no
     * manager exists.
     */
    public int getBackupVideoList() {
        if (mBackupVideoManager == null) {
            return 0;
        }
        return mBackupVideoManager.getTransferList().size();
    }

    public int getBackupVideoTotal() {
        if (mBackupVideoManager == null) {
            return 0;
        }
        return mBackupVideoManager.getTaskTotal();
    }

    public void addBackupVideo(String path) {
        if (mBackupVideoManager != null) {
            mBackupVideoManager.addBackup(path);
        }
    }

    public void addBackupAudio(String path) {
        if (mBackupAudioManager != null) {
            mBackupAudioManager.addBackup(path);
        }
    }

    public void addBackupDoc(String path) {
        if (mBackupDocManager != null) {
            mBackupDocManager.addBackup(path);
        }
    }

    /**
     * A missing manager counts as not backing up.
     */
    public boolean isBackingUpVideo() {
        return mBackupVideoManager != null ? mBackupVideoManager.isBackingUp() : false;
    }

    public boolean isAlbumBackingUp() {
        return mBackupAlbumManager != null ? mBackupAlbumManager.isBackingUp() : false;
    }

    public boolean isBackingUpAudio() {
        return mBackupAudioManager != null ? mBackupAudioManager.isBackingUp() : false;
    }

    public boolean isDocBackingUp() {
        return mBackupDocManager != null ? mBackupDocManager.isBackingUp() : false;
    }

    /**
     * Checks only album, audio, video and doc; wechat backup does not count toward this result.
     */
    public boolean isBackupping() {
        return isAlbumBackingUp() || isBackingUpAudio() || isBackingUpVideo() || isDocBackingUp();
    }

    public void pauseBackupVideo() {
        Log.d(TAG, "pause all backup video task");
        if (mBackupVideoManager != null) {
            mBackupVideoManager.pause();
        }
    }

    public void pauseBackupAudio() {
        Log.d(TAG, "pause all backup task");
        if (mBackupAudioManager != null) {
            mBackupAudioManager.pause();
        }
    }

    public void pauseBackupDoc() {
        Log.d(TAG, "pause all backup task");
        if (mBackupDocManager != null) {
            mBackupDocManager.pause();
        }
    }

    /**
     * Unlike the other continue methods, this sets status 1 on the current manager and then calls
     * resetBackupVideo. That cancels and discards this same manager, resets the video records and
     * builds a new one.
     */
    public void continueBackupVideo() {
        Log.d(TAG, "continue all backup video task");
        if (mBackupVideoManager != null) {
            mBackupVideoManager.setBackupStatus(1);
        }
        resetBackupVideo();
    }

    public void continueBackupAudio() {
        Log.d(TAG, "continue all backup task");
        if (mBackupAudioManager != null) {
            mBackupAudioManager.resume();
        }
    }

    public void continueBackupDoc() {
        Log.d(TAG, "continue all backup task");
        if (mBackupDocManager != null) {
            mBackupDocManager.resume();
        }
    }

    /**
     * Same stop, reset and start sequence as resetBackupAlbum, but passes type 2, with the same
     * logged-in session requirement.
     */
    public void resetBackupVideo() {
        stopBackupVideo();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        BackupFileDao.resetBackupAlbum(loginSession.getUserInfo().getUid(), loginSession.getDeviceInfo().getSn(), 2);
        startBackupVideo();
    }

    /**
     * Audio reset passes type 3 to the same DAO method, then restarts audio backup.
     */
    public void resetBackupAudio() {
        stopBackupAudio();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        BackupFileDao.resetBackupAlbum(loginSession.getUserInfo().getUid(), loginSession.getDeviceInfo().getSn(), 3);
        startBackupAudio();
    }

    /**
     * Document reset passes type 4 to the same DAO method, then restarts document backup.
     */
    public void resetBackupDoc() {
        stopBackupDoc();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        BackupFileDao.resetBackupAlbum(loginSession.getUserInfo().getUid(), loginSession.getDeviceInfo().getSn(), 4);
        startBackupDoc();
    }

    /*************************************微信相关**************************************/

    public void startBackupWechat() {
        // Unlike the other backup types, wechat backup is opt-in. It starts only when a session
        // and settings exist and the wechat flag is true; otherwise no manager is created.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (null != loginSession && null != loginSession.getBackupSettings() && loginSession.getBackupSettings().getAutoBackupWechat()) {
            Log.d(TAG, "======Start Backup Wechat =======");
            if (mBackupWechatManager != null) {
                mBackupWechatManager.cancel();
                mBackupWechatManager = null;
            }
            mBackupWechatManager = new BackupWechatManager(loginSession, context);
            mBackupWechatManager.startBackup();
        } else {
            Log.e(TAG, "Do not open auto backup wechat");
        }
    }

    /**
     * Adds a whole LocalFileType category to the running wechat manager; nothing happens if wechat
     * backup was never started.
     */
    public void addBackupWechatType(LocalFileType type) {
        if (mBackupWechatManager != null) {
            mBackupWechatManager.addBackup(type);
        }
    }

    public void continueBackupWechat() {
        Log.d(TAG, "continue all backup task");
        if (mBackupWechatManager != null) {
            mBackupWechatManager.resume();
        }
    }

    public void pauseBackupWechat() {
        Log.d(TAG, "pause all backup task");
        if (mBackupWechatManager != null) {
            mBackupWechatManager.pause();
        }
    }

    /**
     * Returns a count, not a list: the size of the wechat transfer list, or 0 without a manager.
     */
    public int getBackupWechatList() {
        if (mBackupWechatManager == null) {
            return 0;
        }
        return mBackupWechatManager.getTransferList().size();
    }

    /**
     * Each speed getter returns 0 when its manager is null; otherwise it returns the manager's
     * getSpeedBackup value.
     */
    public long getBackupAudioSpeed() {
        if (mBackupAudioManager == null) {
            return 0;
        }
        return mBackupAudioManager.getSpeedBackup();
    }

    public long getBackupDocSpeed() {
        return mBackupDocManager == null ? 0 : mBackupDocManager.getSpeedBackup();
    }

    public long getBackupWechatSpeed() {
        return mBackupWechatManager == null ? 0 : mBackupWechatManager.getSpeedBackup();
    }

    public long getAlbumBackupSpeed() {
        return mBackupAlbumManager == null ? 0 : mBackupAlbumManager.getSpeedBackup();
    }

    public long getBackupVideoSpeed() {
        return mBackupVideoManager == null ? 0 : mBackupVideoManager.getSpeedBackup();
    }

    public int getDocBackupListSize() {
        if (mBackupDocManager == null) {
            return 0;
        }
        return mBackupDocManager.getTransferList().size();
    }

    public int getBackupAudioList() {
        if (mBackupAudioManager == null) {
            return 0;
        }
        return mBackupAudioManager.getTransferList().size();
    }

    public int getDocBackupTotal() {
        if (mBackupDocManager == null) {
            return 0;
        }
        return mBackupDocManager.getTaskTotal();
    }

    public int getBackupAudioTotal() {
        if (mBackupAudioManager == null) {
            return 0;
        }
        return mBackupAudioManager.getTaskTotal();
    }

    /**
     * Returns 0 when wechat backup was never started or has been stopped.
     */
    public int getBackupWechatTotal() {
        if (mBackupWechatManager == null) {
            return 0;
        }
        return mBackupWechatManager.getTaskTotal();
    }

    /**
     * Returns null rather than an empty list when no doc manager exists.
     */
    public List<UploadElement> getDocBackupList() {
        if (mBackupDocManager == null) {
            return null;
        }
        return mBackupDocManager.getTransferList();
    }

    public boolean isBackingUpWechat() {
        if (mBackupWechatManager != null) {
            return mBackupWechatManager.isBackingUp();
        } else {
            return false;
        }
    }
}
