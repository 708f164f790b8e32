/*
 * Shows the progress of automatic backups by category in a list that has an in-progress section
 * and a completed section, and keeps that list current by polling. A background UiThread sends
 * MSG_REFRESH_UI to the handler about every 500 ms. On each message, getBackupTrans reads counts,
 * speed and running state from the transfer service, rebuilds mBackupList and notifies the
 * adapter. The lifecycle callbacks start, pause, resume and stop that thread. While the activity
 * reports that its token needs refreshing, the rebuild waits 2 s and reloads the login session
 * first. Tapping a row's status icon pauses or continues that category in the service.
 */
package com.lenovo.homeedgeserver.ui.trans.othertrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.BackupSettings;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.BackupTransAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.BackupTrans;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TransBackupSection;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BackupFragment extends BaseNavFragment {
    private static final String TAG = "BackupFragment";
    /**
     * Message code sent by UiThread; the handler rebuilds the list only for this code.
     */
    private static final int MSG_REFRESH_UI = 10;

    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private BackupTransAdapter mAdapter;
    private LoginSession mLoginSession;

    /**
     * Set in onCreateView from MyApplication; every refresh and every click reads from or calls
     * into it.
     */
    private OneSpaceService mTransferService = null; // 文件传输服务
    /**
     * Null before the first start and after stopRefreshUiThread; onResume only resumes the thread
     * when this is non-null.
     */
    private UiThread mThread = null;
    /**
     * Final and only cleared and refilled in place by getBackupTrans, so the adapter that was
     * given this list in initViews is notified about the same object.
     */
    private final List<TransBackupSection> mBackupList = new ArrayList<>();

    /**
     * A named field so getBackupTrans can remove a pending copy before posting a new one, which
     * keeps at most one retry queued.
     */
    private final Runnable mTokenRetryTask = () -> {
        // 延时2秒，更新LoginSession
        mLoginSession = LoginManage.getInstance().getLoginSession();
        getBackupTrans();
    };

    /**
     * Carries UiThread's refresh messages and the delayed token tasks, so onStop's
     * removeCallbacksAndMessages(null) cancels both.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    // A failing rebuild is printed and the next poll tries again; the exception
                    // does not escape handleMessage.
                    try {
                        getBackupTrans();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds one BackupTrans for each category enabled in the backup settings. Its state is START
     * if the service says that category is running, otherwise PAUSE. Its speed is the formatted
     * size plus "/s". A pending count of 0 files the row under completed, otherwise under in
     * progress. Example: album enabled with 3 pending and video enabled with 0 gives four entries:
     * the in-progress header, the album row, the completed header and the video row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void getBackupTrans() {
        Log.d(TAG, "getBackupTrans: ==============================");
        List<TransBackupSection> transBackupSectionList = new ArrayList<>();
        List<TransBackupSection> transFileCompletedItems = new ArrayList<>();

        // Polls arrive about every 500 ms, so removing the callback first stops several 2 s
        // retries from stacking up.
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
        } else {
            // With no session there are no settings to read, so the previous list and views stay
            // as they were.
            if (mLoginSession == null) return;
            BackupSettings backupSettings = mLoginSession.getBackupSettings();

            BackupTrans backupTrans;
            int transCount;
            int totalCount;
            String name;
            String speedStr;
            TransferState state;
            // Each category block assigns a type code: 1 album, 2 video, 3 audio, 4 document, 5
            // WeChat. The click listener uses these codes to pick the service call.
            if (backupSettings.getAutoBackupAlbum()) { // 自动备份相册

                name = getString(R.string.file_type_pic);
                transCount = mTransferService.getAlbumBackupListSize();
                totalCount = mTransferService.getAblumBackupTotal();
                speedStr = FileUtils.fmtFileSize(mTransferService.getAlbumBackupSpeed()) + "/s";
                state = mTransferService.isAlbumBackingUp() ? TransferState.START : TransferState.PAUSE;
                backupTrans = new BackupTrans(name, 1, state, speedStr, totalCount, transCount);
                // A count of 0 puts the category under completed, whatever its state.
                if (transCount == 0) {
                    transFileCompletedItems.add(new TransBackupSection(backupTrans));
                } else {
                    transBackupSectionList.add(new TransBackupSection(backupTrans));
                }
            }

            if (backupSettings.getAutoBackupVideo()) { // 自动备份视频
                name = getString(R.string.item_type_video);
                transCount = mTransferService.getBackupVideoList();
                totalCount = mTransferService.getBackupVideoTotal();
                speedStr = FileUtils.fmtFileSize(mTransferService.getBackupVideoSpeed()) + "/s";
                state = mTransferService.isBackingUpVideo() ? TransferState.START : TransferState.PAUSE;
                backupTrans = new BackupTrans(name, 2, state, speedStr, totalCount, transCount);
                if (transCount == 0) {
                    transFileCompletedItems.add(new TransBackupSection(backupTrans));
                } else {
                    transBackupSectionList.add(new TransBackupSection(backupTrans));
                }
            }

            if (backupSettings.getAutoBackupAudio()) { // 自动备份音频
                name = getString(R.string.file_type_audio);
                transCount = mTransferService.getBackupAudioList();
                totalCount = mTransferService.getBackupAudioTotal();
                speedStr = FileUtils.fmtFileSize(mTransferService.getBackupAudioSpeed()) + "/s";
                state = mTransferService.isBackingUpAudio() ? TransferState.START : TransferState.PAUSE;
                backupTrans = new BackupTrans(name, 3, state, speedStr, totalCount, transCount);
                if (transCount == 0) {
                    transFileCompletedItems.add(new TransBackupSection(backupTrans));
                } else {
                    transBackupSectionList.add(new TransBackupSection(backupTrans));
                }
            }

            if (backupSettings.getAutoBackupDoc()) { // 自动备份文档
                name = getString(R.string.item_type_doc);
                transCount = mTransferService.getDocBackupListSize();
                totalCount = mTransferService.getDocBackupTotal();
                speedStr = FileUtils.fmtFileSize(mTransferService.getBackupDocSpeed()) + "/s";
                state = mTransferService.isDocBackingUp() ? TransferState.START : TransferState.PAUSE;
                backupTrans = new BackupTrans(name, 4, state, speedStr, totalCount, transCount);
                if (transCount == 0) {
                    transFileCompletedItems.add(new TransBackupSection(backupTrans));
                } else {
                    transBackupSectionList.add(new TransBackupSection(backupTrans));
                }
            }

            if (backupSettings.getAutoBackupWechat()) { // 自动备份微信
                name = getString(R.string.item_tool_wechat_backup);
                transCount = mTransferService.getBackupWechatList();
                totalCount = mTransferService.getBackupWechatTotal();
                speedStr = FileUtils.fmtFileSize(mTransferService.getBackupWechatSpeed()) + "/s";
                state = mTransferService.isBackingUpWechat() ? TransferState.START : TransferState.PAUSE;
                backupTrans = new BackupTrans(name, 5, state, speedStr, totalCount, transCount);
                if (transCount == 0) {
                    transFileCompletedItems.add(new TransBackupSection(backupTrans));
                } else {
                    transBackupSectionList.add(new TransBackupSection(backupTrans));
                }
            }

            // Cleared only after every service value has been read, so the list is replaced in one
            // main-thread step just before the notify.
            mBackupList.clear();

            // Each header is added only when its group has rows, so no empty heading appears; the
            // in-progress group always comes first.
            if (!EmptyUtils.isEmpty(transBackupSectionList)) { // 正在备份
                TransBackupSection section = new TransBackupSection(false, false, getString(R.string.txt_backup_ing), "");
                mBackupList.add(section);
                mBackupList.addAll(transBackupSectionList);
            }

            if (!EmptyUtils.isEmpty(transFileCompletedItems)) {
                TransBackupSection section = new TransBackupSection(false, false, getString(R.string.backup_completed), "");
                mBackupList.add(section);
                mBackupList.addAll(transFileCompletedItems);
            }

            mAdapter.notifyDataSetChanged();

            // When no category is enabled the list is empty and only the empty layout is shown.
            if (mBackupList.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        // Hidden until the first refresh decides between the list and the empty state.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);

        mRecyclerView = $(view, R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BackupTransAdapter(transActivity, mBackupList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.addChildClickViewIds(R.id.icon_status);
        // A row whose state is PAUSE calls the continue method for its type; any other state calls
        // the pause method. The null checks skip rows that carry no BackupTrans, such as headers.
        // The next poll then picks up the new state.
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if ((view1.getId() == R.id.tv_status_action) || (view1.getId() == R.id.icon_status)) {
                TransBackupSection section = (TransBackupSection) adapter.getItem(position);
                BackupTrans backupTrans = null;
                if (section != null)
                    backupTrans = section.getBackupTrans();
                if (backupTrans != null) {
                    if (backupTrans.getState() == TransferState.PAUSE) { // 点击开始
                        // Type codes match the ones assigned in getBackupTrans; any other value
                        // does nothing.
                        if (backupTrans.getBackupType() == 1) {
                            mTransferService.continueBackup();
                        } else if (backupTrans.getBackupType() == 2) {
                            mTransferService.continueBackupVideo();
                        } else if (backupTrans.getBackupType() == 3) {
                            mTransferService.continueBackupAudio();
                        } else if (backupTrans.getBackupType() == 5) {
                            mTransferService.continueBackupWechat();
                        } else if (backupTrans.getBackupType() == 4) {
                            mTransferService.continueBackupDoc();
                        }
                    } else { // 点击暂停
                        if (backupTrans.getBackupType() == 1) {
                            mTransferService.pauseBackup();
                        } else if (backupTrans.getBackupType() == 2) {
                            mTransferService.pauseBackupVideo();
                        } else if (backupTrans.getBackupType() == 3) {
                            mTransferService.pauseBackupAudio();
                        } else if (backupTrans.getBackupType() == 5) {
                            mTransferService.pauseBackupWechat();
                        } else if (backupTrans.getBackupType() == 4) {
                            mTransferService.pauseBackupDoc();
                        }
                    }
                }
            }
        });
    }

    /**
     * Only sets the flag; the thread blocks at the top of its next loop, so one more message may
     * still be sent.
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Acts only when the activity's mTransIndex is 2. It wakes an existing thread or starts a new
     * one.
     */
    private void resumeRefreshUiThread() {
        if (transActivity.mTransIndex == 2) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                startRefreshUiThread();
            }
        }
    }

    private void startRefreshUiThread() {
        if (transActivity.mTransIndex == 2) {
            // The isAlive check keeps a second polling thread from starting while one is still
            // running.
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Dropping the reference makes the next start create a new thread, because a finished
            // Thread cannot be restarted.
            mThread = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_backup, null);
        // Assigned before initViews, which uses the activity as the layout manager's and adapter's
        // context.
        transActivity = (TransActivity) getActivity();
        mTransferService = MyApplication.getService();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only wakes a thread that already exists; the first thread is started from onStart.
        if (mThread != null) {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When a token refresh is pending, waits 2 s and reloads the session. It resumes polling
        // only if the fragment is still resumed by then.
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                // 延时2秒，更新LoginSession
                mLoginSession = LoginManage.getInstance().getLoginSession();
                if (isResumed()) {
                    resumeRefreshUiThread();
                }
            }, 2000);
        } else {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending token tasks and queued refresh messages are cancelled before the thread is
        // stopped.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
    }

    /**
     * Polling loop that only posts messages; all view and list work happens in the handler on its
     * thread.
     */
    public class UiThread extends Thread {
        /**
         * Volatile because the main thread writes these flags and the loop reads them.
         */
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            // Notifies under the same monitor the loop waits on, so a waiting thread wakes.
            synchronized (this) {
                pause = false;
                this.notify();
            }
        }

        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // Checking again under the lock means a resume that ran after the
                            // outer check does not leave the thread waiting forever.
                            if (pause) this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);

                    // An interrupt during the sleep is caught below, and the loop then sees stop
                    // and exits.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The interrupt wakes a thread blocked in wait or sleep, so it stops promptly.
         */
        public void stopThread() {
            stop = true;
            this.interrupt();
        }
    }
}
