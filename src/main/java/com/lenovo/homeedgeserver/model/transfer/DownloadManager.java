/*
 * Keeps one shared queue of download elements and runs at most getConcurrent() of them at once,
 * each on its own DownloadFileThread started by an inner queue thread. Public calls such as
 * enqueue, pause, resume, retry and cancel change element states while holding the transferList
 * lock, then wake the queue thread. The queue thread waits for a free slot and a change signal,
 * then starts a worker for each WAIT element in list order. When a worker ends, the result
 * listener frees its slot, removes COMPLETE elements and triggers another scan. Pause and resume
 * states are also written to the transfer history table for the logged-in user and device.
 */
package com.lenovo.homeedgeserver.model.transfer;

import android.util.Log;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;
import com.lenovo.homeedgeserver.utils.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 下载文件管理类
 */
public class DownloadManager extends BaseTransferManager<DownloadElement> {

  private static final String LOG_TAG = DownloadManager.class.getSimpleName();
  /**
   * Created in the static initializer when the class loads, so getInstance never returns null and
   * the queue thread is already running by the time any caller gets the instance.
   */
  private static DownloadManager INSTANCE;
  /**
   * Shares transferList with this manager and owns the list of running workers; it is created and
   * started once, in the constructor.
   */
  private HandlerQueueThread handlerQueueThread;

  static {
    INSTANCE = new DownloadManager();
  }

  protected DownloadManager() {
    super(true, 3);
    // mDownloadResultListener is an instance field initializer, so it has already run after
    // super() and is non-null when passed here.
    handlerQueueThread = new HandlerQueueThread(transferList, mDownloadResultListener);
    if (handlerQueueThread != null && !handlerQueueThread.isRunning) {
      // The new thread finds no workers, so it goes straight to waiting for a change signal and
      // stays idle until the first enqueue or initDownloadRecord.
      handlerQueueThread.start();
    }
  }

  /**
   * 获取DownloadManager实例对象
   */
  public static DownloadManager getInstance() {
    return INSTANCE;
  }

  /**
   * 取消文件下载
   *
   * @return 移除成功时返回元素的hashCode，否则返回-1
   */
  @Override
  public int cancel(String srcPath) {
    // A running element's worker is stopped and dropped from the worker list before the element
    // leaves the queue. The queue thread is then woken so the freed slot can go to the next WAIT
    // element. The result is -1 when no element has that path or removal fails.
    DownloadElement element = findElement(srcPath);
    if (element != null) {
      if (element.getState() == TransferState.START) {
        if (handlerQueueThread != null) {
          handlerQueueThread.stopDownloadThread(element);
        }
      }
      //同步执行
      synchronized (transferList) {
        if (transferList.remove(element)) {
          handlerQueueThread.notifyNewDownloadTask();
          notifyTransferCount();
          return element.hashCode();
        }
      }
    }
    return -1;
  }

  /**
   * 取消全部下载文件，包括等待执行的下载文件
   *
   * @return 总是返回true
   */
  @Override
  public boolean cancel() {
    // stopAllDownloadThread first marks every element PAUSE, and then the whole list is cleared
    // anyway. History records are left alone, unlike in clearDownload.
    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Remove all download tasks");
    if (handlerQueueThread != null) {
      handlerQueueThread.stopAllDownloadThread();
    }
    synchronized (transferList) {
      transferList.clear();
    }

    notifyTransferCount();
    return true;
  }

  @Override
  public boolean clear() {
    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue all Uploads");
    if (transferList == null) {
      return true;
    }

    // Only FAILED elements are removed; waiting, paused and running ones stay, and no transfer
    // count notification is sent.
    synchronized (transferList) {
      Iterator<DownloadElement> iterator = transferList.iterator();
      while (iterator.hasNext()) {
        DownloadElement element = iterator.next();
        if (element.getState() == TransferState.FAILED) {
          iterator.remove();
        }
      }
    }
    return true;
  }

