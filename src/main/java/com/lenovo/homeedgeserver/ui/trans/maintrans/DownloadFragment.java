/*
 * Shows the download half of the transfer screen as one list: unfinished download tasks from the
 * transfer service come first, then finished records from the transfer history store, each group
 * under a header row. A background UiThread sends a refresh message to the handler every 500 ms,
 * and the handler rebuilds the list unless a finger is down, which a touch listener registered
 * with MainActivity reports. Lifecycle callbacks start, pause, resume and stop that thread, which
 * is only started or resumed while the activity's mCurPageIndex is 3 and mTransIndex is 1. Taps
 * open finished files, status-icon taps pause or continue tasks, and long presses delete after
 * confirmation; getCmdList builds the bulk menu from flags left by the last refresh.
 */
package com.lenovo.homeedgeserver.ui.trans.maintrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.TransferAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.homeedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.TransferRecord;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DownloadFragment extends BaseNavFragment {

    private static final String TAG = "DownloadFragment";

    /**
     * Message code that UiThread sends; the handler ignores every other code.
     */
    private static final int MSG_REFRESH_UI = 10;

    /**
     * Stays null until initTransferService finds the service; the refresh, click and delete paths
     * call it without a null check.
     */
    private OneSpaceService mTransferService = null;
    private LoginSession loginSession;
    private UiThread mThread = null;
    private RecyclerView mRecyclerView;
    private TransferAdapter mAdapter;
    private EmptyLayout mEmptyLayout;

    private String sn;
    private long uid;
    /**
     * Backing list handed to the adapter by reference, so refreshTransferList clears and refills
     * it in place rather than replacing it; order is downloading header, active rows, completed
     * header, completed rows.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Failed download rows from the last refresh; getCmdList only enables the entries after index
     * 1 when this is non-empty.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();
    /**
     * True when the last refresh found any download not in COMPLETE state.
     */
    private boolean isActive = false;
    /**
     * True when every unfinished download is paused, including when there are none; it picks the
     * header's action text and the first menu entry.
     */
    private boolean isAllPause = true;
    /**
     * Set by the touch listener between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while set,
     * periodic refreshes are skipped so rows don't shift under the finger.
     */
    private boolean isTouchEvent = false;

    /**
     * Kept as one instance so refreshTransferList can remove a queued copy before posting again;
     * it re-reads the session and then retries the refresh, which may queue itself again.
     */
    private final Runnable mTokenRetryTask = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions from a rebuild are printed and swallowed, so one bad refresh doesn't end
            // the app and the next tick tries again.
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    if (! isTouchEvent) {
                        refreshTransferList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
    /** @noinspection FieldCanBeLocal*/
    private MainActivity.MyTouchListener myTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (MainActivity) getActivity();
        // uid and sn select which history rows the completed section loads; if the session or its
        // device info is null they keep their previous values.
        loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null && loginSession.getDeviceInfo() != null) {
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDeviceInfo().getSn();
        }
        initViews(contentView);
        // Finds the service and, if present and this tab is the shown one, starts the refresh
        // thread.
        initTransferService();
        // When the view is created again, the earlier listener is removed first so MainActivity
        // doesn't keep a stale one that writes to this fragment.
        if (myTouchListener != null) {
            ((MainActivity)requireActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        // The flag only tracks whether a finger is down; ACTION_DOWN is the only action this
        // listener returns true for.
        myTouchListener = ev -> {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isTouchEvent = false;
                    return false;
                default:
                    return false;
            }
        };
        //注册监听事件
        ((MainActivity)requireActivity()).registerMyTouchListener(myTouchListener);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued refresh messages, pending token retries and the delayed task from onStart,
        // so none runs on the destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
        //解注册监听事件
        ((MainActivity)requireActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thread stays alive but blocks in wait() at its next pause check until resumed.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only wakes a thread that already exists; creating a missing one is left to onStart
        // through resumeRefreshUiThread.
        if (mThread != null) {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When a token refresh is pending, waits 2 seconds before reading the session again and
        // resuming the refresh thread, unless the fragment was paused meanwhile (onResume resumes it).
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                loginSession = LoginManage.getInstance().getLoginSession();
                if (loginSession != null && loginSession.getDeviceInfo() != null) {
                    uid = loginSession.getUserInfo().getUid();
                    sn = loginSession.getDeviceInfo().getSn();
                }
                if (isResumed()) {
                    resumeRefreshUiThread();
                }
            }, 2 * 1000);
        } else {
            // No token refresh pending, so the session is read and the thread resumed right away,
            // without the isResumed check the delayed path uses.
            loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null && loginSession.getDeviceInfo() != null) {
                uid = loginSession.getUserInfo().getUid();
                sn = loginSession.getDeviceInfo().getSn();
            }
            resumeRefreshUiThread();
        }
    }


    private void initViews(View contentView) {
        // Hidden at first; refreshTransferList shows it only when both sections are empty.
        mEmptyLayout = $(contentView, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(contentView);
    }

    private void initAdapter(View contentView) {
        mRecyclerView = $(contentView, R.id.recycler_view);
        RecyclerLinearLayoutManager recyclerLinearLayoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(recyclerLinearLayoutManager);
        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        // Marks the adapter as showing downloads rather than uploads.
        mAdapter.setUpload(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TransferSection item = (TransferSection) adapter.getItem(position);
            // Header rows and rows without a transfer element do nothing on tap; only finished
            // records open a file.
            if (item == null || item.isHeader()) {
                return;
            }
            BaseTransferElement transferElement = item.getTransferElement();
            if (transferElement == null) {
                return;
            }
            String path;
            // A download's local file is its target folder joined with the source name, e.g.
            // "/sdcard/Download" and "a.jpg" give "/sdcard/Download/a.jpg"; uploads use their
            // local source path.
            if (transferElement.isDownload()) {
                path = transferElement.getToPath() + File.separator + transferElement.getSrcName();
            } else {
                path = transferElement.getSrcPath();
            }
            File file = new File(path);
            if (transferElement.isRecord()) {
                //本地浏览
                if (FileUtils.isPictureFile(transferElement.getSrcName())) {
                    // Pictures go to the picture viewer as a one-item list starting at index 0;
                    // any other file goes to the generic opener.
                    ArrayList<File> files = new ArrayList<>();
                    files.add(file);
                    FileUtils.openLocalPicture(transActivity, 0, files);
                } else {
                    FileUtils.openLocalFile(transActivity, file);
                }
            }
        });
        // The long click is consumed only when doDelete shows its dialog; headers and rows without
        // an element return false.
        mAdapter.setOnItemLongClickListener((adapter, view1, position) -> doDelete(position));
        // Only icon_status is registered for child clicks, though the listener also accepts
        // tv_status_action.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() != R.id.tv_status_action && view1.getId() != R.id.icon_status) {
                return;
            }
            TransferSection item = (TransferSection) adapter.getItem(position);
            BaseTransferElement transferElement = null;
            if (item != null) {
                transferElement = item.getTransferElement();
            }
            if (transferElement == null) {
                return;
            }
            if (transferElement.isDownload()) {
                TransferState state = transferElement.getState();
                // PAUSE continues the task, FAILED pauses then continues it to restart it, and any
                // other state pauses it.
                if (state == TransferState.PAUSE) {
                    //调用继续下载
                    mTransferService.continueDownload(transferElement.getSrcPath());
                } else if (state == TransferState.FAILED) {
                    mTransferService.pauseDownload(transferElement.getSrcPath());
                    mTransferService.continueDownload(transferElement.getSrcPath());
                } else {
                    //调用暂停下载
                    mTransferService.pauseDownload(transferElement.getSrcPath());
                }
            } else {
                // Uploads are addressed by pid when one is set, otherwise by source path, for
                // pause and continue alike.
                String pid = transferElement.getPid();
                TransferState state = transferElement.getState();
                if (state == TransferState.PAUSE) {
                    //调用继续上传
                    if (EmptyUtils.isEmpty(pid)) {
                        mTransferService.continueUpload(transferElement.getSrcPath());
                    } else {
                        mTransferService.continueUploadByPid(pid);
                    }
                } else if (state == TransferState.FAILED) {
                    if (EmptyUtils.isEmpty(pid)) {
                        mTransferService.pauseUpload(transferElement.getSrcPath());
                        mTransferService.continueUpload(transferElement.getSrcPath());
                    } else {
                        mTransferService.pauseUploadByPid(pid);
                        mTransferService.continueUploadByPid(pid);
                    }
                } else {
                    //调用暂停上传
                    if (EmptyUtils.isEmpty(pid)) {
                        mTransferService.pauseUpload(transferElement.getSrcPath());
                    } else {
                        mTransferService.pauseUploadByPid(pid);
                    }
                }
            }
        });
    }

    private void initTransferService() {
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }


    /**
     * 继续RefreshUi线程
     */
    private void resumeRefreshUiThread() {
        // With no thread yet, falls back to initTransferService, which looks up the service again
        // and starts the thread.
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 1) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                initTransferService();
            }
        }
    }

    /**
     * 暂停RefreshUi线程
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * 启动RefreshUi线程
     */
    private void startRefreshUiThread() {
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 1) {
            // A new thread is made when none exists or the previous one has finished, since a Java
            // thread can't be started twice.
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    /**
     * 停止RefreshUi线程
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Clearing the reference lets a later resumeRefreshUiThread build a new thread instead
            // of resuming a stopped one.
            mThread = null;
        }
    }

    /**
     * Rebuilds both lists from scratch on every call. If a token refresh is pending, it calls
     * itself again after 2 seconds and returns, leaving the lists and the shown rows as they were.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh download trans list==========================");
        List<TransferSection> activitySectionList = new ArrayList<>();
        List<TransferSection> completedSectionList = new ArrayList<>();
        if (transActivity.isNeedRefreshToken()) {
            // The 500 ms thread keeps calling this while the token is pending; removing before
            // posting keeps at most one retry queued.
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2 * 1000);
            return;
        }
        // Clearing happens only after the token check, so the old rows stay on screen while a
        // token refresh is pending.
        mTransferList.clear();
        mTransferFailedList.clear();
        List<DownloadElement> transferActivities =  mTransferService.getDownloadList();
        isActive = false;
        isAllPause = true;
        boolean hasActiveRecord = false;
        if (! EmptyUtils.isEmpty(transferActivities)) {
            hasActiveRecord = true;
            boolean hasPause = transferActivities.stream().filter(Objects::nonNull).anyMatch(item -> item.getState() == TransferState.PAUSE);
            for (DownloadElement downloadElement : transferActivities) {
                if (downloadElement == null) {
                    continue;
                }
                TransferState state = downloadElement.getState();
                // COMPLETE tasks from the service are skipped here; finished rows come only from
                // history. E.g. states PAUSE, FAILED, COMPLETE give two rows, isActive true,
                // isAllPause false because FAILED is not PAUSE, and one failed row.
                if (state != TransferState.COMPLETE) {
                    isActive = true;
                    TransferSection transferSection = new TransferSection(downloadElement, false);
                    activitySectionList.add(transferSection);
                    if (state != TransferState.PAUSE) {
                        isAllPause = false;
                    }
                    if (state == TransferState.FAILED) {
                        mTransferFailedList.add(transferSection);
                    }
                }
            }
        }
        // The header's action text reads continue when all unfinished tasks are paused and stop
        // otherwise; it is built every time but added only when there are active rows.
        TransferSection header0 = new TransferSection(false, hasActiveRecord,
                getString(R.string.downloading), isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop));
        if (! activitySectionList.isEmpty()) {
            mTransferList.add(header0);
            mTransferList.addAll(activitySectionList);
        }

        boolean hasCompletedRecord = false;
        // The completed section is reloaded from the history store for the current uid and sn on
        // every refresh.
        List<TransferHistory> transferHistories = TransferHistoryDao.all(uid, sn, 1, true);
        if (! EmptyUtils.isEmpty(transferHistories)) {
            hasCompletedRecord = true;
            for (TransferHistory transferHistory : transferHistories) {
                TransferRecord transferRecord = new TransferRecord(transferHistory);
                completedSectionList.add(new TransferSection(transferRecord, false));
            }
        }
        TransferSection header1 = new TransferSection(true, hasCompletedRecord,
                getString(R.string.download_completed), getString(R.string.clear_record));
        if (! completedSectionList.isEmpty()) {
            mTransferList.add(header1);
            mTransferList.addAll(completedSectionList);
        }

        // A full data-set notification is needed because the backing list was cleared and refilled
        // in place.
        mAdapter.notifyDataSetChanged();
        // The empty layout and the list swap visibility, so exactly one of them shows after each
        // refresh.
        if (mTransferList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entries follow TRANS_CONTROL_TITLE by index. With active tasks, the first entry is
     * continue-all when all are paused and TRANS_CONTROL_TITLE[0] otherwise, index 1 is always
     * enabled, and higher indexes are greyed out when no download failed; e.g. three titles, one
     * paused task and no failures give enabled, enabled, disabled. Without active tasks every
     * entry is greyed out and disabled.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> cmds = new ArrayList<>();
        // Both values come from the last refresh, so the menu can lag the service by up to one
        // tick.
        if (isActive && ! mTransferList.isEmpty()) {
            if (isAllPause) {
                ListItemGenerator generator = new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true);
                cmds.add(generator);
            } else {
                ListItemGenerator generator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true);
                cmds.add(generator);
            }
            for (int i = 1; i < TRANS_CONTROL_TITLE.length; i ++) {
                ListItemGenerator generator;
                if(i > 1 && mTransferFailedList.isEmpty()) {
                    generator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.txt_disable, false);
                } else {
                    generator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true);
                }
                cmds.add(generator);
            }
        } else {
            for (int item : TRANS_CONTROL_TITLE) {
                ListItemGenerator generator = new ListItemGenerator(getString(item), R.color.txt_disable, false);
                cmds.add(generator);
            }
        }
        return cmds;
    }


    /**
     * Flags are volatile because the UI thread writes them while this thread reads them.
     */
    public class UiThread extends Thread {
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            // 唤醒线程
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        // 线程等待
                        synchronized (this) {
                            // pause is checked again inside the lock so a resume landing between
                            // the outer check and wait() isn't lost, which would leave the thread
                            // asleep.
                            if (pause) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // A fresh Message is sent each pass, then the thread sleeps 500 ms, giving
                    // about two refreshes a second; after a resume one is sent at once.
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg); // 通知主线程刷新UI
                    sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The interrupt wakes a thread blocked in wait() or sleep() so it sees stop without
         * waiting out the pause or the sleep.
         */
        public void stopThread() {
            stop = true;
            interrupt();
        }
    }

    /**
     * Returns true when the confirm dialog is shown, so the long press counts as handled.
     */
    private boolean doDelete(int position) {
        TransferSection item = mAdapter.getItem(position);
        if (item != null && item.isHeader()) {
            return false;
        }
        BaseTransferElement transferElement = null;
        if (item != null) {
            transferElement = item.getTransferElement();
        }
        if (transferElement == null) {
            return false;
        }
        // Effectively final copy for the dialog lambda.
        BaseTransferElement element = transferElement;
        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialog1, which) -> {
                    dialog1.dismiss();
                    // Unfinished tasks are cancelled in the service and their history row removed;
                    // finished records only lose their history row by id.
                    if (! element.isRecord()) {
                        // Session values are read again when the user confirms rather than taken
                        // from the fields.
                        long uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                        String sn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                        if (element.isDownload()) {
                            mTransferService.cancelDownload(element.getSrcPath());
                            TransferHistoryDao.remove(uid, sn,
                                    element.getSrcPath(), element.getToPath());
                        } else {
                            // Uploads with a pid are cancelled by pid and their history removed by
                            // id; others go by source and target path.
                            if (! EmptyUtils.isEmpty(element.getPid())) {
                                mTransferService.cancelUploadByPid(element.getPid());
                                TransferHistoryDao.remove(element.getId());
                            } else {
                                mTransferService.cancelUpload(element.getSrcPath());
                                TransferHistoryDao.remove(uid, sn,
                                        element.getSrcPath(), element.getToPath());
                            }
                        }
                    } else {
                        TransferHistoryDao.remove(element.getId());
                    }
                    // The list isn't rebuilt here; the next UiThread tick drops the deleted row.
                    ToastHelper.showToast(R.string.tip_delete_success);
                })
                .negative(R.string.cancel)
                .show();
        return true;
    }

}
