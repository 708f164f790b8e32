/*
 * Shows the upload tab of the transfer screen as one list with an uploading section and an
 * upload-completed section, rebuilt about once a second while the fragment is visible on the
 * matching page. A background UiThread sends a refresh message each second to the handler, and
 * refreshTransferList then fills the shared mTransferList from the transfer service's live uploads
 * and from stored history records. Lifecycle callbacks pause, resume or stop that thread. onStart
 * reloads the user id and device serial from the login session, and waits two seconds first when
 * the activity says a token refresh is pending. Taps open finished files, status-icon taps toggle
 * pause and continue, and long presses confirm and delete an entry.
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
import com.lenovo.homeedgeserver.ui.MainActivity;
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
     * The only message code the handler acts on; UiThread sends it once per loop.
     */
    private static final int MSG_REFRESH_UI = 10;
    private RecyclerView mRecyclerView;
    private TransferAdapter mAdapter;
    private OneSpaceService mTransferService = null;
    private UiThread mThread = null;
    /**
     * The adapter is given this same list instance, so refreshes clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>(); // 正在传输+传输完成的列表
    /**
     * Collected during refresh from uploads in FAILED state; getCmdList enables the commands after
     * index 1 only when this is non-empty.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>(); // 正在传输失败的列表
    private LoginSession loginSession;
    /**
     * uid and sn key the history query; they stay at their defaults when the session or its device
     * info is missing.
     */
    private long uid;
    private String sn;

    private boolean isActive = false;// 列表中是否有传输中的文件（包含传输中和传输失败）
    private boolean isAllPause = true;// 正在上传是否都为暂停状态
    private EmptyLayout mEmptyLayout; // 空列表View
    /**
     * Set by the touch listener on ACTION_DOWN and cleared on UP or CANCEL; while it is true,
     * refresh ticks are skipped so rows do not change under the user's finger.
     */
    private boolean isTouchEvent = false;

    /**
     * Retry used while the token is being refreshed: it reloads the session and rebuilds the list.
     * refreshTransferList removes it before posting again, so at most one retry is pending.
     */
    private final Runnable mTokenRetryTask = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                // Exceptions are swallowed so that one failed rebuild does not end the updates;
                // the next tick, one second later, tries again.
                try {
                    if (!isTouchEvent) {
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
     * 初始化全部控件
     */
    private void initViews(View rootView) {
        mEmptyLayout = $(rootView, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(rootView);
    }

    /**
     * 初始化Adapter
     *
     * @param rootView rootView
     */
    private void initAdapter(View rootView) {
        mRecyclerView = $(rootView, R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(transActivity,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter keeps the service reference it receives here.
        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Headers and null rows are ignored, and only history records are opened. A download's
        // local file is its target directory plus the source name, while an upload's is its source
        // path; pictures open in the picture viewer as a one-item list starting at index 0.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            TransferSection section = (TransferSection) adapter.getItem(position);
            if(null != section){
                if(section.isHeader()){
                    return;
                }
            }
            BaseTransferElement el = section != null ? section.getTransferElement() : null;
            if(null == el) return;
            String path;
            if (el.isDownload())
                path = el.getToPath() + File.separator + el.getSrcName();
            else
                path = el.getSrcPath();
            File file = new File(path);
            if (el.isRecord()) {
                if (FileUtils.isPictureFile(el.getSrcName())) {
                    ArrayList<File> files = new ArrayList<>();
                    files.add(file);
                    FileUtils.openLocalPicture(transActivity, 0, files);
                } else
                    FileUtils.openLocalFile(transActivity, file);
            }
        });

        mAdapter.setOnItemLongClickListener((adapter, view, position) -> doDelete(position));
        // Only icon_status is registered for child clicks; the listener below also accepts
        // tv_status_action.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        // Toggles a live transfer by its source path: PAUSE continues it, FAILED is paused and
        // then continued to restart it, and any other state is paused.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_status_action || view.getId() == R.id.icon_status) {
                TransferSection section = (TransferSection) adapter.getItem(position);
                BaseTransferElement el = section != null ? section.getTransferElement() : null;
                if(null != el){
                    if (el.isDownload()) {
                        if (el.getState() == TransferState.PAUSE) {
                            mTransferService.continueDownload(el.getSrcPath());
                        } else if (el.getState() == TransferState.FAILED) {
                            mTransferService.pauseDownload(el.getSrcPath());
                            mTransferService.continueDownload(el.getSrcPath());
                        } else {
                            mTransferService.pauseDownload(el.getSrcPath());
                        }
                    } else {
                        el.getPid();
                        if (el.getState() == TransferState.PAUSE) {
                            mTransferService.continueUpload(el.getSrcPath());
                        } else if (el.getState() == TransferState.FAILED) {
                            mTransferService.pauseUpload(el.getSrcPath());
                            mTransferService.continueUpload(el.getSrcPath());
                        } else {
                            mTransferService.pauseUpload(el.getSrcPath());
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化TransferService
     */
    private void initTransferService() {
        Log.d(TAG, "initTransferService " + transActivity.mCurPageIndex);
        // The service may be null, and then no refresh thread starts; resumeRefreshUiThread calls
        // back in here later because mThread is still null.
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }

    /**
     * 启动刷新UI线程
     */
    private void startRefreshUiThread() {
        // Runs only when the activity's page index is 3 and its transfer index is 0. An alive
        // thread is reused, so repeated calls never run two refresh loops.
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 0) {
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    /**
     * 暂停刷新UI线程
     */
    private void pauseRefreshUiThread() {
        // Only sets the flag; the thread finishes its current sleep and then blocks in wait.
        if (mThread != null)
            mThread.pauseThread();
    }

    /**
     * UI刷新线程，通知Adapter更新显示
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        /**
         * volatile so the worker sees a pause written from the main thread without taking the
         * lock.
         */
        private volatile boolean pause = false;

        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            // notify must be called while holding this object's monitor; it wakes the wait in run
            // so the loop continues.
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            // Each pass blocks while paused, then posts one refresh and sleeps 1000 ms, giving
            // about one rebuild per second. stopThread's interrupt breaks the sleep or wait, and
            // the loop then checks stop again.
            while (!stop) {
                try {
                    synchronized (this) {
                        while (pause) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            this.interrupt();
        }
    }

    /**
     * Rebuilds both sections from scratch. For uploads in states PAUSE, FAILED and COMPLETE, two
     * rows are listed, the COMPLETE one is dropped, isAllPause becomes false because of the FAILED
     * row, and that row is also added to mTransferFailedList.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh upload trans list==========================");
        TransferSection head;
        List<TransferSection> transList= new ArrayList<>();

        // While a token refresh is pending, the lists are left untouched and the rebuild is
        // retried 2000 ms later.
        if(transActivity.isNeedRefreshToken()){
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
            return;
        }
        mTransferList.clear();
        mTransferFailedList.clear();
        isActive = false;
        isAllPause = true;
        // 正在上传的列表
        List<UploadElement> uploadElements = mTransferService.getUploadList();
        // Becomes true whenever the service returns any uploads, even if all are COMPLETE. In that
        // case the header is still not added, because transList is empty.
        boolean isActionable = false;
        if(!EmptyUtils.isEmpty(uploadElements)){
            isActionable = true;
            boolean isExistPauseState = false;
            for(UploadElement el : uploadElements){
                if(el != null){
                    TransferState state = el.getState();
                    if(state == TransferState.PAUSE){
                        isExistPauseState = true;
                        break;
                    }
                }
            }
            for(UploadElement el : uploadElements){
                TransferSection transferSection;
                if(el != null){
                    TransferState state = el.getState();
                    if(state != TransferState.COMPLETE){
                        isActive = true;
                        transferSection = new TransferSection(el, false);
                        transList.add(transferSection);
                        if(state != TransferState.PAUSE)
                            isAllPause = false;
                        if(state == TransferState.FAILED)
                            mTransferFailedList.add(transferSection);
                    }
                }
            }
        }
        // The header's action text reads continue when every listed upload is paused, and stop
        // otherwise. With no active uploads isAllPause stays true, but the header is then skipped.
        head = new TransferSection(false,
                isActionable,
                getString(R.string.uploading),
                isAllPause?getString(R.string.txt_continue) : getString(R.string.txt_stop));
        if(!transList.isEmpty()){
            mTransferList.add(head);
            mTransferList.addAll(transList);
        }

        //上传完成列表
        transList = new ArrayList<>();
        // History records for the current uid and sn, each wrapped in a TransferRecord so the row
        // counts as a record for the open and delete paths.
        List<TransferHistory> transferedRecordIterator = TransferHistoryDao.all(uid,
                sn, 0x2, true);
        isActionable = false;
        if(!EmptyUtils.isEmpty(transferedRecordIterator)){
            isActionable = true;
            for (TransferHistory transferHistory : transferedRecordIterator) {
                TransferRecord record = new TransferRecord(transferHistory);
                transList.add(new TransferSection(record, false));
            }
        }
        head = new TransferSection(true,
                isActionable,
                getString(R.string.upload_completed),
                getString(R.string.clear_record));
        if(!transList.isEmpty()){
            mTransferList.add(head);
            mTransferList.addAll(transList);
        }

        // Notified once after both sections are built. An empty list swaps the RecyclerView for
        // the empty layout.
        mAdapter.notifyDataSetChanged();
        //如果列表为空时的处理
        if (mTransferList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The return value tells the long-click listener whether it was handled: true once the confirm
     * dialog is shown, false for headers, null rows and rows without an element.
     */
    private boolean doDelete(int position) {
        TransferSection section = mAdapter.getItem(position);
        if(null != section){
            if(section.isHeader()){
                return false;
            }
        }

        BaseTransferElement el = section != null ? section.getTransferElement() : null;
        if(null != el){
            LenovoDialog.Builder builder = new LenovoDialog.Builder(transActivity);
            builder.title(R.string.confirm_delete).positive(R.string.confirm).onPositive((dialog, which) -> {
                dialog.dismiss();
                // Records are only removed from history. Live transfers are cancelled through the
                // service, uploads also lose their matching history row, and then the device is
                // asked to delete the temp file at the target path plus the temp name.
                if (el.isRecord()) {
                    TransferHistoryDao.remove(el.getId());
                } else {
                    final LoginSession loginSession1 = LoginManage.getInstance().getLoginSession();
                    long uid = loginSession1.getUserInfo().getUid().intValue();
                    String deviceId = loginSession1.getDeviceInfo().getSn();
                    if (el.isDownload()) {
                        mTransferService.cancelDownload(el.getSrcPath());
                    } else {
                        mTransferService.cancelUpload(el.getSrcPath());
                        TransferHistoryDao.remove(uid, deviceId, el.getSrcPath(), el.getToPath());
                    }

                    ArrayList<String> deletePaths = new ArrayList<>();
                    deletePaths.add(el.getToPath() + el.getTmpName());
                    new FileManageOneDeviceApi(loginSession1).deleteByPath(deletePaths);
                }
                // The toast is shown right after the calls above, without checking their results.
                ToastHelper.showToast(R.string.tip_delete_success);
            }).negative(R.string.cancel).show();
            return true;
        }

        return false;
    }
    /**
     * Kept in a field so the same instance can be unregistered later.
     */
    private MainActivity.MyTouchListener myTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (MainActivity) getActivity();
        loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null && loginSession.getDeviceInfo() != null) {
            uid = loginSession.getUserInfo().getUid().intValue();
            sn = loginSession.getDeviceInfo().getSn();
        }
        initViews(rootView);
        initTransferService();
        // If the view is recreated, the earlier listener is removed first so the activity does not
        // hold two of them.
        if (myTouchListener != null) {
            ((MainActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        myTouchListener = event -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isTouchEvent = false;
            }
            return false;
        };
        ((MainActivity) requireActivity()).registerMyTouchListener(myTouchListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh messages and token retries so none run after destroy. The thread
        // is stopped and nulled, so a later resume creates a new one.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
        ((MainActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thread object is kept while paused, so onResume or onStart can resume it instead of
        // creating another.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only wakes an existing thread; creating one is left to onStart through
        // resumeRefreshUiThread.
        if (mThread != null) {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a token refresh pending, the session reload waits 2000 ms, and the thread is
        // resumed only if the fragment is still resumed by then.
        if(transActivity.isNeedRefreshToken()){
            handler.postDelayed(() -> {
                loginSession = LoginManage.getInstance().getLoginSession();
                if (loginSession != null && loginSession.getDeviceInfo() != null) {
                    uid = loginSession.getUserInfo().getUid().intValue();
                    sn = loginSession.getDeviceInfo().getSn();
                }
                if (isResumed()) {
                    resumeRefreshUiThread();
                }
            }, 2000);
        } else {
            loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null && loginSession.getDeviceInfo() != null) {
                uid = loginSession.getUserInfo().getUid().intValue();
                sn = loginSession.getDeviceInfo().getSn();
            }
            resumeRefreshUiThread();
        }
    }

    /**
     * 恢复刷新线程
     */
    private void resumeRefreshUiThread() {
        // Uses the same page check as startRefreshUiThread. With no thread it goes through
        // initTransferService, which fetches the service again and starts one.
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 0) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                initTransferService();
            }
        }
    }

    /**
     * 停止刷新线程
     */
    private void stopRefreshUiThread() {
        // Nulling the field makes resumeRefreshUiThread build a new thread rather than wake a
        // stopped one.
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * 更多操作命令列表
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> cmds = new ArrayList<>();
        if (isActive && !mTransferList.isEmpty()) { //如果列表中有传输中的文件
            if (isAllPause)
                cmds.add(new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true));
            else
                cmds.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true));
            for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
                if (i > 1 && mTransferFailedList.isEmpty()) {
                    cmds.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.txt_disable, false));
                } else {
                    cmds.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true));
                }
            }
        } else {
            for (int resId : TRANS_CONTROL_TITLE) {
                cmds.add(new ListItemGenerator(getString(resId), R.color.txt_disable, false));
            }
        }
        return cmds;
    }

}
