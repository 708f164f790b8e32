/*
 * Lists the users of the current device in a RecyclerView, sorted by OneUserComparator. A
 * logged-in admin can open AddUserActivity or open a non-admin user's terminals in
 * UserTerminalsManageActivity. onCreate reads the session and the admin flag before initViews
 * builds the adapter and the refresh controls. onResume and both refresh controls call
 * getServerUserList, whose listener refills mUserList in place and notifies mAdapter. Token expiry
 * is handled by polling isNeedRefreshToken before a request and by one refresh-and-retry after a
 * first 401.
 */
package com.lenovo.homeedgeserver.ui.mine.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.UserAdapter;
import com.lenovo.homeedgeserver.model.comp.OneUserComparator;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerListUsersApi;
import com.lenovo.homeedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class UserManageActivity extends MyBaseActivity {
    private static final String TAG = "UserManageActivity";

    UserAdapter mAdapter;
    NormalHeaderView mRefreshHeaderView;
    NormalFooterView mRefreshFooterView;
    private LoginSession mLoginSession;
    private boolean isAdminLogin = false;

    /**
     * The same list object is handed to UserAdapter in initAdapter. It is only cleared and
     * refilled, never replaced, before notifyDataSetChanged.
     */
    ArrayList<OneServerUserDevice> mUserList = new ArrayList<OneServerUserDevice>();


    final void getServerUserList() {
        // 判断是否需要刷新token
        if (isNeedRefreshToken()) {
            // While isNeedRefreshToken reports true, the call re-posts itself every 2000 ms and
            // sends nothing, so requests wait until the token no longer needs refreshing.
            Handler handler = new Handler();
            handler.postDelayed(() -> getServerUserList(), 2000);

            return;
        }

        if (mLoginSession == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
        }
        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        // Without stored user info there is no access token, so it returns without a request and
        // without stopping either refresh indicator.
        if (oneServerUserInfo == null) {
            return;
        }
        String token = oneServerUserInfo.getAccessToken();
        String pin = mLoginSession.getDeviceInfo().getSn();
        OneServerListUsersApi api = new OneServerListUsersApi(token, pin);
        api.setOnListUserListener(new OneServerListUsersApi.OnListUserListener() {
            @Override
            public void onFailure(String s, int i, String errMsg) {

                // Both refresh indicators are stopped on failure as well as on success, so a pull
                // gesture that ends in an error does not keep spinning.
                mRefreshFooterView.stopLoad();
                mRefreshHeaderView.stopRefresh();
                String msg = HttpErrorNo.getServerMsg(i, errMsg);

                // The first 401 refreshes the token and calls getServerUserList again after 1500
                // ms. Any later failure shows the server message as a toast.
                if (isFirst && i == 401) {
                    TokenManage.getInstance().refreshToken();
                    isFirst = false;
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        try {
                            getServerUserList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1500);
                } else {
                    dismissLoading();
                    ToastHelper.showToast(msg);
                }
            }

            @Override
            public void onStart(String s) {
            }

            @Override
            public void onSuccess(String s,
                                  ArrayList<OneServerUserDevice> userList,
                                  JSONArray userNameArr) {
                mRefreshFooterView.stopLoad();
                mRefreshHeaderView.stopRefresh();

                // The list is cleared first, so a null or empty result empties the display instead
                // of keeping the old entries.
                mUserList.clear();
                if (!EmptyUtils.isEmpty(userList)) {
                    mUserList.addAll(userList);

                    // 排序
                    Collections.sort(mUserList, new OneUserComparator());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        api.list();
    }

    /**
     * Becomes false after the first 401 and is never reset in this class, so each activity
     * instance retries at most once after a token refresh.
     */
    boolean isFirst = true;

    /**
     * Passes isAdminLogin to the adapter when it is built, so it relies on onCreate setting that
     * flag before initViews.
     */
    private void initAdapter() {
        mAdapter = new UserAdapter(this, mUserList, isAdminLogin);
        mAdapter.setOnItemClickListener(mItemClickListener);

        RecyclerView mRecyclerView = $(R.id.recycler_view);

        RecyclerLinearLayoutManager mLayoutManager =
                new RecyclerLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Acts only when the logged-in user is an admin and the tapped user is not. The title passed
     * on falls back from platName to username to uid: an empty platName with an empty username
     * gives the uid.
     */
    private final OnItemClickListener mItemClickListener =
            (BaseQuickAdapter<?, ?> adapter, View view, int position) -> {
                boolean isAdmin = mUserList.get(position).isAdmin();

                // 管理员进入用户的设备列表
                if (isAdminLogin && !isAdmin) {
                    OneServerUserDevice tempUserDevice = mUserList.get(position);
                    String uid = tempUserDevice.getUid();
                    tempUserDevice.getUserInfo().getOauth().toString();
                    String platName = tempUserDevice.getPlatName();
                    String username = tempUserDevice.getUserInfo().getUsername();
                    String uid2 = tempUserDevice.getUid();
                    if (EmptyUtils.isEmpty(platName)) {
                        if (!EmptyUtils.isEmpty(username)) {
                            platName = username;
                        } else {
                            platName = uid2;
                        }
                    }
                    boolean isDelete = tempUserDevice.isDelete();
                    Intent intent = new Intent(UserManageActivity.this,
                            UserTerminalsManageActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("isDelete", isDelete);
                    intent.putExtra("title", platName);
                    startActivity(intent);

                }
            };


    private void initViews() {
        initAdapter();

        // 初始化刷新控件
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // A pull-down waits 350 ms, then reloads the whole list.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> getServerUserList(), 350));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Load more has no paging. It reloads the full list, shows the all-loaded toast and stops
        // the footer at once, before the reload answers.
        mRefreshFooterView.setOnLoadListener(footer -> footer.postDelayed(() -> {
            // 加载更多
            getServerUserList();
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        TitleBackLayout backLayout = $(R.id.layout_title);
        backLayout.setLeftTextVisible(false);
        backLayout.setTitle(R.string.mine_user_manage);
        backLayout.setOnClickBack(this);

        TextView tvAddUser = $(R.id.layout_add_user, view -> {
            AnalyticsTracker.getInstance().trackEvent("appaction", "invite");
            Intent intent = new Intent(UserManageActivity.this, AddUserActivity.class);
            startActivity(intent);
        });
        // Only admins see the entry to AddUserActivity.
        tvAddUser.setVisibility(isAdminLogin ? View.VISIBLE : View.GONE);

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session, isAdminLogin stays false, which hides the add-user entry and makes
        // item taps do nothing.
        if (mLoginSession != null)
            isAdminLogin = mLoginSession.isAdmin();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fetched again when returning from
        // AddUserActivity or UserTerminalsManageActivity.
        getServerUserList();
    }
}
