/*
 * Shows the terminals signed in to one user account on the connected box and lets the operator
 * select some of them, then log the user out, delete the selected clients, or delete data,
 * depending on the mode passed in the launching intent. The list is fetched on every resume and on
 * pull-to-refresh, and a fetch is deferred while a token refresh is pending. Item clicks toggle
 * membership in the shared selection list and track whether this device's own terminal is
 * selected. The action buttons build the list of uuids to remove and pick a confirmation dialog.
 * Confirming calls the delete API, which refreshes the token and closes the screen on success.
 */
package com.lenovo.homeedgeserver.ui.mine.usermanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.UserTerminalListAdapter;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerDeleteUserApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetUserTerminalListApi;
import com.lenovo.homeedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

public class UserTerminalsManageActivity extends MyBaseActivity {

    /**
     * Both buttons are bound in initViews, and updateBtnShow sets their text, colour and
     * clickability from the mode and the selection size.
     */
    private TextView deleteClientBtn, logoutUserBtn;
    private UserTerminalListAdapter mAdapter;
    private LoginSession mLoginSession;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    /**
     * Both lists are final and handed to the adapter by reference, so they are cleared and
     * refilled in place and never reassigned.
     */
    private final ArrayList<BoxTerminalBean> mSelectedList = new ArrayList<>(), mTerminalList = new ArrayList<>();
    /**
     * uid identifies the account whose terminals are listed and deleted, and titleTxt becomes the
     * title bar text; both are replaced from the intent extras and become null if an extra is
     * absent.
     */
    private String uid = "", titleTxt = "";
    /**
     * isDeleteData selects delete-data mode for the whole screen, isDeleteClient records which
     * button was last pressed, and hasCurClient records whether this device's own terminal,
     * matched by Constants.DEVICE_UUID, is selected.
     */
    private boolean isDeleteData = false, isDeleteClient = false, hasCurClient = false;
    /**
     * Rebuilt on every button press from the selection, leaving out this device's own uuid, and
     * sent to the delete API.
     */
    private final ArrayList<String> delUuidList = new ArrayList<>();

