/*
 * Runs the app's start-up sequence and hands the user to the privacy, login, device or main
 * screen. onStart asks for storage permissions through Dexter, and a grant leads to init and then
 * initData, which choose a path from the stored server user, local user, Lenovo ID status and last
 * device. For a stored device, the chain is: getDevice confirms the device is still bound,
 * getDeviceStatus polls and wakes it, and doLoginZenvivio opens the M2M link. The M2M callback
 * then runs doLoginDevice, followed by getBackupInfo or setBackupInfo, and finally
 * gotoMainActivity. The steps share lastDevice, mLoginSession, checkTimes and several one-shot
 * flags, and most failures end in gotoDeviceActivity(false).
 */
package com.lenovo.homeedgeserver.ui.start;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bosphere.filelogger.FL;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.homeedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.homeedgeserver.db.dao.UserInfoDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.M2mManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.AccessOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.SetBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetDeviceStatusApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerWakeUpDeviceApi;
import com.lenovo.homeedgeserver.receiver.NetworkStateManager;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.backup.RemoveBackupRootActivity;
import com.lenovo.homeedgeserver.utils.ActivityCollector;
import com.lenovo.homeedgeserver.utils.AppVersionUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;
import com.lenovo.homeedgeserver.utils.UUIDUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.WakeUpLoadingView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Entry screen whose work is all asynchronous; each network or M2M callback starts the next step
 * or navigates away.
 */
public class LauncherActivity extends MyBaseActivity {
    static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Cleared before the first retry in doLoginDevice, so a second token error goes to
     * gotoDeviceActivity(false) instead of looping.
     */
    boolean isNeedRefreshToken = true;  // 是否需要刷新TOKEN(每次启动只能执行一次)


    /**
     * True only when both a local user and a server user are stored; doLoginDevice clears it on a
     * final failure.
     */
    boolean needsAutoLogin;

    /**
     * Compared ignoring case against the device login error text, together with a second literal,
     * to detect an expired token.
     */
    private static final String ERROR_TOKEN = "Http error: 401";
    /**
     * 历史设备信息(如果有){设备可能在线，也可能已离线}
     */
    private DeviceInfo lastDevice;

    /**
     * Set when the server list contains lastDevice's sid, and never reset here. A later getDevice
     * run with no match then does nothing, because polling was already started.
     */
    private boolean isBindDevice = false;


    /**
     * Only a loss of network produces a toast; isChanged is ignored. The listener is registered in
     * onStart and removed in onStop.
     */
    private final NetworkStateManager.OnNetworkStateChangedListener mNetworkListener = (isAvailable, isChanged) -> {
        if (!isAvailable) {
            ToastHelper.showToast(R.string.network_not_available);
        }
    };

    /**
     * Singleton taken in getDevice once a bound device is found; it stays null before that, hence
     * the null checks in the polling code.
     */
    private WakeUpLoadingView mWakeupLoadingView;
    /**
     * Guards against repeated "connected" callbacks so doLoginDevice starts only once per
     * connection attempt.
     */
    private boolean isRequestLogin = false;
    /**
     * Kept only for the log line in OnM2MChange.
     */
    private int current_p2pType = -1;
    private M2mManage.OnM2MChangeListener onM2MChangeListener = new M2mManage.OnM2MChangeListener() {


        // p2pType 0 is ignored, -1 is an error and any other value means connected. On -1, codes
        // 1005, 3012, 3001 and 3002 dismiss the loading view and navigate, and code 1003 or 0
        // navigates without dismissing. Code 3000 and unlisted codes return and wait, while 3100
        // reinitialises the SDK and waits for another callback.
        @Override
        public void OnM2MChange(M2MDeviceManager m2MDeviceManager, String sid, int p2pType, int errorCode) {
            FL.d(TAG, "p2pType " + current_p2pType + " change to " + p2pType);
            current_p2pType = p2pType;
            if (p2pType == 0) {
                return;
            } else if (p2pType == -1) {
                isRequestLogin = false;
                FL.d(TAG, "p2pType error code is " + errorCode);
                if (errorCode != 0) {
                    switch (errorCode) {
                        case 1003:
                            break;
                        case 1005:
                        case 3012:
                            dismissLoading();
                            break;
                        case 3000:
                            return;
                        case 3100:
                            M2MDeviceManager.initializeSDKWithChina();
                            return;
                        case 3001:
                        case 3002:
                            dismissLoading();
                            break;
                        default:
                            return;
                    }
                }
                gotoDeviceActivity(false);
            } else {
                // Connected callbacks can repeat. Only the first one logs in until a -1 callback
                // or doLoginZenvivio clears the flag.
                if (isRequestLogin) return;
                isRequestLogin = true;
                FL.d(TAG, "zenviVio, device online, start do login");
                // The device's HTTP port is mapped to a local port on this phone. That port
                // becomes lastDevice's LAN port, which AccessOneDeviceApi receives in
                // doLoginDevice.
                CameraInfo cameraInfo = (CameraInfo) m2MDeviceManager.getCameraInfo();
                int port = m2MDeviceManager.getLocalPort(cameraInfo.HTTP_PORT);
                LoginManage.getInstance().setM2mDeviceManager(m2MDeviceManager);
                lastDevice.setLanPort(String.valueOf(port));
                doLoginDevice();
            }
        }

    };

