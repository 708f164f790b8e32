/*
 * Manages the safe box PIN: closing the box, and resetting its password only after a fresh Lenovo
 * ID login that matches the stored account. The account user ID is cached in shared preferences
 * under "lenovoUid" and mirrored in mCurUserId. On first entry it is fetched in the background and
 * saved. The reset path goes from the check dialog to goToLoginActivity, which raises isRelogin
 * and leaves for the account page. Back in onResume, getUserID(false) compares the returned ID
 * with the cached one. On a match it opens SafeBoxPwdActivity with request code 1573, and a
 * "success" result there shows the confirmation dialog. Closing goes through a confirm dialog and
 * then the server API, and finishes the screen on success.
 */
package com.lenovo.homeedgeserver.ui.mine.safeboxsetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerModifySafePinApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import java.util.ArrayList;
import java.util.List;

public class SafeBoxManageActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "SafeBoxManageActivity";
    /**
     * Cached Lenovo ID user id, compared with the id returned after re-login.
     */
    private String mCurUserId;
    /**
     * Set just before the account page opens; tells onResume that a login check is pending.
     */
    private boolean isRelogin = false;

    private void closeSafeBox() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // Quietly does nothing without a session; no loading or toast is shown.
        if (loginSession == null) {
            return;
        }

        String session = loginSession.getSession();
        String deviceSn = loginSession.getDeviceInfo().getSn();
        OneServerModifySafePinApi api = new OneServerModifySafePinApi(session, deviceSn);
        api.setModifySafePinListener(new OneServerModifySafePinApi.OnModifySafePinListener() {

            @Override
            public void onStart(String tag) {
                showLoading(R.string.tip_closing_plugin);
            }

            @Override
            public void onSuccess(String tag) {
                dismissLoading();
                ToastHelper.showToast(R.string.close_success);
                // The screen closes only on success; on failure it stays open so the user can
                // retry.
                finish();
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
            }
        });

        // The server call carries the Lenovo ID service-ticket data obtained for the realm string.
        api.closeSafe(LenovoIDApi.getStData(this, "YOUR_LENOVO_ID_REALM"));//删除密码箱密码
    }

    @SuppressLint("StaticFieldLeak")
    private void getUserID(final boolean isInitialize) {
        showLoading(R.string.loading);

        // The Lenovo ID calls run off the main thread; the loading indicator shown above stays up
        // until onPostExecute.
        new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... voids) {
                String stData = LenovoIDApi.getStData(SafeBoxManageActivity.this, "YOUR_LENOVO_ID_REALM");
                AccountInfo oAccountInfo = LenovoIDApi.getUserId(SafeBoxManageActivity.this, stData, "YOUR_LENOVO_ID_REALM");
                //查看当前登陆的账户信息
                AccountInfo mAccountInfo = LenovoIDApi.getAccountInfo(SafeBoxManageActivity.this, stData, "YOUR_LENOVO_ID_REALM");
                // The user-id result is returned with the phone number taken from the separate
                // account-info lookup.
                oAccountInfo.setPhoneNumber(mAccountInfo.getPhoneNumber());

                return oAccountInfo;
            }

            @Override
            protected void onPostExecute(AccountInfo accountInfo) {
                dismissLoading();
                String uid = "";
                uid = accountInfo.getUserId();
                Log.d(TAG, "User ID:" + uid);

                // Initial fetch: the id is cached and persisted without comparison, even when it
                // is empty.
                if (isInitialize) {
                    mCurUserId = uid;
                    SharedPreferencesHelper.put("lenovoUid", mCurUserId);
                } else {
                    // Re-login check, compared case-insensitively. Example: cached "ABC" and
                    // returned "abc" match, so the password screen opens. Cached "ABC" and
                    // returned "XYZ" show the mismatch dialog.
                    if (!EmptyUtils.isEmpty(mCurUserId) && !EmptyUtils.isEmpty(uid)) {
                        if (!mCurUserId.equalsIgnoreCase(uid)) {
                            showUserErrorDialog();
                        } else {
                            updateViews();
                        }
                    } else if (EmptyUtils.isEmpty(mCurUserId) && EmptyUtils.isEmpty(uid)) {
                        doLoginOut();
                    } else if (EmptyUtils.isEmpty(mCurUserId) && !EmptyUtils.isEmpty(uid)) {
                        showUserErrorDialog();
                    }
                }
                // Runs for both modes after the branch above, so an empty id is logged even on the
                // initial fetch.
                if (EmptyUtils.isEmpty(uid)) {
                    String msg = accountInfo.getErrorMessage();
                    Log.e(TAG, "User ID Error: " + msg);
                }
            }
        }.execute();
    }

    private void goToLoginActivity() {
        // Raised before leaving so the onResume that follows the account page runs the id check.
        isRelogin = true;
        // Logs out first so the account page asks for credentials again instead of reusing the
        // current login.
        LenovoIDApi.setLogout(this);
        LenovoIDApi.showAccountPage(this, "YOUR_LENOVO_ID_REALM", null);
    }

    private void initTitleLayout() {
        TitleBackLayout titleView = $(R.id.layout_title);
        titleView.setNameSize(Utils.dipToPx(16));
        titleView.setTitle(R.string.txt_box_pwd);
        titleView.addBackClickListener(v -> finish());
        mRootView = titleView;

        titleView.setLeftTextVisible(false);
    }

    private void initViews() {
        initTitleLayout();

        // Without a session the two rows get no click listener, so neither close nor reset can
        // start.
        if (mLoginSession == null) {
            return;
        }

        RelativeLayout closeSafeBoxLayout = $(R.id.layout_close_safe, this);
        RelativeLayout resetPwdLayout = $(R.id.layout_reset_pwd, this);
    }

    @SuppressLint("NewApi")
    private void showCheckLenovoIDDialog() {
        List<String> data = new ArrayList<>();
        // A single option; onSelected acts only on position 0.
        data.add(getResources().getString(R.string.content_check_id));

        new MenuDialog.Builder(this)
                // 设置dialog的标题
                .setTitle(R.string.title_check_id)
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
                        switch (position) {
                            case 0:
                                goToLoginActivity();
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

    private void showCloseSafeBoxDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tips_close_safe)
                .positive(R.string.confirm_close)
                .negative(R.string.cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    closeSafeBox();
                })
                .show();
    }

    private void showRestPwdSuccessDialog() {
        new LenovoDialog.Builder(this)
                .content(R.string.tip_reset_pwd_success)
                .neutral(R.string.tv_i_know_le)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void showUserErrorDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_safebox_account_not_same)
                .neutral(R.string.know)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    // Acknowledging a mismatch logs the Lenovo ID account out; the safe box
                    // password screen is not opened.
                    LenovoIDApi.setLogout(this);
                })
                .show();
    }

    private void updateViews() {
        Intent intentPwdCofirm = new Intent(SafeBoxManageActivity.this, SafeBoxPwdActivity.class);
        // Opened in manage mode with an empty salt; request code 1573 ties the result to
        // onActivityResult.
        intentPwdCofirm.putExtra("isInitialized", false);    //是否是初始化
        intentPwdCofirm.putExtra("salt", "");
        intentPwdCofirm.putExtra("fromWhere", "manage");
        startActivityForResult(intentPwdCofirm, 1573);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 1573 counts; a null data intent becomes "" and shows
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1573) {
            String result = data != null ? data.getStringExtra("result") : "";
            if (result.equals("success")) {
                showRestPwdSuccessDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reset_pwd:
                showCheckLenovoIDDialog();
                break;
            case R.id.layout_close_safe:
                showCloseSafeBoxDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        setContentView(R.layout.activity_safe_box_manage);
        initViews();

        // An empty stored id triggers a background fetch with isInitialize true; a stored id is
        // used as is.
        mCurUserId = SharedPreferencesHelper.get("lenovoUid", "");
        if (EmptyUtils.isEmpty(mCurUserId)) {
            getUserID(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRelogin) {
            // The flag is cleared before the check so later resumes do not run it again.
            isRelogin = false;
            getUserID(false);
        }
    }

}
