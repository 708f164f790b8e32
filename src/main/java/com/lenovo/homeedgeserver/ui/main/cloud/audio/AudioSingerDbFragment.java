/*
 * Shows the artists in a device's audio library as a pull-to-refresh list inside AudioDbActivity.
 * onResume and the refresh header both call getSingerList, which requests the "artist" type for
 * the activity's mCurBackupUuid. The results replace the contents of mAudioDbTypeList, a list the
 * adapter also holds. notifyRefreshComplete then swaps between the empty view and the list and
 * stops every progress indicator. Tapping a row opens AudioDbDetailActivity; all view lookups go
 * through mAudioDbActivity, so it must be set before initViews runs.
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
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;

/**
 * 音频歌手
 */
public class AudioSingerDbFragment extends Fragment {

    private static final String TAG = "AudioSingerDbFragment";
    private RecyclerView mRecyclerView;
    private PullRefreshLayout mPullRefreshLayout;
    private AudioTypeListAdapter mAdapter;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private EmptyLayout mEmptyLayout;

    private LoginSession mLoginSession = null;
    AudioDbActivity mAudioDbActivity;
    /**
     * The adapter is built on this same instance, and the list is only changed in place with clear
     * and addAll, never reassigned. A notifyDataSetChanged call is therefore enough to show new
     * data.
     */
    ArrayList<AudioDbType> mAudioDbTypeList = new ArrayList<>();

    private void initAdapter(View view) {
        mAdapter = new AudioTypeListAdapter(mAudioDbActivity, mLoginSession, mAudioDbTypeList);
        mAdapter.setIsArtist(true);
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.addChildClickViewIds(R.id.ibtn_select);
        // The view lookup goes through the host activity, which onCreateView assigns before
        // initViews calls this method.
        mRecyclerView = mAudioDbActivity.$(view, R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mAudioDbActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initViews(View view) {
        mPullRefreshLayout = mAudioDbActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);

        mRefreshHeaderView = mAudioDbActivity.$(view, R.id.pull_refresh_header);
        // The reload waits 350 ms after the pull gesture, and it runs on the header's view.
        mRefreshHeaderView.setOnRefreshListener(rootView -> rootView.postDelayed(this::getSingerList, 350));

        mRefreshFooterView = mAudioDbActivity.$(view, R.id.pull_load_more_footer);
        // There is no paging, because one request returns the whole artist list. So load-more only
        // shows the "all loaded" toast after 350 ms and stops the footer.
        mRefreshFooterView.setOnLoadListener(rootView -> rootView.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        mEmptyLayout = mAudioDbActivity.$(view, R.id.layout_empty);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        mEmptyLayout.setVisibility(View.GONE);

        initAdapter(view);
    }

    /**
     * Each path in getSingerList that ends a load attempt calls this, which hides the loading
     * dialog from onResume and stops the header and footer animations.
     */
    final void notifyRefreshComplete() {
        if (mAudioDbTypeList.isEmpty()) {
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

    protected void getSingerList() {
        if (mAudioDbActivity.isMoreVersionNo(2000003) != 1) { // 关闭音频库
            mAudioDbTypeList.clear();
            notifyRefreshComplete();
            return;
        }

        // While a token refresh is pending, no request is sent; the call retries after 2000 ms and
        // the loading indicator stays up meanwhile.
        if (mAudioDbActivity.isNeedRefreshToken()) {
            // 刷新token
            new Handler().postDelayed(this::getSingerList, 2000);
        } else {
            // The session is read again on each attempt, so a session renewed by a token refresh
            // is the one used for the request.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) {
                notifyRefreshComplete();
                return;
            }
            AudioTypeListOneDeviceApi api = new AudioTypeListOneDeviceApi(mLoginSession);
            api.setOnAudioTypeListListener(new AudioTypeListOneDeviceApi.OnAudioTypeListListener() {
                @Override
                public void onStart(String tag) {
                }

                @Override
                public void onSuccess(String tag, ArrayList<AudioDbType> list) {
                    // Contents are replaced rather than appended, so repeated pull-to-refresh
                    // never duplicates rows.
                    mAudioDbTypeList.clear();
                    mAudioDbTypeList.addAll(list);
                    notifyRefreshComplete();
                }

                @Override
                public void onFailure(String tag, int errorNo, String errorMsg) {
                    // connection refused by the device
                    if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
                        new LenovoDialog.Builder(mAudioDbActivity)
                                .title(R.string.tips)
                                .content(R.string.request_connection_refused)
                                .neutral(R.string.know)
                                .setCancelable(false)
                                .setTouchCancelable(false)
                                .onNeutral((dialog, which) -> dialog.dismiss())
                                .show();
                    } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) { // refresh token
                        // After the token refresh starts, the list is re-requested after 2000 ms,
                        // but only if the fragment is still attached.
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> {
                            if (isAdded()) {
                                getSingerList();
                            }
                        }, 2000);
                    } else {
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                    }
                    // This runs after all three error branches, so the spinners stop even while a
                    // retry is pending. The list is not cleared on failure, so rows from an
                    // earlier successful load stay visible.
                    notifyRefreshComplete();
                }
            });
            // The "artist" type and the backup uuid scope the request; the same uuid is passed on
            // to the detail screen.
            api.setStype("artist");
            api.setUuid(mAudioDbActivity.mCurBackupUuid);
            api.list();
        }
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // The position indexes mAudioDbTypeList directly, which is valid because the adapter
            // displays that exact list.
            AudioDbType audioDbType = mAudioDbTypeList.get(position);
            Intent intent = new Intent(mAudioDbActivity, AudioDbDetailActivity.class);
            intent.putExtra("artist", audioDbType.getArtist());
            intent.putExtra("albumName", audioDbType.getAlbumName());
            // The tapped row's artist and album name are sent along with the uuid that this list
            // was loaded for.
            intent.putExtra("mCurBackupUuid", mAudioDbActivity.mCurBackupUuid);
            // 指定字段
            intent.putExtra("isArtist", true);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_db_all, container, false);

        // The adapter keeps the session instance it is given here, even though getSingerList later
        // reassigns the field.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // The cast requires the host to be AudioDbActivity; any other host throws
        // ClassCastException.
        mAudioDbActivity = (AudioDbActivity) getActivity();

        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is fetched only when the list is empty, so coming back to a populated screen does
        // not reload it; pull-to-refresh is the way to reload. The loading dialog shown here is
        // dismissed in notifyRefreshComplete.
        if (mAudioDbTypeList.isEmpty()) {
            mAudioDbActivity.showLoading(R.string.loading, true);
            getSingerList();
        }
    }
}
