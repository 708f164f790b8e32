/*
 * Shows the safe-box upload transfer list and keeps it current. A background UiThread posts
 * MSG_REFRESH_UI to the handler about once a second, and the handler calls refreshTransferList
 * unless a touch is in progress. Each refresh rebuilds the rows from the service's pending uploads
 * and the stored completed records, and sets isActive, isAllPause and mTransferFailedList, which
 * getCmdList reads to enable or disable its items. Fragment lifecycle callbacks pause, resume and
 * stop the thread. While the activity reports that the token needs refreshing, the session reload
 * and the refresh are put off by 2000 ms.
 */
package com.lenovo.homeedgeserver.ui.trans.boxtrans;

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
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.BoxTransferAdapter;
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

public class BoxUploadFragment extends BaseBoxFragment {

    private static final String TAG = "BoxUploadFragment";

    /**
     * Message code that UiThread sends and the handler matches before it refreshes the list.
     */
    private static final int MSG_REFRESH_UI = 10;

    /**
     * Kept in a field so it can be unregistered from the activity when the view is rebuilt and in
     * onDestroy.
     */
    private BoxTransActivity.MyTouchListener myTouchListener;

    //文件传输管理
    private OneSpaceService mTransferService = null;
    //传输列表刷新线程
    private UiThread mThread = null;

    //传输列表
    private final List<TransferSection> mTransferList = new ArrayList<>();
    //失败的传输列表
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();

    private BoxTransferAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;

    /**
     * Set true by a refresh that finds at least one non-null upload not in COMPLETE state.
     */
    private boolean isActive = false;
    /**
     * Stays true only if every non-complete upload is PAUSE, and also when none exist; it picks
     * the header button label and the first menu item.
     */
    private boolean isAllPause = true;
    private LoginSession loginSession;
    /**
     * uid and sn scope the completed-record query; they keep their old values when the session or
     * its device info is null.
     */
    private long uid;
    private String sn;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the handler skips refreshes
     * meanwhile so rows don't change under the user's finger.
     */
    private boolean isTouchEvent = false;

