/*
 * Shows automatic backup progress for up to five categories from the transfer service as a list
 * grouped into in-progress and completed sections, and rebuilds that list about every 500 ms while
 * the fragment is shown on the matching page. A background UIThread sends MSG_REFRESH_UI to the
 * main-thread handler, which calls getBackupTrans to read counts, speed and running state for each
 * category enabled in the session's backup settings. The lifecycle callbacks start, pause, resume
 * and stop that thread. Tapping a row's status control pauses or continues that category on the
 * service. While the activity reports that a token refresh is needed, work is put off by 2 s and
 * the session is reloaded.
 */
package com.lenovo.homeedgeserver.ui.trans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BackupFragment extends BaseNavFragment {
    private static final String TAG = BackupFragment.class.getSimpleName();
    /**
     * Message code that UIThread sends and the handler matches before it calls getBackupTrans.
     */
    private static final int MSG_REFRESH_UI = 10;
    // Backup types passed to BackupTrans
    private static final int BACKUP_TYPE_ALBUM = 1;
    private static final int BACKUP_TYPE_VIDEO = 2;
    private static final int BACKUP_TYPE_AUDIO = 3;
    private static final int BACKUP_TYPE_DOC = 4;
    /**
     * These values also pick which service pause or continue method the click listener calls, so
     * each must stay distinct.
     */
    private static final int BACKUP_TYPE_WECHAT = 5;
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private BackupTransAdapter mAdapter;
    private OneSpaceService mTransferService = null;
    /**
     * At most one refresh thread is tracked. It is null after stopRefreshUIThread, and
     * resumeRefreshUIThread then creates a fresh one.
     */
    private UIThread mThread = null;
    /**
     * Handed to the adapter in initViews. getBackupTrans clears and refills this same instance and
     * then calls notifyDataSetChanged.
     */
    private List<TransBackupSection> mBackupList = new ArrayList<>();
    private LoginSession mLoginSession;
    /**
     * A single reusable instance, so getBackupTrans can remove it before posting it again and at
     * most one retry stays queued.
     */
    private final Runnable mTokenRetryTask = new Runnable() {
        @Override
        public void run() {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            getBackupTrans();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_backup, null);
        // Assumes the hosting activity is MainActivity; any other host throws ClassCastException
        // here.
        transActivity = (MainActivity) getActivity();
        // Read once; getBackupTrans and the click listener call it directly, so it must be
        // available before the first refresh runs.
        mTransferService = MyApplication.getService();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic rebuild while the fragment is not in the foreground. onResume resumes
        // it.
        pauseRefreshUIThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only wakes an existing thread; the thread is first created from onStart through
        // resumeRefreshUIThread.
        if (mThread != null) {
            resumeRefreshUIThread();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops queued refresh messages and any pending token retry, so getBackupTrans does not
        // run against views that are being destroyed.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUIThread();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When a token refresh is pending, waits 2000 ms, reloads the session, and only then
        // starts the refresh cycle.
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoginSession = LoginManage.getInstance().getLoginSession();
                    // Skips starting the thread if the fragment was paused during the 2 s delay.
                    if (isResumed()) {
                        resumeRefreshUIThread();
                    }
                }
            }, 2000);
        } else {
            resumeRefreshUIThread();
        }
    }

    /**
     * Runs on the handler's thread and rebuilds the whole list on each call. For every enabled
     * category it builds a BackupTrans holding the name, type, START or PAUSE, the formatted
     * speed, the total and the remaining count. For example, video with total 20 and 5 left goes
     * into the in-progress group, so the list becomes a backing-up header followed by the video
     * row.
     */
    private void getBackupTrans() {
        Log.d(TAG, "getBackupTrans: ==============================");
        List<TransBackupSection> backupingList = new ArrayList<>();
        List<TransBackupSection> completedList = new ArrayList<>();
        // Each call cancels the pending retry and posts it again, so only one is queued. While the
        // refresh thread keeps calling every 500 ms, that retry keeps being pushed back.
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
            return;
        }
        LoginSession mSession = mLoginSession;
        if (mSession == null) {
                return;
        }
        // Each flag on the settings decides whether its category appears at all.
        BackupSettings settings = mSession.getBackupSettings();
        if (settings.getAutoBackupAlbum()) {
            String file_name = getString(R.string.file_type_pic);
            // The remaining count decides the group, and the total is passed along for display.
            int allBackupLeft = mTransferService.getAlbumBackupListSize();
            int allBackupCount = mTransferService.getAblumBackupTotal();
            // Bytes per second formatted by fmtFileSize, with "/s" appended.
            String transferSpeed = FileUtils.fmtFileSize(mTransferService.getAlbumBackupSpeed()) + "/s";
            // Any non-running state is shown as PAUSE, which is also what the click listener
            // treats as "continue".
            TransferState state = mTransferService.isAlbumBackuping() ? TransferState.START : TransferState.PAUSE;
            BackupTrans backupAlbum = new BackupTrans(file_name, BACKUP_TYPE_ALBUM, state, transferSpeed, allBackupCount, allBackupLeft);
            // Zero remaining means completed, even when the total is also 0. Any other value,
            // including a negative one, counts as in progress.
            if (allBackupLeft == 0) {
                completedList.add(new TransBackupSection(backupAlbum));
            } else {
                backupingList.add(new TransBackupSection(backupAlbum));
            }
        }
        // Same pattern as the picture block, using the video getters. In every block the local
        // named backupAlbum holds that block's own category.
        if (settings.getAutoBackupVideo()) {
            String file_name = getString(R.string.item_type_video);
            int allBackupLeft = mTransferService.getBackupVideoList();
            int allBackupCount = mTransferService.getBackupVideoTotal();
            String transferSpeed = FileUtils.fmtFileSize(mTransferService.getBackupVideoSpeed()) + "/s";
            TransferState state = mTransferService.isBackupingVideo() ? TransferState.START : TransferState.PAUSE;
            BackupTrans backupAlbum = new BackupTrans(file_name, BACKUP_TYPE_VIDEO, state, transferSpeed, allBackupCount, allBackupLeft);
            if (allBackupLeft == 0) {
                completedList.add(new TransBackupSection(backupAlbum));
            } else {
                backupingList.add(new TransBackupSection(backupAlbum));
            }

        }
        if (settings.getAutoBackupAudio()) {
            String file_name = getString(R.string.file_type_audio);
            int allBackupLeft = mTransferService.getBackupAudioList();
            int allBackupCount = mTransferService.getBackupAudioTotal();
            String transferSpeed = FileUtils.fmtFileSize(mTransferService.getBackupAudioSpeed()) + "/s";
            TransferState state = mTransferService.isBackupingAudio() ? TransferState.START : TransferState.PAUSE;
            BackupTrans backupAlbum = new BackupTrans(file_name, BACKUP_TYPE_AUDIO, state, transferSpeed, allBackupCount, allBackupLeft);
            if (allBackupLeft == 0) {
                completedList.add(new TransBackupSection(backupAlbum));
            } else {
                backupingList.add(new TransBackupSection(backupAlbum));
            }

        }
        if (settings.getAutoBackupDoc()) {
            String file_name = getString(R.string.item_type_doc);
            int allBackupLeft = mTransferService.getDocBackupListSize();
            int allBackupCount = mTransferService.getDocBackupTotal();
            String transferSpeed = FileUtils.fmtFileSize(mTransferService.getBackupDocSpeed()) + "/s";
            TransferState state = mTransferService.isDocBackuping() ? TransferState.START : TransferState.PAUSE;
            BackupTrans backupAlbum = new BackupTrans(file_name, BACKUP_TYPE_DOC, state, transferSpeed, allBackupCount, allBackupLeft);
            if (allBackupLeft == 0) {
                completedList.add(new TransBackupSection(backupAlbum));
            } else {
                backupingList.add(new TransBackupSection(backupAlbum));
            }
        }
        // The last category follows the same steps, with its own service getters and
        // BACKUP_TYPE_WECHAT.
        if (settings.getAutoBackupWechat()) {
            String file_name = getString(R.string.item_tool_wechat_backup);
            int allBackupLeft = mTransferService.getBackupWechatList();
            int allBackupCount = mTransferService.getBackupWechatTotal();
            String transferSpeed = FileUtils.fmtFileSize(mTransferService.getBackupWechatSpeed()) + "/s";
            TransferState state = mTransferService.isBackupingWechat() ? TransferState.START : TransferState.PAUSE;
            BackupTrans backupAlbum = new BackupTrans(file_name, BACKUP_TYPE_WECHAT, state, transferSpeed, allBackupCount, allBackupLeft);

            if (allBackupLeft == 0) {
                completedList.add(new TransBackupSection(backupAlbum));
            } else {
                backupingList.add(new TransBackupSection(backupAlbum));
            }
        }
        // Clears and refills the list so the in-progress header and rows come first and the
        // completed header and rows follow. A header is added only when its group has at least one
        // row.
        mBackupList.clear();
        if (!EmptyUtils.isEmpty(backupingList)) {
            TransBackupSection backupingSection = new TransBackupSection(false, false, getString(R.string.txt_backup_ing), "");
            mBackupList.add(backupingSection);
            mBackupList.addAll(backupingList);
        }
        if (!EmptyUtils.isEmpty(completedList)) {
            TransBackupSection completeSection = new TransBackupSection(false, false, getString(R.string.backup_completed), "");
            mBackupList.add(completeSection);
            mBackupList.addAll(completedList);
        }
        mAdapter.notifyDataSetChanged();
        // With no category enabled the list stays empty, so the empty layout replaces the recycler
        // view.
        if (mBackupList.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        // Hidden at first; getBackupTrans decides visibility on each rebuild.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);

        mRecyclerView = $(view, R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BackupTransAdapter(transActivity, mBackupList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the status text or the status icon act, and each tap toggles that
                // row's category.
                if (view.getId() == R.id.tv_status_action || view.getId() == R.id.icon_status) {
                    TransBackupSection section = (TransBackupSection) adapter.getItem(position);
                    BackupTrans backupTrans = section.t;
                    // The state comes from the last rebuild. PAUSE calls the matching continue
                    // method and any other state calls the matching pause method. The row shows
                    // the new state after the next rebuild, at most about 500 ms later.
                    if (backupTrans.getState() == TransferState.PAUSE) {
                        if (backupTrans.getBackupType() == BACKUP_TYPE_ALBUM) {
                            mTransferService.continueBackup();
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_VIDEO) {
                            mTransferService.continueBackupVideo();
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_AUDIO) {
                            mTransferService.continueBackupAudio();
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_WECHAT) {
                            mTransferService.continueBackupWechat();
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_DOC) {
                            mTransferService.continueBackupDoc();
                        }
                    } else {
                        if (backupTrans.getBackupType() == BACKUP_TYPE_ALBUM) {
                            mTransferService.pauseBackup(); 
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_VIDEO) {
                            mTransferService.pauseBackupVideo();
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_AUDIO) {
                            mTransferService.pauseBackupAudio();
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_WECHAT) {
                            mTransferService.pauseBackupWechat();
                        } else if (backupTrans.getBackupType() == BACKUP_TYPE_DOC) {
                            mTransferService.pauseBackupDoc();
                        }
                    }

                }
            }
        });
    }

    /**
     * Only sets the flag. The thread finishes its current sleep and then blocks at the top of its
     * next loop, so no further messages are sent.
     */
    private void pauseRefreshUIThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Acts only when the activity's page and transfer indices equal these exact values. It wakes
     * an existing thread, or creates one if none exists.
     */
    private void resumeRefreshUIThread() {
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 2) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                startRefreshUIThread();
            }
        }
    }

    /**
     * Starts a new thread only when none is tracked or the tracked one has finished, so two
     * threads never send refreshes at once.
     */
    private void startRefreshUIThread() {
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 2) {
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UIThread();
                mThread.start();
            }
        }
    }


    /**
     * Clearing the field makes the next resume build a fresh thread, because a finished Thread
     * cannot be started again.
     */
    private void stopRefreshUIThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Sends a refresh message, sleeps 500 ms, and repeats until stopped, blocking in wait() while
     * paused.
     */
    public class UIThread extends Thread {

        /**
         * Volatile so flags written on the main thread are seen by the loop without locking.
         */
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        @Override
        public void run() {
            while (!stop) {
                // The cheap unlocked check avoids taking the lock on every tick. The inner loop
                // checks again under the lock and also ends the wait on stop.
                if (pause) {
                    try {
                        synchronized (this) {
                            while (pause && !stop) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from stopThread can land here. The loop then finishes its
                        // current pass and exits on the stop flag.
                        e.printStackTrace();
                    }
                }
                try {
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);
                    // Sets the pace at about two rebuilds per second. An interrupt during the
                    // sleep is caught below.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // The interrupt cuts short a sleep or a wait so the thread notices stop promptly.
            this.interrupt();
        }

        public void pauseThread() {
            // No notify is needed, because the thread checks the flag itself at its next loop.
            pause = true;
        }

        public void resumeThread() {
            // notify must be called while holding this monitor, which is the same lock run() waits
            // on; otherwise it throws IllegalMonitorStateException.
            synchronized (this) {
                pause = false;
                notify();
            }
        }
    }


    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
            case MSG_REFRESH_UI:
                // Catches any exception from a rebuild and prints it, so a single failed refresh
                // does not stop later ones.
                try {
                    getBackupTrans();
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
}
