/*
 * Gates entry to the app on storage permission and an account sign-in, then logs in to the server
 * and moves on to the device screen. Each resume re-runs the storage check. When both permissions
 * are granted and the account library reports ONLINE, getUserID reads the user id and phone in the
 * background, getUkiInfo fetches an alias, and doLogin sends all three plus a token to
 * OneServerLoginApi. The start button takes the same path when already online; otherwise it opens
 * the library's account page. Denied permissions lead through a settings dialog and then a
 * second-chance dialog that can exit the app.
 */
package com.lenovo.homeedgeserver.ui.start;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerLoginApi;
import com.lenovo.homeedgeserver.receiver.NetworkStateManager;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;

import java.util.List;

public class LoginActivity extends MyBaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private Button mLoginBtn;
    /**
     * 请求Account权限的请求码
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT_MANAGER = 1;

    /**
     * Only active while the screen is in the foreground: it is added in onResume and removed in
     * onPause. The isDestroyed check keeps a late callback from building a dialog on a dead
     * window. Only a change to unavailable shows the non-cancelable notice; getting the network
     * back does nothing here.
     */
    private final NetworkStateManager.OnNetworkStateChangedListener mNetworkListener = (available, type) -> {
        if (!available && !isDestroyed()) {
            new LenovoDialog.Builder(LoginActivity.this)
                    .title(R.string.tips)
                    .content(R.string.network_not_available)
                    .neutral(R.string.know)
                    .setCancelable(false)
                    .setTouchCancelable(false)
                    .onNeutral(((dialog, action) -> dialog.dismiss()))
                    .show();
        }
    };

    private final OnThirdLoginListener onThirdLoginListener = stResult -> {
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives dark status-bar text over a white bar, set before the layout is inflated.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();
        setContentView(R.layout.activity_login);
        // initViews also initializes the account library, so it has to run here, before any status
        // check that onResume starts.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ====================");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including coming back from app settings or the
        // account page, so a permission or sign-in made there is picked up without a restart.
        checkStoragePermission();
        // Re-enables the start button and restores its background each time the screen is shown.
        mLoginBtn.setClickable(true);
        Drawable drawable = ContextCompat.getDrawable(this,R.drawable.bg_button_radius);
        mLoginBtn.setBackground(drawable);
        // Paired with the removal in onPause, so the listener is never added twice across resume
        // cycles.
        NetworkStateManager.getInstance().addNetworkStateChangedListener(mNetworkListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkStateManager.getInstance().removeNetworkStateChangedListener(mNetworkListener);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the account-permission request code is handled here. A grant re-runs initViews,
        // which re-initializes the account library and rebinds the button. Other request codes go
        // to the base class.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT_MANAGER) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
            } else {
                shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped. For request code 20001 with data, the data
        // string is only logged.
        if (resultCode != RESULT_OK) {
            return ;
        }
        if ((data != null) && (requestCode == 20001)) {
            Log.d(TAG, "onActivityResult: "+data.getDataString());
        }
    }

    private void initViews() {
        // The same realm string passed here is repeated in every later LenovoIDApi call in this
        // class, so all of them must change together.
        LenovoIDApi.init(this, "smart.storage.pcsd.com", null);
        mLoginBtn = $(R.id.btn_start_use);
        mLoginBtn.setOnClickListener(v -> showLoginView());
    }

    private void showLoginView() {
        // Online means the library already holds a signed-in account, so the user id can be read
        // directly.
        boolean isOnline = LenovoIDApi.getStatus(this) == LOGIN_STATUS.ONLINE;
        Log.d(TAG, "showLoginView: getUserID ");

        if (isOnline) {
            getUserID();
        } else {
            // When the account page closes, this activity resumes, and onResume's permission check
            // reaches getAppStatus, which starts getUserID once the status is ONLINE.
            LenovoIDApi.showAccountPage(this, "smart.storage.pcsd.com", onThirdLoginListener);
        }
    }

    /**
     * Any dismissal other than "check once" exits the app, including back and the negative button.
     */
    final void showThinkDialog() {
        // Check once re-runs the storage check and sets isConfirmDis1 before dismissing, so the
        // dismiss listener sees the flag and keeps the app open.
        new LenovoDialog.Builder(this).title(R.string.txt_think_later).positive(R.string.txt_check_once).onPositive((dialog, action) -> {
            checkStoragePermission();
            isConfirmDis1 = true;
            dialog.dismiss();
        }).negative(R.string.txt_logout_app).onNegative((dialog, action) -> {
            dialog.dismiss();
            MyApplication.exit();
        }).dismissListener(dialog -> {
            if (!isConfirmDis1) {
                MyApplication.exit();
            }
            // The flag is cleared after every dismissal, so the next dialog starts from the exit
            // default.
            isConfirmDis1 = false;
        }).show();
    }

    /**
     * Holds the last permission-denied dialog so that a repeated check while it is still showing
     * does not stack a second one.
     */
    LenovoDialog lenovoDialog=null;
    /**
     * Set by either button of the denied dialog just before it dismisses, so its dismiss listener
     * can tell a button press from back or an outside tap.
     */
    boolean isConfirmDis=false;
    /**
     * Same role as isConfirmDis, but for the check-once button of the second-chance dialog.
     */
    private boolean isConfirmDis1=false;
    private void checkStoragePermission() {
        // Both storage permissions are requested together. Only when all are granted does startup
        // continue to getAppStatus; any denial leads to the settings dialog.
        Dexter.withContext(this).
                withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).
                withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            int permissionDenied = R.string.permission_denied_storage;
                            // The message defaults to the storage text and switches to the
                            // location text only when the first denied permission is fine
                            // location.
                            if (report.getDeniedPermissionResponses().get(0).getPermissionName().equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                permissionDenied = R.string.permission_denied_location;
                            }
                            // Guards against a second check, for example one started from
                            // showThinkDialog, opening another dialog over a visible one.
                            if (lenovoDialog != null && lenovoDialog.getDialog().isShowing()) return;
                            lenovoDialog = new LenovoDialog.Builder(LoginActivity.this).title(R.string.permission_denied).content(permissionDenied).positive(R.string.txt_setting).onPositive((dialog, action) -> {
                                // After settings, the activity resumes and onResume runs the check
                                // again.
                                Utils.gotoAppDetailsSettings(LoginActivity.this);
                                isConfirmDis = true;
                                dialog.dismiss();
                            }).negative(R.string.cancel).onNegative((dialog, action) -> {
                                isConfirmDis = true;
                                dialog.dismiss();
                                showThinkDialog();
                            }).dismissListener(dialog -> {
                                // Back or an outside tap leaves the flag false, so these also lead
                                // to the second-chance dialog, the same as cancel.
                                if (!isConfirmDis) {
                                    showThinkDialog();
                                }
                                isConfirmDis = false;
                            }).show();
                        } else {
                            getAppStatus();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without a custom rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Reached only after both storage permissions are granted. When the account is not online it
     * does nothing and waits for the start button.
     */
    final void getAppStatus() {
        boolean isOnline = LenovoIDApi.getStatus(this) == LOGIN_STATUS.ONLINE;
        Log.d(TAG, "getAppStatus: getUserID");

        if (isOnline) {
            getUserID();
        }
    }

    private void getUkiInfo(String userId, String phoneNumber) {
        // The library callback is moved onto the main thread before doLogin, which starts the
        // server request and may show a toast.
        LenovoIDApi.getUkiInfo(this, ukiInfo -> runOnUiThread(() -> {
            final String errcode = ukiInfo.getErrorcode();
            Log.d(TAG, "uki info is " + ukiInfo.toString());
            // An empty error code means the alias is usable. On any error, login still proceeds
            // with an empty alias, so a failed alias lookup never blocks login.
            if (TextUtils.isEmpty(errcode)) {
                doLogin(userId, phoneNumber, ukiInfo.getAlias());
            } else {
                doLogin(userId, phoneNumber, "");
                Log.d(TAG, "getUkiInfo Error :" + errcode);
            }
        }), "smart.storage.pcsd.com");
    }

    private void doLogin(String userId, String phoneNumber, String alias) {
        final OneServerLoginApi loginApi = new OneServerLoginApi();
        loginApi.setOnListener(new OneServerLoginApi.OnServerLoginListener() {
            @Override
            public void onSuccess(String code, OneServerUserInfo oneServerUserInfo, boolean isNewSN) {
                Log.d(TAG, "onSuccess: useInfo is " + oneServerUserInfo.toString());
                // The stored record comes from LoginManage, not from the callback argument. It is
                // given the phone from the account lookup and written back through the DAO before
                // moving to the device screen.
                OneServerUserInfo userInfo = LoginManage.getInstance().getOneServerUserInfo();
                userInfo.setPhone(phoneNumber);
                OneServerUserInfoDao.update(userInfo);
                Log.d(TAG, "onSuccess: useInfo is 2" + userInfo.getPhone());
                gotoDeviceActivity(false);
            }

            @Override
            public void onFailure(String code, int errorNo, String message) {
                // This failure path dismisses the loading indicator that getUserID showed. The
                // message comes from HttpErrorNo, which maps errorNo together with the server
                // text.
                dismissLoading();
                String errorMsg = HttpErrorNo.getServerMsg(errorNo, message);
                ToastHelper.showToast(errorMsg);
            }
        });
        // The token is read again from the library at call time rather than reused from getUserID.
        loginApi.doLogin(userId, phoneNumber, alias, LenovoIDApi.getStData(this, "smart.storage.pcsd.com"));
    }

    @SuppressLint("StaticFieldLeak")
    private void getUserID() {
        //读取应用需要显示加载
        showLoading(R.string.loading);

        // The library lookups run in doInBackground, off the main thread. onPostExecute receives
        // the result on the main thread for the UI work and the next calls.
        final AsyncTask<Void, Void, AccountInfo> task = new AsyncTask<Void, Void, AccountInfo>() {

            @Override
            protected AccountInfo doInBackground(Void... params) {
                String stData = LenovoIDApi.getStData(LoginActivity.this, "smart.storage.pcsd.com");
                Log.d(TAG, "doInBackground: token is " + (TextUtils.isEmpty(stData) ? "empty" : "present"));
                // The user id comes from one lookup and the phone from a second; the phone is
                // copied into the first result so one object carries both.
                AccountInfo accountInfo = LenovoIDApi.getUserId(LoginActivity.this, stData, "smart.storage.pcsd.com");
                AccountInfo accountInfo2 = LenovoIDApi.getAccountInfo(LoginActivity.this, stData, "smart.storage.pcsd.com");
                accountInfo.setPhoneNumber(accountInfo2.getPhoneNumber());
                return accountInfo;
            }

            @Override
            protected void onPostExecute(AccountInfo info) {
                String userId = info.getUserId();
                String phoneNumber=info.getPhoneNumber();
                Log.d(TAG, "User ID:" + userId);
                Log.d(TAG, "User phone :" + info.getPhoneNumber());
                // An empty id ends the flow with the loading hidden and only a log entry. A valid
                // id is saved under lenovoUid in preferences before the alias lookup.
                if (TextUtils.isEmpty(userId)) {
                    dismissLoading();
                    final String errorMsg = info.getErrorMessage();
                    Log.e(TAG, "User ID Error: " + errorMsg);
                } else {
                    SharedPreferencesHelper.put("lenovoUid",userId);
                    getUkiInfo(userId, phoneNumber);
                }
            }
        };

        task.execute();
    }
}
