/*
 * Shows the upload side of the transfer screen as one list with two sections: unfinished uploads
 * taken live from the transfer service, then completed upload records read from the transfer
 * history store. A background UIThread sends a refresh message to the main-thread handler about
 * once a second, and the handler rebuilds the list unless a finger is down, which the touch
 * listener registered with MainActivity tracks. Lifecycle callbacks start, pause, resume and stop
 * that thread, and it is only started or resumed while the activity shows the transfer page on the
 * upload tab. Taps open finished files, the status control pauses or restarts a task, and a long
 * press deletes after confirmation; getCmdList turns the flags from the last refresh into the
 * enabled or disabled command menu.
 */
package com.lenovo.homeedgeserver.ui.trans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eli.midialog.DialogAction;
import com.eli.midialog.LenovoDialog;
import com.eli.midialog.ListItemGenerator;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.TransferAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.FileManageOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.homeedgeserver.model.transfer.TransferElement;
import com.lenovo.homeedgeserver.model.transfer.TransferRecord;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends BaseNavFragment {
    private static final String TAG = UploadFragment.class.getSimpleName();
    /**
     * The one Message.what value the UIThread sends and the handler acts on; both sides must use
     * this same constant.
     */
    private static final int MSG_REFRESH_UI = 10;

    private EmptyLayout mEmptyLayout;
    private OneSpaceService mTransferService = null;
    private UIThread mThread = null;
    private RecyclerView mRecyclerView;
    private TransferAdapter mAdapter;
    /**
     * This exact list instance is handed to TransferAdapter in initAdapter, so refreshTransferList
     * clears and refills it in place; assigning a new list here would leave the adapter drawing
     * the old one.
     */
    private List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Holds the FAILED unfinished uploads found by the last refresh; getCmdList enables the
     * commands after index 1 only when this is non-empty.
     */
    private List<TransferSection> mTransferFailedList = new ArrayList<>();
    /**
     * Recomputed on each non-token refresh: true when at least one upload is in any state other
     * than COMPLETE.
     */
    private boolean isActive = false;
    private boolean isNotAllPause = false;
    /**
     * Starts true on each refresh and turns false as soon as an unfinished upload is not paused,
     * so with no unfinished uploads it stays true.
     */
    private boolean isAllPause = true;
    private LoginSession loginSession;
    private MainActivity.MyTouchListener myTouchListener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true the handler skips
     * refreshes so rows do not move under the user's finger.
     */
    private boolean isTouchEvent = false;

    /**
     * uid and sn select the history rows shown; they keep their previous values whenever no
     * session with device info is available.
     */
    private long uid;
    private String sn;

    /**
     * One shared Runnable, so refreshTransferList can remove a pending copy before posting again
     * and at most one retry stays queued. It reloads the session but leaves uid and sn as they
     * were.
     */
    private final Runnable mTokenRetryTask = new Runnable() {
        @Override
        public void run() {
            loginSession = LoginManage.getInstance().getLoginSession();
            refreshTransferList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (MainActivity) getActivity();

        // uid and sn are only taken when both a session and its device info exist.
        loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null && loginSession.getDeviceInfo() != null) {
            uid = loginSession.getUserInfo().getUid().intValue();
            sn = loginSession.getDeviceInfo().getSn();
        }

        // initViews builds mAdapter, and initTransferService then calls
        // mAdapter.notifyDataSetChanged(), so these two calls must stay in this order.
        initViews(view);
        initTransferService();

        //MainActivity里注册touch事件处理
        if (myTouchListener != null) {
            ((MainActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        // Any listener from an earlier onCreateView was unregistered just above, so only this
        // fragment's current listener stays registered. It only flips isTouchEvent and claims the
        // event on ACTION_DOWN alone.
        myTouchListener = new MainActivity.MyTouchListener() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouchEvent = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouchEvent = false;
                        return false;
                    default:
                        return false;
                }
            }
        };

        ((MainActivity) getActivity()).registerMyTouchListener(myTouchListener);
        return view;
    }

    /**
     * The empty layout starts hidden; refreshTransferList later swaps its visibility with the
     * recycler view's.
     */
    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);

        initAdapter(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only wakes an existing thread; creating one is left to initTransferService and
        // onStart.
        if (mThread != null) {
            resumeRefreshUIThread();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh thread is only paused here. onResume or onStart resumes the same thread, and
        // only onDestroy ends it.
        pauseRefreshUIThread();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While a token refresh is pending, the session is re-read after a 2 s delay, and the
        // thread is resumed only if the fragment is still resumed by then. Otherwise the session
        // is read and the thread resumed at once; the onResume call that follows then just wakes
        // it again.
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginSession = LoginManage.getInstance().getLoginSession();
                    if (loginSession != null && loginSession.getDeviceInfo() != null) {
                        uid = loginSession.getUserInfo().getUid().intValue();
                        sn = loginSession.getDeviceInfo().getSn();
                    }
                    if (isResumed()) {
                        resumeRefreshUIThread();
                    }
                }
            }, 2000);
        } else {
            loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null && loginSession.getDeviceInfo() != null) {
                uid = loginSession.getUserInfo().getUid().intValue();
                sn = loginSession.getDeviceInfo().getSn();
            }
            resumeRefreshUIThread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every queued refresh message and delayed task, including
        // mTokenRetryTask, before the thread is stopped.
        handler.removeCallbacksAndMessages(null);
        this.stopRefreshUIThread();
        //取消注册
        ((MainActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    private void initTransferService() {
        Log.d(TAG, "initTransferService " + transActivity.mCurPageIndex);
        // The refresh thread is started here only when the application already holds the service.
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUIThread();
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }

    private void initAdapter(View view) {
        mRecyclerView = $(view, R.id.recycler_view);
        // A vertical, non-reversed list; its rows come from mTransferList through TransferAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(transActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Section headers and rows without an element are ignored. For downloads the local
                // file is the target folder plus the source name; for uploads it is the local
                // source path.
                TransferSection tS = (TransferSection) adapter.getItem(position);
                if (tS.isHeader) {
                    return;
                }
                TransferElement t = tS.t;
                if (t == null) {
                    return;
                }
                String path = t.isDownload() ? t.getToPath() + File.separator + t.getSrcName() : t.getSrcPath();
                File file = new File(path);

                // Only finished records open; pictures go to the picture viewer as a one-item list
                // shown from index 0, and other files open by type.
                if (t.isRecord()) {
                    if (FileUtils.isPictureFile(t.getSrcName())) {
                        ArrayList<File> list = new ArrayList<>();
                        list.add(file);
                        FileUtils.openLocalPicture(transActivity, 0, list);
                    } else {
                        FileUtils.openLocalFile(transActivity, file);
                    }
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returns false for headers and empty rows so the long press is not consumed; true
                // means the confirmation dialog was shown.
                boolean ret = doDelete(position);
                return ret;
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both the status text and the status icon toggle the task: PAUSE continues it,
                // any other non-FAILED state pauses it, and FAILED pauses and then continues it to
                // start it again.
                if (view.getId() == R.id.tv_status_action || view.getId() == R.id.icon_status) {
                    TransferSection tS = (TransferSection) adapter.getItem(position);
                    TransferElement transferElement = tS.t;

                    if (transferElement.isDownload()) {
                        if (transferElement.getState() == TransferState.PAUSE) {
                            mTransferService.continueDownload(transferElement.getSrcPath());
                        } else if (transferElement.getState() != TransferState.FAILED) {
                            mTransferService.pauseDownload(transferElement.getSrcPath());
                        } else {
                            mTransferService.pauseDownload(transferElement.getSrcPath());
                            mTransferService.continueDownload(transferElement.getSrcPath());
                        }
                    } else {
                        // Uploads that carry a pid are controlled by pid; those with an empty pid
                        // fall back to their source path.
                        String pid = transferElement.getPid();
                        if (transferElement.getState() == TransferState.PAUSE) {
                            if (EmptyUtils.isEmpty(pid)) {
                                mTransferService.continueUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.continueUploadByPid(pid);
                            }
                        } else if (transferElement.getState() != TransferState.FAILED) {
                            if (EmptyUtils.isEmpty(pid)) {
                                mTransferService.pauseUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.pauseUploadByPid(pid);
                            }
                        } else {
                            if (EmptyUtils.isEmpty(pid)) {
                                mTransferService.pauseUpload(transferElement.getSrcPath());
                                mTransferService.continueUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.pauseUploadByPid(pid);
                                mTransferService.continueUploadByPid(pid);
                            }
                        }
                    }
                }
            }

        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_status_action || view.getId() == R.id.icon_status) {
                    TransferSection tS = (TransferSection) adapter.getItem(position);
                    TransferElement transferElement = tS.t;

                    if (transferElement.isDownload()) {
                        if (transferElement.getState() == TransferState.PAUSE) {
                            mTransferService.continueDownload(transferElement.getSrcPath());
                        } else if (transferElement.getState() != TransferState.FAILED) {
                            mTransferService.pauseDownload(transferElement.getSrcPath());
                        } else {
                            mTransferService.pauseDownload(transferElement.getSrcPath());
                            mTransferService.continueDownload(transferElement.getSrcPath());
                        }
                    } else {
                        String pid = transferElement.getPid();
                        if (transferElement.getState() == TransferState.PAUSE) {
                            if (EmptyUtils.isEmpty(pid)) {
                                mTransferService.continueUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.continueUploadByPid(pid);
                            }
                        } else if (transferElement.getState() != TransferState.FAILED) {
                            if (EmptyUtils.isEmpty(pid)) {
                                mTransferService.pauseUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.pauseUploadByPid(pid);
                            }
                        } else {
                            if (EmptyUtils.isEmpty(pid)) {
                                mTransferService.pauseUpload(transferElement.getSrcPath());
                                mTransferService.continueUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.pauseUploadByPid(pid);
                                mTransferService.continueUploadByPid(pid);
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Shows a confirmation dialog and returns true straight away; the actual removal only happens
     * in the positive callback. Headers and empty rows return false with no dialog.
     */
    private boolean doDelete(final int position) {
        TransferSection tS = mAdapter.getItem(position);
        if (tS.isHeader) {
            return false;
        }

        final TransferElement t = tS.t;
        if (t == null) {
            return false;
        }

        int tipStrId = t.isRecord() ? R.string.tip_delete_transfer_record : R.string.tip_delete_transfer_task;
        new LenovoDialog.Builder(transActivity)
                .title(tipStrId)
                .positive(R.string.confirm)
                .onPositive(new LenovoDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        // A finished record only loses its history row by id. An unfinished task
                        // loses its history row matched by user, device, source and target, is
                        // cancelled in the service, and then its partial file on the device is
                        // deleted.
                        if (t.isRecord()) {
                            TransferHistoryDao.remove(t.getId());
                        } else {
                            // The session is read afresh here rather than from the fields, since
                            // the dialog may confirm long after the fragment read them.
                            LoginSession loginSession = LoginManage.getInstance().getLoginSession();

                            TransferHistoryDao.remove(loginSession.getUserInfo().getUid().intValue(), loginSession.getDeviceInfo().getSn(), t.getSrcPath(), t.getToPath());

                            if (t.isDownload()) {
                                mTransferService.cancelDownload(t.getSrcPath());
                            } else {
                                if (EmptyUtils.isEmpty(t.getPid())) {
                                    mTransferService.cancelUpload(t.getSrcPath());
                                } else {
                                    mTransferService.cancelUploadByPid(t.getPid());
                                }
                            }

                            ArrayList<String> deleteList = new ArrayList<>();
                            // The temporary name is appended straight to getToPath(), with no
                            // separator added between them.
                            deleteList.add(t.getToPath() + t.getTmpName());
                            FileManageOneDeviceApi api = new FileManageOneDeviceApi(loginSession);
                            api.deleteByPath(deleteList);
                        }

                        // The toast shows after both branches, whatever the device delete call
                        // returns.
                        ToastHelper.showToast(R.string.tip_delete_success);
                    }
                })
                .negative(R.string.cancel)
                .show();
        return true;
    }

    /**
     * Built with no Looper argument, so it is bound to the Looper of the thread that creates the
     * fragment; refreshes therefore run there and may touch views. Exceptions are caught so one
     * failed refresh does not stop the next message from trying again.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message uploadMessage) {
            switch (uploadMessage.what) {
                case MSG_REFRESH_UI:
                    try {
                        if (!isTouchEvent) {
                            refreshTransferList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(uploadMessage);
        }
    };

    /**
     * Synchronized and clears both lists first, so during a token refresh the adapter is notified
     * with an empty list, and one retry is posted 2 s later.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh upload trans list==========================");
        mTransferList.clear();
        mTransferFailedList.clear();

        List<TransferSection> uList = new ArrayList<>();
        if (transActivity.isNeedRefreshToken()) {
            mAdapter.notifyDataSetChanged();
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
        } else {
            isActive = false;
            isNotAllPause = false;
            isAllPause = true;

            // Example: uploads in PAUSE, FAILED and COMPLETE give two unfinished rows, isActive
            // true, isAllPause false because FAILED is not PAUSE, one failed entry, and a header
            // reading the stop text.
            List<UploadElement> upload = mTransferService.getUploadList();

            boolean exitUploadTask = false;
            if (!EmptyUtils.isEmpty(upload)) {
                for (UploadElement t : upload) {
                    if (t == null) {
                        continue;
                    }
                    // The first pass only looks for any paused upload and stops at the first one
                    // found.
                    if (t.getState() == TransferState.PAUSE) {
                        isNotAllPause = true;
                        break;
                    }
                }

                for (UploadElement t : upload) {
                    if (t == null) {
                        continue;
                    }

                    TransferState state = t.getState();
                    // COMPLETE uploads are left out here; finished uploads are shown only through
                    // the history records below.
                    if (state != TransferState.COMPLETE) {
                        isActive = true;

                        TransferSection tS = new TransferSection(t, false);
                        uList.add(tS);

                        if (state != TransferState.PAUSE) {
                            isAllPause = false;
                        }
                        if (state == TransferState.FAILED) {
                            mTransferFailedList.add(tS);
                        }
                    }
                }
                // Set whenever the service list is non-empty, even if every entry is complete; the
                // header itself is only added when at least one unfinished row exists.
                exitUploadTask = true;
            }
            // The header's action reads continue when every unfinished upload is paused, otherwise
            // stop.
            TransferSection headUpload = new TransferSection(false, exitUploadTask, getString(R.string.uploading),
                    isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop));
            if (!uList.isEmpty()) {
                mTransferList.add(headUpload);
                mTransferList.addAll(uList);
            }

            List<TransferSection> uCompletedList = new ArrayList<>();
            // 2: upload records
            List<TransferHistory> h = TransferHistoryDao.all(uid, sn, 2, true);
            boolean existUploadCompletedTask = false;
            if (!EmptyUtils.isEmpty(h)) {
                // Each history row is wrapped as a TransferRecord, which is what makes the row
                // count as a record for taps and deletes.
                for (TransferHistory t : h) {
                    TransferRecord record = new TransferRecord(t);
                    TransferSection tS = new TransferSection(record, false);
                    uCompletedList.add(tS);
                }
                existUploadCompletedTask = true;
            }

            // The completed header is likewise added only when at least one record exists.
            TransferSection headUploadCompleted = new TransferSection(true, existUploadCompletedTask, getString(R.string.completed),
                    getString(R.string.clear_record));
            if (!uCompletedList.isEmpty()) {
                mTransferList.add(headUploadCompleted);
                mTransferList.addAll(uCompletedList);
            }

            mAdapter.notifyDataSetChanged();

            // The empty layout replaces the list only when neither section produced rows.
            if (mTransferList.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void startRefreshUIThread() {
        // only while the transfer page (3) shows the upload tab (0)
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 0) {
            // A new thread is created only when there is none or the old one has ended, so two
            // threads never send refreshes at once.
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UIThread();
                mThread.start();
            }
        }
    }

    private void stopRefreshUIThread() {
        // The interrupt wakes a thread blocked in wait or sleep so it can see the stop flag;
        // clearing the reference makes the next start create a fresh thread.
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    private void resumeRefreshUIThread() {
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 0) {
            // Wakes the paused thread if one exists, otherwise starts one, under the same page and
            // tab check as startRefreshUIThread.
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                startRefreshUIThread();
            }
        }
    }

    private void pauseRefreshUIThread() {
        if (mThread != null) {
            // Only sets the flag; the thread notices it at its next loop check, after its current
            // one-second sleep.
            mThread.pauseThread();
        }
    }

    /**
     * Sends one refresh message and then sleeps one second in each loop, so the list is rebuilt
     * about once a second while running. Pausing blocks it in wait on its own monitor until
     * resumeThread calls notify.
     */
    public class UIThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void stopThread() {
            // If the interrupt lands in wait, the exception is caught and the loop still sends one
            // message and sleeps before it checks stop again.
            stop = true;
            this.interrupt();
            return;
        }

        public void pauseThread() {
            this.pause = true;
            return;
        }

        public void resumeThread() {
            // The flag is cleared under the same lock the run loop waits on, so the loop cannot
            // miss this notify.
            synchronized (this) {
                this.pause = false;

                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // Rechecked under the lock because resumeThread may have cleared the
                            // flag between the outer check and here; waiting then would block with
                            // no notify to come.
                            if (pause) {
                                wait(); //阻塞，直到resumeThread调用notify
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Message uploadMessage = new Message();
                    uploadMessage.what = MSG_REFRESH_UI;
                    handler.sendMessage(uploadMessage);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With unfinished uploads and a non-empty list, the first item is continue-all when everything
     * is paused, otherwise TRANS_CONTROL_TITLE[0]. Index 1 is always enabled, and later titles
     * only when failed uploads exist; for example, with three titles and no failures, items 0 and
     * 1 are enabled and item 2 is disabled.
     */
    @Override
    protected ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> cmds = new ArrayList<>();
        if (isActive && !mTransferList.isEmpty()) {
            if (isAllPause) {
                cmds.add(new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true));
            } else {
                cmds.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true));
            }
            for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
                if (i > 1 && mTransferFailedList.isEmpty()) {
                    cmds.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.txt_disable, false));
                } else {
                    cmds.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true));
                }
            }
        } else {
            // With no unfinished uploads every command is shown, greyed out and disabled.
            for (int actionNameId : TRANS_CONTROL_TITLE) {
                ListItemGenerator item = new ListItemGenerator(getString(actionNameId), R.color.txt_disable, false);
                cmds.add(item);
            }
        }
        return cmds;
    }
}
