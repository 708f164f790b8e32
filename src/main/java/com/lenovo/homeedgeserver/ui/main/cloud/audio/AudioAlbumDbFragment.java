/*
 * Shows the albums in a device's audio database inside the hosting AudioDbActivity and opens a
 * detail screen when an album is tapped. onResume starts getAlbumList while the shared list is
 * empty. getAlbumList checks the device version, waits for a pending token refresh, reads the
 * login session, then asks AudioTypeListOneDeviceApi for entries grouped by "album_name". Each
 * path except the token wait ends in notifyRefreshComplete, which switches between the empty
 * layout and the list and stops the loading and refresh indicators.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.adapter.AudioTypeListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.AudioTypeListOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.AudioDbType;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;

public class AudioAlbumDbFragment extends Fragment {
    private static final String TAG = "AudioAlbumDbFragment";

    /**
     * Set in onCreateView and again on each getAlbumList call. The adapter receives the value held
     * when initAdapter runs, so later reassignments do not reach it.
     */
    private LoginSession mLoginSession = null;

    /**
     * Cast from getActivity in onCreateView. View lookup, the loading indicator, the version check
     * and the backup uuid all go through it.
     */
    AudioDbActivity mAudioDbActivity;

    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    NormalFooterView mRefreshFooterView;

    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;

    private AudioTypeListAdapter mAdapter;

    /**
     * Backs both the adapter and the click listener. It is cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged redraws the new entries.
     */
    ArrayList<AudioDbType> mAudioDbTypeList = new ArrayList<>();
    private void initAdapter(View view){

        mAdapter = new AudioTypeListAdapter(mAudioDbActivity, mLoginSession, mAudioDbTypeList);
        mAdapter.setIsArtist(false);
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.addChildClickViewIds(R.id.ibtn_select);

        mRecyclerView = mAudioDbActivity.$(view, R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mAudioDbActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initViews(View view) {
        mPullRefreshLayout = mAudioDbActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = mAudioDbActivity.$(view, R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener(pullRefreshLayout -> {
            // Waits 350 ms and then reloads the whole list.
            pullRefreshLayout.postDelayed(this::getAlbumList, 350);

        });
        mRefreshFooterView = mAudioDbActivity.$(view, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(new BaseFooterView.OnLoadListener() {
            @Override
            public void onLoad(BaseFooterView footerView) {

                // getAlbumList takes no paging input, so loading more never requests data. After
                // 350 ms it only shows the all-loaded toast and stops the footer.
                footerView.postDelayed(() -> {
                    ToastHelper.showToast(R.string.all_loaded);

                    mRefreshFooterView.stopLoad();

                }, 350);
            }
        });
        mEmptyLayout = mAudioDbActivity.$(view, R.id.layout_empty);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        // Stays hidden until the first result; notifyRefreshComplete decides visibility from then
        // on.
        mEmptyLayout.setVisibility(View.GONE);

        initAdapter(view);
    }
    /**
     * With 0 entries the refresh layout is hidden, so pull-to-refresh is unavailable. Reloading
     * then relies on onResume, which fetches again while the list is empty.
     */
    final void notifyRefreshComplete(){
        if(mAudioDbTypeList.isEmpty()){

            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);

        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mAudioDbActivity.dismissLoading();

        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 取相册列表
     */
    void getAlbumList(){
        // Any result other than 1 clears the list and shows the empty state without contacting the
        // device.
        int isSupport = mAudioDbActivity.isMoreVersionNo(2000003);
        if(isSupport != 1) {
            mAudioDbTypeList.clear();
            notifyRefreshComplete();
            return;
        }

        // Reposts itself every 2000 ms while a token refresh is needed. The loading indicator and
        // refresh state stay as they are until a later pass completes.
        if(mAudioDbActivity.isNeedRefreshToken()){
            new Handler().postDelayed(this::getAlbumList, 2000);
            return;
        }

        // The session is read again here so that a session replaced since onCreateView is used. A
        // null session leaves the list as it is.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if(mLoginSession == null){
            notifyRefreshComplete();
            return;
        }

        AudioTypeListOneDeviceApi audioTypeListOneDeviceApi = new AudioTypeListOneDeviceApi(mLoginSession);
        audioTypeListOneDeviceApi.setOnAudioTypeListListener(new AudioTypeListOneDeviceApi.OnAudioTypeListListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, ArrayList<AudioDbType> deviceInfoList) {

                // Replaces the previous entries entirely rather than appending.
                mAudioDbTypeList.clear();
                mAudioDbTypeList.addAll(deviceInfoList);

                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String url, int code, String message) {
                // Refused connection or unknown host shows a dialog that can only be closed
                // through its single button.
                if(code == HttpErrorNo.ERR_CONNECT_REFUSED || code == HttpErrorNo.ERR_UNABLE_HOST){
                    new LenovoDialog.Builder(mAudioDbActivity)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know)
                            .setCancelable(false)
                            .setTouchCancelable(false)
                            .onNeutral((dialog, action) -> dialog.dismiss())
                            .show();
                }
                else if(code == HttpErrorNo.ERR_ONE_NO_LOGIN){
                    // Refreshes the token and retries after 2 s, but only if the fragment is still
                    // attached by then.
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> {
                        if (isAdded()) {
                            getAlbumList();
                        }
                    }, 2000);
                }
                else{
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, message));
                }
                // Runs for all three failure branches. The list is untouched, so earlier entries
                // stay on screen.
                notifyRefreshComplete();
            }
        });
        // The "album_name" type and the activity's current backup uuid select which entries the
        // request returns.
        audioTypeListOneDeviceApi.setStype("album_name");
        audioTypeListOneDeviceApi.setUuid(mAudioDbActivity.mCurBackupUuid);
        audioTypeListOneDeviceApi.list();
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Uses position directly as an index into mAudioDbTypeList, so adapter rows must match
            // list order.
            AudioDbType audioDbType = mAudioDbTypeList.get(position);
            Intent intent = new Intent( mAudioDbActivity, AudioDbDetailActivity.class);
            intent.putExtra("artist", audioDbType.getArtist());
            intent.putExtra("albumName", audioDbType.getAlbumName());
            intent.putExtra("mCurBackupUuid", mAudioDbActivity.mCurBackupUuid);
            // The artist, the album name and isArtist false tell the detail screen which album to
            // show.
            intent.putExtra("isArtist", false);

            startActivity(intent);
        }
    };
    // ------------ 生命周期 ---------- start
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_db_all, container, false);

        mLoginSession = LoginManage.getInstance().getLoginSession();

        // Must be assigned before initViews, which finds every view through this activity.
        mAudioDbActivity = (AudioDbActivity) getActivity();

        initViews(view);
        return  view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only when empty, so returning to this screen keeps the rows already loaded.
        if(mAudioDbTypeList.isEmpty()) {
            mAudioDbActivity.showLoading(R.string.loading, true);

            getAlbumList();
        }
    }
    // ------------ 生命周期 ---------- end
}
