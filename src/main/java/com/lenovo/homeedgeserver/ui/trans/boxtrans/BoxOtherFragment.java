/*
 * Shows the safe-box entries of the device's other-transfer task list and lets the user cancel or
 * delete them. A background UiThread posts a refresh message to the handler every three seconds.
 * Each refresh calls getTaskList, which requests the list from GetTaskListOneDeviceApi and
 * rebuilds mTransferList in its success callback. Only tasks whose first source path or
 * destination contains the safebox marker are kept, grouped under an in-progress header and a
 * completed header. The fragment lifecycle pauses, resumes and stops the thread, and the thread
 * starts only while the activity's current tab index is 2. A long press sends a cancel or delete
 * request for that row's task and refreshes again on success.
 */
package com.lenovo.homeedgeserver.ui.trans.boxtrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.OtherTransferAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.transfer.GetTaskListOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.transfer.TaskManageOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.OtherTransferSection;
import com.lenovo.homeedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.homeedgeserver.ui.trans.othertrans.BaseNavFragment;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险柜传输页面中其他传输任务的fragment
 */
public class BoxOtherFragment extends BaseNavFragment {
    private static final String TAG = BoxOtherFragment.class.getSimpleName();
    /**
     * The message code the refresh thread sends; handleMessage ignores any other what value.
     */
    private static final int MSG_REFRESH_UI = 0x0A;

    /**
     * 刷新ui线程的handle对象
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that builds the
        // fragment, so every network refresh is started there. The catch keeps one failed refresh
        // from ending message handling.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    refreshTransferList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Null until startRefreshUiThread creates a thread, and set back to null by
     * stopRefreshUiThread so that a later resume builds a fresh one.
     */
    private UiThread mThread = null;
    private EmptyLayout mEmptyLayout;
    private LoginSession loginSession;
    private OtherTransferAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Cast from getActivity in onCreateView. Its mCurTabPosition gates the refresh thread, and its
     * resources supply the header text.
     */
    private BoxTransActivity transActivity;

    // 已结束任务
    private final List<OtherTransferSection> mTransferFailedList = new ArrayList<>();
    // 正常列表
    private final List<OtherTransferSection> mTransferList = new ArrayList<>();