    /**
     * 执行【登录】操作
     */
    final void doLoginDevice() {
        LogUtils.log(LogLevel.DEBUG, TAG, "do login device...");
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        AccessOneDeviceApi accessOneDeviceApi = new AccessOneDeviceApi(token, lastDevice);
        accessOneDeviceApi.setSid(lastDevice.getSid());
        accessOneDeviceApi.setOnLoginListener(new AccessOneDeviceApi.OnAccessListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, LoginSession loginSession) {
                mLoginSession = loginSession;
                // The device is reached through the M2M local port, so the session address is set
                // to loopback.
                loginSession.getDeviceInfo().setLanIp("127.0.0.1");
                LoginManage.getInstance().setLoginSession(loginSession);
                // Replaces the manager's user with the newest stored row before backup checks run.
                LoginManage.getInstance().setOneServerUserInfo(OneServerUserInfoDao.lastUser());
                LogUtils.log(LogLevel.DEBUG, TAG, "do login device success..." + LoginManage.getInstance().getOneServerUserInfo().toString());
                getBackupInfo();
            }

            @Override
            public void onFailure(String tag, int errorNo, String errorMsg) {
                LogUtils.log(LogLevel.DEBUG, TAG, "do login device failed, errorNo = " + errorNo + ", errorMsg = " + errorMsg);
                if (errorNo == HttpErrorNo.ERR_ONE_SERVER_CODE_ACCESS_BOX) {
                    loginInvalidDialog();
                } else {
                    // Either literal counts as a token error, for example "http error: 401"
                    // matches ERROR_TOKEN.
                    boolean isTokenError = errorMsg.equalsIgnoreCase(ERROR_TOKEN) || errorMsg.equalsIgnoreCase("Invalid access 'token'");
                    if (isTokenError && isNeedRefreshToken) {
                        LogUtils.log(LogLevel.DEBUG, TAG, "need refresh token, start...");
                        // The retry waits a fixed 1500 ms after refreshToken is called; it is not
                        // tied to a refresh callback.
                        TokenManage.getInstance().refreshToken();
                        isNeedRefreshToken = false;
                        new Handler().postDelayed(() -> {
                            try {
                                LogUtils.log(LogLevel.DEBUG, TAG, "need refresh token, end...");
                                doLoginDevice();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 1500);
                    } else {
                        needsAutoLogin = false;
                        gotoDeviceActivity(false);
                    }
                }
            }
        });
        accessOneDeviceApi.login();
    }

    /**
     * Resets isRequestLogin so that the first connected callback of this attempt triggers
     * doLoginDevice.
     */
    private void doLoginZenvivio(String sid) {
        FL.d(TAG, "init zenviVio info ...");
        isRequestLogin = false;
        // The listener stays until onDestroy, so a pause during the connection misses nothing.
        M2mManage.getInstance().doLoginM2m(sid);
        M2mManage.getInstance().addM2mChangeListener(onM2MChangeListener);
    }

    /**
     * Needs mLoginSession from doLoginDevice's success. A successful read goes to the main screen,
     * and ERR_ONE_NO_FOUND creates the backup info through setBackupInfo. Other errors show a
     * toast and go to the device screen.
     */
    final void getBackupInfo() {
        GetBackUpInfoOneDeviceApi getBackUpInfoOneDeviceApi = new GetBackUpInfoOneDeviceApi(mLoginSession);
        getBackUpInfoOneDeviceApi.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, String data, String path) {
                gotoMainActivity();
            }

