/*
 * Drives the "mine" tab of MainActivity. The header shows the user's name, role, avatar, device
 * name and disk usage, and the tab shows a user count and opens the management screens.
 * onCreateView caches the host activity, session and colors, then wires the click handlers.
 * onStart starts the user list, disk space, device name and avatar requests, but only when the
 * activity's page index is 4; onResume starts the backup info and user info requests. Each request
 * runs asynchronously and updates mTitleBackLayout or mUserNumberTv from its callback. Several
 * requests re-post themselves every 2 seconds while MainActivity reports that a token refresh is
 * needed.
 */
package com.lenovo.homeedgeserver.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.system.GetDiskSpaceOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.user.GetUserInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.user.OneUserInfo;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetDeviceNameApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerListUsersApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerUserInfoApi;
import com.lenovo.homeedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.BoxTerminalsManageActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.ui.mine.about.AboutUsActivity;
import com.lenovo.homeedgeserver.ui.mine.accountmanage.AccountManageActivity;
import com.lenovo.homeedgeserver.ui.mine.appsetting.AppSettingActivity;
import com.lenovo.homeedgeserver.ui.mine.devicemanage.DeviceManageActivity;
import com.lenovo.homeedgeserver.ui.mine.usermanage.UserManageActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.ArrayList;

import org.json.JSONArray;