    /**
     * Loops until stopThread is called: each pass posts one MSG_REFRESH_UI and sleeps 3000 ms, so
     * the list refreshes about every three seconds. While paused, the thread blocks in wait() on
     * its own monitor until resumeThread clears the flag and calls notify().
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // The flag is checked again in a loop, so a wake-up that did not come
                            // from resumeThread sends the thread back to waiting.
                            while (pause) {
                                wait();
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
                    // An interrupt from stopThread lands here during the sleep; the catch swallows
                    // it and the loop ends at the stop flag check.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // interrupt() cuts short the current 3000 ms sleep, so the thread ends without waiting
            // out the interval.
            interrupt();
        }

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            // pause is cleared under the same monitor that wait() uses, so the waiting thread sees
            // the new value when notify wakes it.
            synchronized (this) {
                pause = false;
                notify();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trans_other, null);
        // The cast requires the hosting activity to be a BoxTransActivity.
        transActivity = (BoxTransActivity) getActivity();
        // With a null session, every later getTaskList returns without sending a request.
        loginSession = LoginManage.getInstance().getLoginSession();
        initViews(rootView);
        initTransferService();
        return rootView;
    }

    private void initViews(View rootView) {
        mEmptyLayout = $(rootView, R.id.layout_empty);
        // The empty view shows first and the recycler stays hidden until a refresh returns at
        // least one safe-box task.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(rootView);
    }

    private void initTransferService() {
        // The refresh thread starts only when the application has a transfer service; otherwise an
        // error is logged and nothing refreshes.
        if (MyApplication.getService() != null) {
            startRefreshUiThread();
        } else {
            Log.e(TAG, "Get transfer service is null");
        }
    }

    private void initAdapter(View rootView) {
        mRecyclerView = $(rootView, R.id.recycler_view);
        mRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(transActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives mTransferList itself, so getTaskList updates the rows by clearing
        // and refilling that same list and then calling notifyDataSetChanged.
        mAdapter = new OtherTransferAdapter(getContext(), mTransferList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // A long press passes the row's index into mTransferList, which counts header rows too, to
        // showDeleteDialog.
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            showDeleteDialog(position);
            return false;
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
        });
    }

    /**
     * 开始刷新ui线程
     */
    private void startRefreshUiThread() {
        // Starts only while the third tab is current. BoxTransActivity sets mCurTabPosition before
        // it calls onResume on a tab change, so selecting this tab reaches here through
        // resumeRefreshUiThread.
        if (transActivity.mCurTabPosition != 2) {
            return;
        }
        // A thread that is still alive is kept, so repeated calls never run two refresh loops.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * 刷新传输列表
     */
    private synchronized void refreshTransferList() {
        // synchronized covers only sending the request; the list is rebuilt later in the API
        // callback.
        getTaskList();
    }

    /**
     * 停止刷新ui
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Clearing the reference makes resumeRefreshUiThread fall through to
            // startRefreshUiThread and build a new thread.
            mThread = null;
        }
    }

    /**
     * 暂停刷新ui
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * 恢复刷新ui
     */
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        } else {
            // With no thread yet, resuming attempts a fresh start, which is still subject to the
            // tab check.
            startRefreshUiThread();
        }
    }

    /**
     * 删除记录
     */
    private void deleteRecord(List<String> pids, String action) {

        // pids and action go unchanged to TaskManageOneDeviceApi.delete; showDeleteDialog passes
        // one pid with "cancel" or "delete".
        TaskManageOneDeviceApi api = new TaskManageOneDeviceApi(loginSession);
        api.setOnDeleteTaskLisListener(new TaskManageOneDeviceApi.OnDeleteTaskLisListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onFailure(String tag, int code, String errmsg) {
                // The failure toast shows the device message that HttpErrorNo gives for the code
                // and error text.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, errmsg));
            }

            @Override
            public void onSuccess(String tag) {
                // After a successful request the list is fetched again at once, instead of waiting
                // for the next three-second refresh.
                ToastHelper.showToast(R.string.tip_delete_success);
                //刷新记录
                getTaskList();
            }
        });
        api.delete(pids, action);
    }

    /**
     * 获取任务列表
     */
    private void getTaskList() {
        // Buckets for this request only: in-progress tasks and finished tasks, both filled in the
        // success callback.
        List<OtherTransferSection> ingList = new ArrayList<>();
        List<OtherTransferSection> finList = new ArrayList<>();

        if (loginSession == null) {
            return;
        }

        GetTaskListOneDeviceApi api = new GetTaskListOneDeviceApi(loginSession);
        api.setOnTaskLisListener(new GetTaskListOneDeviceApi.OnTaskLisListener() {
            @Override
            public void onStart(String tag) {
            }

            // On failure nothing changes, and the previous rows stay until a later request
            // succeeds.
            @Override
            public void onFailure(String tag, int code, String errmsg) {
            }

            @Override
            public void onSuccess(String tag, int mode, List<OtherTransferElement> element) {
                // Both shared lists are cleared before any checks, so an empty response also
                // leaves them empty.
                mTransferList.clear();
                mTransferFailedList.clear();

                // A null or empty element list shows the empty view and returns before the adapter
                // is notified.
                if (EmptyUtils.isEmpty(element)) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    return;
                }

                OtherTransferSection tmpSection;

                for (OtherTransferElement ele : element) {
                    if (ele == null) {
                        continue;
                    }

                    int state = ele.getState();
                    List<String> srcPath = ele.getSrcPath();
                    String toPath = ele.getToPath();

                    //是否为box的备份，只保留来源或者保存与box相关的任务，过滤掉其他disk盘的任务
                    if (isSafeBoxTask(srcPath, toPath)) {
                        // States 0 and 1 count as in progress. Any other state counts as finished
                        // and also goes into mTransferFailedList for the adapter.
                        tmpSection = new OtherTransferSection(ele, true);
                        if (state == 0 || state == 1) {
                            ingList.add(tmpSection);
                        } else {
                            finList.add(tmpSection);
                            mTransferFailedList.add(tmpSection);
                        }
                    } else {
                        // A task outside the safe box gets a section object that is added to no
                        // list, so it never appears.
                        tmpSection = new OtherTransferSection(ele, false);
                    }
                }

                //加入正在传输头
                tmpSection = new OtherTransferSection(false, false,
                        transActivity.getResources().getString(R.string.transforming), "");
                // A header is added only when at least one task sits under it. Example: box tasks
                // with states 0, 2 and 1 give five rows: the in-progress header, the two tasks in
                // states 0 and 1, the completed header, then the task in state 2.
                if (!ingList.isEmpty()) {
                    mTransferList.add(tmpSection);
                    mTransferList.addAll(ingList);
                }

                //加入已完成头
                tmpSection = new OtherTransferSection(true, true,
                        transActivity.getResources().getString(R.string.completed),
                        transActivity.getResources().getString(R.string.clear_record));
                // The completed header carries the clear-record text as its second string.
                if (!finList.isEmpty()) {
                    mTransferList.add(tmpSection);
                    mTransferList.addAll(finList);
                }

                // The adapter receives the finished tasks as a separate list from the row list.
                mAdapter.setFinishedTaskList(mTransferFailedList);
                mAdapter.notifyDataSetChanged();

                // mTransferList can be empty here when every element was null or outside the safe
                // box.
                if (!mTransferList.isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        api.list(1);
    }

    private void showDeleteDialog(int position) {
        // position indexes mTransferList, header rows included; a row with no transfer element
        // opens no dialog.
        OtherTransferSection section = mTransferList.get(position);
        OtherTransferElement transElement = section.getTransferElement();
        if (transElement == null) return;

        int titleId = 0;
        // States 0 and 1 ask to cancel the running task; other states ask to confirm deleting the
        // record. The positive action applies the same test to choose "cancel" or "delete".
        if (transElement.getState() == 0 || transElement.getState() == 1) {
            titleId = R.string.tip_cancel_transfer_task;
        } else {
            titleId = R.string.confirm_delete;
        }

        new LenovoDialog.Builder(transActivity)
                .title(titleId)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    List<String> list = new ArrayList<>();

                    String action = null;
                    if (transElement.getState() == 0 || transElement.getState() == 1) {
                        if (!EmptyUtils.isEmpty(list)) {
                            list.clear();
                        }
                        list.add(transElement.getPid());

                        //cancel(取消); delete(删除)
                        action = "cancel";
                    } else {
                        if (!EmptyUtils.isEmpty(list)) {
                            list.clear();
                        }
                        list.add(transElement.getPid());
                        action = "delete";
                    }

                    // The request always carries only this row's pid.
                    deleteRecord(list, action);
                })
                .negative(R.string.cancel)

                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop and clears mThread once the fragment is destroyed.
        stopRefreshUiThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // BoxTransActivity also calls onPause when another tab is selected, which holds the loop
        // in wait().
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRefreshUiThread();
    }

    /**
     * 判断任务是否与保险柜相关
     */
    private boolean isSafeBoxTask(List<String> srcPath, String toPath) {
        // Checks the first source path, then the destination, for the substring safebox followed
        // by a backslash. srcPath must hold at least one entry and toPath must be non-null.
        if (srcPath.get(0).contains("safebox\\")) {
            return true;
        } else if (toPath.contains("safebox\\")) {
            return true;
        }
        return false;
    }
}
