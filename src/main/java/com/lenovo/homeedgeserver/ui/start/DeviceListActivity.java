/*
 * Lists the account's devices and signs in to the one the user taps. getDevice fetches the list
 * from the account server and keeps only MINI5 models. A tap runs getDeviceStatus, which polls and
 * wakes the device. When the status reports 1, initM2m registers onM2MChangeListener and starts a
 * tunnel login. A connected tunnel type then calls doLogin on the local forwarded port, and
 * success leads through getBackupInfo, or setBackupInfo when none is found, to gotoMainActivity.
 * The fields oneDevice, checkTimes, isRequestLogin and m2MDeviceManager carry state between these
 * asynchronous callbacks, and the isChangeDevice intent extra switches the screen between first
 * sign-in and switching devices.
 */
package com.lenovo.homeedgeserver.ui.start;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.constant.ProductModels;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.M2mManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.DeviceListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.AccessOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.SetBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetDeviceStatusApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerWakeUpDeviceApi;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.backup.RemoveBackupRootActivity;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.NetCheckUtil;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.WakeUpLoadingView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class DeviceListActivity extends MyBaseActivity implements View.OnClickListener {

    static final String TAG = DeviceListActivity.class.getSimpleName();
    /**
     * Backing list handed to the adapter by reference, so getDevice clears and refills this same
     * instance instead of replacing it, then notifies the adapter.
     */
    final ArrayList<DeviceInfo> mDeviceLists = new ArrayList<>();
    DeviceListAdapter mAdapter;
    LinearLayout mEmptyLayout;
    NormalHeaderView mRefreshHeaderView;
    PullRefreshLayout mPullRefreshLayout;
    LoginSession mLoginSession;
    /**
     * Set from the "isChangeDevice" intent extra. It changes the title, hides the add button,
     * makes back just close the screen, shows a confirm dialog before connecting and lets doLogin
     * release the previous tunnel manager.
     */
    boolean isChangeDevice = false;
    WakeUpLoadingView mWakeupLoadingView;
    /**
     * Last manager passed in by onM2MChangeListener, whatever its type or error code; doLogin's
     * success stores it in LoginManage.
     */
    M2MDeviceManager m2MDeviceManager = null;
    /**
     * Ensures one doLogin per tunnel connection: set when a login starts, and cleared by initM2m
     * and by a -1 report for the current sid.
     */
    private boolean isRequestLogin = false;
    /**
     * Only read by the log line in the listener; it holds the previously reported type for
     * comparison.
     */
    private int current_p2pType = -1;

    private M2mManage.OnM2MChangeListener onM2MChangeListener = new M2mManage.OnM2MChangeListener() {
        @Override
        public void OnM2MChange(M2MDeviceManager m2MDeviceManager, String sid, int p2pType, int errorcode) {
            Log.i(TAG, "p2pType:" + current_p2pType + " --change to:" + p2pType + "--errorCode:" + errorcode);
            current_p2pType = p2pType;
            DeviceListActivity.this.m2MDeviceManager = m2MDeviceManager;
            // A type of -1 arrives with an error code; other nonzero types start the login and 0
            // is ignored.
            if (p2pType == -1) {
                if (DeviceListActivity.this.m2MDeviceManager == null) {
                    return;
                }
                // Reports for a sid other than the current manager's are dropped, so a stale
                // session cannot close the loading views.
                if (!DeviceListActivity.this.m2MDeviceManager.getSID().equalsIgnoreCase(sid)) {
                    return;
                }
                // Cleared so that the next successful connect can start a login again.
                isRequestLogin = false;
                // Code 0 asks the same manager to reconnect instead of ending the attempt.
                if (errorcode == 0) {
                    if (DeviceListActivity.this.m2MDeviceManager != null) {
                        DeviceListActivity.this.m2MDeviceManager.RestartConnect();
                    }
                } else if (errorcode == 1005 || errorcode == 3012) {
                    dismissLoading();
                    mWakeupLoadingView.dismiss();
                    ToastHelper.showToast(R.string.tips_device_stop_connect);
                }

                // Code 3100 re-runs the SDK initialisation but leaves the loading views shown.
                if (errorcode == 3100) {
                    M2MDeviceManager.initializeSDKWithChina();
                }

                if (errorcode == 3001 || errorcode == 3002) {
                    dismissLoading();
                    mWakeupLoadingView.dismiss();
                    ToastHelper.showToast(R.string.tips_device_stop_connect);
                }
            } else if (p2pType != 0 && !isRequestLogin) {
                // Connected through the tunnel: log in via the local forwarded port
                isRequestLogin = true;
                CameraInfo camInfo = (CameraInfo) DeviceListActivity.this.m2MDeviceManager.getCameraInfo();
                int local_port_http = DeviceListActivity.this.m2MDeviceManager.getLocalPort(camInfo.HTTP_PORT);
                oneDevice.setLanPort(String.valueOf(local_port_http));
                oneDevice.setWanIp("127.0.0.1");
                doLogin(oneDevice);
            }
        }
    };


    /**
     * In change-device mode back only closes this screen; otherwise it asks to confirm a logout,
     * whose positive button runs doLoginOut.
     */
    private void doBackAction() {
        if (isChangeDevice) {
            finish();
        } else {
            loginOutDialog();
        }
    }

    @Override
    public void onBackPressed() {
        doBackAction();
    }


    /**
     * Authenticates to the chosen device with the account access token and the device's sid.
     * Success stores the session and moves on to the backup check; failures are mapped to a
     * dialog, a list refresh, a delayed retry or a toast.
     */
    final void doLogin(DeviceInfo item) {
        Log.d(TAG, "doLogin: item device info is " + item.toString());
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        AccessOneDeviceApi loginDeviceApi = new AccessOneDeviceApi(token, item);
        loginDeviceApi.setSid(item.getSid());
        loginDeviceApi.setOnLoginListener(new AccessOneDeviceApi.OnAccessListener() {
            @Override
            public void onStart(String requestTag) {
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFailure(String requestTag, int errorNo, String errorMsg) {
                dismissLoading();
                mWakeupLoadingView.dismiss();
                Log.d(TAG, "onFailure: errorNo is " + errorNo);
                // Refused connection or unknown host shows a blocking dialog, skipped when the
                // activity is already destroyed (isDestroyed needs API 17, hence the annotation).
                if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
                    if (isDestroyed()) {
                        return;
                    }
                    new LenovoDialog.Builder(DeviceListActivity.this)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know)
                            .onNeutral((dialog, action) -> dialog.dismiss())
                            .setCancelable(false)
                            .setTouchCancelable(false)
                            .show();
                } else if (errorNo == HttpErrorNo.ERR_ONE_PERMISSION) {
                    // A permission error reloads the device list rather than showing a toast.
                    getDevice();
                } else {
                    // On a 401 the same device is retried after 1.5 s for as long as 401 keeps
                    // coming back, until the screen is destroyed. The toast below is still shown
                    // for each such failure.
                    if ("Http error: 401".equals(errorMsg)) {
                        mStatusHandler.postDelayed(() -> {
                            try {
                                doLogin(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 1500);
                    }
                    // When the message matches either device-version error string, a dialog
                    // replaces the toast and the method returns before it.
                    if (errorNo == HttpErrorNo.ERR_ONE_NO_USERNAME) {
                        if (errorMsg.equalsIgnoreCase(getResources().getString(R.string.device_version_error_one)) || errorMsg.equalsIgnoreCase(getResources().getString(R.string.device_version_error_two))) {
                            new LenovoDialog.Builder(DeviceListActivity.this)
                                    .title(R.string.device_version_error)
                                    .content(errorMsg)
                                    .contentGravity(DialogGravity.LEFT)
                                    .neutral(R.string.confirm)
                                    .onNeutral((dialog, action) -> dialog.dismiss())
                                    .show();
                            return;
                        }
                    }
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                }
            }

            @Override
            public void onSuccess(String requestTag, LoginSession response) {
                // The session is stored globally before the backup check because getBackupInfo and
                // setBackupInfo read it from LoginManage.
                mLoginSession = response;
                LoginManage.getInstance().setLoginSession(mLoginSession);
                M2MDeviceManager m2mDeviceManager1 = LoginManage.getInstance().getM2mDeviceManager();
                if (m2mDeviceManager1 != null) {
                    // When switching devices, the previous manager is released only if its sid
                    // differs, so choosing the already connected device keeps its tunnel.
                    if (isChangeDevice) {
                        if (!m2mDeviceManager1.getSID().equals(m2MDeviceManager.getSID())) {
                            m2mDeviceManager1.release();
                        }
                    }
                }
                LoginManage.getInstance().setM2mDeviceManager(m2MDeviceManager);
                // Loading views are dismissed right after the backup check is started, not when it
                // finishes.
                getBackupInfo();
                dismissLoading();
                mWakeupLoadingView.dismiss();
            }
        });
        loginDeviceApi.login();
    }


    /**
     * Reads the device's backup configuration. Success goes to the main screen,
     * ERR_REMOVE_BACKUP_ROOT opens RemoveBackupRootActivity, ERR_ONE_NO_FOUND creates the info
     * through setBackupInfo, and any other error shows a toast.
     */
    final void getBackupInfo() {
        GetBackUpInfoOneDeviceApi getBackUpInfoOneDeviceApi = new GetBackUpInfoOneDeviceApi(LoginManage.getInstance().getLoginSession());
        getBackUpInfoOneDeviceApi.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String requestTag) {

            }

            @Override
            public void onSuccess(String requestTag, String backupRoot, String userDir) {
                gotoMainActivity();
            }

            @Override
            public void onFailure(String requestTag, int errorNo, String errorMsg) {
                if (errorNo == HttpErrorNo.ERR_REMOVE_BACKUP_ROOT) {
                    Intent intent = new Intent(DeviceListActivity.this, RemoveBackupRootActivity.class);
                    startActivity(intent);
                } else if (errorNo == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    setBackupInfo();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                    dismissLoading();
                }
            }
        });
        getBackUpInfoOneDeviceApi.getInfo();
    }


    /**
     * Loads the account's devices. It does nothing without stored account info, because the token
     * comes from it.
     */
    final void getDevice() {

        if (LoginManage.getInstance().getOneServerUserInfo() == null) {
            return;
        }
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerListDeviceApi oneServerListDeviceApi = new OneServerListDeviceApi(token);
        oneServerListDeviceApi.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            @Override
            public void onStart(String requestTag) {
                showLoading(R.string.device_getting_list);
            }

            @Override
            public void onSuccess(String requestTag, JSONArray array) throws JSONException {
                dismissLoading();
                mRefreshHeaderView.stopRefresh();
                // The list is cleared only on success, so a failed request leaves the previous
                // entries on screen.
                mDeviceLists.clear();
                if (array.length() != 0) {
                    // Marks the signed-in device so the adapter can tell it apart, when a session
                    // with device info exists.
                    if (mLoginSession != null) {
                        if (mLoginSession.getDeviceInfo() != null) {
                            String curSn = mLoginSession.getDeviceInfo().getSn();
                            mAdapter.setmCurDeviceSn(curSn);
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        DeviceInfo info = new DeviceInfo();
                        JSONObject deviceObj = array.getJSONObject(i);
                        info.setSn(deviceObj.getString("sn"));
                        // Default name when the entry has no "device" object or its name is empty;
                        // version and verno are likewise set only when non-empty.
                        info.setName(getResources().getString(R.string.app_name));
                        if (!deviceObj.isNull("device")) {
                            JSONObject object = deviceObj.getJSONObject("device");
                            String deviceName = object.getString("name");
                            String deviceVersion = object.getString("version");
                            String deviceVerNo = object.getString("verno");
                            String deviceProduct = object.getString("product");
                            String deviceModel = object.getString("model");
                            if (!EmptyUtils.isEmpty(deviceName)) {
                                info.setName(deviceName);
                            }
                            if (!EmptyUtils.isEmpty(deviceVersion)) {
                                info.setVersion(deviceVersion);
                            }
                            if (!EmptyUtils.isEmpty(deviceVerNo)) {
                                info.setVerNo(deviceVerNo);
                            }
                            info.setProduct(deviceProduct);
                            info.setModel(deviceModel);
                        }
                        // An "m2m" object supplies the sid used by initM2m. The LAN IP is read
                        // from the "device" object in the same entry.
                        if (deviceObj.has("m2m")) {
                            JSONObject device = deviceObj.getJSONObject("device");
                            JSONObject m2m = deviceObj.getJSONObject("m2m");
                            info.setSid(m2m.getString("sid"));
                            String deviceIp = device.getString("lanip");
                            if (!EmptyUtils.isEmpty(deviceIp)) {
                                info.setLanIp(deviceIp);
                            }
                        }
                        // Each entry is labelled online here; real reachability is only checked by
                        // getDeviceStatus after a tap.
                        info.setDeviceStatus(getResources().getString(R.string.device_online));
                        // Only MINI5 models are listed. For example, three entries of which one is
                        // MINI5 give a one-item list, and the recycler view is shown instead of
                        // the empty layout.
                        if (ProductModels.isModelMINI5(info.getModel())) {
                            mDeviceLists.add(info);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Runs even for an empty array, which skips the loop and shows the empty layout.
                if (EmptyUtils.isEmpty(mDeviceLists)) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mPullRefreshLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    mPullRefreshLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(String requestTag, int errorNo, String errorMsg) {
                // With an invalid token, either a logout dialog is shown (when TokenManage says
                // logout is needed) or the token is refreshed and the list request repeats after
                // 1.5 s, again on each such failure.
                if (errorMsg.contains("Invalid access token")) {
                    if (TokenManage.getInstance().isNeedLogOut()) {
                        loginInvalidDialog();
                    } else {
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> {
                            try {
                                getDevice();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 1500);
                    }
                } else {
                    // Other errors only stop the spinners and keep the current list.
                    dismissLoading();
                    mAdapter.notifyDataSetChanged();
                    mRefreshHeaderView.stopRefresh();
                }
                Log.d(TAG, "onFailure: errorMsg = " + errorMsg);
            }
        });
        oneServerListDeviceApi.list();
    }


    /**
     * Creates the backup configuration when the device reported none. Success continues to the
     * main screen, and failure toasts and stops loading without retrying.
     */
    private void setBackupInfo() {
        SetBackUpInfoOneDeviceApi setBackUpInfoOneDeviceApi = new SetBackUpInfoOneDeviceApi(LoginManage.getInstance().getLoginSession());
        setBackUpInfoOneDeviceApi.setOnRequestListener(new SetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String requestTag) {

            }

            @Override
            public void onSuccess(String requestTag) {
                gotoMainActivity();
            }

            @Override
            public void onFailure(String requestTag, int errorNo, String errorMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                dismissLoading();
            }
        });
        setBackUpInfoOneDeviceApi.setInfo();
    }


    /**
     * Stores the session and the last saved user again, notifies the service when logged in, then
     * opens MainActivity. With no service instance it returns early and MainActivity is not
     * started.
     */
    private void gotoMainActivity() {
        Log.d(TAG, "====================================gotoMainActivity ===============================================");
        LoginManage loginManage = LoginManage.getInstance();
        loginManage.setLoginSession(mLoginSession);
        LoginManage.getInstance().setOneServerUserInfo(OneServerUserInfoDao.lastUser());
        if (loginManage.isLogin()) {
            OneSpaceService oneSpaceService = MyApplication.getService();
            if (oneSpaceService == null) {
                return;
            }
            oneSpaceService.notifyUserLogin();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen, so back from MainActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The back arrow and the left title text both register this listener; only these two ids,
        // plus the add-device button, are handled.
        if (viewId == R.id.ibtn_back) {
            doBackAction();
        } else if (viewId == R.id.layout_add_device) {
            gotoQrActivity();
        }
    }


    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Must be read before the adapter and title are set up, because both depend on the
            // mode.
            isChangeDevice = intent.getBooleanExtra("isChangeDevice", false);
        }
        // Holds the current session, whose device sn getDevice uses to mark the active entry.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        mBtnAddDevice = $(R.id.layout_add_device, this);
        // The pull-to-refresh waits 350 ms before requesting the list.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(this::getDevice, 350));
        RecyclerView recyclerView = $(R.id.recycler_view);
        // A span count of 1 gives a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mAdapter = new DeviceListAdapter(this, R.layout.item_device_gridlist, mDeviceLists);
        mAdapter.setIsChange(isChangeDevice);
        recyclerView.setAdapter(mAdapter);
        mAdapter.addChildClickViewIds(R.id.btn_login_device);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The tapped device is stored before the click gate, so polling, wake-up and tunnel
            // login all target it.
            oneDevice = mDeviceLists.get(position);
            // Proceeds only when ClickUtils.isFastClick returns true; otherwise the tap is
            // ignored.
            if (ClickUtils.isFastClick()) {
                if (isChangeDevice) {
                    showChangeDeviceDialog();
                } else {
                    // Resets the poll counter so each attempt gets the full 15 checks and its own
                    // wake-up calls.
                    checkTimes = 0;
                    mWakeupLoadingView = WakeUpLoadingView.getInstance();
                    if (!isFinishing()) {
                        if (!mWakeupLoadingView.isShown()) {
                            mWakeupLoadingView.show(DeviceListActivity.this, false);
                        }
                    }
                    getDeviceStatus();
                }
            }
        });
        initTitleLayout();
    }

    /**
     * Device being connected; read by polling, wake-up and initM2m, and its port and IP are
     * rewritten by the listener.
     */
    private DeviceInfo oneDevice;
    /**
     * Count of status checks that did not report 1; it decides the wake-up calls, the image change
     * at 3 and the stop at 15.
     */
    private int checkTimes = 0;
    /**
     * Holds the status polls and the 401 login retries so onDestroy can cancel them all at once.
     */
    private final Handler mStatusHandler = new Handler();

    // Polls the device state every 3 seconds, up to 15 times, sending a wake-up on the 1st, 6th and 11th try
    private void getDeviceStatus() {
        // Without a network the attempt ends at once, without counting a check or scheduling
        // another.
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            dismissLoading();
            if (mWakeupLoadingView != null) {
                if (mWakeupLoadingView.isShown()) {
                    mWakeupLoadingView.dismiss();
                }
            }
            ToastHelper.showToast(R.string.network_not_available);
            return;
        }
        String sn = oneDevice.getSn();
        OneServerGetDeviceStatusApi oneServerGetDeviceStatusApi = new OneServerGetDeviceStatusApi(sn);
        oneServerGetDeviceStatusApi.setDeviceStatusListener(new OneServerGetDeviceStatusApi.OnDeviceStatusListener() {
            @Override
            public void onStart(String requestTag) {

            }

            @Override
            public void onSuccess(String requestTag, long health, long uvc, long bad, int m2mStatus, int status) {
                if (isDestroyed()) return;
                FL.d(TAG, "onSuccess: ########## M2MState:" + status + "##-----##state:" + m2mStatus + "————checkTimes ：" + checkTimes);
                // Only status 1 starts the tunnel login; m2mStatus is just logged, and any other
                // status counts as a failed check.
                if (status == 1) {
                    initM2m();
                } else {
                    if (checkTimes == 0 || checkTimes == 5 || checkTimes == 10) {
                        wakeupDevice();
                    }
                    checkTimes = checkTimes + 1;
                    // With checks 3 s apart, the 15th failed check comes at least 42 s after the
                    // first (14 delays of 3 s). The view is then closed and a toast shown, with no
                    // further polls.
                    if (checkTimes < 15) {
                        // After the third failed check the loading image is switched once.
                        if (checkTimes == 3) {
                            if (mWakeupLoadingView != null) {
                                mWakeupLoadingView.updateImgRes(R.drawable.wakeup_loading1);
                            }
                        }
                        delayAgain();
                    } else {
                        if (mWakeupLoadingView != null) {
                            if (mWakeupLoadingView.isShown()) {
                                mWakeupLoadingView.dismiss();
                            }
                        }
                        ToastHelper.showToast(R.string.tips_device_stop_connect);
                    }
                }
            }

            @Override
            public void onFailure(String requestTag, int errorNo, String errorMsg) {
                // A failed request is counted exactly like a status other than 1.
                if (isDestroyed()) return;
                if (checkTimes == 0 || checkTimes == 5 || checkTimes == 10) {
                    wakeupDevice();
                }
                checkTimes = checkTimes + 1;
                if (checkTimes < 15) {
                    if (checkTimes == 3) {
                        if (mWakeupLoadingView != null) {
                            mWakeupLoadingView.updateImgRes(R.drawable.wakeup_loading1);
                        }
                    }
                    delayAgain();
                } else {
                    if (mWakeupLoadingView != null) {
                        if (mWakeupLoadingView.isShown()) {
                            mWakeupLoadingView.dismiss();
                        }
                    }
                    ToastHelper.showToast(R.string.tips_device_stop_connect);
                }
            }
        });
        oneServerGetDeviceStatusApi.getState();
    }


    /**
     * Posted on mStatusHandler so that onDestroy's removeCallbacksAndMessages stops the polling
     * loop.
     */
    private void delayAgain() {
        mStatusHandler.postDelayed(() -> {
            getDeviceStatus();
        }, 3000);
    }


    /**
     * Sends a wake-up for oneDevice with the account token. The result is only logged, and polling
     * continues either way.
     */
    private void wakeupDevice() {
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        String sn = oneDevice.getSn();
        OneServerWakeUpDeviceApi oneServerWakeUpDeviceApi = new OneServerWakeUpDeviceApi(token, sn);
        oneServerWakeUpDeviceApi.setWakeUpDeviceListener(new OneServerWakeUpDeviceApi.OnWakeUpDeviceListener() {
            @Override
            public void onStart(String requestTag) {
            }

            @Override
            public void onSuccess(String requestTag) {
                Log.e(TAG, "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014onSuccess: ##########: \u8c03\u7528\u5524\u9192\u6210\u529f\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");

            }

            @Override
            public void onFailure(String requestTag, int errorNo, String errorMsg) {
                Log.e(TAG, "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014onFailure: ##########: \u8c03\u7528\u5524\u9192\u5931\u8d25\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");

            }
        });
        oneServerWakeUpDeviceApi.wakeUp();
        FL.d(TAG, "##########: 唤醒操作");
    }


    private TextView mBtnAddDevice;

    /**
     * Both the back arrow and the left text route to onClick. mBtnAddDevice must already be bound,
     * so this runs at the end of initViews.
     */
    private void initTitleLayout() {
        TitleBackLayout titleLayout = $(R.id.layout_title);
        titleLayout.addBackClickListener(this);
        titleLayout.setTransBtnVisible(View.GONE);
        titleLayout.setLeftTextVisible(false);
        titleLayout.addLeftTextOnClickListener(this);
        if (isChangeDevice) {
            titleLayout.setTitle(R.string.device_change);
            mBtnAddDevice.setVisibility(View.GONE);
        } else {
            titleLayout.setTitle(R.string.device_list);
            mBtnAddDevice.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedAddListener(false);
        setContentView(R.layout.activity_device_list);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops pending status polls and 401 retries, and unregisters the tunnel listener so a
        // late connect cannot start doLogin on a destroyed screen.
        mStatusHandler.removeCallbacksAndMessages(null);
        M2mManage.getInstance().removeM2mChangeListener(onM2MChangeListener);
        if (mWakeupLoadingView != null) {
            if (mWakeupLoadingView.isShown()) {
                mWakeupLoadingView.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again each time the screen becomes visible, including right after
        // onCreate.
        getDevice();
        SharedPreferencesHelper.put("isNeedPrivateGuide", false);
    }


    private void loginOutDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.confirm_warning_logout)
                .positive(R.string.confirm)
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                    // The dialog is dismissed first, then the loading view is shown before the
                    // logout starts.
                    runOnUiThread(() -> showLoading(R.string.loading_logout));
                    doLoginOut();
                })
                .negative(R.string.cancel)
                .onNegative((dialog, action) -> dialog.dismiss())
                .show();
    }

    /**
     * Confirmation used in change-device mode; on confirm it runs the same polling as a first
     * sign-in, with the counter reset.
     */
    private void showChangeDeviceDialog() {
        new LenovoDialog.Builder(DeviceListActivity.this)
                .title(R.string.tips)
                .content(R.string.tips_change_device)
                .positive(R.string.confirm_change)
                .negative(R.string.cancel)
                .onNegative((dialog, action) -> dialog.dismiss())
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                    mWakeupLoadingView = WakeUpLoadingView.getInstance();
                    mWakeupLoadingView.show(DeviceListActivity.this, false);
                    checkTimes = 0;
                    getDeviceStatus();
                })
                .show();
    }


    /**
     * Starts the tunnel login for oneDevice's sid. The listener is removed before it is added, so
     * repeated attempts leave only one registration, and isRequestLogin is cleared so the next
     * connect can log in.
     */
    private void initM2m() {
        M2mManage.getInstance().removeM2mChangeListener(onM2MChangeListener);
        M2MDeviceManager.setupLog(true);
        isRequestLogin = false;
        M2mManage.getInstance().addM2mChangeListener(onM2MChangeListener);
        M2mManage.getInstance().doLoginM2m(oneDevice.getSid());
    }

}