  /**
   * 清空下载任务
   */
  public boolean clearDownload() {

    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Remove all downloadind tasks");
    if (handlerQueueThread != null) {
      handlerQueueThread.stopAllDownloadThread();
    }
    synchronized (transferList) {
      transferList.clear();
      try {
        // Deletes this user's and device's history records, using the same 1 and false arguments
        // that initDownloadRecord reads with. Any exception, including one from a missing session,
        // is printed and ignored after the in-memory list has already been cleared.
        TransferHistoryDao.clear(LoginManage.getInstance().getLoginSession().getUserInfo().getUid()
                .intValue(),
            LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn(), 1,
            false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    notifyTransferCount();
    return true;
  }

  /**
   * 添加到下载队列中
   */
  @Override
  public int enqueue(DownloadElement element) {
    if (element == null) {
      LogUtils.log(LogLevel.ERROR, IS_LOG, LOG_TAG, "Download element is null");
      return -1;
    }
    //同步操作
    synchronized (transferList) {
      // No check is made for an element with the same srcPath, so a second one can be queued and
      // findElement returns only the first.
      if (transferList.add(element)) {
        handlerQueueThread.notifyNewDownloadTask();
        notifyTransferCount();
        return element.hashCode();
      }
    }

    return -1;
  }

  @Override
  public DownloadElement findElement(String srcPath) {
    synchronized (transferList) {
      for (DownloadElement ele : transferList) {
        // Paths are compared with equals on each element's srcPath, which must be non-null; the
        // first match in list order wins.
        if (ele.getSrcPath().equals(srcPath)) {
          return ele;
        }
      }
    }
    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Can't find element: " + srcPath);
    return null;
  }

  @Override
  public List<DownloadElement> getTransferList() {
    synchronized (transferList) {
      // Pre-fills a list with nulls of the queue's size because Collections.copy needs a
      // destination at least as long as the source. This returns a snapshot taken under the lock
      // that callers can iterate without locking.
      ArrayList al = new ArrayList<>(Arrays.asList(new DownloadElement[transferList.size()]));
      Collections.copy(al, transferList);
      return al;
    }
  }

  /**
   * 初始化传输记录
   */
  public void initDownloadRecord() {
    // Needs a session with user and device info, or a NullPointerException is thrown. Each stored
    // record becomes an element: status 0 becomes PAUSE and any other status becomes WAIT, with
    // the offset set to the saved length. For example, a record with status 0 and length 4096
    // becomes a paused element at offset 4096, which the queue thread skips until resume.
    List<TransferHistory> list = TransferHistoryDao
        .all(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(),
            LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn(),
            1,
            false);
    LogUtils.log(LogLevel.DEBUG, true, LOG_TAG, "initDownloadRecord: list is " + list.toString());
    for (TransferHistory history : list) {
      OneFile file = new OneFile();
      file.setPath(history.getSrcPath());
      file.setName(history.getName());
      file.setSize(history.getSize());
      DownloadElement element = new DownloadElement(file, history.getToPath());
      TransferState transferState = TransferState.WAIT;
      if (history.getStatus() == 0) {
        transferState = TransferState.PAUSE;
      }
      element.setState(transferState);
      element.setId(element.getId());
      element.setOffset(history.getLength());
      //同步操作
      synchronized (transferList) {
        if (transferList.add(element)) {
          handlerQueueThread.notifyNewDownloadTask();
          notifyTransferCount();
        }
      }
    }
  }

  /**
   * 当进行释放时，停止全部下载。
   */
  @Override
  public void onDestroy() {
    notifyTransferCount();
    // stopThread stops every worker, marks the elements PAUSE and ends the queue thread's loop.
    handlerQueueThread.stopThread();
  }

  /**
   * 暂停全部下载
   * @return 总是返回true
   */
  @Override
  public boolean pause() {
    if (handlerQueueThread != null) {
      handlerQueueThread.stopAllDownloadThread();
      // Passing status 0 with isAll stores every download record of this user and device as
      // paused, matching how initDownloadRecord maps status 0 to PAUSE.
      setTransStatus(true, null, 0);
    }
    return true;
  }

  @Override
  public boolean pause(String srcPath) {
    DownloadElement element = findElement(srcPath);
    if (element == null) {
      return false;
    }
    boolean isPTK = false;
    // Only a START element has a worker to stop. WAIT or FAILED elements are just marked PAUSE.
    if (element.getState() == TransferState.START) {
      //正在执行一个任务
      isPTK = true;
    }
    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG,
        "Pause download: " + srcPath + "; state: " + element.getState());
    if (isPTK) { //停止线程
      if (handlerQueueThread != null) {
        handlerQueueThread.stopDownloadThread(element);
      }
    }

    //恢复原始
    element.setOffset(element.getLength());
    element.setState(TransferState.PAUSE);
    setTransStatus(false, element, 0);
    // A stopped worker frees a slot, so the queue thread is woken to start the next WAIT element.
    if (isPTK) {
      handlerQueueThread.notifyNewDownloadTask();
    }
    return true;
  }

  @Override
  public boolean resume() {
    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue activeUsers downloads");
    if (transferList == null) {
      return true;
    }

    synchronized (transferList) {
      // Stores status 1 for all records and turns every non-running element into WAIT, including
      // PAUSE and FAILED ones. For example, with a limit of 3 and one START element the queue
      // thread is woken; with three START elements it is not.
      setTransStatus(true, null, 1);
      int nowTransNum = 0; //当前正在执行任务的数
      for (DownloadElement ele : transferList) {
        //初始化文件偏移
        ele.setOffset(ele.getLength());
        if (ele.getState() == TransferState.START) {
          nowTransNum++;
        } else {
          ele.setState(TransferState.WAIT);
        }
      }

      //判断并发任务数，不足时发起新请求
      if (nowTransNum < getConcurrent()) {
        handlerQueueThread.notifyNewDownloadTask();
      }
    }
    return true;
  }

  @Override
  public boolean resume(String srcPath) {
    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue download: " + srcPath);
    DownloadElement element = findElement(srcPath);
    if (element == null) {
      return false;
    }

    // A running element keeps its state; any other becomes WAIT. Status 1 is stored for its record only.
    synchronized (transferList) {
      if (element.getState() != TransferState.START) {
        element.setState(TransferState.WAIT);
      }
    }
    setTransStatus(false, element, 1);

    // Wakes the queue thread even when every slot is busy; it then blocks on its own slot check
    // until a worker ends.
    handlerQueueThread.notifyNewDownloadTask();
    return true;
  }

  @Override
  public boolean retry() {
    LogUtils.log(LogLevel.DEBUG, IS_LOG, LOG_TAG, "Continue all Uploads");
    if (transferList == null) {
      return true;
    }

    // Unlike resume, only FAILED elements return to WAIT, PAUSE ones stay paused, and no history
    // status is written.
    synchronized (transferList) {
      int nowTransNum = 0; //当前正在执行任务的数
      for (DownloadElement ele : transferList) {
        if (ele.getState() == TransferState.START) {
          nowTransNum++;
        } else if (ele.getState() == TransferState.FAILED) {
          ele.setOffset(ele.getLength());
          ele.setState(TransferState.WAIT);
        }
      }

      //判断并发任务数，不足时发起新请求
      if (nowTransNum < getConcurrent()) {
        handlerQueueThread.notifyNewDownloadTask();
      }
    }
    return true;
  }

  /**
   * 传输状态持久化
   *
   * @param isAll 是否为全部文件状态变化
   * @param downLoadElement 下载元素
   * @param status 文件状态
   */
  public void setTransStatus(boolean isAll, DownloadElement downLoadElement, int status) {
    // Without a session nothing is stored. With isAll, every download record of the user and
    // device gets the status. Otherwise only records matching the element's source and target
    // paths are updated, so the element must be non-null. Callers pass 0 for paused and 1 for
    // active.
    LoginSession loginSession = LoginManage.getInstance().getLoginSession();
    if (loginSession == null) {
      return;
    }
    if (isAll) {
      boolean isSuccess = TransferHistoryDao.update(loginSession.getUserInfo().getUid().intValue(),
          loginSession.getDeviceInfo().getSn(), 1, status);
      if (isSuccess) {
        FL.d(LOG_TAG, status + ", action backup success...");
      } else {
        FL.d(LOG_TAG, status + ", action backup failed...");
      }
    } else {
      List<TransferHistory> transferHistoryList = TransferHistoryDao
          .query(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(),
              LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn(),
              downLoadElement.getSrcPath(),
              downLoadElement.getToPath(), false);
      if (!EmptyUtils.isEmpty(transferHistoryList)) {
        for (TransferHistory transferHistory : transferHistoryList) {
          transferHistory.setStatus(status);
          TransferHistoryDao.update(transferHistory);
        }
      }
    }
  }

  /**
   * 下载结果回调
   */
  private OnTransferResultListener<DownloadElement> mDownloadResultListener = new OnTransferResultListener<DownloadElement>() {
    /**
     * 下载结束回调方法
     * @param element 下载任务元素
     */
    @Override
    public void onResult(DownloadElement element) {
      LogUtils.log(LogLevel.ERROR, IS_LOG, LOG_TAG,
          "Download file[" + element.getSrcName() + "] Result: " + element.getState());
      // Frees the worker's slot before any list change so that a queue thread waiting for a slot
      // can continue.
      handlerQueueThread.notifyStopDownloadTask(element);
      synchronized (transferList) {
        element.setTime(System.currentTimeMillis());
        TransferState state = element.getState();
        // Only COMPLETE elements leave the queue and have their file handed to the media scanner
        // at toPath/toName. Elements in any other state, such as FAILED, stay listed for retry or
        // clear.
        if (state == TransferState.COMPLETE) {
          transferList.remove(element);
          MediaScanner.getInstance()
              .scanningFile(element.getToPath() + File.separator + element.getToName());
          notifyTransferComplete(element);
        } else {
          LogUtils.log(LogLevel.ERROR, IS_LOG, LOG_TAG, "Download Exception: " + state);
        }
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      handlerQueueThread.notifyNewDownloadTask();
      notifyTransferCount();
    }
  };


  /**
   * Uses two monitors: its own, for waiting until the worker count drops below getConcurrent(),
   * and mDownloadList's, for waiting until hasNewTask is set. Signals go to the matching monitor
   * from stopAllDownloadThread, stopDownloadThread and notifyStopDownloadTask, or from
   * notifyNewDownloadTask.
   */
  private class HandlerQueueThread extends Thread {

    private final String TAG = HandlerQueueThread.class.getSimpleName();
    //下载队列
    private List<DownloadElement> mDownloadList;
    //下载线程
    private List<DownloadFileThread> mThreadList;

    //回调
    private OnTransferResultListener<DownloadElement> listener;
    //线程运行状态
    private boolean isRunning = false;
    //是否有未处理的队列变化通知，由mDownloadList锁保护
    private boolean hasNewTask = false;

    /**
     * 下载管理队列线程
     *
     * @param transferList 传输队列
     * @param listener 监听
     */
    public HandlerQueueThread(List<DownloadElement> transferList,
        OnTransferResultListener<DownloadElement> listener) {
      this.mDownloadList = transferList;
      mThreadList = new ArrayList<>();
      this.listener = listener;
    }

    /**
     * 停止全部下载线程
     */
    private synchronized void stopAllDownloadThread() {

      // Holding this thread's monitor lets notify wake a run loop that is waiting for a slot.
      // Every element, including WAIT ones, becomes PAUSE with its offset reset to the received
      // length, so nothing restarts until resume or retry.
      LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "Stop current download thread");
      synchronized (mThreadList) {
        Iterator<DownloadFileThread> iterator = mThreadList.iterator();
        while (iterator.hasNext()) {
          DownloadFileThread thread = iterator.next();
          thread.stopDownload();
          iterator.remove();
        }
        notify();
      }

      synchronized (mDownloadList) {
        for (DownloadElement ele : mDownloadList) { //恢复原始
          ele.setOffset(ele.getLength());
          ele.setState(TransferState.PAUSE);
        }
      }
    }

    /**
     * 停止一个下载线程
     *
     * @param element 下载元素
     */
    private synchronized void stopDownloadThread(DownloadElement element) {
      LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "Stop current download thread");
      synchronized (mThreadList) {
        Iterator<DownloadFileThread> iterator = mThreadList.iterator();
        while (iterator.hasNext()) {
          DownloadFileThread thread = iterator.next();
          // Workers are matched to the element by identity, and at most one is stopped and
          // removed.
          if (thread.getElement() == element) {
            thread.stopDownload();
            //同步执行
            iterator.remove();
            notify();
            break;
          }
        }
      }
    }

    /**
     * 通知新的下载任务
     */
    public void notifyNewDownloadTask() {
      synchronized (mDownloadList) {
        // Wakes only the queue thread waiting in run on this list; a notify sent while it is not
        // waiting is kept until its next wait.
        hasNewTask = true;
        mDownloadList.notify();
        LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "Notify download list");
      }
    }

    /**
     * 停止下载任务
     * @param element 下载元素
     */
    public void notifyStopDownloadTask(DownloadElement element) {
      // Removes the ended worker without calling stopDownload. The inner synchronized(this)
      // re-enters the monitor already held, which notify requires.
      synchronized (this) {
        synchronized (mThreadList) {
          Iterator<DownloadFileThread> iterator = mThreadList.iterator();
          while (iterator.hasNext()) {
            DownloadFileThread thread = iterator.next();
            if (thread.getElement() == element) { //同步执行
              iterator.remove();
              break;
            }
          }
        }
        //唤醒等待任务结束的队列线程
        synchronized (this) {
          LogUtils.log(LogLevel.ERROR, IS_LOG, TAG,
              "Notify new download task: " + getClass().getSimpleName());
          LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "下载任务数： " + mThreadList.size());
          notify();
        }
      }
    }

