/*
 * Shows the box download list and keeps it current. A background thread posts a refresh message
 * every second, and the main-thread handler rebuilds the list from the service's unfinished
 * downloads plus completed records from the database; it skips this while the user is touching the
 * list and defers it while a token refresh is pending. Item clicks open finished local files,
 * status taps pause or continue tasks through the service, and long presses confirm deleting a
 * record or cancelling a task. Each refresh also sets the flags and failed list that getCmdList
 * reads to build the control menu. The thread follows the lifecycle: paused in onPause, resumed in
 * onResume, stopped in onDestroy.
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

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.BoxTransferAdapter;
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

public class BoxDownloadFragment extends BaseBoxFragment {
    private static final String TAG = "BoxDownloadFragment";
    /**
     * Sent by UiThread once per second and handled by handler to rebuild the list.
     */
    private static final int MSG_REFRESH_UI = 10;

    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;

    private OneSpaceService mTransferService = null;
    private UiThread mThread = null;
    private BoxTransferAdapter mAdapter;
    /**
     * Cleared and refilled in place rather than replaced, because this same instance is handed to
     * the adapter at construction.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Failed unfinished downloads from the last refresh; getCmdList reads only whether it is
     * empty, to enable or disable the retry-failed and clear-failed items.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();

    private BoxTransActivity.MyTouchListener myTouchListener;
    /**
     * True after a refresh finds at least one download that is not complete.
     */
    private boolean isActive = false;
    /**
     * True when every unfinished download is paused, and also when there are none; it picks
     * continue or stop for the header and the first menu item.
     */
    private boolean isAllPause = true;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; while true the handler drops
     * refresh ticks.
     */
    private boolean isTouchEvent = false;
    private LoginSession loginSession;
    /**
     * The uid and sn select completed records from the database; they keep their earlier values
     * whenever the session or its device info is missing.
     */
    private long uid;
    private String sn;

    /**
     * Kept as a single instance so removeCallbacks can drop the earlier pending retry; if the
     * token is still pending, refreshTransferList posts it again.
     */
    private final Runnable mTokenRetryTask = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The upload layout is reused; only its empty layout and recycler view are looked up.
        final View rootView = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (BoxTransActivity) getActivity();
        loginSession =LoginManage.getInstance().getLoginSession();
        if(loginSession != null && loginSession.getDeviceInfo()!= null){
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDeviceInfo().getSn();
        }
        initViews(rootView);
        // Gets the service and starts the refresh thread; if no service is available, no thread
        // runs until onResume calls this again.
        initTransferService();
        // Drops a listener left from an earlier view creation so the activity does not hold two
        // for this fragment.
        if (myTouchListener != null) {
            transActivity.unRegisterMyTouchListener(myTouchListener);
        }
        // While the user touches the list, periodic refreshes are skipped
        myTouchListener = ev -> {
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchEvent = false;
                    break;
            }
            return false;
        };
        transActivity.registerMyTouchListener(myTouchListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued refresh ticks and the pending token retry, then stops the thread and
        // detaches the touch listener.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
        transActivity.unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only sets a flag; the thread parks at the top of its next loop, so a tick already posted
        // may still arrive.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a token refresh pending, the session is reloaded after 2000 ms and the thread is
        // resumed only if the fragment is still resumed then, so a pause in between keeps it
        // paused.
        if(transActivity.isNeedRefreshToken()){
            handler.postDelayed(() -> {
                loginSession =LoginManage.getInstance().getLoginSession();
                if(loginSession != null && loginSession.getDeviceInfo()!= null){
                    uid = loginSession.getUserInfo().getUid();
                    sn = loginSession.getDeviceInfo().getSn();
                }
                if (isResumed()) {
                    resumeRefreshUiThread();
                }
            }, 2000);
        }else {
            loginSession =LoginManage.getInstance().getLoginSession();
            if(loginSession != null && loginSession.getDeviceInfo()!= null){
                uid = loginSession.getUserInfo().getUid();
                sn = loginSession.getDeviceInfo().getSn();
            }
            resumeRefreshUiThread();
        }
    }

    private void initViews(View view) {
        mEmptyLayout = $(view,R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mRecyclerView = $(view,R.id.recycler_view);
        RecyclerLinearLayoutManager recyclerLayoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(recyclerLayoutManager);
        mAdapter = new BoxTransferAdapter(getContext(),mTransferService,mTransferList);
        mAdapter.setUpload(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Headers and sections without an element are ignored, and only finished records open. A
        // download resolves to its target folder plus source name, for example toPath
        // "/storage/Box" and srcName "a.jpg" give "/storage/Box/a.jpg"; an upload uses its source
        // path. Pictures open in the picture viewer at index 0, other files in the default opener.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TransferSection section = (TransferSection) adapter.getItem(position);
            if (section.isHeader()) {
                return;
            }
            BaseTransferElement item = section.getTransferElement();
            if (item== null){
                return;
            }
            String path;
            if(item.isDownload()){
                path = item.getToPath() + File.separator + item.getSrcName();
            }else {
                path = item.getSrcPath();
            }
            File localFile = new File(path);
            if (item.isRecord()) {
                if(FileUtils.isPictureFile(item.getSrcName())){
                    ArrayList<File> fileArrayList = new ArrayList<>();
                    fileArrayList.add(localFile);
                    FileUtils.openLocalPicture(transActivity,0,fileArrayList);
                }else {
                    FileUtils.openLocalFile(transActivity,localFile);
                }
            }
        });
        // Returns doDelete's result: false for headers and empty sections, true once the dialog is
        // shown.
        mAdapter.setOnItemLongClickListener((adapter, view1, position) -> doDelete(position));
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            // Status taps toggle the task: paused or failed tasks are continued, any other state
            // is paused.
            if(view1.getId() == R.id.tv_status_action || view1.getId() == R.id.icon_status){
                TransferSection section = (TransferSection) adapter.getItem(position);
                BaseTransferElement item = section.getTransferElement();
                if(item.isDownload()){
                    if(item.getState()==TransferState.PAUSE || item.getState()==TransferState.FAILED){
                        // A failed task gets pause and then continue, so the service sees the same
                        // order as a manual pause and resume.
                        if(item.getState() == TransferState.FAILED) {
                            mTransferService.pauseBoxDownload(item.getSrcPath());
                        }
                        mTransferService.continueBoxDownload(item.getSrcPath());
                    }else {
                        mTransferService.pauseBoxDownload(item.getSrcPath());
                    }
                }else {
                    // Uploads are addressed by pid when one is set, otherwise by source path, with
                    // the same pause and continue order as downloads.
                    String pid = item.getPid();
                    if(item.getState()==TransferState.PAUSE || item.getState()==TransferState.FAILED){
                        if(item.getState() == TransferState.FAILED){
                            if(EmptyUtils.isEmpty(pid)){
                                mTransferService.pauseBoxUpload(item.getSrcPath());
                                mTransferService.continueBoxUpload(item.getSrcPath());
                            }else {
                                mTransferService.pauseBoxUploadByPid(pid);
                                mTransferService.continueBoxUploadByPid(pid);
                            }
                        }else {
                            if(EmptyUtils.isEmpty(pid)){
                                mTransferService.continueBoxUpload(item.getSrcPath());
                            }else {
                                mTransferService.continueBoxUploadByPid(pid);
                            }
                        }
                    }else {
                        if(EmptyUtils.isEmpty(pid)){
                            mTransferService.pauseBoxUpload(item.getSrcPath());
                        }else {
                            mTransferService.pauseBoxUploadByPid(pid);
                        }
                    }
                }
            }
        });
    }

    private void initTransferService(){
        mTransferService = MyApplication.getService();
        if (mTransferService!= null){
            startRefreshUiThread();
        }else{
            Log.e(TAG, "Get transfer service is null");
        }
    }

    /**
     * Nothing is removed until the user confirms. Finished records are deleted from the database
     * by id; unfinished tasks are deleted by user, device, source and target path and then
     * cancelled in the service, with uploads cancelled by pid when present. The list is not
     * refreshed here; the next tick of the refresh thread picks up the change.
     */
    private boolean doDelete(int position){
        TransferSection section = mAdapter.getItem(position);
        if (section.isHeader()) {
            return false;
        }
        BaseTransferElement element = section.getTransferElement();
        if (element== null){
            return false;
        }
        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    if(element.isRecord()){
                        SafeBoxTransferDao.remove(element.getId());
                    }else {
                        // Reads uid and sn from the current session rather than from the cached
                        // fields.
                        SafeBoxTransferDao.remove(LoginManage.getInstance().getLoginSession().getUserInfo().getUid(),
                                LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn(),
                                element.getSrcPath(),element.getToPath());
                        if(element.isDownload()) {
                            mTransferService.cancelBoxDownload(element.getSrcPath());
                        }else {
                            if(EmptyUtils.isEmpty(element.getPid())){
                                mTransferService.cancelBoxUpload(element.getSrcPath());
                            }else {
                                mTransferService.cancelBoxUploadByPid(element.getPid());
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
     * Rebuilds both lists from scratch on every call. The in-progress section comes from the
     * service and the completed section from the database. Lists are cleared only once the token
     * check passes.
     */
    private synchronized void refreshTransferList() {
        Log.i(TAG, "=======================refresh safe box download trans list==========================");
        // Scratch list reused for both sections: filled, copied into mTransferList after its
        // header, then cleared.
        List<TransferSection> transfers = new ArrayList<>();
        boolean haveData = false;
        // While a token refresh is pending, the list is retried after 2000 ms. Each handler tick
        // in that window replaces the pending retry, and the lists keep their last content until
        // one succeeds.
        if(transActivity.isNeedRefreshToken()){
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
        }else {
            mTransferList.clear();
            mTransferFailedList.clear();
            List<DownloadElement> downloads = mTransferService.getBoxDownloadList();
            // Reset before scanning, so an empty or null service list leaves isActive false and
            // isAllPause true.
            isActive = false;
            isAllPause = true;
            if (!EmptyUtils.isEmpty(downloads)) {
                haveData = true;
                for (DownloadElement item : downloads) {
                    if (item== null){
                        continue;
                    }
                    if(item.getState()==TransferState.PAUSE){
                        break;
                    }
                }
                // Complete items are skipped because they appear in the completed section from the
                // database. Example: one PAUSE and one FAILED item give two rows, isActive true,
                // isAllPause false because FAILED is not PAUSE, and one entry in
                // mTransferFailedList; two PAUSE items would leave isAllPause true.
                for (DownloadElement item : downloads) {
                    if (item== null){
                        continue;
                    }
                    TransferState state = item.getState();
                    if(state !=TransferState.COMPLETE)
                    {
                        isActive = true;
                        TransferSection section = new TransferSection(item, false);
                        transfers.add(section);
                        if(state!=TransferState.PAUSE){
                            isAllPause = false;
                        }
                        if(state ==TransferState.FAILED){
                            mTransferFailedList.add(section);
                        }
                    }
                }
            }

            // The header action reads continue when all rows are paused and stop otherwise. The
            // header is added only when rows exist, so a service list holding only complete items
            // shows no downloading section.
            TransferSection sectionHeader = new TransferSection(false, haveData,
                    getString(R.string.downloading),
                    isAllPause? getString(R.string.txt_continue):getString(R.string.txt_stop));
            if(!transfers.isEmpty()){
                mTransferList.add(sectionHeader);
                mTransferList.addAll(transfers);
            }

            haveData = false;
            transfers.clear();
            // Completed section: each database row is wrapped as a TransferRecord, whose isRecord
            // marks it as openable and deletable by id.
            List<SafeBoxTrans> list = SafeBoxTransferDao.all(uid, sn, 1, true);
            if (!EmptyUtils.isEmpty(list)) {
                haveData = true;
                for (SafeBoxTrans upload : list) {
                    TransferRecord item = new TransferRecord(upload);

                    final TransferSection section = new TransferSection(item, false);
                    transfers.add(section);
                }
            }
            sectionHeader = new TransferSection(true, haveData, getString(R.string.download_completed), getString(R.string.clear_record));
            // Added only when at least one record exists.
            if(!transfers.isEmpty()){
                mTransferList.add(sectionHeader);
                mTransferList.addAll(transfers);
            }
            mAdapter.notifyDataSetChanged();
            // The empty view shows only when both sections are empty.
            if(mTransferList.isEmpty()){
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Built without an explicit looper, so it uses the looper of the thread that constructs the
     * fragment; refreshes run there and update the views.
     */
    @SuppressLint("HandlerLeak")
    final  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    try {
                        // Ticks during a touch are dropped, not deferred; the first tick after
                        // ACTION_UP refreshes. An exception from a refresh is printed, so later
                        // ticks still run.
                        if(!isTouchEvent){
                            refreshTransferList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A new thread is started only when none is alive, so repeated calls never run two loops.
     */
    private void startRefreshUiThread() {
        if (mThread == null || !mThread.isAlive()){
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null){
            mThread.pauseThread();
        }
    }

    /**
     * With no thread yet, this tries the service again, which starts the thread once the service
     * is available.
     */
    private void resumeRefreshUiThread() {
        if(mThread != null){
            mThread.resumeThread();
        }else {
            initTransferService();
        }
    }

    /**
     * Nulling the reference makes a later resume go through initTransferService and create a fresh
     * thread.
     */
    private void stopRefreshUiThread() {
        if (mThread != null){
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * The menu follows TRANS_CONTROL_TITLE order. With active tasks, item 0 reads continue when
     * all are paused and stop otherwise, item 1 is always enabled, and items 2 and 3 are enabled
     * only if the last refresh found failed tasks. Without active tasks all four show disabled.
     * Example: one paused and one failed download give stop followed by three enabled items.
     */
    ArrayList<ListItemGenerator> getCmdList(){
        ArrayList<ListItemGenerator> items = new ArrayList<>();
        if (isActive && !mTransferList.isEmpty()) {
            items.add(isAllPause ?
                    new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true) :
                    new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true));
            for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++){
                items.add(i > 1 && mTransferFailedList.isEmpty() ?
                        new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.txt_disable, false):
                        new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true));
            }
        }else {
            for (int ID:TRANS_CONTROL_TITLE){
                items.add(new ListItemGenerator(getString(ID), R.color.txt_disable, false));
            }
        }
        return items;
    }

    /**
     * Posts MSG_REFRESH_UI, then sleeps 1000 ms, in a loop. Pause is a flag checked at the top of
     * each loop; resume clears it under the monitor and notifies the waiting loop; stop sets its
     * flag and interrupts to cut a wait or sleep short.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;
        public void pauseThread() {
            pause = true;
        }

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
                            // Waits in a loop, so a wakeup while pause is still true parks again.
                            while (pause) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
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

        public void stopThread(){
            stop = true;
            interrupt();
        }
    }
}