    /**
     * Pairs with mRetryRunnable so a pending retry can be cancelled by identity in
     * getUserTerminalList and onPause.
     */
    private final Handler mRetryHandler = new Handler();
    private final Runnable mRetryRunnable = () -> getUserTerminalList();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_terminal_manage);

        Intent intent = getIntent();
        if (null != intent) {
            uid = intent.getStringExtra("uid");
            titleTxt = intent.getStringExtra("title");
            isDeleteData = intent.getBooleanExtra("isDelete", false);
        }

        // Cached early, but getUserTerminalList fetches it again if it is still null.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list each time the screen returns to
        // the foreground, and the fetch also resets the selection.
        getUserTerminalList();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the one after a successful delete, uses the slide-out-to-right
        // animation.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    /**
     * Shared end step of both fetch outcomes: it redraws buttons and rows from the reset lists and
     * stops whichever refresh or load indicator started the fetch.
     */
    private void notifyRefreshComplete() {
        dismissLoading();
        updateBtnShow();
        mAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private void initTitleLayout() {
        TitleBackLayout tbSetting = $(R.id.layout_title);
        tbSetting.setLeftTextVisible(false);
        tbSetting.setTitle(titleTxt);
        tbSetting.setOnClickBack(this);
    }

    private void initAdapter() {
        mAdapter = new UserTerminalListAdapter(this, mTerminalList, mSelectedList);
        mAdapter.setOnItemClickListener(mItemClickListener);
        mAdapter.setOnItemLongClickListener(mItemLongClickListener);
        RecyclerView mRecyclerView = $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * A tap toggles selection based on the checkbox currently drawn in the row, not on
     * mSelectedList membership. Tapping an unchecked row adds its bean, and tapping a checked row
     * removes it. When the bean is this device, hasCurClient is set or cleared to match.
     */
    private final OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            CheckBox cbSelect = $(view, R.id.cb_select);
            BoxTerminalBean bean = mTerminalList.get(position);
            if (cbSelect.isChecked()) {
                mSelectedList.remove(bean);
                if (bean.getUuid().equals(Constants.DEVICE_UUID)) {
                    hasCurClient = false;
                }
            } else {
                mSelectedList.add(bean);
                if (bean.getUuid().equals(Constants.DEVICE_UUID)) {
                    hasCurClient = true;
                }
            }
            updateBtnShow();
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Behaves the same as a tap and returns true, which marks the long press as handled.
     */
    private final OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            CheckBox cbSelect = $(view, R.id.cb_select);
            BoxTerminalBean bean = mTerminalList.get(position);
            if (cbSelect.isChecked()) {
                mSelectedList.remove(bean);
                if (bean.getUuid().equals(Constants.DEVICE_UUID)) {
                    hasCurClient = false;
                }
            } else {
                mSelectedList.add(bean);
                if (bean.getUuid().equals(Constants.DEVICE_UUID)) {
                    hasCurClient = true;
                }
            }
            updateBtnShow();
            mAdapter.notifyDataSetChanged();
            return true;
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        initTitleLayout();
        initAdapter();
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // The 350 ms delay lets the pull-down header animate before the fetch starts.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(this::getUserTerminalList, 350));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // The list is never paged, so loading more only shows an all-loaded toast and stops the
        // footer.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        // Logout or delete-data action. In delete-data mode, selecting only this device shows the
        // no-permission dialog. A selection that includes this device uses the current-device
        // dialog, and any other selection uses the plain one. For example, selecting this device
        // plus one other puts only the other uuid in delUuidList and opens the current-device
        // dialog.
        logoutUserBtn = $(R.id.layout_logout_user, v -> {
            isDeleteClient = false;
            delUuidList.clear();
            for (BoxTerminalBean bean : mSelectedList) {
                String uuid = bean.getUuid();
                if (uuid.equals(Constants.DEVICE_UUID)) {
                    hasCurClient = true;
                } else {
                    delUuidList.add(uuid);
                }
            }
            if (isDeleteData && hasCurClient && mSelectedList.size() == 1) {
                showNoPermissionDialog();
            } else if (hasCurClient && mSelectedList.size() >= 1) {
                showDeleteUserCurDialog();
            } else {
                showDeleteUserDialog();
            }
        });
        // Delete-client action. Deleting only this device is refused in every mode. If this device
        // is selected with others, its uuid is left out of delUuidList and the current-device
        // dialog is shown.
        deleteClientBtn = $(R.id.layout_delete_client, v -> {
            isDeleteClient = true;
            delUuidList.clear();
            for (BoxTerminalBean bean : mSelectedList) {
                String uuid = bean.getUuid();
                if (uuid.equals(Constants.DEVICE_UUID)) {
                    hasCurClient = true;
                } else {
                    delUuidList.add(uuid);
                }
            }
            if (hasCurClient && mSelectedList.size() == 1) {
                showNoPermissionDialog();
            } else if (hasCurClient && mSelectedList.size() >= 1) {
                showDeleteUserCurDialog();
            } else {
                showDeleteUserDialog();
            }
        });
        // Sets the initial button state for an empty selection before the first fetch completes.
        updateBtnShow();
    }

    /**
     * In delete-data mode, the first button is relabelled, the second is hidden, and the first is
     * greyed out and made unclickable while nothing is selected. Otherwise the logout button stays
     * clickable even with no selection. The delete-client button is greyed out and made
     * unclickable whenever the selection is empty.
     */
    private void updateBtnShow() {
        if (isDeleteData) {
            logoutUserBtn.setText(R.string.txt_delete_data);
            logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            logoutUserBtn.setBackgroundResource(R.drawable.selector_bg_radius_button);
            deleteClientBtn.setVisibility(View.GONE);
            if (mSelectedList.size() == 0) {
                logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.txt_gray));
                logoutUserBtn.setClickable(false);
            } else {
                logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                logoutUserBtn.setClickable(true);
            }
        } else {
            logoutUserBtn.setText(R.string.txt_logout_user);
            logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            logoutUserBtn.setBackgroundResource(R.drawable.selector_bg_radius_button);
            deleteClientBtn.setVisibility(View.VISIBLE);
            logoutUserBtn.setClickable(true);
        }
        if (mSelectedList.size() == 0) {
            deleteClientBtn.setClickable(false);
            deleteClientBtn.setTextColor(ContextCompat.getColor(this, R.color.txt_gray));
        } else {
            deleteClientBtn.setClickable(true);
            deleteClientBtn.setTextColor(ContextCompat.getColor(this, R.color.main_color));
        }
    }

    /**
     * Chooses the title and action text from the last pressed button: logout by default,
     * delete-client when isDeleteClient is set, and delete-data otherwise in delete-data mode.
     * Selecting every listed terminal switches the delete-client title to its all-clients variant;
     * for example, 3 of 3 selected uses title_delete_client_all.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showDeleteUserDialog() {
        int content = R.string.title_login_out;
        int txtRes = R.string.txt_login_out;

        if (isDeleteClient) {
            content = R.string.title_delete_client;
            txtRes = R.string.txt_delete;
            if (mSelectedList.size() == mTerminalList.size()) {
                content = R.string.title_delete_client_all;
            }
        } else if (isDeleteData) {
            content = R.string.title_delete_data;
            txtRes = R.string.txt_delete;
        }

        List<String> list = new ArrayList<>();
        list.add(getResources().getString(txtRes));
        new MenuDialog.Builder(this)
                .setTitle(content)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.text_main_color, false)
                .setList(list)
                .setListener(new MenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String item) {
                        // The menu holds a single entry, so position 0 is the only confirmation;
                        // cancelling does nothing.
                        if (position == 0) {
                            // Passes the uid field; the uuids to remove come from delUuidList,
                            // filled by the button handler beforehand.
                            deleteUser(uid);
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }

    /**
     * Same as showDeleteUserDialog, but uses the titles that warn the selection includes this
     * device, and has no all-clients variant.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showDeleteUserCurDialog() {
        int content = R.string.title_login_out_cur;
        int txtRes = R.string.txt_login_out;

        if (isDeleteClient) {
            content = R.string.title_delete_client_cur;
            txtRes = R.string.txt_delete;
        } else if (isDeleteData) {
            content = R.string.title_delete_data_cur;
            txtRes = R.string.txt_delete;
        }

        List<String> list = new ArrayList<>();
        list.add(getResources().getString(txtRes));
        new MenuDialog.Builder(this)
                .setTitle(content)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.text_main_color, false)
                .setList(list)
                .setListener(new MenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String item) {
                        if (position == 0) {
                            deleteUser(uid);
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }

    /**
     * Shown when the only selected terminal is this device, in either delete-client or delete-data
     * mode; its single button just dismisses it.
     */
    private void showNoPermissionDialog() {
        new LenovoDialog.Builder(this)
                .content(R.string.tips_client_refuse_delete)
                .neutral(R.string.tv_i_know_le)
                .onNeutral((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Builds the delete request from the account access token, the box serial number and the given
     * uid plus delUuidList. The start, failure and success messages use deleting wording in
     * delete-data and delete-client modes and logoff wording otherwise.
     */
    private void deleteUser(String uid) {
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        String sn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
        OneServerDeleteUserApi api = new OneServerDeleteUserApi(token, sn, uid, delUuidList);
        api.setDeleteUserListener(new OneServerDeleteUserApi.OnDeleteUserListener() {
            @Override
            public void onStart(String api) {
                int res = R.string.loading_logoff;
                if (isDeleteData || isDeleteClient) {
                    res = R.string.txt_deleting;
                }
                // Only a toast is shown here, while the failure and success callbacks still call
                // dismissLoading.
                ToastHelper.showToast(res);
            }

            @Override
            public void onFailure(String api, int errorNo, String strMsg) {
                dismissLoading();
                String msg = HttpErrorNo.getServerMsg(errorNo, strMsg);
                ToastHelper.showToast(msg);
            }

            @Override
            public void onSuccess(String api) {
                dismissLoading();
                int res = R.string.logoff_device_success;
                if (isDeleteData || isDeleteClient) {
                    res = R.string.tip_delete_success;
                }
                ToastHelper.showToast(res);
                // Refreshes the token after a successful delete and then closes the screen, so the
                // list is not fetched again here.
                TokenManage.getInstance().refreshToken();
                finish();
            }
        });

        // The flag is true only when deleting clients and delUuidList is shorter than the terminal
        // list. With 3 terminals and 2 other clients selected, 2 != 3 gives true. With all 3
        // selected and none of them this device, 3 == 3 gives false. If this device is among the
        // selection, its uuid is left out and the count is always short.
        api.deleteUser(isDeleteClient && delUuidList.size() != mTerminalList.size());
    }

    private void getUserTerminalList() {
        // While the base activity reports that a token refresh is needed, the fetch is retried
        // after 2000 ms. Removing the runnable first keeps at most one retry pending.
        if (isNeedRefreshToken()) {
            mRetryHandler.removeCallbacks(mRetryRunnable);
            mRetryHandler.postDelayed(mRetryRunnable, 2000);
            return;
        }

        if (null == mLoginSession) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
        }
        // Without a session there is nothing to query, so the screen keeps its current list and
        // indicators.
        if (null == mLoginSession) {
            return;
        }
        String session = mLoginSession.getSession();
        String sn = mLoginSession.getDeviceInfo().getSn();

        OneServerGetUserTerminalListApi api = new OneServerGetUserTerminalListApi(session, sn);
        api.setListener(new OneServerGetUserTerminalListApi.OnBoxTerminalListener() {
            @Override
            public void onStart(String api) {
                showLoading(R.string.loading);
            }

            @Override
            public void onFailure(String api, int errorNo, String strMsg) {
                // A failed fetch empties the list and the selection, so stale rows cannot be acted
                // on.
                dismissLoading();
                mSelectedList.clear();
                hasCurClient = false;
                mTerminalList.clear();
                String msg = HttpErrorNo.getServerMsg(errorNo, strMsg);
                ToastHelper.showToast(msg);
                notifyRefreshComplete();
            }

            @Override
            public void onSuccess(String api, ArrayList<BoxTerminalBean> list) {
                dismissLoading();
                // The selection and hasCurClient are reset because the refilled list holds new
                // bean objects that the old selection no longer matches.
                mSelectedList.clear();
                hasCurClient = false;
                mTerminalList.clear();
                mTerminalList.addAll(list);
                notifyRefreshComplete();
            }
        });
        // The terminals are requested for the uid from the intent, using the login session rather
        // than the access token used for deleting.
        api.getTerminalList(uid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume calls getUserTerminalList again, which restarts the polling if still needed.
        mRetryHandler.removeCallbacks(mRetryRunnable);
    }
}
