/*
 * Shows the download side of the transfer screen. Active downloads come from the transfer service
 * and completed downloads from the transfer-history DAO, and both are grouped under section
 * headers in one adapter list. A background UIThread posts MSG_REFRESH_UI to the handler every 500
 * ms, and the handler rebuilds the list on the handler's thread unless a touch is in progress.
 * onStart, onResume, onPause and onDestroy start, resume, pause and stop that thread, and starting
 * or resuming only happens for one page and tab index of MainActivity. Row clicks open finished
 * files, status taps toggle pause or continue, and long presses delete after a confirm dialog.
 * getCmdList builds the batch menu from flags left by the last refresh.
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
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.TransferElement;
import com.lenovo.homeedgeserver.model.transfer.TransferRecord;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseNavFragment {
    private static final String TAG = "DownloadFragment";

    /**
     * The only message code: UIThread sends it and the handler acts on nothing else.
     */
    private static final int MSG_REFRESH_UI = 10;

    private OneSpaceService mTransferService = null;

    private UIThread mThread = null;

    /**
     * Passed to the adapter at construction; refreshTransferList clears and refills this same
     * object, so it must not be reassigned.
     */
    private List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Refilled on every refresh with the FAILED rows; getCmdList enables the menu entries from
     * index 2 on only when this is non-empty.
     */
    private List<TransferSection> mTransferFailedList = new ArrayList<>();

    /**
     * True after a refresh when at least one download is not COMPLETE; getCmdList disables every
     * entry when it is false.
     */
    private boolean isActive = false;
    /**
     * Set true by refreshTransferList when any download element is in PAUSE state.
     */
    private boolean isNotAllPause = false;
    /**
     * Stays true only if every non-complete download is PAUSE, and it is also true when there are
     * none; it picks continue or stop for the header and the first menu entry.
     */
    private boolean isAllPause = true;

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while set, ticks are skipped so
     * rows don't change under the finger.
     */
    protected boolean isTouchEvent = false;
    private long uid;
    private String sn;
    private LoginSession loginSession;

    private MainActivity.MyTouchListener myTouchListener;

    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private TransferAdapter mAdapter;

    /**
     * A single shared instance, so removeCallbacks at 442 can drop the pending post and at most
     * one token retry stays queued.
     */
    private final Runnable mTokenRetryTask = new Runnable() {
        @Override
        public void run() {
            loginSession = LoginManage.getInstance().getLoginSession();
            refreshTransferList();
        }
    };

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                // Exceptions are caught so one failed refresh doesn't stop later ticks from being
                // handled.
                try {
                    if(!isTouchEvent){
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
     * Loop that sends one refresh message, then sleeps 500 ms, until stopThread is called; while
     * paused it blocks on its own monitor.
     */
    public class UIThread extends Thread {

        /**
         * Volatile because the flags are written from the fragment's thread and read by the loop.
         */
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        /**
         * The interrupt wakes the loop from sleep or wait so it reaches the stop check without
         * waiting out the 500 ms.
         */
        public void stopThread() {
            stop = true;
            this.interrupt();
        }

        /**
         * No lock is taken; the loop sees the flag at its next check, so a message already on its
         * way may still be sent.
         */
        public void pauseThread() {
            pause = true;
        }

        /**
         * notify needs the monitor that wait holds, and clearing the flag under that lock keeps
         * the waiting loop from missing the change.
         */
        public void resumeThread() {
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
                        synchronized (this) {
                            // Checked again under the lock so a resume between the outer check and
                            // taking the lock doesn't leave the thread waiting with pause already
                            // false.
                            if (pause) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // After an interrupted wait the loop falls through and sends one more
                        // message and sleeps before it checks stop again.
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);

                    //  UI刷新频率
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the upload layout; with a null parent the root's layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_trans_upload, null);

        transActivity = (MainActivity) getActivity();

        loginSession = LoginManage.getInstance().getLoginSession();
        // uid and sn are read only when device info exists, and getUserInfo is then assumed
        // non-null.
        if(loginSession != null && loginSession.getDeviceInfo() != null){
            uid = loginSession.getUserInfo().getUid().intValue();
            sn = loginSession.getDeviceInfo().getSn();
        }

        initViews(rootView);
        initTransferService();

        // Drops a listener left from an earlier view creation so only one listener of this
        // fragment stays registered.
        if (myTouchListener != null) {
            ((MainActivity)getActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        myTouchListener = new MainActivity.MyTouchListener() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:  //按下
                        isTouchEvent = true;
                        return true;
                    case MotionEvent.ACTION_UP:  //放开
                    case MotionEvent.ACTION_CANCEL://事件被拦截
                        isTouchEvent = false;
                        break;
                }
                return false;//返回值设置向下传递事件
            }
        };
        ((MainActivity)getActivity()).registerMyTouchListener(myTouchListener);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks and token retries before stopping the thread so nothing refreshes
        // the destroyed views.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUIThread();

        ((MainActivity)getActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses the thread; it keeps running and is resumed by onResume or onStart.
        pauseRefreshUIThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only an existing thread; creating one is left to onStart and
        // initTransferService.
        if (mThread != null) {
            resumeRefreshUIThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the token needs refreshing, the session is read 2000 ms later and the thread
        // resumes only if the fragment is still resumed by then.
        if(transActivity.isNeedRefreshToken()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginSession = LoginManage.getInstance().getLoginSession();
                    if(loginSession != null && loginSession.getDeviceInfo() != null){
                        uid = loginSession.getUserInfo().getUid().intValue();
                        sn = loginSession.getDeviceInfo().getSn();
                    }
                    if (isResumed()) {
                        resumeRefreshUIThread();
                    }
                }
            }, 2000);
        }else{
            loginSession = LoginManage.getInstance().getLoginSession();
            if(loginSession != null && loginSession.getDeviceInfo() != null){
                uid = loginSession.getUserInfo().getUid().intValue();
                sn = loginSession.getDeviceInfo().getSn();
            }
            resumeRefreshUIThread();
        }


    }

    private void initTransferService() {
        // The refresh thread starts only when the service exists, because every refresh calls
        // getDownloadList on it.
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUIThread();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }

    private void pauseRefreshUIThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUIThread() {
        // Neither resuming nor starting happens unless transActivity.mCurPageIndex is 3 and
        // mTransIndex is 1, so no thread runs for other pages.
        if (transActivity.mCurPageIndex == 3 &&
                transActivity.mTransIndex == 1) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                startRefreshUIThread();
            }
        }
    }

    private void startRefreshUIThread() {
        if (transActivity.mCurPageIndex == 3 &&
                transActivity.mTransIndex == 1) {
            // A thread whose run has ended cannot be restarted, so a new UIThread replaces a dead
            // one.
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UIThread();
                mThread.start();
            }
        }

    }

    private void stopRefreshUIThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Cleared so the next start builds a fresh thread instead of resuming a stopped one.
            mThread = null;
        }
    }

    private void initViews(View rootView) {
        mEmptyLayout = $(rootView , R.id.layout_empty);
        // Hidden until the first refresh finds the list empty.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(rootView);
    }

    private void initAdapter(View rootView) {
        mRecyclerView = $(rootView, R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        // Marks the adapter as showing downloads rather than uploads.
        mAdapter.setUpload(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TransferSection element = (TransferSection)adapter.getItem(position);
                // Header rows have no transfer element and aren't clickable.
                if (element.isHeader) {
                    return;
                }

                TransferElement transferElement = element.t;
                if (transferElement == null) {
                    return;
                }

                // A download is opened at its local destination, for example toPath
                // "/sdcard/Download" with srcName "a.jpg" gives "/sdcard/Download/a.jpg"; an
                // upload uses its source path.
                String path = transferElement.isDownload() ?
                        transferElement.getToPath() + File.separator + transferElement.getSrcName() :
                        transferElement.getSrcPath();
                File file = new File(path);
                // Only completed records open; taps on active tasks do nothing.
                if (transferElement.isRecord()) {   //  已完成
                    // Pictures open in the picture viewer as a one-item list starting at index 0;
                    // other files use the generic opener.
                    if (FileUtils.isPictureFile(transferElement.getSrcName())) {
                        ArrayList<File> fileList = new ArrayList<>();
                        fileList.add(file);
                        FileUtils.openLocalPicture(transActivity, 0, fileList);
                    } else {
                        FileUtils.openLocalFile(transActivity, file);
                    }
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return doDelete(position);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the status text or status icon acts; other child views are ignored.
                if (view.getId() != R.id.tv_status_action && view.getId() != R.id.icon_status) {
                    return;
                }

                TransferSection element = (TransferSection)adapter.getItem(position);
                TransferElement transferElement = element.t;
                // PAUSE continues the task, FAILED is paused and then continued to restart it, and
                // any other state is paused.
                if (transferElement.isDownload()) {
                    if (transferElement.getState() == TransferState.PAUSE) {
                        mTransferService.continueDownload(transferElement.getSrcPath());
                    }else if (transferElement.getState() == TransferState.FAILED) {
                        mTransferService.pauseDownload(transferElement.getSrcPath());
                        mTransferService.continueDownload(transferElement.getSrcPath());
                    } else {
                        mTransferService.pauseDownload(transferElement.getSrcPath());
                    }
                } else {
                    // Uploads with a non-empty pid are controlled by pid; otherwise by source
                    // path.
                    String pid = transferElement.getPid();
                    if (transferElement.getState() == TransferState.PAUSE) {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.continueUpload(transferElement.getSrcPath());
                        }else {
                            mTransferService.continueUploadByPid(pid);
                        }

                    }else if (transferElement.getState() == TransferState.FAILED) {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.pauseUpload(transferElement.getSrcPath());
                            mTransferService.continueUpload(transferElement.getSrcPath());
                        }else {
                            mTransferService.pauseUploadByPid(pid);
                            mTransferService.continueUploadByPid(pid);
                        }
                    } else {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.pauseUpload(transferElement.getSrcPath());
                        }else {
                            mTransferService.pauseUploadByPid(pid);
                        }
                    }
                }

            }
        });
    }
    /**
     * Returns false for headers or empty rows so the long press isn't consumed; otherwise returns
     * true once the dialog is shown.
     */
    private boolean doDelete(int position) {
        TransferSection transferSection = mAdapter.getItem(position);
        if (transferSection.isHeader) {
            return false;
        }

        TransferElement transferElement = transferSection.t;
        if (transferElement == null) {
            return false;
        }
        // The title tells a record deletion apart from cancelling a running task.
        int titleId = transferElement.isRecord() ? R.string.tip_delete_transfer_record : R.string.tip_delete_transfer_task;
        new LenovoDialog.Builder(transActivity)
                .title(titleId)
                .positive(R.string.confirm)
                .onPositive(new LenovoDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Records are removed from history by id; active tasks are removed by uid,
                        // sn, source and destination, then cancelled in the service.
                        if (transferElement.isRecord()) {
                            TransferHistoryDao.remove(transferElement.getId());
                        } else {
                            // Reads uid and sn from the current session, not the cached fields.
                            TransferHistoryDao.remove(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(),
                                    LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn(),
                                    transferElement.getSrcPath(),
                                    transferElement.getToPath());
                            if (transferElement.isDownload()) {
                                mTransferService.cancelDownload(transferElement.getSrcPath());
                            } else {
                                if (EmptyUtils.isEmpty(transferElement.getPid())) {
                                    mTransferService.cancelUpload(transferElement.getSrcPath());
                                }else {
                                    mTransferService.cancelUploadByPid(transferElement.getPid());
                                }
                            }
                        }

                        // Shown on both branches; the list itself changes on the next tick.
                        ToastHelper.showToast(R.string.tip_delete_success);
                    }
                })
                .negative(R.string.cancel)
                .show();

        return true;
    }

    /**
     * Synchronized on the fragment, so a tick and a token retry cannot rebuild the shared lists at
     * the same time.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh download trans list==========================");

        boolean isHasTransItem = false;

        // Staging list so the downloading header is added only when at least one active row
        // follows it.
        List<TransferSection> proTransferList = new ArrayList<>();
        // While the token needs refreshing, the lists and the shown rows are left as they were.
        // The method reposts itself after 2000 ms and keeps doing so until the token no longer
        // needs refreshing.
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
        }else{
            // The lists and all three flags are reset before the rebuild, so values from the last
            // refresh never carry over.
            mTransferList.clear();
            mTransferFailedList.clear();
            List<DownloadElement> downLoadList = mTransferService.getDownloadList();
            isActive = false;
            isNotAllPause = false;
            isAllPause = true;
            if (!EmptyUtils.isEmpty(downLoadList)) {
                for (DownloadElement element : downLoadList) {
                    // Stops at the first PAUSE element; null elements are skipped.
                    if( element != null && element.getState() == TransferState.PAUSE){
                        this.isNotAllPause = true;
                        break;
                    }
                }
                for (DownloadElement element : downLoadList) {
                    if (element == null) {
                        continue;
                    }
                    TransferState state = element.getState();
                    //已完成的历史任务不在这里展示，在已完成列表中提供
                    if (state != TransferState.COMPLETE) {
                        this.isActive = true;
                    }else{
                        continue;
                    }


                    TransferSection transElement = new TransferSection(element, false);
                    proTransferList.add(transElement);
                    if (state != TransferState.PAUSE) {
                        isAllPause = false;
                    }
                    // A FAILED task also clears isAllPause, since only PAUSE keeps it true.
                    if (state == TransferState.FAILED) {
                        mTransferFailedList.add(transElement);
                    }
                }
                // Set whenever the service list is non-empty, even if every element was COMPLETE;
                // the header is still dropped then because proTransferList is empty.
                isHasTransItem = true;
            }
            // Example: one PAUSE and one FAILED download give isAllPause false, so the header
            // action reads stop; two PAUSE downloads give continue.
            TransferSection proSection = new TransferSection(false, isHasTransItem, getString(R.string.downloading),
                    isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop)
            );

            if (!proTransferList.isEmpty()) {
                mTransferList.add(proSection);
                mTransferList.addAll(proTransferList);
            }

            List<TransferSection> completeTransferList = new ArrayList<>();
            isHasTransItem = false;
            // History rows for the cached uid and sn, each wrapped as a TransferRecord so the
            // adapter shows them like live tasks.
            List<TransferHistory> download = TransferHistoryDao.all(uid, this.sn, 1, true);
            if (!EmptyUtils.isEmpty(download)) {
                //  转换为TransferElement格式数据
                for (TransferHistory transferHistory : download) {
                    TransferRecord transferRecord = new TransferRecord(transferHistory);
                    completeTransferList.add(new TransferSection(transferRecord, false));
                }
                isHasTransItem = true;
            }
            // The completed header carries the clear-record action and is added only when history
            // rows exist.
            TransferSection completeSection = new TransferSection(true, isHasTransItem, getString(R.string.completed),
                    getString(R.string.clear_record));
            if (!completeTransferList.isEmpty()) {
                mTransferList.add(completeSection);
                mTransferList.addAll(completeTransferList);
            }

            // When both sections are empty the recycler is hidden and the empty layout shown, and
            // the reverse otherwise.
            mAdapter.notifyDataSetChanged();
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
     * Builds one entry per TRANS_CONTROL_TITLE from the flags and lists of the last refresh.
     */
    protected ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> cmdList = new ArrayList<>();

        // The list can hold only completed records while isActive is false; in that case every
        // entry is still disabled.
        if (!isActive ||
                mTransferList.isEmpty()) {
            for (int i : TRANS_CONTROL_TITLE) {
                cmdList.add(new ListItemGenerator(getString(i), R.color.txt_disable, false));
            }

            return cmdList;
        }

        // The first entry becomes continue-all when every active task is paused; otherwise it uses
        // the first title.
        ListItemGenerator option0 = isAllPause ? new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true):new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true) ;

        cmdList.add(option0);

        for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
            ListItemGenerator option;
            // Example with three titles and no failures: the first is enabled, index 1 is enabled
            // and index 2 is disabled.
            if (i > 1 && mTransferFailedList.isEmpty()) {
                option = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.txt_disable, false);
            } else {
                option = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true);
            }

            cmdList.add(option);
        }

        return cmdList;
    }
}
