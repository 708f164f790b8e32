/*
 * Lists the terminals of the safe box and lets the user reset the box password for one of them
 * once their account is confirmed. onResume loads the terminal list and, if the user has just been
 * sent to sign in again, runs the account check. A reset tap stores the terminal's uuid, account
 * name and operator ID, then offers a re-login. After re-login, getUserID compares the signed-in
 * account ID with the stored operator ID. On a match, SafeBoxPwdActivity is started for a result,
 * which shows a success dialog. On a mismatch, an error dialog offers another try. The state
 * shared across these steps lives in curCheckOuName, lenovoOpid, resetClientUuid and isRelogin.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.safebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.BoxTerminalListAdapter;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetBoxTerminalListApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerModifySafePinApi;
import com.lenovo.homeedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import java.util.ArrayList;
import java.util.List;

public class BoxTerminalsManageActivity extends MyBaseActivity{
    private static final String TAG = BoxTerminalsManageActivity.class.getSimpleName();

    private LoginSession mLoginSession;
    private ArrayList<BoxTerminalBean> mSelectedList = new ArrayList<>();
    /**
     * The adapter's rows; onSuccess clears and refills it in place, and the click listener reads
     * it by position.
     */
    private ArrayList<BoxTerminalBean> mTerminalList = new ArrayList<>();
    private BoxTerminalListAdapter mAdapter;

    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    private TextView resetBoxPwdBtn;
    /**
     * Set from the tapped terminal and read later by the masking code in both dialogs.
     */
    private String curCheckOuName;
    /**
     * The tapped terminal's operator ID, compared case-insensitively in getUserID with the account
     * ID obtained after re-login.
     */
    private String lenovoOpid;

    /**
     * The uuid of the terminal being reset, passed to SafeBoxPwdActivity as "resetUuid".
     */
    private String resetClientUuid = "";
    /**
     * Set just before the account page opens and cleared in onResume, so the account check runs
     * once per re-login, when the user returns.
     */
    private boolean isRelogin = false;

    /**
     * Created on the thread that builds the activity, so the retry runs there, 2 seconds after
     * each post.
     */
    private final Handler mRetryHandler = new Handler();
    private final Runnable mRetryRunnable = () -> getBoxTerminalList();

    /**
     * Only tv_reset_pwd is registered as a child click view in initAdapter, so that is the only
     * case handled here.
     */
    private final OnItemChildClickListener mItemChildClickListener = new OnItemChildClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.tv_reset_pwd:
                    String curls = mLoginSession.getUserInfo().getName();
                    BoxTerminalBean terminalBean = mTerminalList.get(position);
                    String curUuid = terminalBean.getUuid();
                    String curOuid = terminalBean.getOuid();
                    // check it can be reset
                    curCheckOuName = terminalBean.getOuname();
                    // The uuid is handed to showCheckLenovoIDDialog, which stores it in
                    // resetClientUuid for the later password screen.
                    lenovoOpid = terminalBean.getOpid();
                    showCheckLenovoIDDialog(curUuid);
                    break;
            }
        }
    };

    /**
     * While isNeedRefreshToken reports true, this polls itself every 2 seconds instead of calling
     * the server, and loads only once a session is available.
     */
    private void getBoxTerminalList() {
        /*1. needRefreshToken -> retry later
          2. make sure the session exists*/
        if (isNeedRefreshToken()) {
            // Removing the pending runnable first keeps a single retry queued even when onResume
            // and refresh gestures call this repeatedly.
            mRetryHandler.removeCallbacks(mRetryRunnable);
            mRetryHandler.postDelayed(mRetryRunnable, 2000);
            return;
        }

        if (mLoginSession == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
        }
        // If no session exists yet, the call ends quietly and the refresh indicators are left
        // running.
        if (mLoginSession == null) {return;}

        String session = mLoginSession.getSession();
        String sn = mLoginSession.getDeviceInfo().getSn();

        OneServerGetBoxTerminalListApi api = new OneServerGetBoxTerminalListApi(session, sn);
        api.setListener(new OneServerGetBoxTerminalListApi.OnBoxTerminalListener() {
            @Override
            public void onSuccess(String tag, ArrayList<BoxTerminalBean> list) {
                dismissLoading();
                mTerminalList.clear();
                mTerminalList.addAll(list);
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String tag, int errCode, String errMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errCode, errMsg));
                // update view
                notifyRefreshComplete();
            }

            @Override
            public void onStart(String url) {
                showLoading(R.string.loading);
            }
        });
        api.getTerminalList();
    }

    private void initViews() {
        initTitleLayout();
        initAdapter();

        // init header view
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // The pull header reloads the full list after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(pullRefreshLayout -> pullRefreshLayout
                .postDelayed(() -> getBoxTerminalList(), 350));

        // init footer view
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // The list is not paged: loading more only fetches the full list again, shows the "all
        // loaded" toast and stops the footer at once.
        mRefreshFooterView.setOnLoadListener(pullLayout -> pullLayout.postDelayed(() -> {
                getBoxTerminalList();
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
        }, 350));

        // set click btn listener
        resetBoxPwdBtn = $(R.id.layout_close_box_pwd, view
                -> showCloseSafeBoxDialog());
        // The close-box button is wired to its dialog but starts hidden, and nothing in this
        // activity makes it visible again.
        resetBoxPwdBtn.setVisibility(View.GONE);
    }

    /**
     * Reads the session again from LoginManage instead of mLoginSession, and closes the box using
     * a fresh account token; success ends the activity.
     */
    private void closeSafeBox() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            return;
        }
        String session = loginSession.getSession();
        String sn = loginSession.getDeviceInfo().getSn();

        OneServerModifySafePinApi api = new OneServerModifySafePinApi(session, sn);
        api.setModifySafePinListener(new OneServerModifySafePinApi.OnModifySafePinListener() {
            @Override
            public void onSuccess(String tag) {
                dismissLoading();
                ToastHelper.showToast(R.string.close_success);
                finish();
            }

            @Override
            public void onFailure(String tag, int errCode, String errMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errCode, errMsg));
            }

            @Override
            public void onStart(String url) {
                showLoading(R.string.tip_closing_plugin);
            }
        });
        String stData = LenovoIDApi.getStData(this, "smart.storage.pcsd.com");
        api.closeSafe(stData);
    }

    private void initTitleLayout() {
        TitleBackLayout mTitleBackLayout = $(R.id.layout_title);
        mTitleBackLayout.setLeftTextVisible(false);
        mTitleBackLayout.setTitle(R.string.txt_box_pwd);
        mTitleBackLayout.setOnClickBack(this);
    }

    private void initAdapter() {
        mAdapter = new BoxTerminalListAdapter(this, mTerminalList, mSelectedList);
        mAdapter.setOnItemChildClickListener(mItemChildClickListener);
        mAdapter.addChildClickViewIds(R.id.tv_reset_pwd);

        // set the recycle view by adapter
        RecyclerView recyclerView = $(R.id.recycler_view);
        RecyclerLinearLayoutManager linearLayoutManager = new RecyclerLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Stops both the header and the footer because either gesture can have started the reload that
     * just ended.
     */
    private void notifyRefreshComplete() {
        dismissLoading();
        mAdapter.notifyDataSetChanged();
        // listener to stop refresh
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private void updateBtnEnable() {
        resetBoxPwdBtn.setClickable(!EmptyUtils.isEmpty(mSelectedList));
    }

    private void showCloseSafeBoxDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tips_close_safe)
                .positive(R.string.confirm_close)
                .negative(R.string.cancel)
                .onNegative((dialog1, action) -> {
                    dialog1.dismiss();
                })
                .onPositive((dialog1, action) -> {
                    dialog1.dismiss();
                    // close the safe box
                    closeSafeBox();
                }).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showCheckLenovoIDDialog(String uuid) {
        // Stored so that updateViews can pass the uuid on after re-login, once onResume calls
        // getUserID.
        resetClientUuid = uuid;

        // mask the account name, keeping only its edges
        String hideName;
        if(curCheckOuName.contains("@")){
            String before = curCheckOuName.substring(0,curCheckOuName.lastIndexOf("@"));
            hideName = before.substring(0,1) + "xxxx" + before.substring(before.length()-1) + curCheckOuName.substring(curCheckOuName.lastIndexOf("@"));
        }else{
            // Without an "@", the first three characters are kept and everything from the eighth
            // character on; "abcdefghij" becomes "abcxxxxhij", and "abcde" becomes "abcxxxx".
            hideName = curCheckOuName.substring(0, Math.min(3, curCheckOuName.length())) + "xxxx" + curCheckOuName.substring(Math.min(7, curCheckOuName.length()));
        }

        List list = new ArrayList<>();
        list.add(getResources().getString(R.string.content_check_id) + hideName);
        new MenuDialog.Builder(this)
                .setTitle(R.string.title_check_id)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.text_main_color, false)
                .setList(list)
                .setListener(new MenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String object) {
                        // The menu has a single entry, position 0, which starts the re-login; a
                        // cancel does nothing.
                        switch (position) {
                            case 0:
                                goToLoginActivity();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {}
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }

    private void showRestPwdSuccessDialog() {
        new LenovoDialog.Builder(this)
                .content(R.string.tip_reset_pwd_success)
                .neutral(R.string.tv_i_know_le)
                .onNeutral((dialog, action) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Same masking as showCheckLenovoIDDialog; "try again" restarts the re-login and account
     * check.
     */
    private void showUserErrorDialog() {
        String hideName;
        if(curCheckOuName.contains("@")){
            String before = curCheckOuName.substring(0,curCheckOuName.lastIndexOf("@"));
            hideName = before.substring(0,1) + "xxxx" + before.substring(before.length()-1) + curCheckOuName.substring(curCheckOuName.lastIndexOf("@"));
        }else{
            hideName = curCheckOuName.substring(0, Math.min(3, curCheckOuName.length())) + "xxxx" + curCheckOuName.substring(Math.min(7, curCheckOuName.length()));
        }
        String str = getResources().getString(R.string.content_check_please) +hideName;
        new LenovoDialog.Builder(this)
                .title(R.string.tip_safebox_account_check_failed)
                .content(R.string.tip_safebox_account_not_same)
                .prompt(str)
                .promptColorRes(R.color.red)
                .positive(R.string.txt_try_again)
                .negative(R.string.cancel)
                .onPositive((dialog, action)->{
                    dialog.dismiss();
                    goToLoginActivity();
                })
                .onNegative((dialog, action)->{
                    dialog.dismiss();
                })
                .show();
    }

    @SuppressLint("StaticFieldLeak")
    private void getUserID(){
        showLoading(R.string.loading);
        // The account token, user ID and account info are fetched off the main thread; the
        // comparison and the dialogs run in onPostExecute on the main thread.
        new AsyncTask<Void, Void, AccountInfo>(){
            @Override
            protected AccountInfo doInBackground(Void... params) {
                String stData = LenovoIDApi.getStData(BoxTerminalsManageActivity.this, "smart.storage.pcsd.com");
                //read userID to auth.
                AccountInfo userInfo = LenovoIDApi.getUserId(BoxTerminalsManageActivity.this, stData, "smart.storage.pcsd.com");
                AccountInfo accountInfo = LenovoIDApi.getAccountInfo(BoxTerminalsManageActivity.this, stData, "smart.storage.pcsd.com");
                // The user ID object is returned, with the phone number copied over from the
                // separate account-info call.
                userInfo.setPhoneNumber(accountInfo.getPhoneNumber());
                return userInfo;
            }

            @Override
            protected void onPostExecute(AccountInfo userInfo) {
                dismissLoading();
                String curUserID =userInfo.getUserId();
                Log.d(TAG,"User ID:"+curUserID);
                // If either ID is empty, only the loading indicator is dismissed and no dialog
                // appears.
                if (!EmptyUtils.isEmpty(lenovoOpid) && !EmptyUtils.isEmpty(curUserID)) {
                    if (lenovoOpid.equalsIgnoreCase(curUserID)) {
                        //right operator, so set pwd.
                        updateViews();
                    } else {
                        //notify operator error
                        showUserErrorDialog();
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens SafeBoxPwdActivity in manage mode, passing "isInitialized" as false, an empty salt, a
     * fresh account token as "code" and the terminal uuid being reset.
     */
    private void updateViews(){
        String stData = LenovoIDApi.getStData(BoxTerminalsManageActivity.this, "smart.storage.pcsd.com");
        Intent intent = new Intent(this,SafeBoxPwdActivity.class);
        intent.putExtra("isInitialized",false);
        intent.putExtra("salt","");
        intent.putExtra("code",stData);
        intent.putExtra("fromWhere","manage");
        intent.putExtra("resetUuid",resetClientUuid);
        // onActivityResult matches this request code.
        startActivityForResult(intent, 0x625);
    }

    private void goToLoginActivity(){
        // Setting the flag before logging out makes the next onResume, after the account page
        // closes, run getUserID.
        isRelogin = true;
        LenovoIDApi.setLogout(this);
        LenovoIDApi.showAccountPage( BoxTerminalsManageActivity.this, "smart.storage.pcsd.com", null);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the slide animation is used on every close, including
        // after closeSafeBox succeeds.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success dialog appears only for RESULT_OK, this request code, a non-null intent and
        // a "result" extra equal to "success".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x625 && data != null) {
               String result = data.getStringExtra("result");
               if(result.equals("success")){
                   showRestPwdSuccessDialog();
               }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_terminal_manage);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including the return from the account page and
        // from SafeBoxPwdActivity.
        getBoxTerminalList();
        // The flag is cleared before getUserID so that a later resume does not repeat the check.
        if(isRelogin){
            isRelogin = false;
            getUserID();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume calls getBoxTerminalList again, which restarts the polling if still needed.
        mRetryHandler.removeCallbacks(mRetryRunnable);
    }

}
