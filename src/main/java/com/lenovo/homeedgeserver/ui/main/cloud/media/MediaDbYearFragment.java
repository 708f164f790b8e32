/*
 * Shows the current backup's media timeline grouped by year, and opens a detail screen for the
 * year a user taps. onCreateView gets the login session and the file type from the host
 * MediaActivity, then sets up the views and starts the first load. getTimeLine asks the device for
 * a "year" timeline and refills mTimeList in place. Its success and failure callbacks both end in
 * notifyRefreshComplete, which swaps between the list and the empty layout. The list is fetched
 * again on each pull-to-refresh and each time the fragment resumes.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.TimeLineAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.TimelineOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TimeLineInfo;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;

public class MediaDbYearFragment extends Fragment {
    private static final String TAG = "MediaDbYearFragment";
    private MediaActivity mMainActivity;
    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private TimeLineAdapter mAdapter;

    /**
     * Refilled in place by getTimeLine and read by position in the click handler, so the instance
     * passed to TimeLineAdapter stays the one in use.
     */
    private ArrayList<TimeLineInfo> mTimeList=new ArrayList<>();
    /**
     * Defaults to PICTURE and is replaced in onCreateView when a host activity is present; it
     * picks the empty-state art, the server type name and the sort field.
     */
    private OneFileType mFileType = OneFileType.PICTURE;
    /**
     * Stays null if LoginManage throws inside initLoginSession.
     */
    private LoginSession mLoginSession = null;

    private void initAdapter(View view){
        RecyclerView recyclerView= view.findViewById(R.id.recycler_view);
        RecyclerLinearLayoutManager linearLayoutManager = new RecyclerLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new TimeLineAdapter(getContext(),mTimeList,mLoginSession);
        recyclerView.setAdapter(mAdapter);

        // The tapped row's time string, the activity's current backup uuid and the server type
        // name become the "time", "uuid" and "ftype" extras for MediaDbYearDetailActivity.
        mAdapter.setOnItemClickListener((adapter, view1, position)->{
            String item =mTimeList.get(position).getTime();
            Intent intent=new Intent(getActivity(),MediaDbYearDetailActivity.class);
            intent.putExtra("time",item);
            intent.putExtra("uuid",mMainActivity.mCurBackupUuid);
            intent.putExtra("ftype",OneFileType.getServerTypeName(mFileType));
            startActivity(intent);
        });
    }

    private void initEmptyLayout(View view){
        mEmptyLayout = mMainActivity.$(view, R.id.layout_empty, View.GONE);
        // Only PICTURE and VIDEO get their own empty image and text; any other type keeps whatever
        // the layout defines.
        if (mFileType ==OneFileType.PICTURE){
            mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
            mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
        }
        else if (mFileType ==OneFileType.VIDEO){
            mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
            mEmptyLayout.setEmptyImage(R.drawable.empty_video);
        }
    }

    private void initLoginSession(){
        try{
            mLoginSession= LoginManage.getInstance().getLoginSession();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(View view){
        initEmptyLayout(view);
        initAdapter(view);

        mPullRefreshLayout= mMainActivity.$(
                view, R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = view.findViewById(R.id.pull_refresh_header);
        // The reload is posted 350 ms after the pull, on the refresh layout's own handler.
        mRefreshHeaderView.setOnRefreshListener(pullRefreshLayout -> pullRefreshLayout.postDelayed
                (this::getTimeLine,350));
        getTimeLine();
    }

    private void notifyRefreshComplete() {
        mMainActivity.dismissLoading();
        mRefreshHeaderView.stopRefresh();
        // Visibility follows the list contents rather than the outcome, so after a failed reload
        // earlier items stay visible, and the empty layout shows only when nothing has ever
        // loaded.
        if (EmptyUtils.isEmpty(mTimeList)) {
            mPullRefreshLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh API object per call, so each refresh registers its own listener and updates
     * the shared list only from its own response.
     */
    void getTimeLine(){
        TimelineOneDeviceApi timelineOneDeviceApi =new TimelineOneDeviceApi(mLoginSession);
        timelineOneDeviceApi.setOnListener(new TimelineOneDeviceApi.OnListListener() {
            @Override
            public void onFailure(String tag, int errCode, String errMsg) {
                notifyRefreshComplete();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
            }
            @Override
            public void onStart(String url) {
            }
            @Override
            public void onSuccess(String result,ArrayList<TimeLineInfo> list) {
                // Clearing before addAll replaces the old year entries instead of appending
                // duplicates on every refresh.
                mTimeList.clear();
                mTimeList.addAll(list);
                mAdapter.notifyDataSetChanged();
                notifyRefreshComplete();
            }
        });
        // Lists by "year" for the current backup uuid; the last argument is "cttime" for VIDEO and
        // "sttime" for every other type.
        timelineOneDeviceApi.list("year", OneFileType.getServerTypeName(mFileType), mMainActivity.mCurBackupUuid, mFileType.equals(OneFileType.VIDEO) ? "cttime" : "sttime");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View rootView = inflater.inflate(R.layout.fragment_media_db_year, null);
        // Runs before initViews because both the adapter and getTimeLine take mLoginSession.
        initLoginSession();
        mMainActivity = (MediaActivity) getActivity();
        // mMainActivity is dereferenced later without a check, so the views assume a MediaActivity
        // host.
        if(mMainActivity !=null){
            mFileType = mMainActivity.getFileType();
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back to the foreground, picking up changes made on
        // the detail screen or elsewhere.
        getTimeLine();
    }
}
