/*
 * Runs the device-management screen: it shows the bound device's name and, after login and role
 * checks, opens rename, transfer and binding screens or removes the current user from the device.
 * The logged-in session is read once in onCreate and stored in mLoginSession. That field decides
 * whether the views are wired up at all and whether onResume may fill in the name. The log-off
 * path goes from the menu dialog through deleteUser, which calls the server API. On success it
 * clears the local transfer and backup records before telling the service that the user has logged
 * out.
 */
package com.lenovo.homeedgeserver.ui.mine.devicemanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.dao.BackupFileDao;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.db.dao.WechatBackupDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerDeleteUserApi;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.mine.UpdateNameActivity;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceManageActivity";

    private TextView mDeviceName;
    /**
     * Device UUIDs sent with the delete request; reused and cleared on every call.
     */
    private final ArrayList<String> delUuidList = new ArrayList<>();

    /**
     * Option 0 of the log-off menu sends an empty list and option 1 sends only this device's UUID,
     * so the list never holds more than one entry.
     */
    private void deleteUser(boolean isThisDevice) {
        delUuidList.clear();
        if (isThisDevice) {
            delUuidList.add(Constants.DEVICE_UUID);
        }

        LoginManage loginManage = LoginManage.getInstance();
        // Assumes a live login session and server user info; onClick only reaches this after
        // isLogin() passes.
        String session = loginManage.getLoginSession().getSession();
        String deviceSn = loginManage.getLoginSession().getDeviceInfo().getSn();
        String oneId = loginManage.getOneServerUserInfo().getUid();
        OneServerDeleteUserApi api = new OneServerDeleteUserApi(session, deviceSn, oneId, delUuidList);
        api.setDeleteUserListener(new OneServerDeleteUserApi.OnDeleteUserListener() {
            @Override
            public void onStart(String tag) {
                showLoading(R.string.loading_logoff, false);
            }

            @Override
            public void onSuccess(String tag) {
                // Local cleanup waits 5000 ms with the loading indicator still showing. The
                // session values are read again inside the delayed block, when it runs.
                new Handler().postDelayed(() -> {
                    OneSpaceService service = MyApplication.getService();
                    // The records are keyed by the session user's numeric uid, not by the
                    // OneServer uid that was sent to the server.
                    int uid = loginManage.getLoginSession().getUserInfo().getUid();
                    String deviceSn = loginManage.getLoginSession().getDeviceInfo().getSn();
                    //清除本地缓存
                    TransferHistoryDao.clear(uid, deviceSn);
                    BackupFileDao.clearBackupFile(uid, deviceSn);
                    WechatBackupDao.clear(uid, deviceSn);
                    SafeBoxTransferDao.clear(uid, deviceSn);
                    // Runs only after all four local stores have been cleared for this uid and
                    // serial.
                    service.notifyUserLogout();
                    dismissLoading();
                }, 5000);
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
            }
        });
        api.deleteUser();
    }

    private void initTitleLayout() {
        TitleBackLayout titleView = $(R.id.layout_title);
        titleView.setNameSize(Utils.dipToPx(16));
        titleView.setTitle(R.string.mine_device_manage);
        titleView.addBackClickListener(v -> finish());
        // The title bar becomes mRootView even when initViews returns early for a missing session.
        mRootView = titleView;

        titleView.setLeftTextVisible(false);
    }

    private void initViews() {
        initTitleLayout();

        // With no session nothing below runs: mDeviceName stays null and no row gets the click
        // listener, so onResume must skip the name.
        if (mLoginSession == null) {
            return;
        }
        mDeviceName = $(R.id.tv_device_name);
        // The rows built with the two-argument $ and this are the ones whose ids onClick handles;
        // the returned locals are not used further.
        RelativeLayout deviceNameLayout = $(R.id.layout_device_rename, this);  //修改设备名称
        LinearLayout logOutLayout = $(R.id.layout_login_out, this);
        // The log-off row is hidden for admins, so only non-admin users can delete themselves from
        // the device.
        logOutLayout.setVisibility(mLoginSession.isAdmin() ? View.GONE : View.VISIBLE);
        RelativeLayout transLayout = $(R.id.layout_device_trans, this);//传输助手
        RelativeLayout bindLayout = $(R.id.layout_device_bind, this);//绑定设备
    }

    private boolean isLogin() {
        if (!LoginManage.getInstance().isLogin()) {
            ToastHelper.showToast(R.string.please_login_first);
            return false;
        } else {
            return true;
        }
    }

    private void showAdminDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.please_login_with_admin)
                .neutral(R.string.confirm)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showDeleteUserDialog() {
        // The dialog title fills the tips string's format argument with the device's current name.
        String logoffTxt = String.format(getString(R.string.txt_logoff_tips), mLoginSession.getDeviceInfo().getName());

        List<String> data = new ArrayList<>();
        data.add(getResources().getString(R.string.txt_logoff_tips1));
        data.add(getResources().getString(R.string.txt_logoff_tips2));

        new MenuDialog.Builder(this)
                // 设置dialog的标题
                .setTitle(logoffTxt)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.text_main_color, false)
                // 设置显示的选项
                .setList(data)
                // 设置点击监听
                .setListener(new MenuDialog.OnListener<String>() {

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String s) {
                        // Any other position does nothing, and cancelling the menu sends no
                        // request.
                        switch (position) {
                            case 0:
                                deleteUser(false);
                                break;
                            case 1:
                                deleteUser(true);
                                break;
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation also plays when the title-bar back button calls finish.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_device_rename:  //设备重命名
                // Renaming needs both a login and the admin role; failing either shows the same
                // admin prompt rather than the login toast.
                if (!LoginManage.getInstance().isLogin() || !mLoginSession.isAdmin()) {
                    showAdminDialog();
                    break;
                }
                Intent intentRename = new Intent(this, UpdateNameActivity.class);
                intentRename.putExtra("nameType", "deviceName");
                startActivity(intentRename);
                break;
            case R.id.layout_device_trans:  //传输助手
                if (!isLogin()) {
                    break;
                }
                gotoDeviceActivity(true);
                break;
            case R.id.layout_device_bind:  //绑定设备
                // Binding is the only action here with no login check.
                gotoQrActivity();
                break;
            case R.id.layout_login_out:  //退出登录
                if (!isLogin()) {
                    break;
                }
                showDeleteUserDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, which returns early when it is null.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        setContentView(R.layout.activity_setting_device_manage);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // views are only set up when a login session exists
        if (mLoginSession != null) {
            // Refreshed on every resume so a name changed in UpdateNameActivity shows up on
            // return.
            mDeviceName.setText(mLoginSession.getDeviceInfo().getName());
        }
    }
}
