/*
 * Shows the device's recent-activity records as a paged list and lets the user open, multi-select
 * and delete them. Loading is a chain: one request fetches the list of dates, getRecord then
 * fetches the records of each date one after another into recordList, and only after the last date
 * are the first ten wrapped as MultipleRecent rows. Each new row fires its own file-list request
 * that either fills the row or drops it. Pull-down reruns the whole chain; pull-up turns up to ten
 * more already-fetched records into rows. mRecordList and mSelectedList are handed to
 * RecentAdapter, and changes to them go with adapter notify calls and updateSelectView, which
 * feeds the title bar and the bottom FileManagePanel.
 */
package com.lenovo.homeedgeserver.ui.recent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.RecentAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ActionRecordOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.DeleteRecentOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.OperationDateOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.OperationFileOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.ActionRecord;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.MultipleRecent;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class RecentFragment extends Fragment {
    private static final String TAG = "RecentFragment";

    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    private TitleBackLayout mTitleBackLayout;

    private MainActivity mainActivity;

    /**
     * Dates from the last date request; while it is empty, or the empty layout is showing,
     * initData fetches again.
     */
    private final ArrayList<String> mDateList = new ArrayList<>();
    /**
     * Rows on screen, handed to RecentAdapter; each entry wraps one element of recordList and is
     * added, changed or removed together with the matching adapter notify call.
     */
    private final ArrayList<MultipleRecent> mRecordList = new ArrayList<>();
    /**
     * Rows the user has ticked in select mode; also handed to the adapter, and emptied by every
     * showSelectedView call.
     */
    private final ArrayList<MultipleRecent> mSelectedList = new ArrayList<>();
    /**
     * Every ActionRecord of every date, gathered before any row is built; rows are taken from it
     * in order, so mRecordCurCount indexes into it.
     */
    private final ArrayList<ActionRecord> recordList = new ArrayList<>();

    /**
     * Number of dates, and the index of the date whose records are being fetched; getRecord keeps
     * requesting until the index reaches mDatePages - 1.
     */
    private int mDatePages = 0;
    private int mDateCurPage = 0;

    /**
     * mRecordCount is the size of recordList once all dates are in; mRecordCurCount is how many of
     * those are already rows. Example: 25 records give 10 rows at first, then 20 and 25 after two
     * pull-ups.
     */
    private int mRecordCount = 0;
    private int mRecordCurCount = 0;

    private RecentAdapter mAdapter;
    private LoginSession mLoginSession;
    /**
     * When set, onStart empties the lists so that initData sees no dates and reloads.
     */
    private boolean isReload = false;
    /**
     * Read by onBackPressed and getFileList; showSelectedView sets it together with the adapter's
     * select mode.
     */
    private boolean isSelectMode = false;

    private FileManagePanel mFileManagePanel;
    /**
     * Any panel action opens the confirm dialog for deleting the selection; the action argument
     * isn't consulted, and an empty selection only shows a hint.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        public void onClick(View v, ArrayList list, FileManageAction action) {
            if (EmptyUtils.isEmpty(list)) {
                ToastHelper.showToast(R.string.tip_select_file);
            } else {
                showDeleteDialog(false);
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    public RecentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // The cast ties the fragment to MainActivity, whose helpers ($, loading dialog, bottom
        // bar, token check, page index) are used throughout.
        mainActivity = (MainActivity) getActivity();

        // Read here so the adapter built in initViews gets a session; initData reads it again on
        // each start.
        mLoginSession = LoginManage.getInstance().getLoginSession();

        initViews(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 999 is the request code used when a row opens its detail screen; a successful result
        // starts the header refresh, whose listener reloads through getDate.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            mRefreshHeaderView.startRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Emptying the date list here makes the check in initData pass, so a full reload follows.
        if (isReload) {
            mDateList.clear();
            mRecordList.clear();
            mAdapter.notifyDataSetChanged();
            isReload = false;
        }
        initData();
    }

    private void initData() {
        // Loads only when the activity's current page index is 1, and then only if no dates are
        // loaded yet or the empty layout is up; otherwise the existing rows are kept.
        if (1 == mainActivity.mCurPageIndex) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mAdapter.setLoginSession(mLoginSession);
            if (EmptyUtils.isEmpty(mDateList) || mEmptyLayout.isShown()) {
                getDate();
            }
        }
    }

    private void getDate() {
        // While the activity reports that a token refresh is needed, the request is retried every
        // two seconds instead of being sent.
        if (mainActivity.isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getDate(), 2 * 1000);
        } else {
            // With no session nothing is requested, and the loading and refresh indicators are
            // left as they are.
            if (mLoginSession == null) {
                return;
            }
            OperationDateOneDeviceApi api = new OperationDateOneDeviceApi(mLoginSession);
            api.setListener(new OperationDateOneDeviceApi.OnListListener() {
                @Override
                public void onStart(String tag) {
                    mainActivity.showLoading(R.string.loading, true);
                }

                @Override
                public void onSuccess(String tag, ArrayList<String> list) {
                    // A fresh date list restarts the whole chain: every list and counter goes back
                    // to zero before the first date is fetched.
                    mRecordList.clear();
                    recordList.clear();
                    mDateList.clear();
                    mDateList.addAll(list);
                    mDateCurPage = 0;
                    mRecordCount = 0;
                    mRecordCurCount = 0;
                    mDatePages = list.size();
                    // With dates, records are fetched starting from the first date; with none,
                    // notifyView shows the empty layout at once.
                    if (!EmptyUtils.isEmpty(list)) {
                        getRecord(list.get(0));
                    } else {
                        notifyView();
                    }
                    // Any reload, successful or not, leaves select mode and resets the title bar.
                    showSelectedView(false);
                    mTitleBackLayout.showSelectedView(false, false);
                }

                @Override
                public void onFailure(String tag, int errorNo, String strMsg) {
                    notifyView();
                    mainActivity.dismissLoading();
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    showSelectedView(false);
                    mTitleBackLayout.showSelectedView(false, false);
                }
            });
            api.list();
        }

    }

    private void getRecord(String date) {
        ActionRecordOneDeviceApi api = new ActionRecordOneDeviceApi(mLoginSession);
        api.setListener(new ActionRecordOneDeviceApi.OnListListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, ArrayList<ActionRecord> list) {
                // Each date's records are appended, so recordList keeps date order across the
                // sequential requests.
                recordList.addAll(list);
                // Before the last date, the next date is fetched. On the last date only the first
                // ten records become rows, and the loading dialog stays until the file-list
                // replies call notifyView, unless there are no records at all.
                if (mDateCurPage != mDatePages - 1) {
                    mDateCurPage++;
                    updateDate(mDateCurPage);
                } else {
                    mRecordCount = recordList.size();
                    updateRecord(10);
                    if (recordList.isEmpty()) {
                        notifyView();
                    }
                }
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                // A failure on any date stops the chain before any row is built from recordList.
                mainActivity.dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                notifyView();
            }
        });
        api.list(date);
    }

    /**
     * Asks for the files behind one record, then fills or drops that record's row. Item types 1
     * and 2 request with filter 4, all others with filter 1; the index argument is not used.
     */
    private void getFileList(int index, String date, MultipleRecent multipleRecent) {
        int filterType;
        if (multipleRecent.getItemType() == 1 || multipleRecent.getItemType() == 2) {
            filterType = 4;
        } else {
            filterType = 1;
        }
        OperationFileOneDeviceApi api = new OperationFileOneDeviceApi(mLoginSession, filterType);
        api.setOnRecentListListener(new OperationFileOneDeviceApi.OnRecentListListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, int total, int page, int pageSize, final ArrayList<OneFile> list) {
                // The row is found by reference, not by position: earlier replies may have removed
                // rows, and after a reload no row matches, so only notifyView runs.
                for (int i = 0; i < mRecordList.size(); i++) {
                    MultipleRecent recent = mRecordList.get(i);
                    if (recent == multipleRecent) {
                        // A record with no files is removed from the rows and the selection, and
                        // is also deleted on the device through deleteEmptyRecord, without a
                        // reload.
                        if (EmptyUtils.isEmpty(list)) {
                            /* 没有文件则删除记录文本 */
                            mRecordList.remove(i);
                            mSelectedList.remove(recent);
                            mAdapter.notifyItemRemoved(i);
                            // Keeps the title count and panel correct when a selected row
                            // disappears.
                            if (isSelectMode) {
                                updateSelectView();
                            }
                            deleteEmptyRecord(recent);
                        } else {
                            // The file list and total are stored on the row, and only that row is
                            // redrawn.
                            recent.getRecord().setFileList(list);
                            recent.setTotal(total);

                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
                // Runs after each reply, so the loading dialog and pull indicators stop at the
                // first file-list reply.
                notifyView();
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                notifyView();
            }
        });
        api.list(0, date);
    }

    /**
     * Sends the tags of all loaded rows, or of the selected rows, and passes isAll on to the
     * delete request. Example: three selected rows send their three tags with false.
     */
    private void deleteRecord(final Boolean isAll) {
        ArrayList<MultipleRecent> list = isAll ? mRecordList : mSelectedList;
        ArrayList<String> selectedList = new ArrayList<>();
        for (MultipleRecent recent : list) {
            selectedList.add(recent.getRecord().getTag());
        }
        DeleteRecentOneDeviceApi api = new DeleteRecentOneDeviceApi(mLoginSession);
        api.setListener(new DeleteRecentOneDeviceApi.OnRecentDeleteListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag) {
                ToastHelper.showToast(R.string.tip_delete_success);
                // A user delete ends in a full reload. On failure the list stays as it is.
                getDate();
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        api.delete(selectedList, isAll);
    }

    /**
     * Deletes a record found to have no files; success is silent and starts no reload, because the
     * row is already gone.
     */
    private void deleteEmptyRecord(MultipleRecent recent) {
        ArrayList<String> tags = new ArrayList<>();
        tags.add(recent.getRecord().getTag());
        DeleteRecentOneDeviceApi api = new DeleteRecentOneDeviceApi(mLoginSession);
        api.setListener(new DeleteRecentOneDeviceApi.OnRecentDeleteListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag) {
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        api.delete(tags, false);
    }

    private void initViews(View view) {
        mEmptyLayout = mainActivity.$(view, R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_recent);

        initAdapter(view);
        initTitleLayout(view);

        mPullRefreshLayout = mainActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);
        // 设置下拉刷新视图
        mRefreshHeaderView = mainActivity.$(view, R.id.pull_refresh_header);
        // Pull-down reruns the whole chain from the date request after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(pullRefreshLayout -> pullRefreshLayout.postDelayed(() -> getDate(), 350));

        // 设置加载更多视图
        mRefreshFooterView = mainActivity.$(view, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(pullRefreshLayout -> {
            pullRefreshLayout.postDelayed(() -> {
                // Pull-up turns up to ten more fetched records into rows. Example: mRecordCount 25
                // and mRecordCurCount 20 leave 5, so updateRecord(25) runs; at 25 of 25 it only
                // shows the all-loaded hint and stops the footer. Otherwise the footer stops in
                // notifyView when the new rows' file lists arrive.
                if (mRecordCurCount < mRecordCount) {
                    if (mRecordCount - mRecordCurCount > 10) {
                        updateRecord(mRecordCurCount + 10);
                    } else {
                        updateRecord(mRecordCount);
                    }
                } else {
                    ToastHelper.showToast(R.string.all_loaded);
                    mRefreshFooterView.stopLoad();
                }
            }, 350);
        });

        // 文件管理菜单
        mFileManagePanel = mainActivity.$(view, R.id.layout_operate_bottom_panel);
        // The panel starts hidden; showSelectedView shows it in select mode.
        mFileManagePanel.setVisibility(View.GONE);
        mFileManagePanel.setOnOperateListener(mFileManageListener);
    }

    private void initAdapter(View parentView) {
        RecyclerView recentRecyclerView = mainActivity.$(parentView, R.id.recycler_view);
        recentRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mainActivity));
        recentRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(mainActivity).colorResId(R.color.line_gray).sizeResId(R.dimen.px_1).showLastDivider().build());

        mAdapter = new RecentAdapter(mainActivity, mLoginSession, mRecordList, mSelectedList);
        recentRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // In select mode a tap toggles the row: the checkbox state before the toggle decides
            // whether the record leaves or joins the selection.
            if (mAdapter.isSelectMode()) {
                CheckBox checkBox = mainActivity.$(view, R.id.cb_select);
                MultipleRecent data = mRecordList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(data);
                } else {
                    mSelectedList.add(data);
                }
                checkBox.toggle();
                updateSelectView();
            } else {
                MultipleRecent recent = mRecordList.get(position);
                TextView tvTime;
                Intent intent;
                // Types 1 and 2 open the grid screen, all others the list screen. The row's time
                // text becomes the title and the record tag names the record; request code 999
                // lets onActivityResult reload on return.
                if (recent.getItemType() == 1) {
                    tvTime = mainActivity.$(view, R.id.tv_time);
                    intent = new Intent(mainActivity, RecentGridViewActivity.class);
                } else if (recent.getItemType() == 2) {
                    tvTime = mainActivity.$(view, R.id.tv_time);
                    intent = new Intent(mainActivity, RecentGridViewActivity.class);
                } else {
                    tvTime = mainActivity.$(view, R.id.tv_time);
                    intent = new Intent(mainActivity, RecentListViewActivity.class);
                }
                intent.putExtra("title", tvTime.getText());
                intent.putExtra("tag", recent.getRecord().getTag());
                startActivityForResult(intent, 999);
            }
        });
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Outside select mode, a long press enters it and selects the pressed row; the add has
            // to come after showSelectedView, which clears the selection.
            if (!mAdapter.isSelectMode()) {
                /* 进入多选模式 */
                showSelectedView(true);
                mSelectedList.add(mRecordList.get(position));
            } else {
                CheckBox checkBox = mainActivity.$(view, R.id.cb_select);
                MultipleRecent data = mRecordList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(data);
                } else {
                    mSelectedList.add(data);
                }
                checkBox.toggle();
            }
            updateSelectView();
            // Returning true marks the long press as handled.
            return true;
        });
        // The select button enters select mode with its row selected; in select mode it does
        // nothing.
        mAdapter.addChildClickViewIds(R.id.ibtn_select);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ibtn_select) {
                if (!mAdapter.isSelectMode()) {
                    /* 进入多选模式 */
                    showSelectedView(true);
                    mSelectedList.add(mRecordList.get(position));
                    updateSelectView();
                }
            }
        });
    }

    private void initTitleLayout(View view) {
        mTitleBackLayout = mainActivity.$(view, R.id.layout_title);
        mTitleBackLayout.setBackBtnVisible(false);
        mTitleBackLayout.setTitle(R.string.item_tool_recent);
        mTitleBackLayout.setRightTxt(R.string.clear_all);
        // Clear-all asks to delete every loaded row.
        mTitleBackLayout.setOnRightTxtClickListener(v -> showDeleteDialog(true));
        mTitleBackLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onDismiss() {
                // Closing the selection from the title bar clears it and hides the panel; the
                // select toggle selects all rows or none.
                doAll(false);
                showSelectedView(false);
            }

            @Override
            public void onSelect(boolean isAll) {
                doAll(isAll);
            }
        });
    }

    /**
     * Every call clears the selection, so callers add an initially selected row afterwards.
     * Showing hides the activity's bottom bar and shows the panel; hiding does the reverse but
     * leaves the title bar's selection view to the caller, as onBackPressed and the reload
     * callbacks do.
     */
    public void showSelectedView(boolean show) {
        isSelectMode = show;
        mSelectedList.clear();
        if (show) {
            mTitleBackLayout.showSelectedView(true);
            mainActivity.setBottomView(View.GONE);
            mFileManagePanel.setVisibility(View.VISIBLE);
            mFileManagePanel.showPanel(true);
        } else {
            mainActivity.setBottomView(View.VISIBLE);
            mFileManagePanel.setVisibility(View.GONE);
            mFileManagePanel.hidePanel(true, false);
        }
        mAdapter.setSelectMode(show);
    }

    /**
     * Returns true when the back press was used to leave select mode, and false when nothing was
     * done.
     */
    public boolean onBackPressed() {
        if (isSelectMode) {
            showSelectedView(false);
            mTitleBackLayout.showSelectedView(false, false);
            return true;
        }
        return false;
    }

    /**
     * Selection covers only rows already built, not records still waiting in recordList;
     * notifyDataSetChanged redraws every checkbox to match.
     */
    public void doAll(boolean isAll) {
        mSelectedList.clear();
        if (isAll) {
            mSelectedList.addAll(mRecordList);
        }
        updateSelectView();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDate(int page) {
        // Guards against an index past the last date.
        if (page < mDatePages) {
            getRecord(mDateList.get(page));
        }
    }

    private void updateRecord(int count) {
        // Clamps the target to the fetched records. Example: with 7 records, updateRecord(10)
        // builds rows 0 to 6 and sets mRecordCurCount to 7; a later call starts from there, so no
        // record becomes a row twice.
        if (recordList.size() < count) {
            count = recordList.size();
        }
        for (int i = mRecordCurCount; i < count; i++) {
            ActionRecord record = recordList.get(i);
            String date = record.getTag();
            MultipleRecent recent = new MultipleRecent(record);

            mRecordList.add(recent);
            mAdapter.notifyItemInserted(mRecordList.size() - 1);
            getFileList(i, date, recent);
        }
        mRecordCurCount = count;
    }

    /**
     * Keeps the panel items and the title bar's count of selected and total rows in step with the
     * two lists.
     */
    private void updateSelectView() {
        mFileManagePanel.updatePanelItems(mSelectedList);
        mTitleBackLayout.updateCount(mRecordList.size(), mSelectedList.size());
    }

    private void notifyView() {
        // The empty layout and the list are swapped on mRecordList alone, and clear-all is hidden
        // while there is nothing to clear.
        if (mRecordList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mTitleBackLayout.setRightTxtVisible(EmptyUtils.isEmpty(mRecordList) ? View.GONE : View.VISIBLE);
        mainActivity.dismissLoading();
        mRefreshHeaderView.stopRefresh();
        mRefreshFooterView.stopLoad();
    }

    private void showDeleteDialog(final Boolean isAll) {
        // The count shown in the dialog title is taken when the dialog opens.
        ArrayList list = isAll ? mRecordList : mSelectedList;
        int size = list.size();
        new LenovoDialog.Builder(mainActivity).title(
                String.format(getString(isAll ? R.string.format_delete_recent_record_all : R.string.format_delete_recent_record), size))
                                              .negative(R.string.cancel)
                                              .onNegative(
                                                      (dialog, action) -> dialog.dismiss())
                                              .positive(R.string.confirm).onPositive(
                (dialog, action) -> {
                    // The dialog closes before the delete request starts.
                    dialog.dismiss();
                    deleteRecord(isAll);
                }).show();
    }
}