            @Override
            public void onFailure(String tag, int errorNo, String errorMsg) {
                if (errorNo == HttpErrorNo.ERR_REMOVE_BACKUP_ROOT) {
                    // 跳到新界面处理备份根路径
                    Intent intent = new Intent(LauncherActivity.this, RemoveBackupRootActivity.class);
                    // The launcher is not finished here, so it stays under the backup-root screen.
                    startActivity(intent);
                } else if (errorNo == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    setBackupInfo();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                    gotoDeviceActivity(false);
                }
            }
        });
        getBackUpInfoOneDeviceApi.getInfo();
    }

    /**
     * 从服务器中获取设备列表
     */
    private void getDevice() {
        // initData calls this only after setting the server user, so this guard returns without
        // navigating on any other path.
        if (LoginManage.getInstance().getOneServerUserInfo() == null) {
            return;
        }
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerListDeviceApi oneServerListDeviceApi = new OneServerListDeviceApi(token);
        oneServerListDeviceApi.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, JSONArray jsonArray) throws JSONException {
                // Entries without an "m2m" object are skipped. The first entry whose sid equals
                // lastDevice's sid starts the status polling and returns. An empty list, or one
                // with no match, falls through to the device screen.
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.has("m2m")) {
                            JSONObject m2m = jsonObject.getJSONObject("m2m");
                            String sid = m2m.getString("sid");
                            if (sid.equals(lastDevice.getSid())) {
                                isBindDevice = true;
                                checkTimes = 0;// 重置
                                mWakeupLoadingView = WakeUpLoadingView.getInstance();
                                // The singleton view is shown only while this activity is in the
                                // foreground and not finishing.
                                if (ActivityCollector.isForeground(LauncherActivity.this) && !isFinishing()) {
                                    if (!mWakeupLoadingView.isShown()) {
                                        mWakeupLoadingView.show(LauncherActivity.this, false);
                                    }
                                }
                                // 在连接设备之前，先去判断设备状态
                                getDeviceStatus();
                                return;
                            }
                        }
                    }
                    // A match from an earlier run of this chain has already started polling, so no
                    // navigation happens.
                    if (isBindDevice) {
                        return;
                    }
                }
                // 依然未绑定到服务器，提示跳转到绑定设备
                gotoDeviceActivity(false);
            }

            @Override
            public void onFailure(String tag, int errorNo, String errorMsg) {
                gotoDeviceActivity(false);
            }
        });
        oneServerListDeviceApi.list();
    }

    /**
     * Runs on every onStart, so init and initData run again after returning from settings or
     * another screen.
     */
    protected void checkStoragePermission() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.d(TAG, "onPermissionsChecked: report areAllPermissionsGranted is " + report.areAllPermissionsGranted());
                        Log.d(TAG, "onPermissionsChecked: report isAnyPermissionPermanentlyDenied is " + report.isAnyPermissionPermanentlyDenied());
                        if (report.areAllPermissionsGranted()) {
                            init();
                        } else {
                            // On denial, the positive button runs the Dexter request again, or
                            // opens the app's settings once a permission is permanently denied;
                            // onStart checks again on return. The negative button closes the
                            // launcher.
                            new LenovoDialog.Builder(LauncherActivity.this)
                                    .title(R.string.permission_denied)
                                    .content(R.string.permission_denied_storage)
                                    .positive(R.string.txt_setting)
                                    .onPositive((dialog, which) -> {
                                        if (report.isAnyPermissionPermanentlyDenied()) {
                                            Utils.gotoAppDetailsSettings(LauncherActivity.this);
                                        } else {
                                            checkStoragePermission();
                                        }
                                        dialog.dismiss();
                                    })
                                    .negative(R.string.cancel)
                                    .onNegative((dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continues straight to the system dialog without showing a custom
                        // rationale.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * 去登录页
     */
    private void gotoLoginActivity() {
        // 退出登录
        LenovoIDApi.setLogout(LauncherActivity.this);

        new Handler().postDelayed(() -> {
            startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
            finish();
        }, 1000);

    }

    /**
     * 去主页面
     */
    private void gotoMainActivity() {
        // The service can be absent; notifyUserLogin is then skipped.
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            service.notifyUserLogin();
        }

        // A forwarded "extra_upload_intent" is used, unless the launch itself is a share. For
        // example, an ACTION_SEND of one image replaces it with the whole launching intent, which
        // MainActivity receives as that extra.
        Intent uploadIntent = null;
        Intent intent = getIntent();
        if (null != intent) {
            uploadIntent = intent.getParcelableExtra("extra_upload_intent");
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                uploadIntent = intent;
            }
        }

        Intent i = new Intent(this, MainActivity.class);
        if (null != uploadIntent) {
            i.putExtra("extra_upload_intent", uploadIntent);
        }
        startActivity(i);
        finish();
    }

    /**
     * 初始化
     */
    final void init() {
        // Constants.DEVICE_UUID is set before the privacy branch, so it is available on both paths.
        Constants.DEVICE_UUID = UUIDUtils.getUuid();
        Log.d(TAG, "init: uuid is " + Constants.DEVICE_UUID);

        // 如果是第一次进来，显示隐私政策页
        if (SharedPreferencesHelper.get("isNeedPrivateGuide", true)) {
            new Handler().postDelayed(() -> {
                startActivity(new Intent(LauncherActivity.this, PrivacyActivity.class));
                finish();
            }, 1000);
            return;
        }

        initData();
    }

    /**
     * 初始化数据【有或无用户信息】和【有或无设备信息】
     */
    private void initData() {
        LoginManage loginManage = LoginManage.getInstance();
        OneServerUserInfo oneServerUserInfo = OneServerUserInfoDao.lastUser();
        if (oneServerUserInfo != null) {
            LogUtils.log(LogLevel.DEBUG, TAG, "serverInfo is not null, \n " + oneServerUserInfo.toString());
            // doLoginDevice, getDevice and wakeupDevice read the access token from this stored
            // user.
            loginManage.setOneServerUserInfo(oneServerUserInfo);
        }

        needsAutoLogin = null != UserInfoDao.lastUser() && null != oneServerUserInfo;
        boolean isLenovoIDLogin = (LenovoIDApi.getStatus(LauncherActivity.this) == LOGIN_STATUS.ONLINE);
        if (needsAutoLogin && isLenovoIDLogin) {
            Log.d(TAG, "initData: 111");
            if (SharedPreferencesHelper.get("isNeedLogin", true)) {
                Log.d(TAG, "initData: 222");
                gotoLoginActivity();
                return;
            }

            // Reloaded on every initData run, so repeated onStart calls can replace lastDevice.
            lastDevice = DeviceInfoDao.lastDevice();

            if (lastDevice != null) {
                Log.d(TAG, "initData: last device is " + lastDevice.toString());
                getDevice();
            } else {
                gotoDeviceActivity(false);
            }

        } else {
            gotoLoginActivity();
        }


    }

    /**
     * 打印设备和硬件信息
     */
    private void printDeviceHardwareInfo() {
        // Writes a start banner of time, app version and Build fields to the file log on every
        // onResume.
        long time = System.currentTimeMillis();
        String timeFormat = FileUtils.formatTime(time, "yyyy-MM-dd HH:mm:ss");
        FL.d("=========================================================");
        FL.d("  Launcher Time:   " + timeFormat);

        FL.d("  App Version:     " + AppVersionUtils.formatAppVersion(AppVersionUtils.getAppVersion()));

        FL.d("  Build.BRAND:     " + Build.BRAND);
        FL.d("  Build.DISPLAY:   " + Build.DISPLAY);
        FL.d("  Build.ID:        " + Build.ID);
        FL.d("  Build.MODEL:     " + Build.MODEL);
        FL.d("  Build.PRODUCT:   " + Build.PRODUCT);
        FL.d("=========================================================");
    }

    /**
     * Runs only when getBackupInfo reports ERR_ONE_NO_FOUND. Success goes to the main screen;
     * failure shows a toast and opens the device screen.
     */
    private void setBackupInfo() {

        SetBackUpInfoOneDeviceApi setBackUpInfoOneDeviceApi = new SetBackUpInfoOneDeviceApi(mLoginSession);
        setBackUpInfoOneDeviceApi.setOnRequestListener(new SetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag) {
                gotoMainActivity();
            }

            @Override
            public void onFailure(String tag, int errorNo, String errorMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                gotoDeviceActivity(false);
            }
        });
        setBackUpInfoOneDeviceApi.setInfo();
    }

    private void delayAgain() {
        // Posted on mStatusHandler so that onDestroy's removeCallbacksAndMessages cancels a
        // pending poll.
        mStatusHandler.postDelayed(() -> LauncherActivity.this.getDeviceStatus(), 3000);
    }

    /**
     * Counts status responses while the device is not ready; getDevice resets it when it finds the
     * bound device.
     */
    private int checkTimes = 0;//检测的次数
    private final Handler mStatusHandler = new Handler();

    /**
     * Polls the server for the device's state by serial number. M2MState 0 or 1 starts the M2M
     * login once, and any other state or a failure wakes the device and polls again 3 s later.
     * Trace: response 1 has checkTimes 0, so it wakes the device and the count becomes 1.
     * Responses 3 and 5 wake again, and the fourth switches the image. Response 10 raises the
     * count to 10, which dismisses the view and navigates, after about 27 s of delays in total.
     */
    private void getDeviceStatus() {
        String sn = lastDevice.getSn();
        OneServerGetDeviceStatusApi get = new OneServerGetDeviceStatusApi(sn);
        get.setDeviceStatusListener(new OneServerGetDeviceStatusApi.OnDeviceStatusListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, long time, long total, long free, int state, int M2MState) {
                // Ignores responses that arrive after the activity is destroyed.
                if (isDestroyed()) return;
                FL.d(TAG, "onSuccess: ########## M2MState:" + M2MState + "##-----##state:" + state + "————checkTimes ：" + checkTimes);
                if (M2MState == 1 || M2MState == 0) {//只检测一次
                    if (isCanCheckState) {
                        doLoginZenvivio(lastDevice.getSid());
                        isCanCheckState = false;
                        return;
                    }
                } else {
                    // Wakes only at counts 0, 2 and 4, so at most three wake requests go out per
                    // polling round.
                    if (checkTimes == 0 || checkTimes == 2 || checkTimes == 4) {
                        wakeupDevice();
                    }
                    checkTimes++;
                    if (checkTimes < 10) {
                        if (checkTimes == 3) {
                            if (mWakeupLoadingView != null) {
                                mWakeupLoadingView.updateImgRes(R.drawable.wakeup_loading1);//修改图片
                            }
                        }
                        delayAgain();
                        return;
                    } else {
                        if (mWakeupLoadingView != null && mWakeupLoadingView.isShown()) {
                            mWakeupLoadingView.dismiss();
                        }
                    }
                }
                // Reached when the device is ready but the one-shot login was already used, or
                // when ten non-ready responses have arrived.
                gotoDeviceActivity(false);
            }

            @Override
            public void onFailure(String tag, int errorNo, String errorMsg) {
                // Request failures use the same counter as non-ready states, so both share the
                // ten-response budget.
                if (isDestroyed()) return;
                FL.d(TAG, "onFailure: ##########服务器获取状态失败####checkTimes:" + checkTimes);
                if (checkTimes == 0 || checkTimes == 2 || checkTimes == 4) {
                    wakeupDevice();
                }
                checkTimes++;
                if (checkTimes < 10) {
                    if (checkTimes == 3) {
                        if (mWakeupLoadingView != null) {
                            mWakeupLoadingView.updateImgRes(R.drawable.wakeup_loading1);//修改图片
                        }
                    }
                    delayAgain();
                    return;
                } else {
                    if (mWakeupLoadingView != null && mWakeupLoadingView.isShown()) {
                        mWakeupLoadingView.dismiss();
                    }
                    gotoDeviceActivity(false);
                }
            }
        });
        get.getState();
    }


    /**
     * One-shot switch, never set back to true here, so doLoginZenvivio runs at most once per
     * activity instance.
     */
    boolean isCanCheckState = true;

    /**
     * Asks the server to wake the device. Results are only logged, and polling carries on either
     * way.
     */
    private void wakeupDevice() {
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        String sn = lastDevice.getSn();
        OneServerWakeUpDeviceApi wakeup = new OneServerWakeUpDeviceApi(token, sn);
        wakeup.setWakeUpDeviceListener(new OneServerWakeUpDeviceApi.OnWakeUpDeviceListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag) {
                Log.e(TAG, "——————————————————onSuccess: ##########: 调用唤醒成功—————————————————— ");
            }

            @Override
            public void onFailure(String tag, int errorNo, String errorMsg) {
                Log.e(TAG, "——————————————————onFailure: ##########:  调用唤醒失败——————————————————— ");
            }
        });
        wakeup.wakeUp();
        FL.d(TAG, "##########: 唤醒操作");
    }

    /**
     * Only makes the window full-screen with hidden bars; the start-up flow begins in onStart.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).transparentBar().transparentNavigationBar().hideBar(BarHide.FLAG_HIDE_BAR).init();
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void onDestroy() {
        // Stops pending polls and the M2M listener, so callbacks do not reach a destroyed
        // activity. The singleton loading view is dismissed because it was shown with this
        // activity.
        mStatusHandler.removeCallbacksAndMessages(null);
        M2mManage.getInstance().removeM2mChangeListener(onM2MChangeListener);

        if (mWakeupLoadingView != null && mWakeupLoadingView.isShown()) {
            mWakeupLoadingView.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A banner is written on every resume, not just the first launch.
        printDeviceHardwareInfo();
    }

    @Override
    protected void onStart() {
        // The listener is added before the permission check and removed in onStop.
        NetworkStateManager.getInstance().addNetworkStateChangedListener(mNetworkListener);
        super.onStart();

        checkStoragePermission();
    }

    @Override
    public void onStop() {
        NetworkStateManager.getInstance().removeNetworkStateChangedListener(mNetworkListener);
        super.onStop();


    }
}
