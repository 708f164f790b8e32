/*
 * Shows the upload tab of the transfer screen as one list: unfinished uploads from the transfer
 * service, then completed upload records from the history database. A background UiThread sends
 * MSG_REFRESH_UI about once a second to the fragment's handler, which rebuilds mTransferList
 * unless a touch is in progress or the service is null. The lifecycle callbacks start, pause,
 * resume and stop that thread, and the rebuild is put off by 2000 ms whenever the activity reports
 * a token refresh is needed. Clicks open completed files, status-icon clicks toggle pause and
 * continue, and long clicks delete after confirmation. getCmdList builds the batch menu from the
 * isActive, isAllPause and failed-list state the last rebuild left.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.TransferAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.FileManageOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.homeedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.homeedgeserver.model.transfer.TransferRecord;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends BaseNavFragment {
    private static final String TAG = "UploadFragment";
    /**
     * Message code the refresh thread sends and the handler matches; it only has to be distinct
     * within this handler.
     */
    private static final int MSG_REFRESH_UI = 10;

    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;

    private LoginSession loginSession;

    //Transfer Queue
    private TransferAdapter mAdapter;
    private OneSpaceService mTransferService = null;

    private UiThread mThread = null;
    /**
     * Backing rows for the adapter, which holds this same instance, so every refresh clears and
     * refills it in place rather than reassigning it.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Failed uploads found by the last refresh; getCmdList disables the control items from index 2
     * on when this is empty.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();
    private TransActivity.MyTouchListener myTouchListener;

    /**
     * True when the last refresh found at least one upload that was not complete.
     */
    private boolean isActive = false;
    /**
     * True when every unfinished upload was paused; it also stays true when there were none,
     * because the rebuild only clears it on a non-paused row.
     */
    private boolean isAllPause = true;
    /**
     * Set while a finger is down on the activity, so the periodic refresh skips rebuilding the
     * list under the user's touch.
     */
    private boolean isTouchEvent = false;

    /**
     * Together with sn this picks the history rows for the current user and device; both keep
     * their old values when no session or device info is available.
     */
    private long uid;
    private String sn;

    /**
     * Token retry: re-reads the session and rebuilds; refreshTransferList removes any pending copy
     * before posting, so at most one is queued.
     */
    private final Runnable mTokenRetryTask = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };


    /**
     * Built without a Looper argument, so it is bound to the thread that creates the fragment;
     * exceptions from a refresh are printed and swallowed so later ticks still run.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    try {
                        if (!isTouchEvent && mTransferService != null)
                            refreshTransferList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (TransActivity)getActivity();

        loginSession = LoginManage.getInstance().getLoginSession();
        // uid and sn are filled only when session and device info exist; the user info itself is
        // not null-checked.
        if (loginSession != null && loginSession.getDeviceInfo() != null) {
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDeviceInfo().getSn();
        }
        // initViews must run first because initTransferService calls
        // mAdapter.notifyDataSetChanged, which would fail on a null adapter.
        initViews(view);
        initTransferService();

        // When the view is recreated the previous listener is unregistered first, so the activity
        // holds only this fragment's current listener.
        if (myTouchListener != null) {
            ((TransActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        // ACTION_DOWN consumes the event and blocks refreshes; UP and CANCEL clear the flag, and
        // every action except DOWN returns false.
        myTouchListener = event -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchEvent = false;
                    break;
                default:
                    break;
            }
            return false;
        };
        ((TransActivity) requireActivity()).registerMyTouchListener(myTouchListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending refresh messages and delayed token retries are dropped first, then the thread is
        // told to stop.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
        ((TransActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only sets a flag, so a message already on its way may still trigger one more
        // refresh before the thread blocks.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an existing thread is woken here; onStart creates one when none exists.
        if (mThread != null) {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a token refresh pending, the session is re-read after 2000 ms, and the isResumed
        // check keeps a fragment that paused in the meantime from waking the thread; otherwise the
        // session is read and refreshing resumed at once.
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
            }, 2000);
        } else {
            loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null && loginSession.getDeviceInfo() != null) {
                uid = loginSession.getUserInfo().getUid();
                sn = loginSession.getDeviceInfo().getSn();
            }
            resumeRefreshUiThread();
        }
    }

    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        // The empty view stays hidden until a refresh finds no rows.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mRecyclerView = $(view, R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(transActivity, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Headers and rows without an element do nothing; for a download the local path is
        // destination folder plus source name, for an upload it is the source path, and only
        // history records are opened, pictures as a one-item list at index 0.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TransferSection element = (TransferSection) adapter.getItem(position);
            if (element != null && element.isHeader()) {
                return;
            }
            BaseTransferElement bean = null;
            if (element != null) {
                bean = element.getTransferElement();
            }
            if (bean == null) {
                return;
            }
            String path = bean.isDownload()
                    ? bean.getToPath() + File.separator + bean.getSrcName()
                    : bean.getSrcPath();
            File file = new File(path);
            if (bean.isRecord()) {
                if (FileUtils.isPictureFile(bean.getSrcName())) {
                    ArrayList<File> list = new ArrayList<>();
                    list.add(file);
                    FileUtils.openLocalPicture(transActivity, 0, list);
                } else {
                    FileUtils.openLocalFile(transActivity, file);
                }
            }
        });

        // Returns doDelete's result: true once the confirm dialog is shown, false for headers or
        // empty rows.
        mAdapter.setOnItemLongClickListener((adapter, view12, position) -> doDelete(position));

        // Only icon_status is registered here as a clickable child, although the listener also
        // accepts tv_status_action.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, view13, position) -> {
            if (view13.getId() == R.id.tv_status_action || view13.getId() == R.id.icon_status) {
                TransferSection element = (TransferSection) adapter.getItem(position);
                BaseTransferElement item = null;
                if (element != null) {
                    item = element.getTransferElement();
                }
                if (item == null) {
                    return;
                }

                // A paused or failed task is continued, a failed one being paused first; any other
                // state is paused; uploads follow the same rule, all keyed by source path.
                if (item.isDownload()) {//Download
                    if (item.getState() == TransferState.PAUSE || item.getState() == TransferState.FAILED) {
                        if (item.getState() == TransferState.FAILED) {
                            mTransferService.pauseDownload(item.getSrcPath());
                        }
                        mTransferService.continueDownload(item.getSrcPath());
                    } else {
                        mTransferService.pauseDownload(item.getSrcPath());
                    }
                } else {//Upload
                    item.getPid();
                    if (item.getState() == TransferState.PAUSE || item.getState() == TransferState.FAILED) {
                        if (item.getState() == TransferState.FAILED) {
                            mTransferService.pauseUpload(item.getSrcPath());
                        }
                        mTransferService.continueUpload(item.getSrcPath());
                    } else {
                        mTransferService.pauseUpload(item.getSrcPath());
                    }
                }
            }
        });
    }

    /**
     * The service is read only here; when it is null the refresh thread still runs, but the
     * handler skips every rebuild.
     */
    private void initTransferService() {
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }

    private void startRefreshUiThread() {
        // The thread runs only when the activity's mTransIndex is 0, and a new one is made only
        // when none exists or the old one has ended, so repeat calls never start a second live
        // thread.
        if (transActivity.mTransIndex == 0) {
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    private void resumeRefreshUiThread() {
        // Either wakes the paused thread or, when none exists, starts a fresh one.
        if (transActivity.mTransIndex == 0) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                startRefreshUiThread();
            }
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // The reference is cleared so the next resume or start creates a new thread instead of
            // waking a stopped one.
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Loop that triggers a refresh about every 1000 ms; while paused it blocks on its own monitor
     * until resumeThread sets pause false and notifies it.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            synchronized (this) {
                pause = false;
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                try {
                    synchronized (this) {
                        // The pause flag is checked once per pass under the monitor, so notify
                        // from resumeThread wakes it, and an interrupt here is printed and the
                        // loop goes on.
                        if (pause) {
                            this.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After an interrupt during wait, this block still sends one message and sleeps
                // 1000 ms before the stop flag ends the loop; an interrupt during sleep ends it on
                // the next check.
                try {
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // The interrupt breaks a pending wait or sleep so the stop flag is seen without
            // waiting out the delay.
            this.interrupt();
        }
    }

    /**
     * Synchronized on the fragment; both callers, the handler and the token retry, post to the
     * same handler thread.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh upload trans list==========================");
        mTransferList.clear();
        mTransferFailedList.clear();

        List<TransferSection> uploadingList = new ArrayList<>();
        boolean hasUploading = false;
        String uploadingTitle;
        // While a token refresh is pending the cleared list is shown, so the list briefly appears
        // empty until the retry 2000 ms later rebuilds it.
        if (transActivity.isNeedRefreshToken()) {
            mAdapter.notifyDataSetChanged();
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
        } else {
            isActive = false;
            isAllPause = true;
            //Upload List
            List<UploadElement> uploadList = mTransferService.getUploadList();
            if (!EmptyUtils.isEmpty(uploadList)) {
                hasUploading = true;
                for (UploadElement element : uploadList) {
                    if (element != null && element.getState() == TransferState.PAUSE) {
                        break;
                    }
                }

                // Completed uploads are skipped here; the completed section comes from the history
                // database. Example: states UPLOADING, PAUSE, FAILED and COMPLETE give three rows,
                // isActive true, isAllPause false and one failed entry.
                for (UploadElement element : uploadList) {
                    if (element == null) continue;
                    TransferState state = element.getState();
                    if (state == TransferState.COMPLETE) {
                        continue;
                    }
                    isActive = true;
                    TransferSection one = new TransferSection(element, false);
                    uploadingList.add(one);
                    if (state != TransferState.PAUSE) {
                        isAllPause = false;
                    }
                    if (state == TransferState.FAILED) {
                        mTransferFailedList.add(one);
                    }
                }
            }
            // The header action reads continue when all unfinished uploads are paused and stop
            // otherwise; the header is added only when at least one unfinished row exists.
            uploadingTitle = isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop);
            TransferSection section0 = new TransferSection(false, hasUploading,
                    getString(R.string.uploading), uploadingTitle);
            if (!uploadingList.isEmpty()) {
                mTransferList.add(section0);
                mTransferList.addAll(uploadingList);
            }

            List<TransferSection> completedList = new ArrayList<>();
            boolean hasCompleted = false;
            // History rows for the current uid and sn, each wrapped as a TransferRecord row under
            // the completed header.
            List<TransferHistory> historyList = TransferHistoryDao.all(uid, sn,2, true);
            if (!EmptyUtils.isEmpty(historyList)) {
                hasCompleted = true;
                for (TransferHistory history : historyList) {
                    TransferRecord record = new TransferRecord(history);
                    completedList.add(new TransferSection(record, false));
                }
            }
            String completedTitle = getString(R.string.clear_record);
            TransferSection section1 = new TransferSection(true, hasCompleted,
                    getString(R.string.upload_completed), completedTitle);
            if (!completedList.isEmpty()) {
                mTransferList.add(section1);
                mTransferList.addAll(completedList);
            }
            mAdapter.notifyDataSetChanged();

            // Shows either the list or the empty layout, never both.
            if (mTransferList.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With unfinished uploads the first item is continue when all are paused and
     * TRANS_CONTROL_TITLE[0] otherwise, index 1 is always enabled, and later items are enabled
     * only when some upload failed; without them every item is disabled. Example: three titles and
     * no failures give two enabled items and one greyed out.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> items = new ArrayList<>();
        if (isActive && !mTransferList.isEmpty()) {
            if (isAllPause) {
                items.add(new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true));
            } else {
                items.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true));
            }
            for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
                if (i > 1 && mTransferFailedList.isEmpty()) {
                    items.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.txt_disable, false));
                } else {
                    items.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true));
                }
            }
        } else {
            for (int item : TRANS_CONTROL_TITLE) {
                items.add(new ListItemGenerator(getString(item), R.color.txt_disable, false));
            }
        }
        return items;
    }

    /**
     * Deletes the long-pressed row after confirmation; headers and rows without an element return
     * false and show no dialog.
     */
    private boolean doDelete(int position) {
        TransferSection element = mAdapter.getItem(position);
        if (element != null && element.isHeader()) {
            return false;
        }
        BaseTransferElement bean = null;
        if (element != null) {
            bean = element.getTransferElement();
        }
        if (bean == null) {
            return false;
        }
        final BaseTransferElement item = bean;
        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // A history record only loses its database row; an active task is cancelled in
                    // the service and its temporary file is deleted on the device.
                    if (item.isRecord()) {
                        TransferHistoryDao.remove(item.getId());
                    } else {
                        // The session is read fresh here and used without a null check, so a
                        // missing session or device info throws inside the dialog callback.
                        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                        long id = loginSession.getUserInfo().getUid();
                        String sn = loginSession.getDeviceInfo().getSn();

                        if (item.isDownload()) {//download
                            mTransferService.cancelDownload(item.getSrcPath());
                        } else {//upload
                            String pid = item.getPid();
                            Log.d(TAG, "doDelete: pid___" + pid);
                            // Uploads without a pid are cancelled by source path and their history
                            // matched by user, device, source and destination; those with a pid
                            // are cancelled by pid and their history removed by id.
                            if (EmptyUtils.isEmpty(pid)) {
                                mTransferService.cancelUpload(item.getSrcPath());
                                TransferHistoryDao.remove(id, sn, item.getSrcPath(), item.getToPath());
                            } else {
                                mTransferService.cancelUploadByPid(item.getPid());
                                TransferHistoryDao.remove(item.getId());
                            }
                        }

                        ArrayList<String> paths = new ArrayList<>();
                        // The device path is formed by joining toPath and the temporary name
                        // directly, with no separator added.
                        paths.add(item.getToPath() + item.getTmpName());
                        new FileManageOneDeviceApi(loginSession).deleteByPath(paths);
                    }
                    // The success toast is shown on every confirmed delete; no result from the
                    // service or device call is checked.
                    ToastHelper.showToast(R.string.tip_delete_success);
                }).negative(R.string.cancel).show();
        return true;
    }
}
