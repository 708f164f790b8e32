/*
 * Shows the progress of moving the device's backup root directory and leads the user out of this
 * screen when the move ends. Two sources feed the status. Each onStart sends a one-off
 * GetRemoveRootStatusOneDeviceApi query. Between onResume and onPause, push messages on the
 * sys_backup/chdir channel update the percent and status fields and then call
 * checkRemoveBackupRootStatus, which either advances the circular progress view or shows a
 * terminal dialog. M2M connection changes for the logged-in device are watched separately: the
 * listener reconnects, shows offline dialogs, or publishes the local port mapped to the device's
 * HTTP port.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.EventMsgManager;
import com.lenovo.homeedgeserver.model.EventMsgType;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.M2mManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetRemoveRootStatusOneDeviceApi;
import com.lenovo.homeedgeserver.model.eventbus.EventZenviVioMsg;
import com.lenovo.homeedgeserver.model.glide.CircleProgressView;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveBackupRootActivity extends MyBaseActivity {
    private static final String TAG = RemoveBackupRootActivity.class.getSimpleName();
    private CircleProgressView progressView1;
    /**
     * The latest status and percent from a push message. Status 1 moves the bar, 2 is only logged,
     * 3 shows success, and -1 and -2 show failure.
     */
    int removeBackupStatus = 1;
    int removeBackupPercent = 1;
    private ImageView mIvFormatComplete;
    /**
     * Push messages are handled on the UI thread because the handling touches views. Only
     * sys_backup/chdir messages are used; if a key is missing, the JSONException is printed and
     * the message is dropped.
     */
    private final EventMsgManager.OnEventMsgListener eventMsgListener = new EventMsgManager.OnEventMsgListener() {
        @Override
        public void onEventMsg(JSONObject obj) {
            runOnUiThread(() -> {
                try {
                    String channel = obj.getString("channel");
                    String action = obj.getString("action");
                    if (channel.equalsIgnoreCase("sys_backup")
                            && action.equalsIgnoreCase("chdir")) {
                        JSONObject content = obj.getJSONObject("content");
                        // Both fields are assigned before the check runs, so it sees a matching
                        // pair. For example, content {"progress":40,"status":1} moves the bar to
                        // 40.
                        removeBackupPercent = content.getInt("progress");
                        removeBackupStatus = content.getInt("status");
                        checkRemoveBackupRootStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onEventAction(EventMsgType eventMsgType) {
        }
    };
    private OneSpaceService oneSpaceService;
    private LenovoDialog lenovoDialog = null;
    /**
     * Set while a result dialog is open and reset by each dialog's dismiss listener. The status
     * poll and updateUi check it so they do not open a second success dialog over an open one.
     */
    private boolean dialogIsShow = false;

    private M2MDeviceManager m2MDeviceManager = null;
    /**
     * The last p2p type reported for this device's sid by mChangeListener, or -1 until the first
     * report.
     */
    private int current_p2pType = -1;

    /**
     * Counts 3001 errors. The offline dialog appears only when the count equals exactly 2, so
     * later 3001 errors do not reopen it.
     */
    private int timeoutTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedAddListener(false);
        setContentView(R.layout.activity_remove_backup_root);
        // The service must be set here because onResume, which runs after onCreate, registers the
        // push listener on it.
        oneSpaceService = MyApplication.getService();
        initViews();
        initNetwork();
    }

    /**
     * Any open dialog is closed first, so a newer status replaces the one shown. Status 1 returns
     * early without logging, and unknown values are ignored entirely. Case 3 does not check
     * dialogIsShow, unlike the other success paths.
     */
    final void checkRemoveBackupRootStatus() {
        if (lenovoDialog != null && lenovoDialog.getDialog().isShowing()) {
            lenovoDialog.dismiss();
        }
        String msg = "";
        Log.d(TAG, "checkRemoveBackupRootStatus: " + removeBackupStatus);
        switch (removeBackupStatus) {
            case 1:
                updateUi();
                return;
            case 2:
                msg = "备份目录迁移暂停！";
                break;
            case 3:
                mIvFormatComplete.setVisibility(View.VISIBLE);
                progressView1.setVisibility(View.GONE);
                showSuccessDialog();
                msg = "备份目录迁移成功！";
                break;
            case -1:
                showFailedDialog();
                msg = "备份目录迁移中断！";
                break;
            case -2:
                showFailedDialog();
                msg = "备份目录迁移失败！";
                break;
            default:
                return;
        }
        FL.d(TAG, msg);
    }

    /**
     * A single status query. Only status 3 changes the screen, and only when no dialog is open;
     * other statuses are left to the push messages. ERR_ONE_NO_FOUND is treated as a failed move,
     * while any other error only shows a toast.
     */
    private void getRemoveRootStatus() {
        GetRemoveRootStatusOneDeviceApi removeRootStatusOneDeviceApi = new GetRemoveRootStatusOneDeviceApi(mLoginSession);
        removeRootStatusOneDeviceApi.setOnRequestListener(new GetRemoveRootStatusOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String api) {

            }

            @Override
            public void onSuccess(String api, int status) {
                if (status == 3 && !dialogIsShow) {
                    mIvFormatComplete.setVisibility(View.VISIBLE);
                    progressView1.setVisibility(View.GONE);
                    showSuccessDialog();
                }
            }

            @Override
            public void onFailure(String api, int code, String msg) {
                if (code == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    showFailedDialog();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                }
            }
        });
        removeRootStatusOneDeviceApi.getStatus();
    }

    /**
     * The M2M listener is registered only when a session with device info exists. Otherwise
     * m2MDeviceManager stays null, and reConnectM2M then shows the offline dialog instead of
     * reconnecting.
     */
    private void initNetwork() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession != null && mLoginSession.getDeviceInfo() != null) {
            m2MDeviceManager = LoginManage.getInstance().getM2mDeviceManager();
            M2mManage.getInstance().addM2mChangeListener(mChangeListener);
        }
    }

    private void initViews() {
        progressView1 = findViewById(R.id.progressView1);

        mIvFormatComplete = $(R.id.iv_progress_complete, View.GONE);
        TitleBackLayout titleBackLayout = $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.title_remove_backup_root);
        titleBackLayout.setOnBackClickListener(view -> {
            startActivity(new Intent(RemoveBackupRootActivity.this, DeviceListActivity.class));
            finish();
        });

        // Starts event reception here. The listener that consumes the events is attached
        // separately in onResume.
        EventMsgManager.getInstance().startReceive();
    }

    /**
     * Restarts the connection only when both the last reported type and the manager's current type
     * are -1. mChangeListener calls this only when the type is -1 and there is no error code.
     */
    private void reConnectM2M() {
        if (m2MDeviceManager == null) {
            showGotoDeviceActivityDialog(R.string.txt_pc_offline);
            return;
        }
        int p2pType = m2MDeviceManager.getP2PType();
        Log.d(TAG, "reConnectM2M: p2pType is " + p2pType);
        if (current_p2pType == -1 && p2pType == -1) {
            m2MDeviceManager.RestartConnect();
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so its button is the only way out.
     * The button starts MainActivity as a new task with the existing task cleared.
     */
    private void showFailedDialog() {
        dialogIsShow = true;

        lenovoDialog = new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_remove_backup_root_failed)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    Intent intent1 = new Intent(RemoveBackupRootActivity.this, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                    finish();
                }).dismissListener(dialog -> dialogIsShow = false)
                .show();
    }

    /**
     * Same layout and exit path as the failure dialog, with the success text.
     */
    private void showSuccessDialog() {
        dialogIsShow = true;

        lenovoDialog = new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_remove_backup_root_success)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    Intent intent1 = new Intent(RemoveBackupRootActivity.this, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                    finish();
                }).dismissListener(dialog -> dialogIsShow = false)
                .show();
    }

    /**
     * Ignores a percent lower than the one shown, so late messages cannot move the bar backward.
     * For example, with the bar at 60, a message carrying 45 changes nothing, while 70 moves it to
     * 70.
     */
    private void updateUi() {
        runOnUiThread(() -> {
            if (progressView1.getProgress() > removeBackupPercent) {
                return;
            }
            // The view is made visible only below 100, so a 100 percent update does not reveal a
            // hidden bar again.
            if (removeBackupPercent < 100) {
                progressView1.setVisibility(View.VISIBLE);
            }
            progressView1.setProgress(removeBackupPercent);
            if (removeBackupStatus == 3 && !dialogIsShow) {
                dialogIsShow = true;
                new Handler().postDelayed(() -> {
                    mIvFormatComplete.setVisibility(View.VISIBLE);
                    progressView1.setVisibility(View.GONE);
                    showSuccessDialog();
                }, 5000);
            }
        });
    }

    /**
     * Events for another device's sid are ignored; with no session, every sid is accepted. Type 0
     * is only logged. For type -1, a nonzero error code selects a reaction: 1003 shows the
     * invalid-sid dialog, 1005, 3012 and 3002 show the offline dialog, 3100 reinitializes the SDK,
     * 3001 is counted, and the rest are only logged. An error code of 0 tries a reconnect.
     */
    private M2mManage.OnM2MChangeListener mChangeListener = (p2pManager, sid, p2pType, error_code) -> {
        Log.i(TAG, "onM2mChange, p2pType " + current_p2pType + " change to " + p2pType);

        if (mLoginSession != null && mLoginSession.getDeviceInfo() != null) {
            if (!mLoginSession.getDeviceInfo().getSid().equalsIgnoreCase(sid)) {
                // the sid doesn't match this activity session
                return;
            }
        }
        current_p2pType = p2pType;
        if (p2pType == 0) {
            Log.d(TAG, "onM2mChange, connecting ...");
        } else if (p2pType == -1) {
            if (error_code != 0) {
                Log.d(TAG, "onM2mChange, error code is " + error_code);
                if (error_code == 1003) {
                    showGotoDeviceActivityDialog(R.string.txt_pc_sid_invalid);
                }
                if (error_code == 1005
                        || error_code == 3012) {
                    showGotoDeviceActivityDialog(R.string.txt_pc_offline);
                }
                if (error_code == 3000) {
                    Log.d(TAG, "errorCode-->3000:CONN_CLIENT_RENDEZVOUS_SERVER_ERROR ");
                }
                if (error_code == 3100) {
                    M2MDeviceManager.initializeSDKWithChina();
                }
                if (error_code == 3101) {
                    Log.d(TAG, "errorCode-->3101:CONN_CLIENT_CLOSE_CONNECT ");
                }
                if (error_code == 3001) {
                    if (m2MDeviceManager != null) {
                        timeoutTimes++;
                        if (timeoutTimes == 2) {
                            showGotoDeviceActivityDialog(R.string.txt_pc_offline);
                        }
                    }
                }
                if (error_code == 3002) {
                    showGotoDeviceActivityDialog(R.string.txt_pc_offline);
                }

            } else {
                reConnectM2M();
            }

        } else {
            // connected: publish the local port mapped to the device's HTTP port
            CameraInfo cameraInfoTmp = (CameraInfo) m2MDeviceManager.getCameraInfo();
            // The local port is stored on the session's device info as a string. It is also posted
            // as a sticky EventBus event, so subscribers that register later still receive the
            // latest port.
            int localPort = m2MDeviceManager.getLocalPort(cameraInfoTmp.HTTP_PORT);
            LoginManage.getInstance().getLoginSession().getDeviceInfo().setLanPort(String.valueOf(localPort));
            EventZenviVioMsg webMsg = new EventZenviVioMsg(p2pType, localPort, error_code);
            EventBus.getDefault().postSticky(webMsg);
        }
    };

    /**
     * Back leaves this screen for the device list, the same as the title bar's back button.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(RemoveBackupRootActivity.this, DeviceListActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that initNetwork may have added; the removal runs even when the
        // listener was never added.
        M2mManage.getInstance().removeM2mChangeListener(mChangeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying on every start catches a move that finished while the push listener was
        // detached between onPause and onResume.
        getRemoveRootStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is detached while the screen is paused so pushes do not update views that
        // are not in the foreground, and it is added back in onResume.
        oneSpaceService.removeOnEventMsgListener(eventMsgListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        oneSpaceService.addOnEventMsgListener(eventMsgListener);
    }
}
