/*
 * Shows the audio files of one artist or one album, chosen through intent extras, and lets the
 * user select them and run file operations on them. getOneFileList asks ListDbOneDeviceApi for one
 * page of up to 100 entries. AudioDbDetailFileListListener receives the reply, fills mFileList and
 * the mPage/mPages counters, and calls notifyRefreshComplete to update the views. mFileList and
 * mSelectedList are shared with the adapter and both listener classes. The manage panel passes its
 * actions to AudioDbDetailFileManageListener, which reloads page 0 once an operation finishes.
 * Changing the sort order stores it in the user settings and reloads from page 0.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.ClearEditText;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.FileManagePanel;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.homeedgeserver.widget.popmenu.MenuItem;
import com.lenovo.homeedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.homeedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.ybao.pullrefreshview.layout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AudioDbDetailActivity extends MyBaseActivity {
    private static final String TAG = "AudioDbDetailActivity";
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    private FileManagePanel mManagePanel;
    private EmptyLayout mEmptyLayout;

    TitleBackLayout mTitleLayout;

    /**
     * mPage is the zero-based index of the last page loaded, and mPages is the page count the
     * server reported. The footer loads another page only while mPage < mPages - 1. For example,
     * with mPages = 3, page 2 is the last one.
     */
    int mPage = 0;
    int mPages = 0;

    final OneFileType mFileType = OneFileType.AUDIO;
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * These lists are final and are filled or cleared in place, because the adapter and both
     * listener classes hold these same instances.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    final ArrayList<OneFile> mSelectedList = new ArrayList<>();

    private OneFileListAdapter mListAdapter;
    private UserSettings mUserSettings = null;
    private int selectedSortId;
    private boolean isArtist;
    private String artist = "";
    private String albumName = "";
    protected String mCurBackupUuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_db_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, the screen filters by artist. When the value is false, it
            // filters by albumName instead.
            isArtist = intent.getBooleanExtra("isArtist", true);
            artist = intent.getStringExtra("artist");
            albumName = intent.getStringExtra("albumName");
            mCurBackupUuid = intent.getStringExtra("mCurBackupUuid");
        }

        // mLoginSession is an inherited field. It is read again on every load, so a session
        // replaced in LoginManage is picked up.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops selection mode. setMultiModel does nothing if select mode is
        // already off, and the position 0 passed here is only used when turning select mode on.
        setMultiModel(false, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate starts the initial load. Later resumes with files
        // already loaded keep the current list instead of reloading it.
        if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    final void autoPullToRefresh() {
        // Reloads from page 0 after 350 ms. The file-operation callback uses this once an
        // operation completes.
        new Handler().postDelayed(() -> getOneFileList(0), 350L);
    }

    final void getOneFileList(int page) {//获取文件列表
        // While the token needs refreshing, the same page request is posted again every 2 seconds
        // until the check passes.
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2000L);
            return;
        }

        //更新并获取LoginSession对象
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) return;
        // The settings object is cached on the first load. The sort menu changes this same object,
        // so later loads see the new order.
        if (mUserSettings == null) {
            mUserSettings = mLoginSession.getUserSettings();
        }
        ListDbOneDeviceApi api = new ListDbOneDeviceApi(mLoginSession, mFileType);
        api.setOnFileListListener(new AudioDbDetailFileListListener(this, page));
        // The order is read from the settings on every call, so a value chosen in the sort menu
        // takes effect here.
        mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
        api.setPageNum(100);//每页最大条目数
        api.setUuid(mCurBackupUuid);
        if (isArtist) {
            // An empty artist or album name is sent as "unknown", so the server is never asked for
            // an empty filter.
            api.setArtist(EmptyUtils.isEmpty(artist) ? "unknown" : artist);
        } else {
            api.setAlbumName(EmptyUtils.isEmpty(albumName) ? "unknown" : albumName);
        }
        api.setOrder(mOrderType.toString());
        // The listener was built with this same page number. If the token has expired, it uses
        // that number to retry.
        api.list(page);
    }

    private void initAdapter() {
        // The adapter gets the same list instances, so the checkbox state it draws follows
        // mSelectedList.
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Registering the select button as a child view routes its taps to
        // mFileItemChildClickListener instead of the row click listener.
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView recyclerView = $(R.id.recycler_view);
        RecyclerLinearLayoutManager manager = new RecyclerLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mListAdapter);
    }

    private void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
    }

    private void initTitleLayout() {
        mTitleLayout = $(R.id.audio_title);
        // The title shows the artist or album name. When the name is empty or "#", it shows the
        // localized unknown-artist or unknown-album text.
        mTitleLayout.setTitle(isArtist ? (EmptyUtils.isEmpty(artist) || artist.equals("#") ? getString(R.string.txt_unknow_artist) : artist) : (EmptyUtils.isEmpty(albumName) || albumName.equals("#") ? getString(R.string.txt_unknow_album) : albumName));
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.GONE);
        mTitleLayout.setUploadBtnVisible(View.GONE);
        mTitleLayout.setArrowVisible(View.GONE);
        mTitleLayout.addBackClickListener(v -> finish());
        // Closing the title's selection bar clears the selection and hides the panel. Select-all
        // selects every loaded file, and deselecting selects none.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }

            @Override
            public void onSelect(boolean isSelectAll) {
                doAll(isSelectAll);
            }
        });
    }

    private void initView() {
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pulling down reloads from page 0 after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> getOneFileList(0), 350L));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Before loading more, select mode is brought in line with the selection. With nothing
        // selected, select mode is turned off. With files selected while the adapter is not in
        // select mode, select mode and the panel are turned back on.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            if (mSelectedList.isEmpty()) {
                setMultiModel(false, 0);
            } else if (!mListAdapter.isSelectMode) {
                updateSelectAndManagePanel(false);
                showSelectAndOperatePanel(true);
                mListAdapter.setSelectMode(true);
                mListAdapter.notifyDataSetChanged();
            }
            // If the last page is already loaded, a toast says all is loaded and the footer
            // animation stops, since no listener callback will come to stop it.
            if (mPage < mPages - 1) {
                getOneFileList(mPage + 1);
            } else {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            }
        }, 350L));
        // The sort button opens the order menu anchored to itself.
        ImageButton mSortImgBtn = $(R.id.ibtn_sort, v -> showOrderPopView(v));
        initTitleLayout();
        initEmptyLayout();
        initAdapter();
        showSearchLayout();

        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
    }

    /**
     * Runs after every success and every failure. If nothing is selected or the list is empty, it
     * hides the panel and clears the selection. It then switches between the empty layout and the
     * list, updates the title counts and stops the pull animations.
     */
    final void notifyRefreshComplete() {
        if (mSelectedList.isEmpty() || mFileList.isEmpty()) {
            showSelectAndOperatePanel(false);
            mSelectedList.clear();
        }
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        dismissLoading();
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private final FileManagePanel.OnFileManageListener mFileManageListener = new AudioDbDetailFileManageListener(this);

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // In select mode, a tap toggles the file: the checkbox's current state decides whether
            // it is removed or added, and then the box is flipped. Outside select mode, the whole
            // list and the position go to FileUtils.openOneFile.
            if (mListAdapter.isSelectMode) {
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                checkBox.toggle();
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false);
            } else {
                FileUtils.openOneFile(mLoginSession, AudioDbDetailActivity.this, position, mFileList, mFileType);
            }
        }
    };

    /**
     * A long press outside select mode enters select mode with the pressed file selected. In
     * select mode it toggles the file the same way a tap does. It returns true so the long press
     * is consumed.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = (adapter, view, position) -> {
        if (!mListAdapter.isSelectMode) {
            setMultiModel(true, position);
        } else {
            CheckBox checkBox = $(view, R.id.cb_select);
            OneFile oneFile = mFileList.get(position);
            if (checkBox.isChecked()) {
                mSelectedList.remove(oneFile);
            } else {
                mSelectedList.add(oneFile);
            }
            checkBox.toggle();
            updateSelectPosition();
            mListAdapter.notifyDataSetChanged();
        }
        updateSelectView();
        updateSelectAndManagePanel(false);
        return true;
    };

    private final OnItemChildClickListener mFileItemChildClickListener = (adapter, view, position) -> {
        boolean isSelectMode = mListAdapter.isSelectMode;
        int viewId = view.getId();
        // The select button toggles a file in select mode, using the same checked-state logic.
        // Outside select mode it enters select mode with that file selected. The checkbox is
        // looked up through the adapter by position, not through the tapped view.
        if (viewId == R.id.ibtn_select) {
            if (isSelectMode) {
                CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                checkBox.toggle();
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
            } else {
                setMultiModel(true, position);
            }
            updateSelectView();
            updateSelectAndManagePanel(false);
        }
    };

    /**
     * Does nothing when the adapter is already in the requested mode. Turning select mode on adds
     * the file at position to the selection, so position must be a valid index into mFileList.
     * Turning it off hides the panels but keeps mSelectedList.
     */
    private void setMultiModel(boolean isMulti, int position) {
        if (mListAdapter.isSelectMode == isMulti) return;
        if (isMulti) {
            updateSelectAndManagePanel(false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            OneFile selectFile = mFileList.get(position);
            mSelectedList.add(selectFile);
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    private void showOrderPopView(View view) {
        //排序下拉菜单弹出窗
        int mainTextColor = ContextCompat.getColor(this, R.color.main_color);
        int textMainColor = ContextCompat.getColor(this, R.color.text_main_color);
        // Maps the stored order value to a menu entry: 0 or 1 marks the name entry, 4 or 5 the
        // size entry, and 2 or 3 the time entry. Any other value keeps the previous
        // selectedSortId.
        if (mUserSettings.getFileOrderType() == 0 || mUserSettings.getFileOrderType() == 1) {
            selectedSortId = 1;
        } else if (mUserSettings.getFileOrderType() == 4 || mUserSettings.getFileOrderType() == 5) {
            selectedSortId = 2;
        } else if (mUserSettings.getFileOrderType() == 2 || mUserSettings.getFileOrderType() == 3) {
            selectedSortId = 3;
        }

        List<MenuItem> rightMenuItems = new ArrayList<>();
        // Only the highlighted entry gets a direction icon: an even stored value shows the
        // ascending icon and an odd one the descending icon. The other entries show the neutral
        // icon.
        if (selectedSortId == 1) {
            rightMenuItems.add(new MenuItem(
                    (mUserSettings.getFileOrderType() % 2 == 0) ? R.drawable.sort_asc : R.drawable.sort_desc,
                    1, getString(R.string.title_cmd_name_sort), mainTextColor, false, false));
        } else {
            rightMenuItems.add(new MenuItem(
                    R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textMainColor, false, false));
        }
        if (selectedSortId == 2) {
            rightMenuItems.add(new MenuItem(
                    (mUserSettings.getFileOrderType() % 2 == 0) ? R.drawable.sort_asc : R.drawable.sort_desc,
                    2, getString(R.string.title_cmd_space_sort), mainTextColor, false, false));
        } else {
            rightMenuItems.add(new MenuItem(
                    R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textMainColor, false, false));
        }
        if (selectedSortId == 3) {
            rightMenuItems.add(new MenuItem(
                    (mUserSettings.getFileOrderType() % 2 == 0) ? R.drawable.sort_asc : R.drawable.sort_desc,
                    3, getString(R.string.title_cmd_time_sort), mainTextColor, true, false, false, false));
        } else {
            rightMenuItems.add(new MenuItem(
                    R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false));
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setIsShowConfirm(true);
        // Positions 0, 1 and 2 are name, size and time. If that key is currently ascending, the
        // order becomes descending; otherwise it becomes ascending. For example, the default
        // TIME_DESC becomes TIME_ASC on a time tap, and a second tap gives TIME_DESC. The new
        // order is saved to the session and the database, and the list reloads from page 0.
        dropPopMenu.setOnItemClickListener((parent, v, position, id, item) -> {
            selectedSortId = position + 1;
            mOrderType = position == 0 ? (mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC) :
                    position == 1 ? (mOrderType == FileOrderType.SIZE_ASC ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC) :
                            position == 2 ? (mOrderType == FileOrderType.TIME_ASC ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC) : null;
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(0);
        });
        dropPopMenu.setMenuList(rightMenuItems);
        dropPopMenu.show(view);

        // Sets the window alpha back to fully opaque after the menu is shown.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = (float) 1;
        getWindow().setAttributes(params);
    }

    private void showSearchLayout() {
        RelativeLayout searchLayout = $(R.id.layout_search);
        searchLayout.setVisibility(View.VISIBLE);
        ClearEditText editText = $(R.id.search_edit);
        editText.setHint(R.string.hint_search_audio);
        // Tapping the search field does not search here. It opens SearchActivity with the audio
        // type, an empty search path and the current backup uuid.
        editText.setOnClickListener(v -> {
            Intent intent = new Intent(AudioDbDetailActivity.this, SearchActivity.class);
            intent.putExtra("mFileType", mFileType);
            intent.putExtra("mSearchPath", "");
            intent.putExtra("uuid", mCurBackupUuid);
            startActivity(intent);
        });
    }

    /**
     * Only forwards to showSelectedView. That method also sets the adapter's select mode.
     */
    private void showSelectAndOperatePanel(boolean show) {
        showSelectedView(show);
    }

    /**
     * Updates the title counts and rebuilds the panel items for the current selection. Passing
     * true shows the extra items used by the MORE action.
     */
    final void updateSelectAndManagePanel(boolean isShowMoreItems) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, isShowMoreItems);
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * Clears the selection and, when asked, selects every file loaded so far. Pages not yet loaded
     * are not included.
     */
    public void doAll(boolean doSomething) {
        mSelectedList.clear();
        if (doSomething) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the title's selection view and clears the selection. If that view is
        // closed, back leaves select mode. Only after that does it finish the activity.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Changes the title bar, the manage panel and the adapter's select mode together, so the three
     * stay in step.
     */
    public void showSelectedView(boolean show) {
        if (show) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        mListAdapter.setSelectMode(show);
    }

    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectedFiles, boolean isShowMoreItems) {
        // Registers the listener again before the items are rebuilt, so every rebuilt panel
        // reports to this screen.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, isShowMoreItems, selectedFiles);
    }

    public void updateSelectBar(int mCurrFileSize, int mSelectedFileSize) {
        mTitleLayout.updateCount(mCurrFileSize, mSelectedFileSize);
    }
}
