/*
 * Base activity that connects each screen to the service's event stream and to shared account
 * flows. In onResume it adds a listener to the service and in onPause removes it, so only a
 * resumed screen reacts to unbind, deletion and backup events. On a deletion event, local
 * transfer, backup, chat-backup and safe-box records for the current uid and sn are wiped, and the
 * user is forced back to the device list. It also runs the QR scan round trip, which either binds
 * a device by sn or joins one by invite code. Logout, token-expiry checks, optional EventBus
 * registration and several shared dialogs live here too.
 */
package com.lenovo.homeedgeserver.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bosphere.filelogger.FL;
import com.karumi.dexter.Dexter;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.dao.BackupFileDao;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.db.dao.WechatBackupDao;
import com.lenovo.homeedgeserver.model.EventMsgManager;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.eventbus.EventZenviVioMsg;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerBindApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerCodeJoinApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetInviteCodeApi;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.start.CaptureActivity;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;
import com.lenovo.homeedgeserver.ui.start.LoginActivity;
import com.lenovo.homeedgeserver.utils.ActivityCollector;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBaseActivity extends BaseActivity {

    static final String TAG = MyBaseActivity.class.getSimpleName();

    /**
     * Set by gotoUploadActivity and read later by StoragePermissionListener, which forwards it to
     * the upload screen once the permission check finishes.
     */
    boolean isFromBoxPage;

    /**
     * Kept so showGotoDeviceActivityDialog can refuse to open a second offline dialog while this
     * one is still showing.
     */
    private LenovoDialog offlineDialog;    //离线提醒框

    /**
     * When false, addMsgListener returns before subscribing, so this screen never reacts to
     * service events.
     */
    private boolean needAddListener = true;

    /**
     * Filled from the scan result just before showBindDialog. If it is empty while inviteCode is
     * set, showBindDialog rejects the bind.
     */
    private String sn;    //扫码后二维码绑定的sn

    /**
     * Checked for emptiness both in getJoinDeviceName and again in doJoin before any request is
     * sent.
     */
    private String inviteCode;    //扫码后二维码加入的inviteCode

    /**
     * Written by BaseActivityEventListener from the backup-root change message. It starts at 1.
     */
    int removeBackupStatus = 1;

    public boolean isBackgroundCome = false;

    /**
     * A single instance per activity, so the same object is added in onResume and removed in
     * onPause, and removal can match it.
     */
    private final EventMsgManager.OnEventMsgListener eventMsgListener = new BaseActivityEventListener(this);

    /**
     * Must be set through setEventMsgListener before onCreate runs, because EventBus registration
     * happens only there.
     */
    private boolean needEventBusListener = false;

    /**
     * 检车设备状态
     */
    final void checkClientStatus() {
        // Records are wiped only when the session, user info and device info are all present. The
        // dialog below is shown in every case.
        if (mLoginSession != null && mLoginSession.getUserInfo() != null &&
                mLoginSession.getDeviceInfo() != null) {
            int uid = mLoginSession.getUserInfo().getUid();
            String sn = mLoginSession.getDeviceInfo().getSn();
            TransferHistoryDao.clear(uid, sn);          //清空数据库
            BackupFileDao.clearBackupFile(uid, sn);          //清空备份数据库
            WechatBackupDao.clear(uid, sn);          //清空微信数据库
            SafeBoxTransferDao.clear(uid, sn);          //清空保险箱传输数据库
        }
        LenovoDialog.Builder builder = new LenovoDialog.Builder(MyBaseActivity.this);
        // The dialog cannot be closed by back or by touching outside it, so the button is the only
        // way out. The button calls close on the event manager and clears the task back to the
        // device list.
        builder.title(R.string.tips).content(R.string.delete_client_success).neutral(R.string.confirm).setCancelable(false).setTouchCancelable(false).onNeutral((dialog, which) -> {
            dialog.dismiss();
            EventMsgManager.getInstance().close();
            gotoDeviceActivity(false);
        }).show();
    }

    /**
     * 检查用户状态                                                                ....................................
     *
     * @param unbind true:解绑 false：删除
     */
    final void checkUserStatus(boolean unbind) {

        FL.d(TAG, "user status change , unbind is " + unbind, new Object[0]);

        // The service is told about the user change first. A null service is skipped without
        // error.
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            service.changeUser();
        }

        // Same wipe as in checkClientStatus, keyed by the current uid and device sn.
        if (mLoginSession != null && mLoginSession.getUserInfo() != null &&
                mLoginSession.getDeviceInfo() != null) {
            int uid = mLoginSession.getUserInfo().getUid();
            String sn = mLoginSession.getDeviceInfo().getSn();
            TransferHistoryDao.clear(uid, sn);          //清空数据库
            BackupFileDao.clearBackupFile(uid, sn);          //清空备份数据库
            WechatBackupDao.clear(uid, sn);          //清空微信数据库
            SafeBoxTransferDao.clear(uid, sn);          //清空保险箱传输数据库
        }

        LenovoDialog.Builder builder = new LenovoDialog.Builder(MyBaseActivity.this);
        // Unbind true shows the device-logoff text and false shows the user-removed text.
        // Confirming takes the same close-and-clear path as checkClientStatus.
        builder.title(R.string.tips).


                content(unbind ? R.string.logoff_device_success : R.string.tips_unbind_user_success).

                neutral(R.string.confirm).setCancelable(false).

                setTouchCancelable(false).

                onNeutral((dialog, which) ->

                {
                    dialog.dismiss();
                    EventMsgManager.getInstance().close();
                    gotoDeviceActivity(false);
                }).

                show();

    }

    /**
     * Binds the scanned device with the current account's access token. Loading is shown before
     * the request and again in onStart, and both outcomes dismiss it. Success keeps the current
     * stack and opens the device list in change-device mode.
     */
    private void doBind(String deviceSn, String deviceName) {
        showLoading(R.string.pre_loading_bind);
        String tokenAccess = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerBindApi oneServerBindApi = new OneServerBindApi(tokenAccess, deviceSn, deviceName);
        oneServerBindApi.setOnBindListener(new OneServerBindApi.OnBindListener() {
            @Override
            public void onFailure(String api, int errorCode, String errorMsg) {
                dismissLoading();
                // A refused bind gets a dialog the user must acknowledge. Every other error shows
                // the server message as a toast.
                if (errorCode == HttpErrorNo.ERR_ONE_SERVER_BIND_REFUSED) {            //绑定被拒绝
                    new LenovoDialog.Builder(MyBaseActivity.this).setCancelable(true).title(R.string.tips)
                            .content(R.string.tips_bind_refused).neutral(R.string.know).onNeutral((dialog, which) -> {
                        dialog.dismiss();
                    }).show();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorCode, errorMsg));
                }
            }

            @Override
            public void onStart(String api) {
                showLoading(R.string.pre_loading_bind);
            }

            @Override
            public void onSuccess(String api) {
                dismissLoading();
                ToastHelper.showToast(getString(R.string.pre_bind_success));
                gotoDeviceActivity(true);
            }
        });
        oneServerBindApi.bind();
    }

    /**
     * Final step of the join flow, reached from showJoinDialog. Unlike doBind, success passes
     * false, so the task is cleared and every tracked activity is finished.
     */
    private void doJoin() {
        if (EmptyUtils.isEmpty(inviteCode)) {
            ToastHelper.showToast(R.string.tip1_invite_limit);
            return;
        }
        showLoading(R.string.pre_loading_bind);
        String tokenAccess = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerCodeJoinApi oneServerCodeJoinApi = new OneServerCodeJoinApi(tokenAccess, inviteCode);
        oneServerCodeJoinApi.setJoinListener(new OneServerCodeJoinApi.OnJoinListener() {
            @Override
            public void onFailure(String api, int errorCode, String errorMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorCode, errorMsg));
            }

            @Override
            public void onStart(String api) {
                showLoading(R.string.pre_loading_bind);
            }

            @Override
            public void onSuccess(String api) {
                dismissLoading();
                ToastHelper.showToast(getString(R.string.pre_bind_success));
                gotoDeviceActivity(false);
            }
        });
        oneServerCodeJoinApi.join();
    }

    /**
     * First step of the join flow. It validates inviteCode, asks the server for the device name,
     * and on success shows the confirmation dialog, which then calls doJoin.
     */
    private void getJoinDeviceName() {
        if (EmptyUtils.isEmpty(inviteCode)) {
            ToastHelper.showToast(R.string.tip1_invalid_code);
            return;
        }
        if (inviteCode.contains("?sig=")) {   //此时表明该二维码不支持加入
            ToastHelper.showToast(R.string.tip1_invite_limit);
            return;
        }
        String tokenAccess = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerGetInviteCodeApi oneServerGetInviteCodeApi = new OneServerGetInviteCodeApi(tokenAccess, inviteCode);
        oneServerGetInviteCodeApi.setOnGetInviteCodeListener(new OneServerGetInviteCodeApi.OnGetInviteCodeListener() {
            // No loading indicator is shown for this lookup, so it runs silently until a dialog or
            // toast appears.
            @Override
            public void onStart(String api) {

            }

            @Override
            public void onSuccess(String api, String name) {
                showJoinDialog(name);
            }

            @Override
            public void onFailure(String api, int errorCode, String errorMsg) {
                // Only this error code gets a dialog. All other failures show the server message
                // as a toast.
                if (errorCode == HttpErrorNo.ERR_ONE_SERVER_CODE_USED_UNUSED) {          //邀请码无效
                    new LenovoDialog.Builder(MyBaseActivity.this).setCancelable(true).title(R.string.tips)
                            .content(R.string.tip_invite_code_invalid).neutral(R.string.know).onNeutral((dialog, which) -> {
                        dialog.dismiss();
                    }).show();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorCode, errorMsg));
                }
            }
        });
        oneServerGetInviteCodeApi.getInviteCode();
    }

    private void showBindDialog() {
        // A scan that gave no sn while an invite code is still held is rejected. Otherwise the
        // user confirms, and sn is bound with the app's name as the device name.
        if (EmptyUtils.isEmpty(sn) && !EmptyUtils.isEmpty(inviteCode)) {
            ToastHelper.showToast(R.string.tip_device_bind_other);
            return;
        }

        LenovoDialog.Builder builder = new LenovoDialog.Builder(this)
                .title(getString(R.string.sure_bind_device))
                .positive(R.string.confirm).onPositive((dialog, which) -> {
                    dialog.dismiss();
                    doBind(this.sn, getResources().getString(R.string.app_name));
                })
                .negative(R.string.cancel).onNegative((dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .setTouchCancelable(false);
        builder.show();
    }

    /**
     * name is the device name returned by the invite lookup, shown as the dialog body.
     */
    private void showJoinDialog(String name) {
        LenovoDialog.Builder builder = new LenovoDialog.Builder(this)
                .title(R.string.tip_confirm_add_user)
                .positive(R.string.confirm).content(name).onPositive((dialog, which) -> {
                    dialog.dismiss();
                    doJoin();
                })
                .negative(R.string.cancel).onNegative((dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .setTouchCancelable(false);
        builder.show();
    }

    /**
     * 监听eventbus
     *
     * @param event eventbus
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void Event(EventZenviVioMsg event) {
        // Only logs the event. Because the subscription is sticky, an event posted before
        // registration is delivered as soon as the activity registers.
        Log.d(this.getClass().getSimpleName(), event.toString());
    }

    /**
     * Returns early when there is no session, no user info or the user is logged out. After that
     * it is gated by needAddListener and by a non-null service.
     */
    public void addMsgListener() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null || loginSession.getUserInfo() == null || loginSession.getUserInfo().getLogout()) {
            return;
        }
        Log.d(TAG, "addMsgListener:needAddListener is  " + needAddListener);
        if (!needAddListener) return;
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            Log.d(TAG, "addMsgListener: ==================================");
            service.addOnEventMsgListener(eventMsgListener);
        }
    }

    /**
     * Requests both storage permissions through Dexter. StoragePermissionListener handles the
     * result and either opens the upload screen for fileType or offers the settings page.
     */
    public void checkStoragePermission(LocalFileType fileType) {
        Dexter.withContext(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new StoragePermissionListener(MyBaseActivity.this, fileType)).check();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { //防止多次点击打开多个popwindow
        // While the media popup exists, every touch is swallowed by returning false before the
        // window dispatches it.
        if (FileUtils.mediaPopWindow != null) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tells the service about the logout, clears stored login data and the account API's logout
     * state, then schedules the move to the login screen.
     */
    public void doLoginOut() {
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            service.notifyUserLogout();
        }
        //清空用户信息
        LoginManage.getInstance().logout();
        LenovoIDApi.setLogout(this);

        // new Handler() uses the calling thread's looper, so this must be called on a thread that
        // has one, such as the UI thread. After 1500 ms the login screen opens and every tracked
        // activity is finished.
        new Handler().postDelayed(() -> {
            try {
                Intent intent = new Intent(MyBaseActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ActivityCollector.finishAll();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1500);
    }

    @Override
    public void finish() {
        super.finish();
        //退出为渐入缓出动画
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    /**
     * With isChangeDevice false, the task is cleared and all tracked activities are finished, so
     * back cannot return to them. With true, the current stack stays and the list opens on top.
     * The flag is also passed as an extra.
     */
    public void gotoDeviceActivity(boolean isChangeDevice) {
        Intent intent = new Intent(MyBaseActivity.this, DeviceListActivity.class);
        if (!isChangeDevice) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("isChangeDevice", isChangeDevice);
        startActivity(intent);
        if (!isChangeDevice)
            ActivityCollector.finishAll();
    }

    public void gotoQrActivity() {
        Intent intent = new Intent(MyBaseActivity.this, CaptureActivity.class);
        intent.putExtra("title", getString(R.string.upload_type_qr));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 666 must match the check in onActivityResult, or the scan result is
        // ignored.
        startActivityForResult(intent, 666);    //扫码请求码
    }

    /**
     * 普通文件共用一个列表
     *
     * @param fileType 文件类型标签
     */
    public void gotoUploadActivity(LocalFileType fileType, boolean isFromBoxPage) {
        // Stored on the activity so the permission listener can read it after the asynchronous
        // permission check.
        this.isFromBoxPage = isFromBoxPage;
        checkStoragePermission(fileType);
    }

    /**
     * 判断当前设备版本是否不低于所需版本
     *
     * @param needVersion 需要的版本
     * @return 1:版本高 0:版本低 -1:未知
     */
    public int isMoreVersionNo(int needVersion) {
        if (mLoginSession != null) {
            // verNo is parsed as a decimal integer. For example, verNo "120" with needVersion 110
            // returns 1, and with needVersion 130 returns 0. A non-numeric string throws
            // NumberFormatException.
            int curDeviceVersion = Integer.parseInt(mLoginSession.getDeviceInfo().getVerNo());
            Log.d(TAG, "curDeviceVersion: " + curDeviceVersion);
            return curDeviceVersion >= needVersion ? 1 : 0;
        }
        return -1;
    }

    /**
     * 判断token是否需要刷新，需要时刷新
     */
    public boolean isNeedRefreshToken() {
        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        boolean isToken = true;//满足这个条件就要重新刷token
        if (oneServerUserInfo != null) {
            // loginAt is in seconds and is scaled to milliseconds. A refresh is needed once
            // elapsed time exceeds the lifetime minus one minute. For example, loginAt 1000 gives
            // 1,000,000 ms. With a lifetime of 3,600,000 and a current time of 4,600,000, elapsed
            // is 3,600,000, which is greater than 3,540,000, so a refresh runs.
            long lastTokenTime = oneServerUserInfo.getLoginAt() * 1000L;// 上一次刷新token时间
            long tokenOverdue = oneServerUserInfo.getAccessTokenTime();//从服务器获取到的过期时间
            if ((System.currentTimeMillis() - lastTokenTime) <= tokenOverdue - 60000) {
                isToken = false;
            }
        }
        // Missing user info also counts as needing a refresh. Callers get true whenever a refresh
        // was requested here.
        if (isToken) {
            TokenManage.getInstance().refreshToken();
        }
        return isToken;
    }

    /**
     * 提示登录信息过期
     */
    public void loginInvalidDialog() {
        // Logout runs from the dismiss listener, so it happens however the dialog closes. That
        // includes the button, which only dismisses.
        new LenovoDialog.Builder(MyBaseActivity.this).title(R.string.tips).content(R.string.tip_login_again)
                .neutral(R.string.tv_i_know_le).dismissListener(dialog -> {
            dialog.dismiss();
            MyBaseActivity.this.runOnUiThread(() -> showLoading(R.string.loading_logout));
            doLoginOut();
        }).onNeutral((dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled. isHtml opens the url in an external viewer. Otherwise
        // isBindDevice, which defaults to true when absent, starts binding by sn. Failing both,
        // the invite code starts the join lookup.
        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("isHtml", false)) {
                    String url = data.getStringExtra("url");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (data.getBooleanExtra("isBindDevice", true)) { //绑定设备
                    sn = data.getStringExtra("sn");
                    showBindDialog();
                } else { //加入其他用户的设备
                    inviteCode = data.getStringExtra("inviteCode");
                    getJoinDeviceName();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityCollector so finishAll and isForeground can see this activity.
        // onDestroy undoes this.
        ActivityCollector.addActivity(this);
        //EventBus注册
        if (needEventBusListener)
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any media popup or player this screen left open.
        FileUtils.exitPlayerPopWindow();
        //EventBus反注册
        if (EventBus.getDefault().isRegistered(this)) {
            // removeAllStickyEvents clears sticky events for the whole bus, not just for this
            // subscriber. A later subscriber therefore will not receive a sticky event posted
            // before this point.
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().unregister(this);
        }
        ActivityCollector.removeActivity(this);
    }

    /**
     * 退出播放器弹框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the platform's back key. While a player or media popup is open, back only
        // closes it and does not leave the screen.
        if (keyCode == 4 && (FileUtils.mMediaPlayerHelper != null || FileUtils.mediaPopWindow != null)) { //在文件上点击播放
            FileUtils.exitPlayerPopWindow();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so a paused screen stops reacting to service events and cannot
        // show their dialogs.
        removeMsgListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addMsgListener();
    }

    /**
     * Skips under the same session checks as addMsgListener, then removes the same listener
     * instance from the service.
     */
    public void removeMsgListener() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null || loginSession.getUserInfo() == null || loginSession.getUserInfo().getLogout()) {
            return;
        }
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            Log.d(TAG, "removeMsgListener: ==================================");
            service.removeOnEventMsgListener(eventMsgListener);
        }
    }

    /**
     * Sets the flag that onCreate reads to decide on EventBus registration. Calling it after
     * onCreate has no effect on this instance.
     */
    public void setEventMsgListener(boolean needEventBusListener) {
        this.needEventBusListener = needEventBusListener;
    }

    /**
     * Must be called before onResume to keep this screen from subscribing to service events.
     */
    public void setNeedAddListener(boolean needAddListener) {
        this.needAddListener = needAddListener;
    }

    /**
     * Informational and non-cancelable. Only the button closes it, and nothing else follows.
     */
    public void showBigFileDownloadDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tips_download_big_file)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false).onNeutral((dialog, which) -> dialog.dismiss()).show();
    }

    public void showFileDownloadDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tips_download_video)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false).onNeutral((dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * 前台activity显示提示对话框，点击知道了后跳转到设备列表页面
     * 关闭所有页面，跳转到设备列表
     *
     * @param resId 提示内容（当前页面所要展示的提示）
     */
    public void showGotoDeviceActivityDialog(int resId) {
        // Skips when this activity's offline dialog is still showing or the activity is not in the
        // foreground, so background screens never stack dialogs.
        if (offlineDialog != null && offlineDialog.getDialog().isShowing() || !ActivityCollector.isForeground(this)) {   //当前activity只保存一个离线提醒框
            return;
        }
        // Navigation sits in the dismiss listener, so any dismissal, including the button, clears
        // the task to the device list.
        offlineDialog = new LenovoDialog.Builder(this).title(R.string.tips).content(resId)
                .neutral(R.string.know).onNeutral((dialog, which) -> {
                    dialog.dismiss();
                }).dismissListener(dialog -> gotoDeviceActivity(false)).show();
    }


}
