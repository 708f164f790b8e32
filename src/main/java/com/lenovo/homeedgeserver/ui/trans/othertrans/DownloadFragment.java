/*
 * Shows the download side of the transfer screen as a list of in-progress downloads followed by
 * completed download history, and lets the user open, pause, resume, retry or delete entries. A
 * background UiThread posts a refresh message every 500 ms to the handler, which rebuilds
 * mTransferList from the transfer service and the history store unless a touch is in progress;
 * lifecycle callbacks pause, resume and stop that thread. Item clicks, status-icon clicks and long
 * clicks go to the service and to TransferHistoryDao. getCmdList derives the enabled state of the
 * bulk commands from flags set during the last refresh.
 */
package com.lenovo.homeedgeserver.ui.trans.othertrans;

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

public class DownloadFragment extends BaseNavFragment {

    private static final String TAG = "DownloadFragment";

    /**
     * What value the UiThread posts and the handler checks, so both sides must agree on it.
     */
    private static final int MSG_REFRESH_UI = 10;

    /**
     * uid and sn are taken from this session and key the history query. They keep their old values
     * if the session or its device info is null.
     */
    private LoginSession loginSession;
    private long uid;
    private String sn;

    private RecyclerView mRecyclerView;
    private TransferAdapter mAdapter;
    private OneSpaceService mTransferService = null;
    private TransActivity.MyTouchListener myTouchListener;

    private EmptyLayout mEmptyLayout;

    private UiThread mThread = null;

    /**
     * Handed to TransferAdapter when it is built, and rebuilt in place by refreshTransferList
     * rather than replaced. Holds header sections followed by their rows.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * The FAILED sections from the last refresh. getCmdList only checks whether it is empty, to
     * enable the commands after index 1.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();

    /**
     * isActive becomes true when the last refresh found any download not yet COMPLETE. isAllPause
     * stays true only if every such download was PAUSE, including the case where there were none.
     */
    private boolean isActive = false;
    private boolean isAllPause = true;

    // 添加一个成员变量来跟踪触摸状态
    private boolean isTouchEvent = false;