    /**
     * Deferred retry while the token is being refreshed: reloads the session and tries the refresh
     * again. refreshTransferList removes any pending copy before posting, so at most one waits in
     * the queue.
     */
    private final Runnable mTokenRetryTask = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);

        transActivity = (BoxTransActivity) getActivity();
        loginSession = LoginManage.getInstance().getLoginSession();
        if(loginSession != null && loginSession.getDeviceInfo() != null){
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDeviceInfo().getSn();
        }
        initViews(view);
        initTransferService();
        // If the view is created again, the earlier listener is removed first so the activity does
        // not hold two for this fragment.
        if (myTouchListener != null) {
            transActivity.unRegisterMyTouchListener(myTouchListener);
        }
        // Tracks press state only; returns true for ACTION_DOWN and false for every other action.
        myTouchListener = ev -> {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_CANCEL: //取消
                case MotionEvent.ACTION_UP:
                    isTouchEvent = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                default:
                    break;
            }
            return false;
        };
        transActivity.registerMyTouchListener(myTouchListener);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending refresh messages and token retries are dropped before the thread stops, so none
        // of them run refreshTransferList after destruction.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
        ((BoxTransActivity)getActivity()).unRegisterMyTouchListener(myTouchListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is not in the foreground; onResume restarts it.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a token refresh is pending, the session reload waits 2000 ms. The isResumed check
        // keeps polling off if the fragment was paused during that delay.
        if(transActivity.isNeedRefreshToken()){
            handler.postDelayed(() -> {
                loginSession = LoginManage.getInstance().getLoginSession();
                if(loginSession != null && loginSession.getDeviceInfo() != null){
                    uid = loginSession.getUserInfo().getUid();
                    sn = loginSession.getDeviceInfo().getSn();
                }
                if (isResumed()) {
                    resumeRefreshUiThread();
                }
            }, 2000);
        }else {
            loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null && loginSession.getDeviceInfo() != null) {
                uid = loginSession.getUserInfo().getUid();
                sn = loginSession.getDeviceInfo().getSn();
            }
            // Creates and starts the thread through initTransferService if none exists yet.
            resumeRefreshUiThread();
        }
    }

    /**
     * 删除
     *
     * @param pos 列表索引
     */
    private boolean doDelete(int pos) {
        // Header rows and rows without a transfer element can't be deleted, so the method returns
        // false; it returns true once the dialog is shown.
        TransferSection trans = mAdapter.getItem(pos);
        if (trans.isHeader()) {
            return false;
        }

        final BaseTransferElement transferElement = trans.getTransferElement();
        if (transferElement == null) {
            return false;
        }

        LenovoDialog.Builder builder = new LenovoDialog.Builder(transActivity);
        builder.title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();

                    // Completed records are only removed from the DAO. A live transfer is
                    // cancelled in the service, its history row is removed, and its temporary file
                    // on the device is deleted through the device API.
                    if (transferElement.isRecord()) {
                        SafeBoxTransferDao.remove(transferElement.getId());
                    } else {
                        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                        long uid = loginSession.getUserInfo().getUid();
                        String sn = loginSession.getDeviceInfo().getSn();
                        if (transferElement.isDownload()) {
                            mTransferService.cancelBoxDownload(transferElement.getSrcPath());
                        } else {
                            mTransferService.cancelBoxUpload(transferElement.getSrcPath());
                        }

                        TransferHistoryDao.remove(uid, sn, transferElement.getSrcPath(), transferElement.getToPath());

                        ArrayList<String> files = new ArrayList<>();
                        // Destination path and temp name are joined directly, with no separator
                        // added between them.
                        files.add(transferElement.getToPath() + transferElement.getTmpName());

                        FileManageOneDeviceApi fileApi = new FileManageOneDeviceApi(loginSession);
                        fileApi.deleteByPath(files);
                    }

                    // Shown as soon as the calls are issued; the delete request's outcome is not
                    // checked here.
                    ToastHelper.showToast(R.string.tip_delete_success);
                })
                .negative(R.string.cancel)
                .show();
        return true;
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    // Exceptions from a refresh are caught and printed, so one failing pass does
                    // not stop the messages that follow.
                    try {
                        // 如果正在拖动滚动条，不能刷新
                        if (!isTouchEvent) {
                            refreshTransferList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };



    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        // Hidden at first; refreshTransferList shows it only when no rows are built.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);

        initAdapter(view);
    }

    // 传输适配器
    private void initAdapter(View view) {
        mRecyclerView = $(view, R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(transActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter holds mTransferList itself, so refreshTransferList fills that list in place
        // and then calls notifyDataSetChanged.
        mAdapter = new BoxTransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();


        // Only completed records open anything. A download opens toPath + separator + srcName, and
        // an upload opens its local srcPath. Pictures go to the picture viewer as a one-item list
        // starting at index 0; other files go to the generic opener.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TransferSection trans = (TransferSection) adapter.getItem(position);
            if (trans == null) return;
            if (trans.isHeader()) return;

            BaseTransferElement transfer = trans.getTransferElement();
            if (transfer == null) return;

            if (!transfer.isRecord()) {
                return;
            }

            // 打开文件
            String filePath = transfer.isDownload() ? transfer.getToPath() + File.separator + transfer.getSrcName() : transfer.getSrcPath();
            File openFile = new File(filePath);

            if (FileUtils.isPictureFile(transfer.getSrcName())) {
                ArrayList<File> fileLits = new ArrayList<>();
                fileLits.add(openFile);
                FileUtils.openLocalPicture(transActivity, 0, fileLits);
            } else {
                FileUtils.openLocalFile(transActivity, openFile);
            }
        });
        // Long press hands off to doDelete, whose result becomes the listener's return value.
        mAdapter.setOnItemLongClickListener((adapter, view1, position) -> doDelete(position));

        mAdapter.addChildClickViewIds(R.id.icon_status);
        // Status icon toggles a transfer. PAUSE leads to continue. FAILED leads to pause then
        // continue, which restarts it. Any other state leads to pause. The same rule holds for
        // downloads and uploads, using the matching service calls.
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.icon_status) {
                BaseTransferElement trans = ((TransferSection) adapter.getItem(position)).getTransferElement();
                if (trans.isDownload()) {
                    if (trans.getState() != TransferState.PAUSE) {
                        if (trans.getState() != TransferState.FAILED) {
                            mTransferService.pauseBoxDownload(trans.getSrcPath());
                        } else {
                            mTransferService.pauseBoxDownload(trans.getSrcPath());
                            mTransferService.continueBoxDownload(trans.getSrcPath());
                        }
                    } else {
                        mTransferService.continueBoxDownload(trans.getSrcPath());
                    }
                } else {
                    if (trans.getState() != TransferState.PAUSE) {
                        if (trans.getState() != TransferState.FAILED) {
                            mTransferService.pauseBoxUpload(trans.getSrcPath());
                        } else {
                            mTransferService.pauseBoxUpload(trans.getSrcPath());
                            mTransferService.continueBoxUpload(trans.getSrcPath());
                        }
                    } else {
                        mTransferService.continueBoxUpload(trans.getSrcPath());
                    }
                }
            }
        });
    }

    /**
     * 初始化传输服务
     */
    private void initTransferService() {
        Log.d(TAG, "initTransferService " + transActivity.mCurTabPosition);

        // The service comes from the application object. Only when it exists is the polling thread
        // started.
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }

    /**
     * Synchronized so two refresh passes never interleave their changes to the shared lists and
     * flags.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh safe box upload trans list==========================");

        //先清空列表
        mTransferList.clear();
        // Both lists are cleared first. If the token branch is taken, the adapter shows an empty
        // list until the retry runs 2000 ms later.
        mTransferFailedList.clear();

        List<TransferSection> uploadingTransList = new ArrayList<>();

        if (transActivity.isNeedRefreshToken()) {
            mAdapter.notifyDataSetChanged();
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
        } else {

            // The flags are reset on every pass so they reflect only the current service list.
            isActive = false;
            isAllPause = true;

            boolean uploadingExist = false;

            List<UploadElement> uploadList = mTransferService.getBoxUploadList();

            //先获取正在传输的列表
            if (!EmptyUtils.isEmpty(uploadList)) {
                uploadingExist = true;
                for (UploadElement up : uploadList) {
                    if (up != null && up.getState() == TransferState.PAUSE) {
                        break;
                    }
                }
                // Each non-null upload not in COMPLETE state becomes a row. For states [PAUSE,
                // FAILED, COMPLETE] there are two rows, isActive is true, isAllPause is false
                // (FAILED is not PAUSE), and one row goes in the failed list.
                for (UploadElement ul : uploadList) {
                    if (ul == null) {
                        continue;
                    }
                    TransferState state = ul.getState();

                    if (state != TransferState.COMPLETE) {
                        isActive = true;
                        TransferSection up = new TransferSection(ul, false);
                        uploadingTransList.add(up);
                        if (state != TransferState.PAUSE) {
                            isAllPause = false;
                        }
                        if (state == TransferState.FAILED) {
                            mTransferFailedList.add(up);
                        }
                    }

                }
            }

            // Header button reads continue when all rows are paused and stop otherwise.
            // uploadingExist is true whenever the service list is non-empty, but the header is
            // added only if at least one row was built.
            TransferSection uploadingHeader = new TransferSection(false, uploadingExist, getString(R.string.uploading), isAllPause? getString(R.string.txt_continue) : getString(R.string.txt_stop));
            if (!uploadingTransList.isEmpty()) {
                mTransferList.add(uploadingHeader);
                mTransferList.addAll(uploadingTransList);
            }

            //再获取上传完成但没有清除掉的记录
            List<TransferSection> uploadListRecords = new ArrayList<>();
            boolean uploadedExist = false;

            // Completed upload records for the current user and device, each wrapped as a
            // TransferRecord so the rows report isRecord.
            List<SafeBoxTrans> records = SafeBoxTransferDao.all(uid, sn, 2, true);

            if (!EmptyUtils.isEmpty(records)) {
                uploadedExist = true;
                for (SafeBoxTrans record : records) {
                    TransferRecord rec = new TransferRecord(record);
                    TransferSection ts = new TransferSection(rec, false);
                    uploadListRecords.add(ts);
                }
            }
            // Header for the completed section, carrying the clear-record action; it is added only
            // when records exist.
            TransferSection downloadedHeader = new TransferSection(true, uploadedExist, getString(R.string.upload_completed), getString(R.string.clear_record));
            if (!uploadListRecords.isEmpty()) {
                mTransferList.add(downloadedHeader);
                mTransferList.addAll(uploadListRecords);
            }
            mAdapter.notifyDataSetChanged();
            // RecyclerView and empty layout switch visibility so exactly one of them is shown
            // after each refresh.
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
     * With no thread, it goes through initTransferService, which also fetches the service again.
     */
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        } else {
            initTransferService();
        }
    }


    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * After stopping, the field is nulled so a later resume builds a fresh thread and does not
     * reuse the stopped one.
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }


    private void startRefreshUiThread() {
        // A new thread is started only if none exists or the previous one has finished, so two
        // pollers never run at once.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }


    // 刷新UI线程（每隔1秒刷新一次列表）
    public class UiThread extends Thread {

        /**
         * Written from the main thread and read in run without a lock; pause changes in
         * resumeThread are made under this object's monitor.
         */
        private boolean stop = false;
        private boolean pause = false;

        public void pauseThread() {
            pause = true;
        }


        /**
         * Clears pause and calls notify while holding the same monitor that run waits on, which
         * wakes a paused loop.
         */
        void resumeThread() {
            synchronized (this) {
                pause = false;
                this.notify();
            }
        }


        /**
         * Loops until stop is set. When paused it waits on this monitor, checking pause again
         * inside the lock so a resume between the first check and wait is not lost. Each pass
         * sends one refresh message and sleeps 1000 ms. An interrupt from stopThread ends a wait
         * or sleep early, and the loop then sees stop.
         */
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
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
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public void stopThread() {
            // Setting the flag alone could leave the thread blocked in wait or sleep; the
            // interrupt wakes it so the loop can exit.
            this.stop = true;
            this.interrupt();
        }
    }

    /**
     * Builds the batch-control menu. With no active upload or an empty list, every title comes
     * back disabled. Otherwise index 0 reads continue when all uploads are paused, index 1 is
     * always enabled, and higher indices are enabled only when failures exist. For example, three
     * titles and no failures give items 0 and 1 enabled and item 2 disabled.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> infoList = new ArrayList<>();

        if (!isActive || mTransferList.isEmpty()) {
            for (int i : TRANS_CONTROL_TITLE) {
                ListItemGenerator item = new ListItemGenerator(getString(i), R.color.txt_disable, false);
                infoList.add(item);
            }
            return infoList;
        }

        for (int i = 0; i < TRANS_CONTROL_TITLE.length; i++) {

            ListItemGenerator item;
            if (i == 0) {
                item = isAllPause ?
                        new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true)
                        : new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true);
            } else {
                item = i <= 1 || !mTransferFailedList.isEmpty() ?
                        new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true)
                        : new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.txt_disable, false);
            }
            infoList.add(item);
        }
        return infoList;
    }

}
