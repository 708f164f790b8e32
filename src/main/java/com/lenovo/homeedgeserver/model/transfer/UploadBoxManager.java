/*
 * Runs uploads as one shared instance: callers add UploadElement tasks to transferList, and a
 * background dispatcher thread scans that list for WAIT entries and starts one UploadFileThread
 * per entry until getConcurrent threads are running. Each upload thread reports back through a
 * result listener, which frees its slot, drops completed entries and wakes the dispatcher to fill
 * the slot. Pause, cancel and resume work by changing element states and by stopping or waking
 * threads; the dispatcher only ever starts entries in WAIT. The dispatcher's mUploadList is the
 * same object as transferList, so both sides lock and wait on that one list.
 */
package com.lenovo.homeedgeserver.model.transfer;

import android.util.Log;

import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 上传管理类（单例）<br/>
 * 任务添加 -> 加入上传离列 ->  上传队列活动 -> 上传任务排列 -> 上传任务完成
 */
public class UploadBoxManager extends BaseTransferManager<UploadElement> {
    private static final String LOG_TAG = UploadBoxManager.class.getSimpleName();
    /**
     * Created when the class loads, so the dispatcher thread is started by the constructor on
     * first use of the class.
     */
    private static final UploadBoxManager INSTANCE = new UploadBoxManager();
    private final HandlerQueueThread handlerQueueThread;
    /**
     * Handed to every UploadFileThread the dispatcher starts and called with the element once its
     * upload ends. The slot is freed first, whatever the outcome; only COMPLETE elements leave the
     * list, so FAILED or other states stay listed for retry or clear.
     */
    private final OnTransferResultListener<UploadElement> mUploadResultListener = new OnTransferResultListener<UploadElement>() {
        @Override
        public void onResult(UploadElement element) {
            LogUtils.log(LogLevel.ERROR, IS_LOG, LOG_TAG, "Upload file[" + element.getSrcName() + "] Result: " + element.getState());

            // 移出上传队列，无论成败
            handlerQueueThread.notifyStopUploadTask(element);

            synchronized (transferList) {
                // 移出列表
                element.setTime(System.currentTimeMillis());
                TransferState state = element.getState();
                if (state == TransferState.COMPLETE) {
                    transferList.remove(element);
                    notifyTransferComplete(element);
                    notifyTransferCount();
                } else {
                    LogUtils.log(LogLevel.ERROR, IS_LOG, LOG_TAG, "Upload Exception: " + state);
                }
            }
            // An interrupt during this short pause is only printed; the dispatcher is still woken
            // afterwards.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Wakes the dispatcher so a WAIT element can take the freed slot.
            handlerQueueThread.notifyNewUploadTask();
        }
    };

    protected UploadBoxManager() {
        super(false, 3);

        // Passes the shared transferList, so the manager and the dispatcher synchronize on the
        // same list object.
        handlerQueueThread = new HandlerQueueThread(transferList, mUploadResultListener);
        if (!handlerQueueThread.isRunning) {
            handlerQueueThread.start();
        }
    }