    /**
     * 运行线程
     */
    @Override
    public void run() {
      // Each pass waits for a free slot, waits for and clears hasNewTask, then starts workers for
      // WAIT elements until slots run out. For example, with a limit of 3, one running worker and
      // four WAIT elements, two are started and two wait until onResult signals again.
      while (isRunning) {
        Log.d(TAG, "run: mThreadList.size() is " + mThreadList.size());
        Log.d(TAG, "run: getConcurrent() is " + getConcurrent());
        synchronized (this) {
          while (isRunning && mThreadList.size() >= getConcurrent()) {
            try {
              LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "##### waiting for download task stop #####");
              wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }

        try {
          //等待下载队列变化，直到被唤醒
          LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "##### waiting for download list changed #####");
          synchronized (mDownloadList) {
            while (isRunning && !hasNewTask) {
              mDownloadList.wait();
            }
            hasNewTask = false;
          }
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
        LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "###########################");

        if (mThreadList.size() >= getConcurrent()) {
          continue;
        }
        //取出等待下载的文件，建立接收线程进行处理
        synchronized (mDownloadList) {
          Iterator<DownloadElement> i = mDownloadList.iterator();
          synchronized (mThreadList) {
            while (i.hasNext()) {
              DownloadElement ele = i.next();
              if (ele.getState() != TransferState.WAIT) {
                continue;
              }
              LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "开始下载： " + ele.getSrcName());
              DownloadFileThread thread = new DownloadFileThread(ele,
                  LoginManage.getInstance().getLoginSession(), listener);
              thread.start();
              // START is set right after the worker starts, so later scans skip this element and
              // it is not started twice.
              ele.setState(TransferState.START); //立即标记
              mThreadList.add(thread);
              LogUtils.log(LogLevel.ERROR, IS_LOG, TAG, "下载任务数： " + mThreadList.size());
              if (mThreadList.size() >= getConcurrent()) {
                break;
              }
            }
          }
        }

      }
    }

    /**
     * 线程开始时
     */
    @Override
    public synchronized void start() {
      // The isRunning guard makes a second call do nothing, whereas Thread.start would throw
      // IllegalThreadStateException.
      if (!isRunning) {
        isRunning = true;
        super.start();
      }
    }

    /**
     * 停止线程
     */
    public void stopThread() {
      isRunning = false;
      stopAllDownloadThread();
      // The interrupt breaks whichever wait the loop is in. Both wait loops and the outer loop
      // re-check isRunning, and stopAllDownloadThread has already turned every element to PAUSE,
      // so no new worker starts.
      interrupt();
    }
  }
}