    /**
     * Rerun by refreshTransferList while a token refresh is pending. It reloads the session first
     * so the retried refresh sees the newer login state.
     */
    private final Runnable mTokenRetryTask = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    /**
     * The handler is created with the fragment's field initializers and bound to that thread's
     * looper. The UiThread therefore never touches views itself; it only sends MSG_REFRESH_UI
     * here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    // Skips the rebuild while a finger is down, so rows do not change under an
                    // ongoing touch. Exceptions are only printed, so a failed refresh does not
                    // escape handleMessage.
                    if (!isTouchEvent){
                        refreshTransferList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the views, reads uid and sn, and starts the refresh thread through
     * initTransferService. It then registers a touch listener with TransActivity that drives
     * isTouchEvent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);

        transActivity = (TransActivity) getActivity();

        loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null&&loginSession.getDeviceInfo()!=null) {
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDeviceInfo().getSn();
        }

        initViews(view);
        initTransferService();

        // onCreateView can run again on the same fragment. The previous listener is unregistered
        // first so two listeners are not left registered at once.
        if (myTouchListener != null) {
            ((TransActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        myTouchListener = event -> {// 在这里处理触摸事件
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 触摸按下时设置为 true
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchEvent = false;// 触摸结束或取消时设置为 false
                    break;
            }
            return false;// 继续分发事件
        };
        ((TransActivity) requireActivity()).registerMyTouchListener(myTouchListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending refresh message, token retry and delayed onStart task, so none of
        // them run against the destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
        ((TransActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thread is paused here and resumed in onResume or onStart.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes an existing thread. If no thread exists yet, onStart's
        // resumeRefreshUiThread creates one through initTransferService.
        if (mThread != null) {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When a token refresh is pending, the session, uid and sn are reread after 2000 ms. The
        // thread is resumed then only if the fragment is still resumed, so a fragment paused in
        // the meantime stays paused.
        if (transActivity.isNeedRefreshToken()){
            // 在2秒后更新token
            handler.postDelayed(()->{
                    loginSession = LoginManage.getInstance().getLoginSession();

                    if (loginSession != null&&loginSession.getDeviceInfo()!=null) {
                        uid = loginSession.getUserInfo().getUid();
                        sn = loginSession.getDeviceInfo().getSn();
                    }
                    if (isResumed()) {
                        resumeRefreshUiThread();
                    }
                }, 2000);
        }else {
            loginSession = LoginManage.getInstance().getLoginSession();

            if (loginSession != null&&loginSession.getDeviceInfo()!=null) {
                uid = loginSession.getUserInfo().getUid();
                sn = loginSession.getDeviceInfo().getSn();
            }
            resumeRefreshUiThread();
        }
    }

    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mRecyclerView = $(view, R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter is told it shows downloads, not uploads.
        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Only finished records open a file. A download path is built as toPath plus separator
        // plus srcName, e.g. "/sdcard/Download" and "a.jpg" give "/sdcard/Download/a.jpg".
        // Pictures open in the picture viewer as index 0 of a one-element list.
        mAdapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
            TransferSection section = (TransferSection) baseQuickAdapter.getItem(i);
            if (section != null && section.isHeader()) {
                return;
            }
            BaseTransferElement element = null;
            if (section != null) {
                element = section.getTransferElement();
            }
            if (element == null) {
                return;
            }
            String filePath;
            if (element.isDownload()) {
                filePath = element.getToPath() + File.separator + element.getSrcName();
            } else {
                filePath = element.getSrcPath();
            }
            File file = new File(filePath);
            if (element.isRecord()) {
                if (FileUtils.isPictureFile(element.getSrcName())) {
                    ArrayList<File> list = new ArrayList<>();
                    list.add(file);
                    FileUtils.openLocalPicture(transActivity, 0, list);
                } else {
                    FileUtils.openLocalFile(transActivity, file);
                }
            }
        });

        mAdapter.setOnItemLongClickListener((baseQuickAdapter, view1, i) -> doDelete(i));

        // Only icon_status is registered for child clicks here, and the listener below accepts it
        // as well as tv_status_action.
        mAdapter.addChildClickViewIds(R.id.icon_status);

        mAdapter.setOnItemChildClickListener((baseQuickAdapter, view1, i) -> {
            if (view1.getId() == R.id.tv_status_action
                    || view1.getId() == R.id.icon_status) {
                TransferSection section = (TransferSection) baseQuickAdapter.getItem(i);
                BaseTransferElement element = null;
                if (section != null) {
                    element = section.getTransferElement();
                }
                if (element == null) {
                    return;
                }
                // The status action toggles by state. PAUSE continues the transfer. FAILED pauses
                // and then continues, which restarts it. Any other state pauses.
                if (element.isDownload()) {
                    if (element.getState() == TransferState.PAUSE) {
                        mTransferService.continueDownload(element.getSrcPath());
                    } else if (element.getState() == TransferState.FAILED) {
                        mTransferService.pauseDownload(element.getSrcPath());
                        mTransferService.continueDownload(element.getSrcPath());
                    } else {
                        mTransferService.pauseDownload(element.getSrcPath());
                    }
                } else {
                    // An upload with a non-empty pid is controlled by pid; otherwise it is
                    // controlled by its source path.
                    String pid = element.getPid();
                    if (element.getState() == TransferState.PAUSE) {
                        if (EmptyUtils.isEmpty(pid)){
                            mTransferService.continueUpload(element.getSrcPath());
                        }else{
                            mTransferService.continueUploadByPid(pid);
                        }
                    } else if (element.getState() == TransferState.FAILED) {
                        if (EmptyUtils.isEmpty(pid)){
                            mTransferService.pauseUpload(element.getSrcPath());
                            mTransferService.continueUpload(element.getSrcPath());
                        }else{
                            mTransferService.pauseUploadByPid(pid);
                            mTransferService.continueUploadByPid(pid);
                        }
                    } else {
                        if (EmptyUtils.isEmpty(pid)){
                            mTransferService.pauseUpload(element.getSrcPath());
                        }else{
                            mTransferService.pauseUploadByPid(pid);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns false for headers and for sections with no element, and true once the confirm dialog
     * is shown. The removal itself runs only when the positive button is pressed.
     */
    private boolean doDelete(final int pos) {
        TransferSection section = mAdapter.getItem(pos);

        if (section != null
                && section.isHeader()) {
            return false;
        }

        BaseTransferElement element = null;
        if (section != null) {
            element = section.getTransferElement();
        }
        if (element == null) {
            return false;
        }

        boolean isRecord = element.isRecord();
        final BaseTransferElement transferElement = element;

        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (transferElement.isRecord()) {
                        TransferHistoryDao.remove(transferElement.getId());
                    } else {
                        // The uid and device sn are read fresh from LoginManage here rather than
                        // from the uid and sn fields.
                        long mUid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                        String deviceSn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                        // For a running download the transfer is cancelled and its history row is
                        // removed by uid, sn, source and target path. An upload without a pid is
                        // removed the same way, in the opposite order. An upload with a pid is
                        // removed by id and cancelled by pid.
                        if (transferElement.isDownload()) {
                            mTransferService.cancelDownload(transferElement.getSrcPath());
                            TransferHistoryDao.remove(mUid, deviceSn, transferElement.getSrcPath(), transferElement.getToPath());
                        } else {
                            if (EmptyUtils.isEmpty(transferElement.getPid())) {
                                TransferHistoryDao.remove(mUid, deviceSn, transferElement.getSrcPath(), transferElement.getToPath());
                                mTransferService.cancelUpload(transferElement.getSrcPath());
                            } else {
                                TransferHistoryDao.remove(transferElement.getId());
                                mTransferService.cancelUploadByPid(transferElement.getPid());
                            }
                        }
                    }
                    ToastHelper.showToast(R.string.tip_delete_success);
                })
                .negative(R.string.cancel)
                .show();
        return true;
    }

    /**
     * When nothing is active or the list is empty, every title is added greyed out and disabled.
     * Otherwise entry 0 reads continue_transfer_tasks if all are paused and TRANS_CONTROL_TITLE[0]
     * if not, and entry 1 is enabled. Entries from index 2 on are enabled only if a failure
     * exists. For example, with three titles and no failures, entries 0 and 1 are enabled and
     * entry 2 is disabled.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> cmdList = new ArrayList<>();

        if (!isActive || mTransferList.isEmpty()) {
            for (int string : TRANS_CONTROL_TITLE) {
                cmdList.add(new ListItemGenerator(getString(string), R.color.txt_disable, false));
            }
        } else {
            cmdList.add(isAllPause
                    ? new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true)
                    : new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true));
            for (int kk = 1; kk < TRANS_CONTROL_TITLE.length; kk++) {
                if (kk > 1 && mTransferFailedList.isEmpty()) {
                    cmdList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[kk]), R.color.txt_disable, false));
                } else {
                    cmdList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[kk]), R.color.black80, true));
                }
            }
        }
        return cmdList;
    }

    /**
     * Fetches the shared service from MyApplication and starts the refresh thread only when the
     * service is available.
     */
    private void initTransferService() {
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }

    private void startRefreshUiThread() {
        // The thread is only started or resumed while transActivity.mTransIndex equals 1.
        if (transActivity.mTransIndex == 1) {
            // A finished Thread cannot be started again, so a new UiThread is created when the old
            // one has ended.
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (transActivity.mTransIndex == 1) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                // With no thread yet, this path fetches the service and starts the thread instead.
                initTransferService();
            }
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Cleared so a later resume goes through initTransferService and creates a fresh
            // thread.
            mThread = null;
        }
    }

    /**
     * Loops until stopped, sending one refresh message and then sleeping 500 ms on each pass.
     * While paused it waits on its own monitor until resumeThread notifies it.
     */
    public class UiThread extends Thread {
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        void pauseThread() {
            pause = true;
        }

        /**
         * pause is cleared and notify is called while holding the same monitor the run loop waits
         * on, so the waiting thread wakes.
         */
        void resumeThread() {
            synchronized (this) {
                pause = false;
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {

                if (pause) {
                    try {
                        // pause is checked again while holding the monitor. A resume that lands
                        // between the first check and wait then cannot be missed, because
                        // resumeThread needs the same lock to clear the flag and notify.
                        synchronized (this) {
                            if (pause) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The interrupt wakes the thread from wait or sleep. The caught exception is printed and
         * the loop then sees stop and ends.
         */
        public void stopThread() {
            stop = true;
            this.interrupt();
        }
    }

    /**
     * When a token refresh is pending, the method retries itself after 2000 ms and leaves both
     * lists and the shown rows as they were until that retried call. Otherwise both lists are
     * cleared and rebuilt before the adapter is notified.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh download trans list==========================");
        List<TransferSection> transferList = new ArrayList<>();

        if (transActivity.isNeedRefreshToken()) {
            // Removing before posting keeps at most one pending retry when refreshes arrive every
            // 500 ms.
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
        }else {
            mTransferList.clear();
            mTransferFailedList.clear();

            List<DownloadElement> list = mTransferService.getDownloadList();
            isActive = false;
            isAllPause = true;
            boolean hasDownload = false;
            if (!EmptyUtils.isEmpty(list)) {
                for (DownloadElement e : list) {
                    if (e != null && e.getState() == TransferState.PAUSE) {
                        break;
                    }
                }

                // For example, states DOWNLOADING, FAILED and COMPLETE give two rows, with
                // isActive true, isAllPause false and one entry in the failed list. The header
                // then shows the stop label.
                for (DownloadElement e : list) {
                    if (e == null) {
                        continue;
                    }

                    TransferState state = e.getState();

                    if (state != TransferState.COMPLETE) {
                        isActive = true;

                        TransferSection section = new TransferSection(e, false);
                        transferList.add(section);
                        if (state != TransferState.PAUSE) {
                            isAllPause = false;
                        }
                        if (state == TransferState.FAILED) {
                            mTransferFailedList.add(section);
                        }
                    }
                }
                // Set when the service list is non-empty, even if every element is COMPLETE and no
                // row is added.
                hasDownload = true;
            }

            TransferSection transferHeader = new TransferSection(false, hasDownload, getString(R.string.downloading), isAllPause
                    ? getString(R.string.txt_continue) : getString(R.string.txt_stop));

            // A header is added only when its group has rows, so an empty group shows no header.
            if (!transferList.isEmpty()) {
                mTransferList.add(transferHeader);
                mTransferList.addAll(transferList);
            }

            transferList = new ArrayList<>();
            // Loads the download history for the current uid and sn using the flags 1 and true,
            // and wraps each entry as a record row.
            List<TransferHistory> history = TransferHistoryDao.all(uid, sn, 1, true);
            boolean hasHistory = false;
            if (!EmptyUtils.isEmpty(history)) {
                hasHistory = true;
                for (TransferHistory h : history) {
                    TransferRecord r = new TransferRecord(h);
                    transferList.add(new TransferSection(r, false));
                }
            }

            TransferSection historyHeader = new TransferSection(true, hasHistory,getString(R.string.download_completed), getString(R.string.clear_record));

            if (!transferList.isEmpty()) {
                mTransferList.add(historyHeader);
                mTransferList.addAll(transferList);
            }

            mAdapter.notifyDataSetChanged();

            // When both groups are empty, the list is hidden and the empty layout with its image
            // and text is shown instead.
            if (mTransferList.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }
}