    public static UploadBoxManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the element's hashCode as a handle, or -1 for null input or when add refuses the
     * element. The dispatcher is woken, but it starts the element only if its state is WAIT when
     * the list is scanned.
     */
    @Override
    public int enqueue(UploadElement element) {
        if (element == null) {
            LogUtils.log(LogLevel.ERROR, IS_LOG, LOG_TAG, "Upload element is null");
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

    /**
     * Batch form: returns 1 on success rather than a handle, and -1 when EmptyUtils reports the
     * list empty or when addAll leaves the list unchanged.
     */
    public int enqueue(ArrayList<UploadElement> elements) {
        if (EmptyUtils.isEmpty(elements)) {
            LogUtils.log(LogLevel.ERROR, IS_LOG, LOG_TAG, "Upload element is null");
            return -1;
        }
        synchronized (transferList) {
            if (transferList.addAll(elements)) {
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();

                return 1;
            }
        }
        return -1;
    }

    /**
     * Looks the element up by source path. A running element has its thread stopped before
     * removal, and the dispatcher is woken only in that case, because only then was a slot freed.
     * Returns the hashCode, or -1 if the element is not found or not removed.
     */
    @Override
    public int cancel(String key) {
        UploadElement element = findElement(key);
        if (element != null) {
            // 正在上传，需暂停上传线程
            boolean isStart = element.getState() == TransferState.START;
            if (isStart) {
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
    public boolean cancel() {
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Remove all Upload tasks");

        // 停止所有上传线程
        handlerQueueThread.stopAllUploadThread();

        synchronized (transferList) {
            transferList.clear();
        }
        notifyTransferCount();

        return true;
    }

    @Override
    public boolean pause(String key) {
        UploadElement element = findElement(key);
        if (element == null) {
            return false;
        }

        boolean isStart = element.getState() == TransferState.START;

        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Pause Upload: " + key + "; state: " + element.getState());
        // 正在上传，需暂停上传线程
        if (isStart) {
            if (handlerQueueThread != null) {
                handlerQueueThread.stopUploadThread(element);
            }
        }
        element.setState(TransferState.PAUSE);
        if (isStart) {
            handlerQueueThread.notifyNewUploadTask();
        }

        return true;
    }

    @Override
    public boolean pause() {
        handlerQueueThread.stopAllUploadThread();
        return true;
    }

    @Override
    public boolean resume(String key) {
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue Upload: " + key);
        UploadElement element = findElement(key);
        if (element == null) {
            return false;
        }

        // A running element keeps its state; any other becomes WAIT. The dispatcher starts the
        // element on a later scan if a slot is free.
        synchronized (transferList) {
            if (element.getState() != TransferState.START) {
                element.setState(TransferState.WAIT);
            }
        }
        handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    @Override
    public boolean retry() {
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue all Uploads");
        if (transferList != null) {
            synchronized (transferList) {
                int startCount = 0;
                for (UploadElement element : transferList) {
                    if (element.getState() == TransferState.START) {
                        startCount++;
                    } else if (element.getState() == TransferState.FAILED) {
                        element.setState(TransferState.WAIT);
                    }
                }
                if (startCount < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    @Override
    public boolean resume() {
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue all Uploads");
        if (transferList != null) {
            synchronized (transferList) {
                int startCount = 0;
                for (UploadElement element : transferList) {

                    element.setOffset(element.getOffset());

                    if (element.getState() == TransferState.START) {
                        startCount++;
                    } else {
                        element.setState(TransferState.WAIT);
                    }
                }
                if (startCount < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
            if (transferList.size() == 0) {
                initUploadRecord();
            }
        } else {
            initUploadRecord();
        }

        return true;
    }

    @Override
    public boolean clear() {
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue all Uploads");
        if (transferList != null) {
            synchronized (transferList) {
                for (Iterator<UploadElement> iterator = transferList.iterator(); iterator.hasNext(); ) {
                    UploadElement element = iterator.next();
                    if (element.getState() == TransferState.FAILED) {
                        iterator.remove();
                    }
                }
            }
            notifyTransferCount();
        }
        return true;
    }

    /**
     * 查看上传列表，如果找不到返回null
     *
     * @param key key
     * @return 上传任务
     */
    @Override
    public UploadElement findElement(String key) {
        // The key is compared with getSrcPath, which for UploadElement is the local file path, so
        // the first element uploading that file is returned.
        for (UploadElement element : transferList) {
            if (element.getSrcPath().equals(key)) {
                return element;
            }
        }
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Can't find element: " + key);
        return null;
    }

    /**
     * 查看上传列表，如果找不到返回null
     *
     * @param pid 任务pid
     * @return 上传任务
     */
    public UploadElement findElementByPid(String pid) {
        for (UploadElement element : transferList) {
            // Elements with an empty pid are skipped, so they are never matched by pid.
            if (!EmptyUtils.isEmpty(element.getPid()) && element.getPid().equals(pid)) {
                return element;
            }
        }
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Can't find element: " + pid);
        return null;
    }

    @Override
    public List<UploadElement> getTransferList() {
        // Returns a snapshot: a list pre-filled with nulls to the current size, then overwritten
        // by Collections.copy, which needs the destination to be at least as long as the source.
        // Later list changes do not affect the copy, though the elements themselves are shared.
        synchronized (transferList) {
            ArrayList<UploadElement> newList = new ArrayList<>(Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(newList, transferList);
            return newList;
        }
    }

    @Override
    public void onDestroy() {
        notifyTransferCount();
        // Clears the dispatcher's running flag, stops all upload threads and interrupts the
        // dispatcher so that its waits end.
        handlerQueueThread.stopThread();
    }

    /**
     * 上传任务工作线程
     */
    private class HandlerQueueThread extends Thread {
        private final String TAG = HandlerQueueThread.class.getSimpleName();
        private final List<UploadElement> mUploadList;
        private final List<UploadFileThread> mThreadList;
        private final OnTransferResultListener<UploadElement> listener;
        /**
         * Volatile so that a stop request made from another thread is seen by the run loop.
         */
        private volatile boolean isRunning = false;
        /**
         * Set under the mUploadList lock and cleared by run after its wait, so a wake-up sent
         * while the dispatcher is busy elsewhere is not lost.
         */
        private boolean hasNewTask = false;

        public HandlerQueueThread(List<UploadElement> mUploadList, OnTransferResultListener<UploadElement> listener) {
            this.mUploadList = mUploadList;
            this.mThreadList = new ArrayList<>();
            this.listener = listener;
        }

        /**
         * 停止所有上传线程
         */
        private synchronized void stopAllUploadThread() {
            // Holds this thread's monitor so the notify reaches the slot wait in run. Every thread
            // is stopped and removed, then every listed element, whatever its state, is set to
            // PAUSE so the dispatcher will not restart it.
            LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "Stop current Upload thread");
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> iterator = mThreadList.iterator(); iterator.hasNext(); ) {
                    UploadFileThread thread = iterator.next();
                    thread.stopUpload();
                    iterator.remove();
                }
                notify();
            }
            synchronized (mUploadList) {
                for (UploadElement element : mUploadList) {
                    element.setState(TransferState.PAUSE);
                }
            }
        }

        /**
         * 停止指定上传线程
         *
         * @param element 上传任务
         */
        private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "Stop current Upload thread");
            // Matches by pid when both the thread's element and the given element have one, and
            // otherwise by object identity; only the first match is stopped. Removing it and
            // notifying lets a dispatcher blocked on full slots go on.
            synchronized (mThreadList) {
                Iterator<UploadFileThread> iterator = mThreadList.iterator();
                Log.d(TAG, "stopUploadThread: mThreadList size is  == " + mThreadList.size());
                while (iterator.hasNext()) {
                    UploadFileThread thread = iterator.next();
                    Log.d(TAG, "stopUploadThread: thread.getElement().getSrcName() == " + thread.getElement().getSrcName());
                    Log.d(TAG, "stopUploadThread: element.getSrcName() ============== " + element.getSrcName());
                    if (!EmptyUtils.isEmpty(thread.getElement().getPid()) && !EmptyUtils.isEmpty(element.getPid())) {
                        if (thread.getElement().getPid().equals(element.getPid())) {
                            thread.stopUpload();
                            iterator.remove();
                            notify();
                            break;
                        }
                    } else {
                        if (thread.getElement() == element) {
                            thread.stopUpload();
                            iterator.remove();
                            notify();
                            break;
                        }

                    }

                }
            }
        }

        /**
         * handle thread 从挂起状态重新启动
         */
        public void notifyNewUploadTask() {
            // Setting hasNewTask before notify means run still sees the change even if it is not
            // yet waiting on mUploadList.
            synchronized (mUploadList) {
                hasNewTask = true;
                mUploadList.notify();
                LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "Notify Upload list");
            }
        }

        /**
         * Upload完成任务出列
         */
        public void notifyStopUploadTask(UploadElement element) {
            // Removes the finished element's thread by identity if it is still listed (a paused or
            // cancelled one was already removed), then notifies this monitor so a dispatcher
            // waiting for a slot rechecks the count.
            synchronized (this) {
                synchronized (mThreadList) {
                    for (Iterator<UploadFileThread> iterator = mThreadList.iterator(); iterator.hasNext(); ) {
                        UploadFileThread thread = iterator.next();
                        if (thread.getElement() == element) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                synchronized (this) {
                    LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "Notify new Upload task: " + getClass().getSimpleName());
                    LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "上传任务数： " + mThreadList.size());
                    notify();
                }
            }
        }

        @Override
        public void run() {
            // Each pass waits for a slot if all are busy, then waits for a list change (unless one
            // is already pending) before scanning. Both are needed before new uploads start.
            while (isRunning) {
                synchronized (this) {
                    // Loops on the count rather than trusting a single notify; an interrupt from
                    // stopThread is printed and the loop then exits because isRunning is false.
                    while (isRunning && mThreadList.size() >= getConcurrent()) {
                        try {
                            LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "##### waiting for Upload task stop #####");
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "##### waiting for Upload list changed #####");
                    synchronized (mUploadList) {
                        // An interrupt from stopThread leaves through the catch and continue,
                        // after which the outer loop ends because isRunning is false.
                        while (!hasNewTask && isRunning) {
                            mUploadList.wait();
                        }
                        hasNewTask = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "###########################");
                if (mThreadList.size() >= getConcurrent()) {
                    continue;
                }
                synchronized (mUploadList) {
                    synchronized (mThreadList) {
                        for (Iterator<UploadElement> iterator = mUploadList.iterator(); iterator.hasNext(); ) {
                            UploadElement element = iterator.next();

                            // Only WAIT elements are started, in list order, so earlier entries go
                            // first; PAUSE, FAILED and START entries are passed over.
                            if (element.getState() == TransferState.WAIT) {
                                LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "开始上传： " + element.getSrcName());
                                // Each thread gets the login session current at start time and the
                                // shared result listener, which later frees its slot.
                                UploadFileThread thread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(), listener);
                                thread.start();

                                element.setState(TransferState.START);

                                mThreadList.add(thread);
                                LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "上传任务数： " + mThreadList.size());
                                // Stops the scan once the limit is reached. Example: with a limit
                                // of 3, one running thread and four WAIT entries, two are started,
                                // the scan stops, and the other two stay WAIT for later slots.
                                if (mThreadList.size() >= getConcurrent()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public synchronized void start() {
            // Guarded so a second call does not make Thread.start throw
            // IllegalThreadStateException; isRunning is set before the thread runs so that the run
            // loop is entered.
            if (!isRunning) {
                isRunning = true;
                super.start();
            }
        }

        public void stopThread() {
            // The flag is cleared first so every loop in run exits once it wakes; the interrupt
            // then breaks any wait.
            isRunning = false;
            stopAllUploadThread();
            interrupt();
        }
    }

    public void clearUpload() {
        // Unlike cancel(), this also deletes the stored upload rows for the logged-in user and
        // device, using the same arguments that initUploadRecord reads with.
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Remove all Upload tasks");

        // 停止所有上传线程
        handlerQueueThread.stopAllUploadThread();

        // 移出本地的所有上传任务
        synchronized (transferList) {
            synchronized (transferList) {
                transferList.clear();
            }
            // 删除数据库中的上传记录
            SafeBoxTransferDao.clear(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(), LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn()
                    , 2, false);
        }

        notifyTransferCount();
    }

    public void initUploadRecord() {
        // Rebuilds queue entries from stored upload rows for the logged-in user and device. Rows
        // whose local source file no longer exists are skipped. Each rebuilt element keeps the
        // stored id, pid and length, has overwrite off, and wakes the dispatcher once it is added.
        List<SafeBoxTrans> list = SafeBoxTransferDao.all(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(), LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn()
                , 2, false);
        Log.d("==========", "initUploadRecord: " + list.toString());
        for (SafeBoxTrans trans : list) {
            File localFile = new File(trans.getSrcPath());
            if (localFile.exists()) {
                UploadElement uploadElement = new UploadElement(localFile, trans.getToPath());
                uploadElement.setId(trans.getId());
                uploadElement.setPid(trans.getPid());
                uploadElement.setOverwrite(false);
                uploadElement.setLength(trans.getLength());
                synchronized (transferList) {
                    if (transferList.add(uploadElement)) {
                        handlerQueueThread.notifyNewUploadTask();
                        notifyTransferCount();
                    }
                }
            }
        }

    }

    /**
     * 通过pid取消上传
     */
    public void cancelByPid(String pid) {
        // Same steps as cancel(String), but the lookup is by pid and nothing is returned.
        UploadElement element = findElementByPid(pid);
        if (element != null) {
            // 正在上传，需暂停上传线程
            boolean isStart = element.getState() == TransferState.START;
            if (isStart) {
                handlerQueueThread.stopUploadThread(element);
            }
            synchronized (transferList) {
                if (transferList.remove(element)) {
                    if (isStart) {
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                    element.hashCode();
                }
            }
        }
    }

    /**
     * 通过pid暂停上传
     */
    public void pauseByPid(String pid) {
        // Same as pause(String) but looked up by pid; an unknown pid is ignored.
        UploadElement element = findElementByPid(pid);
        if (element == null) {
            return;
        }

        boolean isStart = element.getState() == TransferState.START;

        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Pause Upload: " + pid + "; state: " + element.getState());
        // 正在上传，需暂停上传线程
        if (isStart) {
            handlerQueueThread.stopUploadThread(element);
        }
        element.setState(TransferState.PAUSE);
        if (isStart) {
            handlerQueueThread.notifyNewUploadTask();
        }

    }

    /**
     * 通过pid继续上传
     */
    public void resumeByPid(String pid) {
        LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue Upload: " + pid);
        // A running element keeps its state; any other becomes WAIT. Then the dispatcher is woken.
        UploadElement element = findElementByPid(pid);
        if (element == null) {
            return;
        }

        synchronized (transferList) {
            if (element.getState() != TransferState.START) {
                element.setState(TransferState.WAIT);
            }
        }
        handlerQueueThread.notifyNewUploadTask();
    }


}
