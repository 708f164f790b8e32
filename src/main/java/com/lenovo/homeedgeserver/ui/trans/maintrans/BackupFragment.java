/*
 * Shows the auto-backup progress of each enabled category as a two-section list, refreshed every
 * 500 ms while the backup tab is showing. A UiThread posts MSG_REFRESH_UI to the handler on each
 * tick. The handler calls getBackupTrans, which reads counts, speed and running state from the
 * shared OneSpaceService, refills mBackupList and notifies the adapter that wraps that same list.
 * onStart starts or resumes the thread, onPause pauses it, and onStop drops all queued handler
 * work and ends it. Tapping an item's status icon pauses or continues that category in the
 * service.
 */
package com.lenovo.homeedgeserver.ui.trans.maintrans;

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
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BackupFragment extends BaseNavFragment {
    private static final String TAG = "BackupFragment";

    /**
     * Refresh thread; null until first started, and reset to null by stopRefreshUiThread so that
     * the next onStart creates a fresh one.
     */
    private UiThread mThread = null;
    private static final int MSG_REFRESH_UI = 10;
    private LoginSession mLoginSession;
    /**
     * Source of every count, speed and pause state shown; it is assigned in onCreateView, before
     * any refresh can be scheduled.
     */
    private OneSpaceService mTransferService = null;

    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;

    private BackupTransAdapter mAdapter;

    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
     * the adapter always sees the current rows.
     */
    private final List<TransBackupSection> mBackupList = new ArrayList<>();

    /**
     * Re-reads the login session after the token wait and rebuilds the list once. getBackupTrans
     * removes any pending copy before posting, so at most one copy is queued.
     */
    private final Runnable mTokenRetryTask = () -> {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        getBackupTrans();
    };

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so list rebuilds
     * and view changes run there rather than on UiThread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                // Exceptions are caught so that one failed rebuild only prints a stack trace
                // instead of crashing; the next tick retries.
                try {
                    getBackupTrans();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 备份任务
     */
    private void getBackupTrans() {
        Log.d(TAG, "getBackupTrans: ==============================");
        // Enabled categories are sorted into two groups by their count: backingUpList for a
        // non-zero count and backupList for zero.
        List<TransBackupSection> backingUpList = new ArrayList<>();
        List<TransBackupSection> backupList = new ArrayList<>();

        // While the token needs refreshing, no service data is read. The retry task is rescheduled
        // 2 s out, replacing any earlier copy, and the list keeps its last contents.
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mTokenRetryTask);
            handler.postDelayed(mTokenRetryTask, 2000);
            return;
        } else {
            // With no login session nothing is rebuilt, and the views keep their current state.
            if (null != mLoginSession) {
                BackupSettings backupSettings = mLoginSession.getBackupSettings();
                // Each block builds one BackupTrans with a fixed type code (1 pictures, 2 video, 3
                // audio, 4 doc, 5 the final block), which the click listener maps back to service
                // calls. State is START when the service reports that category running, otherwise
                // PAUSE.
                if (backupSettings.getAutoBackupAlbum()) {
                    String file_name = getString(R.string.file_type_pic);
                    int file_count = mTransferService.getAlbumBackupListSize();
                    int total_file_count = mTransferService.getAblumBackupTotal();
                    String speed = FileUtils.fmtFileSize(mTransferService.getAlbumBackupSpeed()) + "/s";
                    TransferState state = mTransferService.isAlbumBackingUp() ? TransferState.START : TransferState.PAUSE;
                    BackupTrans trans = new BackupTrans(file_name, 1, state, speed, total_file_count, file_count);
                    // Example: video with count 3 and total 10 goes to backingUpList; with count 0
                    // it goes to backupList.
                    if (file_count == 0) {
                        backupList.add(new TransBackupSection(trans));
                    } else {
                        backingUpList.add(new TransBackupSection(trans));
                    }
                }
                if (backupSettings.getAutoBackupVideo()) {
                    String file_name = getString(R.string.item_type_video);
                    int file_count = mTransferService.getBackupVideoList();
                    int total_file_count = mTransferService.getBackupVideoTotal();
                    String speed = FileUtils.fmtFileSize(mTransferService.getBackupVideoSpeed()) + "/s";
                    TransferState state = mTransferService.isBackingUpVideo() ? TransferState.START : TransferState.PAUSE;
                    BackupTrans trans = new BackupTrans(file_name, 2, state, speed, total_file_count, file_count);
                    if (file_count == 0) {
                        backupList.add(new TransBackupSection(trans));
                    } else {
                        backingUpList.add(new TransBackupSection(trans));
                    }
                }
                if (backupSettings.getAutoBackupAudio()) {
                    String file_name = getString(R.string.file_type_audio);
                    int file_count = mTransferService.getBackupAudioList();
                    int total_file_count = mTransferService.getBackupAudioTotal();
                    String speed = FileUtils.fmtFileSize(mTransferService.getBackupAudioSpeed()) + "/s";
                    TransferState state = mTransferService.isBackingUpAudio() ? TransferState.START : TransferState.PAUSE;
                    BackupTrans trans = new BackupTrans(file_name, 3, state, speed, total_file_count, file_count);
                    if (file_count == 0) {
                        backupList.add(new TransBackupSection(trans));
                    } else {
                        backingUpList.add(new TransBackupSection(trans));
                    }
                }
                if (backupSettings.getAutoBackupDoc()) {
                    String file_name = getString(R.string.item_type_doc);
                    int file_count = mTransferService.getDocBackupListSize();
                    int total_file_count = mTransferService.getDocBackupTotal();
                    String speed = FileUtils.fmtFileSize(mTransferService.getBackupDocSpeed()) + "/s";
                    TransferState state = mTransferService.isDocBackingUp() ? TransferState.START : TransferState.PAUSE;
                    BackupTrans trans = new BackupTrans(file_name, 4, state, speed, total_file_count, file_count);
                    if (file_count == 0) {
                        backupList.add(new TransBackupSection(trans));
                    } else {
                        backingUpList.add(new TransBackupSection(trans));
                    }
                }
                if (backupSettings.getAutoBackupWechat()) {
                    String file_name = getString(R.string.item_tool_wechat_backup);
                    int file_count = mTransferService.getBackupWechatList();
                    int total_file_count = mTransferService.getBackupWechatTotal();
                    String speed = FileUtils.fmtFileSize(mTransferService.getBackupWechatSpeed()) + "/s";
                    TransferState state = mTransferService.isBackingUpWechat() ? TransferState.START : TransferState.PAUSE;
                    BackupTrans trans = new BackupTrans(file_name, 5, state, speed, total_file_count, file_count);
                    if (file_count == 0) {
                        backupList.add(new TransBackupSection(trans));
                    } else {
                        backingUpList.add(new TransBackupSection(trans));
                    }
                }

                // Each tick rebuilds the list from scratch: the in-progress title and its items,
                // then the completed title and its items, with each title added only when its
                // group is non-empty. With five categories enabled and two counting, that gives 1
                // + 2 + 1 + 3 = 7 rows.
                mBackupList.clear();
                if (!EmptyUtils.isEmpty(backingUpList)) {
                    TransBackupSection newSection = new TransBackupSection(false, false, getString(R.string.txt_backup_ing), "");
                    mBackupList.add(newSection);
                    mBackupList.addAll(backingUpList);
                }
                if (!EmptyUtils.isEmpty(backupList)) {
                    TransBackupSection newSection = new TransBackupSection(false, false, getString(R.string.backup_completed), "");
                    mBackupList.add(newSection);
                    mBackupList.addAll(backupList);
                }
                // A full notify is used because rows can move between sections or appear and
                // vanish between ticks.
                mAdapter.notifyDataSetChanged();

                // The list is empty only when no category is enabled, since each enabled one lands
                // in a group; the placeholder then replaces the recycler.
                if (mBackupList.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Background ticker that never touches views itself. It only posts refresh messages to
     * handler, waits on its own monitor while paused, and ends through stopThread.
     */
    public class UiThread extends Thread {

        /**
         * Both flags are volatile so that values set from another thread are seen by the loop
         * without locking.
         */
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        /**
         * Sets the flag only; the loop notices it at its next check, so at most one more refresh
         * message may be posted.
         */
        void pauseThread() {
            pause = true;
        }

        /**
         * Clears the flag and notifies under the same monitor the loop waits on, so a waiting loop
         * wakes and resumes posting.
         */
        void resumeThread() {
            synchronized (this) {
                this.pause = false;
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // Re-checked under the lock so that a resume running between the outer
                            // check and the wait is not missed, which would leave the thread
                            // waiting with no notify to come.
                            if (pause) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // An interrupt from stopThread is caught here or at the wait, and the loop exits
                // once it next reads stop.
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
         * stop is set before interrupt so that, when the interrupt cuts a wait or sleep short, the
         * loop sees stop and ends.
         */
        public void stopThread() {
            stop = true;
            interrupt();
        }
    }

    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);

        mRecyclerView = $(view, R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BackupTransAdapter(transActivity, mBackupList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // icon_status is registered as a clickable child so the listener receives its taps; each
        // tap pauses a running category or continues a paused one by its type code.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, clickView, position) -> {
            int id = clickView.getId();
            if (id == R.id.tv_status_action || id == R.id.icon_status) {
                TransBackupSection info = (TransBackupSection) adapter.getItem(position);
                BackupTrans trans = null;
                if (info != null) {
                    trans = info.getBackupTrans();
                }
                if (trans != null) {
                    // PAUSE means the tap continues the backup, and any other state pauses it. The
                    // type codes match those assigned in getBackupTrans.
                    if (trans.getState() == TransferState.PAUSE) { // 继续执行
                        if (trans.getBackupType() == 1) {
                            mTransferService.continueBackup();
                        } else if (trans.getBackupType() == 2) {
                            mTransferService.continueBackupVideo();
                        } else if (trans.getBackupType() == 3) {
                            mTransferService.continueBackupAudio();
                        } else if (trans.getBackupType() == 5) {
                            mTransferService.continueBackupWechat();
                        } else if (trans.getBackupType() == 4) {
                            mTransferService.continueBackupDoc();
                        }
                    } else {
                        if (trans.getBackupType() == 1) {
                            mTransferService.pauseBackup();
                        } else if (trans.getBackupType() == 2) {
                            mTransferService.pauseBackupVideo();
                        } else if (trans.getBackupType() == 3) {
                            mTransferService.pauseBackupAudio();
                        } else if (trans.getBackupType() == 5) {
                            mTransferService.pauseBackupWechat();
                        } else if (trans.getBackupType() == 4) {
                            mTransferService.pauseBackupDoc();
                        }
                    }
                }
            }
        });
    }

    private void pauseRefreshUiThread() {
        if (null != mThread) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        // The thread runs only when the host's mCurPageIndex is 3 and mTransIndex is 2; otherwise
        // nothing is resumed or started.
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 2) {
            if (null != mThread) {
                mThread.resumeThread();
            } else {
                startRefreshUiThread();
            }
        }
    }

    private void startRefreshUiThread() {
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 2) {
            // A live thread is kept, so repeated calls never start a second ticker.
            if (null == mThread || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    private void stopRefreshUiThread() {
        if (null != mThread) {
            // The reference is dropped so that a later resumeRefreshUiThread starts a new thread
            // instead of resuming one that has ended.
            mThread.stopThread();
            mThread = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_backup, null);

        // transActivity must be set before initViews, which passes it to the layout manager and
        // the adapter.
        transActivity = (MainActivity) getActivity();

        mTransferService = MyApplication.getService();

        // The session is read here. If a token refresh is pending, it is read again later by
        // mTokenRetryTask or by onStart's delayed task.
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
        // Only resumes an existing thread. Creating one is left to onStart, which runs before
        // onResume.
        if (null != mThread) {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // During a token refresh, the thread starts 2 s later with a re-read session, and only if
        // the fragment is still resumed; onStop clears this callback if the fragment stops first.
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                mLoginSession = LoginManage.getInstance().getLoginSession();
                if (isResumed()) {
                    resumeRefreshUiThread();
                }
            }, 2000);
            return;
        } else {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops pending refresh messages, token retries and onStart's delayed task before ending
        // the thread.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
    }

}
