/*
 * Shows the signed-in user's account page: the account id from the launching intent, an admin or
 * normal-user label from the login session, the device's terminal name and the avatar stored on
 * the device. onCreate reads the session once and builds the views; each onResume queries user
 * info and backup info again, so the terminal name and avatar are redrawn whenever the page comes
 * back to the foreground, and then checks the account SDK's online status. The avatar path
 * resolved in initData is kept in avatarPath and passed to AvatarActivity when the icon row is
 * tapped. The logout row opens a confirmation dialog that ends in doLoginOut.
 */
package com.lenovo.homeedgeserver.ui.mine.accountmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.user.GetUserInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.user.OneUserInfo;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.mine.UpdateNameActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import java.util.ArrayList;

public class AccountManageActivity extends MyBaseActivity implements View.OnClickListener
{
    private static final String TAG = "AccountManageActivity";
    private ImageView mAccountIconIv;
    /**
     * Stays false when there is no session, so the role label then reads as a normal user.
     */
    private boolean isAdmin = false;
    /**
     * Starts empty, so the terminal-name TextView is blank until getBackupInfo's onSuccess fills
     * it.
     */
    private String terminalName = "";
    private TextView mTerminalNameTv;
    /**
     * Comes from the "platName" extra and may be null if the extra is absent; it is written into
     * the account id TextView once, in initViews.
     */
    private String phoneNo;
    private LoginSession mLoginSession;
    /**
     * Holds either "avatar_1.png" or the URL resolved by OneDeviceApi.getFileUrl; it is null until
     * user info arrives, and it is handed to AvatarActivity unchanged.
     */
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_manage);
        Intent intent = getIntent();
        if (intent != null)
        {
            phoneNo = intent.getStringExtra("platName");
        }

        // The session is read only here; every later request on this page reuses this reference.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession != null)
        {
            isAdmin = mLoginSession.isAdmin();
        }

        // Must run after phoneNo and isAdmin are set, because initViews copies both into their
        // TextViews only once.
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // initData finishes the page when there is no session; getBackupInfo then returns early
        // for the same reason, while checkStatus still runs.
        initData();
        getBackupInfo();
        checkStatus();
    }

    private void checkStatus()
    {
        LOGIN_STATUS status = LenovoIDApi.getStatus(this);
        // Any status other than ONLINE counts as logged out and opens the login-invalid dialog.
        int isLogin = status == LOGIN_STATUS.ONLINE ? 1 : 0;
        if (isLogin == 0)
        {
            loginInvalidDialog();
        }
    }

    /**
     * Checks LoginManage's own login state rather than the SDK status; tips decides whether a
     * toast explains a false result.
     */
    private boolean isLogin(boolean tips)
    {
        if (LoginManage.getInstance().isLogin())
        {
            return true;
        } else
        {
            if (tips)
            {
                ToastHelper.showToast(R.string.please_login_first);
            }
            return false;
        }
    }

    /**
     * 获取备份数据
     */
    private void getBackupInfo()
    {
        if (mLoginSession == null)
        {
            return;
        }
        GetBackUpInfoOneDeviceApi api = new GetBackUpInfoOneDeviceApi(mLoginSession);
        api.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener()
        {
            @Override
            public void onStart(String s)
            {

            }

            @Override
            public void onSuccess(String s, String result, String name)
            {
                // The third callback argument is the device's terminal name, and it replaces the
                // text set in initViews.
                terminalName = name;
                mTerminalNameTv.setText(terminalName);
            }

            @Override
            public void onFailure(String s, int errorNo, String strMsg)
            {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        api.getInfo();
    }

    private void initData()
    {
        if (mLoginSession == null)
        {
            // With no session there is nothing to query, so the page closes through the overridden
            // finish.
            finish();
            return;
        }
        GetUserInfoOneDeviceApi api = new GetUserInfoOneDeviceApi(mLoginSession);
        api.setOnGetUserInfoListener(new GetUserInfoOneDeviceApi.OnGetUserInfoListener()
        {
            @Override
            public void onStart(String s)
            {

            }

            @Override
            public void onSuccess(String s, ArrayList<OneUserInfo> data)
            {
                // Only the first entry of the returned list is used; an empty list leaves the icon
                // as it is.
                if (!EmptyUtils.isEmpty(data))
                {
                    String avatar = OneDeviceApi.getFileUrl(mLoginSession, data.get(0).getAvatar());
                    if (EmptyUtils.isEmpty(avatar))
                    {
                        // The fallback name "avatar_1.png" lets AvatarActivity match it by suffix
                        // and preselect its first grid cell.
                        avatarPath = "avatar_1.png";
                        Glide.with(AccountManageActivity.this).load(R.drawable.avatar_1).
                                apply(RequestOptions.bitmapTransform(new CircleCrop()).
                                        error(R.drawable.avatar_1)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)).
                                into(mAccountIconIv);
                    } else
                    {
                        // avatarPath keeps the URL before Utils.getPhotoUrl wraps it;
                        // AvatarActivity matches this string against its bundled names by suffix,
                        // e.g. a URL ending in avatar_3.png selects cell 2.
                        avatarPath = avatar;
                        Glide.with(AccountManageActivity.this).
                                load(Utils.getPhotoUrl(avatar)).
                                apply(RequestOptions.bitmapTransform(new CircleCrop()).
                                        error(R.drawable.avatar_1)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)).
                                into(mAccountIconIv);
                    }
                }
            }

            @Override
            public void onFailure(String s, int errorNo, String strMsg)
            {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }

        });
        api.getUser(false);
    }

    private void initViews()
    {
        mTerminalNameTv = $(R.id.tv_terminal_name);
        mTerminalNameTv.setText(terminalName);
        initTitleLayout();
        // Passing this registers the activity as the click listener, so taps reach onClick under
        // layout_account_icon.
        RelativeLayout layout_account_icon = $(R.id.layout_account_icon, this);
        TextView account_id = $(R.id.tv_account_id);
        account_id.setText(phoneNo);

        // Also registered with this; onClick sends this id to loginOutDialog.
        TextView logout = $(R.id.layout_account_logout, this);

        // The role label is fixed at creation from the session's isAdmin.
        String adminString = isAdmin ? getString(R.string.txt_admin) : getString(R.string.txt_normal_user);
        TextView account_auth = $(R.id.tv_account_auth);
        account_auth.setText(adminString);

        mAccountIconIv = $(R.id.iv_account_icon);

        Button btnTerminal = $(R.id.btn_terminal_name);
        // The new name is picked up on return because onResume calls getBackupInfo again.
        btnTerminal.setOnClickListener((v) ->
        {
            Intent intent = new Intent(this, UpdateNameActivity.class);
            intent.putExtra("nameType", "terminalName");
            startActivity(intent);
        });
    }

    /**
     * init title
     */
    private void initTitleLayout()
    {
        TitleBackLayout layout = $(R.id.layout_title);
        layout.setTitle(R.string.account_info);
        layout.addBackClickListener((v) ->
        {
            finish();
        });
        mRootView = layout;

        layout.setLeftTextVisible(false);
        layout.setUploadBtnVisible(View.GONE);
        layout.setTransBtnVisible(View.GONE);
    }

    private void loginOutDialog()
    {
        AccountManageActivity activity = this;
        new LenovoDialog.Builder(this).title(R.string.confirm_logout).content(R.string.warning_logout).contentGravity(DialogGravity.LEFT)
                .positive(R.string.confirm).onPositive((dialog, action) ->
        {
            dialog.dismiss();
            // The loading indicator is posted to the UI thread before the logout begins.
            activity.runOnUiThread(() ->
            {
                activity.showLoading(R.string.loading_logout);
            });
            // The preference flag is written before doLoginOut runs.
            SharedPreferencesHelper.put("isNeedPrivateGuide", false);
            activity.doLoginOut();
        }).negative(R.string.cancel).onNegative((dialog, action) ->
        {
            dialog.dismiss();
        }).show();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Every close path, including the title back button and the no-session exit in initData,
        // gets this slide-out animation.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_account_icon:
                // The avatar page opens only with an active LoginManage login; otherwise a toast
                // asks the user to log in.
                if (isLogin(true))
                {
                    Intent intent = new Intent(this, AvatarActivity.class);
                    intent.putExtra("avatarPath", avatarPath);
                    startActivity(intent);
                }
                break;
            case R.id.layout_account_logout:
                loginOutDialog();
                break;
            default:
                break;
        }
    }
}