public class MineFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";

    /**
     * Set in onCreateView and used by every retry check and every navigation Intent, so no request
     * may start before the view is created.
     */
    private MainActivity mMainActivity;
    /**
     * Re-read from LoginManage in onCreateView, onStart and onResume; requests read it when they
     * actually run, which may be after a delayed retry.
     */
    private LoginSession mLoginSession;

    private TitleBackLayout mTitleBackLayout;
    /**
     * Filled only by a successful getUserInfo; before that, the account screen opened from the
     * header receives null as "platName".
     */
    private String nickNameShow;

    private TextView mUserNumberTv;
    /**
     * Resolved once in onCreateView so the disk space callback can switch text color without
     * looking up resources.
     */
    private int redColor;
    private int textMainColor;

    private String userNumberTxt = "";

    /**
     * Shows the device's reported backup value as the terminal name in the header; a failure is
     * turned into a toast through HttpErrorNo.getDeviceMsg.
     */
    private void getBackupInfo() {
        final GetBackUpInfoOneDeviceApi mDeviceInfoApi = new GetBackUpInfoOneDeviceApi(mLoginSession);
        mDeviceInfoApi.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, String name, String value) {
                mTitleBackLayout.setTerminalNameTvRes(value);
            }

            @Override
            public void onFailure(String requestId, int errorCode, String errorMsg) {
                String toastMsg = HttpErrorNo.getDeviceMsg(errorCode, errorMsg);
                ToastHelper.showToast(toastMsg);
            }
        });
        mDeviceInfoApi.getInfo();
    }

    /**
     * 获取保险箱PIN码
     */
    private void getBoxPin() {
        // This local shadows the field and is read fresh, so the safe box check works even if the
        // cached session is stale.
        LoginSession mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            return;
        }
        String session = mLoginSession.getSession();
        String sn = mLoginSession.getDeviceInfo().getSn();
        OneServerGetSafePinApi mGetSafePinApi = new OneServerGetSafePinApi(session, sn);
        mGetSafePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, String pin, String oldPin) {
                Intent intent;
                // Routing follows the PIN result: an empty PIN opens the password setup with salt
                // "noPin", and any other PIN opens the terminal management screen.
                if (EmptyUtils.isEmpty(pin)) { //空，说明没有设置
                    intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "safeBox");
                } else {
                    intent = new Intent(mMainActivity, BoxTerminalsManageActivity.class);
                }
                startActivity(intent);
            }

            @Override
            public void onFailure(String requestId, int errorCode, String errorMsg) {
                // A not-found error also leads to password setup, this time with salt "needBuild";
                // every other error only shows a toast.
                if (errorCode == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    Intent intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    String toastMsg = HttpErrorNo.getServerMsg(errorCode, errorMsg);
                    ToastHelper.showToast(toastMsg);
                }
            }
        });
        mGetSafePinApi.getPin();
    }

    private void getDeviceName() {
        // While the token needs refreshing, the method re-posts itself after 2000 ms on a new
        // Handler bound to the calling thread's looper. There is no retry limit, so it keeps
        // waiting until the refresh ends.
        boolean tokenFailure = mMainActivity.isNeedRefreshToken();
        if (tokenFailure) {
            new Handler().postDelayed(this::getDeviceName, 2000);
            return;
        }
        String mSession = mLoginSession.getSession();
        String sn = mLoginSession.getDeviceInfo().getSn();
        OneServerGetDeviceNameApi api = new OneServerGetDeviceNameApi(mSession, sn);
        api.setOnGetNameListener(new OneServerGetDeviceNameApi.OnGetNameListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, String deviceName) {
                // Writes the name into the shared session's device info as well as the header, so
                // other readers of the session see it too.
                mLoginSession.getDeviceInfo().setName(deviceName);
                mTitleBackLayout.setNameTvRes(deviceName);
            }

            @Override
            public void onFailure(String requestId, int errorCode, String errorMsg) {
            }
        });
        api.getDeviceName();
    }

    /**
     * Uses the same 2000 ms token wait as getDeviceName before asking the device for its disk
     * space.
     */
    private void getDiskSpace() {
        boolean tokenFailure = mMainActivity.isNeedRefreshToken();
        if (tokenFailure) {
            new Handler().postDelayed(this::getDiskSpace, 2000);
            return;
        }

        GetDiskSpaceOneDeviceApi diskSpaceApi = new GetDiskSpaceOneDeviceApi(mLoginSession);
        diskSpaceApi.setOnGetDiskSpaceListener(new GetDiskSpaceOneDeviceApi.OnGetDiskSpaceListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, long t, long f, long h) {
                // A reply that arrives after the fragment is detached is dropped.
                if (!isAdded()) {
                    return;
                }
                // The header shows f over t, and the bar is f as a whole percent of t. The 100L
                // keeps the multiply in long arithmetic so large byte counts do not overflow. When
                // t is 0 the header shows an error text with progress 0 and the text color
                // unchanged.
                String tStr = Utils.formatSize(t);
                int progress = 0;
                if (t == 0) {
                    String spaceStr = getString(R.string.tip_get_error);
                    mTitleBackLayout.setSpaceTvRes(spaceStr);

                    progress = 0;
                } else {
                    progress = (int) (100L * f / t);
                    // Example: t = 1000 and f = 5 gives 100*5/1000 = 0, which is raised to 1 so
                    // the bar is not empty.
                    if (progress < 1) {
                        String spaceStr = Utils.formatSize(f) + " / " + tStr;
                        mTitleBackLayout.setSpaceTvRes(spaceStr);
                        mTitleBackLayout.setSpaceTvColor(textMainColor);
                        // keep a minimal visible progress
                        progress = 1;
                    } else if (progress >= 90) {
                        String spaceStr = Utils.formatSize(f) + " / " + tStr + getString(R.string.tips_disk_space_not_enough);
                        mTitleBackLayout.setSpaceTvRes(spaceStr);
                        mTitleBackLayout.setSpaceTvColor(redColor);

                        OneSpaceService oneSpaceService = MyApplication.getService();
                        if (oneSpaceService != null) {
                            oneSpaceService.stopBackupVideo();
                            oneSpaceService.stopBackupAlbum();
                            oneSpaceService.stopBackupAudio();
                            oneSpaceService.stopBackupDoc();
                            oneSpaceService.stopBackupWechat();
                        }
                    } else {
                        String spaceStr = Utils.formatSize(f) + " / " + tStr;
                        mTitleBackLayout.setSpaceTvRes(spaceStr);
                        mTitleBackLayout.setSpaceTvColor(textMainColor);
                    }
                }
                mTitleBackLayout.setProgress(progress);
            }

            @Override
            public void onFailure(String requestId, int errorCode, String errorMsg) {
            }
        });
        diskSpaceApi.getSpace();
    }

    /**
     * Uses the server access token from OneServerUserInfo rather than the session token, and
     * returns quietly when that info is absent. The caller must make sure a session exists,
     * because the serial number is read from it.
     */
    private void getServerUserList() {
        if (mLoginSession == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
        }
        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        if (oneServerUserInfo == null) {
            return;
        }
        String mSession = oneServerUserInfo.getAccessToken();
        String sn = mLoginSession.getDeviceInfo().getSn();
        OneServerListUsersApi listUsersApi = new OneServerListUsersApi(mSession, sn);
        listUsersApi.setOnListUserListener(new OneServerListUsersApi.OnListUserListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, ArrayList<OneServerUserDevice> deviceList, JSONArray userList) {
                if (!isAdded()) {
                    return;
                }
                if (deviceList != null) {
                    // The count is the number of device entries; for example, 3 entries shows "3"
                    // followed by the txt_people text. A null list shows txt_no_user.
                    userNumberTxt = String.valueOf(deviceList.size()).concat(getString(R.string.txt_people));
                } else {
                    userNumberTxt = getString(R.string.txt_no_user);
                }
                mUserNumberTv.setText(userNumberTxt);
            }

            @Override
            public void onFailure(String requestId, int errorCode, String errorMsg) {
            }
        });
        listUsersApi.list();
    }

    private void getUserAvatar() {
        GetUserInfoOneDeviceApi getUserInfoApi = new GetUserInfoOneDeviceApi(mLoginSession);
        getUserInfoApi.setOnGetUserInfoListener(new GetUserInfoOneDeviceApi.OnGetUserInfoListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, ArrayList<OneUserInfo> userList) {
                // Only the first user's avatar is used. An empty list leaves the current photo
                // untouched, while a blank URL falls back to the default head image.
                if (!EmptyUtils.isEmpty(userList)) {
                    String avatarUrl = OneDeviceApi.getFileUrl(mLoginSession,  userList.get(0).getAvatar());
                    if (!EmptyUtils.isEmpty(avatarUrl)) {
                        mTitleBackLayout.setUserPhoto(avatarUrl);
                    } else {
                        mTitleBackLayout.setUserPhoto(true, R.drawable.mine_head_default);
                    }
                }
            }

            @Override
            public void onFailure(String requestId, int errorCode, String errorMsg) {
            }
        });
        getUserInfoApi.getUser(false);
    }

    private void getUserInfo() {
        boolean tokenFailure = mMainActivity.isNeedRefreshToken();
        if (tokenFailure) {
            new Handler().postDelayed(this::getUserInfo, 2000);
            return;
        }
        // Uses the session token; the token wait works as in getDeviceName.
        OneServerUserInfoApi oneUserInfoApi = new OneServerUserInfoApi(mLoginSession.getSession());
        oneUserInfoApi.setListener(new OneServerUserInfoApi.OnUserInfoListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, String userName, String nickName, String avatar, String phone) {
                // The nickname is preferred, and the user name is used when the nickname is empty.
                if (!EmptyUtils.isEmpty(nickName)) {
                    nickNameShow = nickName;
                } else {
                    nickNameShow = userName;
                }
                // The chosen name is saved into the shared server user info because initUserInfo
                // reads it from there; without that info, initUserInfo shows nothing.
                OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
                if (oneServerUserInfo != null) {
                    oneServerUserInfo.setNickname(nickNameShow);
                }
                initUserInfo();
            }

            @Override
            public void onFailure(String requestId, int errorCode, String errorMsg) {
                // Runs even on failure, so the role label and any nickname saved earlier still
                // appear.
                initUserInfo();
            }
        });
        oneUserInfoApi.getInfo();
    }

    private void initTitleLayout(View view) {
        mTitleBackLayout = mMainActivity.$(view, R.id.layout_title);
        mTitleBackLayout.setContentLayoutVisible(true);
        mTitleBackLayout.setLeftTextVisible(false);
        mTitleBackLayout.setBackBtnVisible(false);
        mTitleBackLayout.setUploadBtnVisible(View.GONE);
        mTitleBackLayout.setTurnIconVisible(View.VISIBLE);
        mTitleBackLayout.setTransBtnVisible(View.GONE);

        // Tapping the header opens account management, passing whichever name getUserInfo last
        // chose.
        mTitleBackLayout.addLayoutListener(v -> {
            Intent intent = new Intent(mMainActivity, AccountManageActivity.class);
            intent.putExtra("platName", nickNameShow);
            startActivity(intent);
        });

    }

    private void initUserInfo() {
        boolean tokenFailure = mMainActivity.isNeedRefreshToken();
        if (tokenFailure) {
            new Handler().postDelayed(this::initUserInfo, 2000);
            return;
        }

        // Can run late from a delayed retry or a network callback, so it re-checks the server info
        // and whether the host activity is destroyed before touching the views.
        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        if (oneServerUserInfo == null) {
            return;
        }

        if (mMainActivity.isDestroyed()) {
            return;
        }

        String nickname = oneServerUserInfo.getNickname();
        // The role label comes from the session's isAdmin flag.
        String adminString = getString(mLoginSession.isAdmin() ? R.string.txt_admin : R.string.txt_normal_user);
        mTitleBackLayout.setIsAdminTvRes(adminString);

        // The saved nickname goes into the header's phone text view; when it is empty,
        // txt_empty_phone is shown instead.
        if (!EmptyUtils.isEmpty(nickname)) {
            mTitleBackLayout.setPhoneTvRes(nickname);
        } else {
            mTitleBackLayout.setPhoneTvRes(getString(R.string.txt_empty_phone));
        }

    }

    private void initViews(View view) {
        initTitleLayout(view);

        mUserNumberTv = mMainActivity.$(view, R.id.tv_users_number);

        //设备管理
        RelativeLayout layoutDevice = mMainActivity.$(view, R.id.layout_device_manage);
        layoutDevice.setOnClickListener(this);

        //用户管理
        RelativeLayout layoutUser = mMainActivity.$(view, R.id.layout_user_manage);
        layoutUser.setOnClickListener(this);

        //保险箱密码
        RelativeLayout layoutBoxPsd = mMainActivity.$(view, R.id.layout_box_pwd);
        layoutBoxPsd.setOnClickListener(this);

        //应用设置
        RelativeLayout layoutSetting = mMainActivity.$(view, R.id.layout_app_setting);
        layoutSetting.setOnClickListener(this);

        //关于我们
        RelativeLayout layoutAbout = mMainActivity.$(view, R.id.layout_about_us);
        layoutAbout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each item records a "pageview" analytics event with its own key before navigating.
        int i = v.getId();
        Intent intent;
        if (i == R.id.layout_device_manage) { //设备管理
            AnalyticsTracker.getInstance().trackEvent("pageview", "device");
            intent = new Intent(getActivity(), DeviceManageActivity.class);
            startActivity(intent);
        } else if (i == R.id.layout_user_manage) { //用户管理
            AnalyticsTracker.getInstance().trackEvent("pageview", "user");
            intent = new Intent(getActivity(), UserManageActivity.class);
            startActivity(intent);
        } else if (i == R.id.layout_box_pwd) { //保险箱密码
            AnalyticsTracker.getInstance().trackEvent("pageview", "safe_pwd");
            // Unlike the other items, the safe box item opens no screen directly; getBoxPin picks
            // the destination once the PIN request answers.
            getBoxPin();
        } else if (i == R.id.layout_app_setting) { //应用设置
            AnalyticsTracker.getInstance().trackEvent("pageview", "setting");
            intent = new Intent(getActivity(), AppSettingActivity.class);
            startActivity(intent);
        } else if (i == R.id.layout_about_us) { //关于我们
            AnalyticsTracker.getInstance().trackEvent("pageview", "about");
            intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nav_mine, container, false);

        mLoginSession = LoginManage.getInstance().getLoginSession();
        // The cast assumes the host is MainActivity; the retry checks and mCurPageIndex depend on
        // it.
        mMainActivity = (MainActivity) getActivity();
        // Colors are resolved against the host activity, which is why mMainActivity is set first.
        redColor = ContextCompat.getColor(mMainActivity, R.color.red);
        textMainColor = ContextCompat.getColor(mMainActivity, R.color.text_main_color);

        initViews(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause MineFragment=");
    }

    @Override
    public void onResume() {
        super.onResume();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        Log.d(TAG, "onResume MineFragment=");
        // Without a session, neither the backup request nor the user info request is started.
        if (mLoginSession == null) {
            return;
        }
        getBackupInfo();
        getUserInfo();
    }

    @Override
    public void onStart() {
        // onStart runs before onResume, so when the tab starts on page 4 with a session, all six
        // requests begin close together.
        super.onStart();
        Log.d(TAG, "onStart MineFragment=");

        mLoginSession = LoginManage.getInstance().getLoginSession();
        // These four requests run only when mCurPageIndex is 4 at start time, with a session.
        if (mMainActivity.mCurPageIndex == 4 && mLoginSession != null) {
            //用户个数
            getServerUserList();

            //硬盘容量
            getDiskSpace();

            //设备名称
            getDeviceName();

            getUserAvatar();
        }
    }

}
