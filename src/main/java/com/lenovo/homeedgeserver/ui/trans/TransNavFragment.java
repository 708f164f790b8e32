/*
 * Builds the transfer screen: a title bar with a "more" button over a three-tab layout that swaps
 * upload, download and backup child fragments into one frame. Selecting a tab stores its index in
 * the activity's mTransIndex, then calls onStart on the chosen child and onPause on the others by
 * hand; this fragment's own onStart and onPause repeat those calls for the tab stored in
 * mTransIndex. The "more" button opens a dialog whose items come from the current upload or
 * download child, or are four disabled items on the backup tab. Each pick is passed to the
 * transfer service taken from MyApplication in onCreateView.
 */
package com.lenovo.homeedgeserver.ui.trans;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eli.midialog.DialogAction;
import com.eli.midialog.DialogGravity;
import com.eli.midialog.ListItemGenerator;
import com.eli.midialog.MiDialog;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;

import java.util.ArrayList;
import java.util.List;

public class TransNavFragment extends Fragment {
    private static final String TAG = TransNavFragment.class.getSimpleName();

    /**
     * Tab titles in tab order; each index must match the child's position in mTabFragments (0
     * upload, 1 download, 2 backup).
     */
    private static final int[] TAB_ITEM_TITLE = {
            R.string.file_manage_upload,
            R.string.file_manage_download,
            R.string.nav_tab_backup
    };

    /**
     * Labels for the control dialog; the dialog's item index maps to these in order, and the text
     * at index 0 also decides pause versus continue.
     */
    private static final int[] TRANS_CONTROL_TITLE = {
            R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks
    };

    /**
     * Set in onCreateView; supplies the $ view lookup and mTransIndex, which keeps the selected
     * tab across this fragment's start and pause.
     */
    private MainActivity mainActivity;

    private TitleBackLayout mTitleLayout;
    private CommonTabLayout mTabLayout;
    private OneSpaceService mTransferService = null;
    private UploadFragment mUploadFragment;
    private DownloadFragment mDownloadFragment;
    private BackupFragment mBackupFragment;
    /**
     * Filled by initTabLayout; the order must match TAB_ITEM_TITLE and the fixed casts to
     * UploadFragment at 0 and DownloadFragment at 1 in showControlTaskDialog.
     */
    private ArrayList<Fragment> mTabFragments = new ArrayList<>();

    private void initTabLayout(View view) {
        ArrayList<CustomTabEntity> tabItemList = new ArrayList<>();
        for (int strId : TAB_ITEM_TITLE) {
            tabItemList.add(new TabEntityTrans(getString(strId)));
        }

        mUploadFragment = new UploadFragment();
        mDownloadFragment = new DownloadFragment();
        mBackupFragment = new BackupFragment();
        mTabFragments.add(mUploadFragment);
        mTabFragments.add(mDownloadFragment);
        mTabFragments.add(mBackupFragment);

        mTabLayout = mainActivity.$(view, R.id.tab_layout);
        // The tab layout gets the container id and the fragment list, so it swaps the children
        // into frame_layout_transfer itself.
        mTabLayout.setTabData(tabItemList, mainActivity, R.id.frame_layout_transfer, mTabFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mainActivity.mTransIndex = position;
                // Lifecycle callbacks are called directly, not through a fragment transaction, so
                // the visible child refreshes and the hidden ones stop their work.
                mTabFragments.get(position).onStart();
                int range = mTabFragments.size();
                for (int i = 0; i < mTabFragments.size(); i++) {
                    if (i != position) {
                        mTabFragments.get(i).onPause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting only records the index; the child gets no onStart, so it does not
                // refresh.
                mainActivity.mTransIndex = position;
            }
        });
    }

    private void initTitleLayout(View view) {
        mTitleLayout = mainActivity.$(view, R.id.layout_title);
        // The back arrow is hidden, but its listener would still finish the whole activity.
        mTitleLayout.setBackVisible(false);
        mTitleLayout.setShadowRadius(0);
        mTitleLayout.addBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.finish();
            }
        });

        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setUploadBtnVisible(View.GONE);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTransButtonRes(R.drawable.icon_trans_more);
        mTitleLayout.setTitle(R.string.title_cmd_trans);
        mTitleLayout.setTitleLineVisible(false);
        mTitleLayout.addTransClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControlTaskDialog();
            }
        });
    }

    private void initViews(View view) {
        initTitleLayout(view);
        initTabLayout(view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewTrans = inflater.inflate(R.layout.activity_tansfer, container, false);
        // mainActivity must be set before initViews, because initTitleLayout and initTabLayout
        // both look up views through mainActivity.$.
        mainActivity = (MainActivity) getActivity();
        mTransferService = MyApplication.getService();
        initViews(viewTrans);
        return viewTrans;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showControlTaskDialog() {
        // Read once when the dialog opens; the callback uses this copy, so changing tabs while the
        // dialog is open does not change which service calls run.
        final int mCurPosition = mTabLayout.getCurrentTab();
        final ArrayList<ListItemGenerator> arrayList = new ArrayList<>();
        ArrayList<ListItemGenerator> cmdList;
        // Each child builds its own item list; the callback assumes item 0 is pause or continue, 1
        // is clear, 2 is retry and any later item is clear failed.
        if (mCurPosition == 0) {
            cmdList = ((UploadFragment) mTabFragments.get(0)).getCmdList();
            arrayList.addAll(cmdList);
        } else if (mCurPosition == 1) {
            cmdList = ((DownloadFragment) mTabFragments.get(1)).getCmdList();
            arrayList.addAll(cmdList);
        } else {
            // The backup tab gets four greyed items; the callback has no branch for position 2, so
            // tapping one only dismisses the dialog.
            arrayList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.txt_disable, false));
            arrayList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[1]), R.color.txt_disable, false));
            arrayList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[2]), R.color.txt_disable, false));
            arrayList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[3]), R.color.txt_disable, false));
        }
        MiDialog.Builder dialogBuilder = new MiDialog.Builder(mainActivity)
                .itemsCuston(arrayList)
                .neutralColorRes(R.color.selector_orange_to_white)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback(new MiDialog.ListCallback() {
                    @Override
                    public void onSelection(@NonNull MiDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        if (mCurPosition == 0) {
                            if (which == 0) {
                                // The returned list is not used here.
                                mTransferService.getUploadList();
                                // The child's first label decides the action: if it reads the stop
                                // text, uploads are paused; any other text, such as a continue
                                // label, resumes them.
                                if (getString(TRANS_CONTROL_TITLE[0]).equals(arrayList.get(0).getDisplayValue())) {
                                    mTransferService.pauseUpload();
                                } else {
                                    mTransferService.continueUpload();
                                }
                            } else if (which == 1) {
                                mTransferService.clearUpload();
                            } else if (which == 2) {
                                mTransferService.retryUpload();
                            } else {
                                // A copy of the list is taken before clearErrorUpload below runs.
                                // The history removal reads it 2000 ms later on the thread that
                                // created the Handler, and removes the history record of every
                                // non-null element no longer in the service's list.
                                final List<UploadElement> uploadList = new ArrayList<>();
                                List<UploadElement> currentUploads = mTransferService.getUploadList();
                                if (currentUploads != null) uploadList.addAll(currentUploads);
                                LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                                // With an empty snapshot or no login session no history cleanup is
                                // scheduled, but clearErrorUpload below still runs.
                                if (!EmptyUtils.isEmpty(uploadList) && loginSession != null) {
                                    // uid and sn are read now, so the delayed run uses the session
                                    // that was active at click time even if the login changes
                                    // within the 2000 ms.
                                    final long uid = loginSession.getUserInfo().getUid();
                                    final String sn = loginSession.getDeviceInfo().getSn();
                                    // remove the history records of the cleared tasks after a short delay
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<UploadElement> remaining = mTransferService.getUploadList();
                                            for (UploadElement element : uploadList) {
                                                // contains relies on the element's equals; tasks
                                                // still in the list, for example running ones not
                                                // removed by the clear, keep their history records.
                                                if (element == null || (remaining != null && remaining.contains(element))) continue;
                                                TransferHistoryDao.remove(uid, sn, element.getSrcPath(), element.getToPath());
                                            }
                                        }
                                    }, 2 * 1000);
                                }
                                // Runs after the snapshot is taken and the runnable is posted, so
                                // the delayed check compares against the list as it is after
                                // clearing.
                                mTransferService.clearErrorUpload();
                            }
                        } else if (mCurPosition == 1) {
                            if (which == 0) {
                                // Same label test as for uploads: the stop text pauses downloads,
                                // anything else continues them.
                                if (getString(TRANS_CONTROL_TITLE[0]).equals(arrayList.get(0).getDisplayValue())) {
                                    mTransferService.pauseDownload();
                                } else {
                                    mTransferService.continueDownload();
                                }
                            } else if (which == 1) {
                                mTransferService.clearDownload();
                            } else if (which == 2) {
                                mTransferService.retryDownload();
                            } else {
                                // A copy of the list is taken before clearErrorDownload runs.
                                // History records for each non-null element no longer in the
                                // service's list are removed 2000 ms later.
                                final List<DownloadElement> downloadList = new ArrayList<>();
                                List<DownloadElement> currentDownloads = mTransferService.getDownloadList();
                                if (currentDownloads != null) downloadList.addAll(currentDownloads);
                                LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                                // Same rule as for uploads: no cleanup without a non-empty
                                // snapshot and a session, while clearErrorDownload still runs.
                                if (!EmptyUtils.isEmpty(downloadList) && loginSession != null) {
                                    final long uid = loginSession.getUserInfo().getUid();
                                    final String sn = loginSession.getDeviceInfo().getSn();
                                    // A Handler built with no Looper binds to the calling thread's
                                    // looper, here the UI thread running the dialog callback, so
                                    // the runnable runs there.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<DownloadElement> remaining = mTransferService.getDownloadList();
                                            for (DownloadElement element : downloadList) {
                                                if (element == null || (remaining != null && remaining.contains(element))) continue;
                                                TransferHistoryDao.remove(uid, sn, element.getSrcPath(), element.getToPath());
                                            }
                                        }
                                    }, 2 * 1000);
                                }

                                mTransferService.clearErrorDownload();
                            }
                        }
                    }
                });
        // The neutral Cancel button only closes the dialog.
        dialogBuilder.neutral(R.string.cancel)
                .onNeutral(new MiDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MiDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the child at mTransIndex is paused, because tab selection has already called
        // onPause on the others; if mTransIndex is outside 0 to 2, no child is paused.
        for (int i = 0; i < mTabFragments.size(); i++) {
            if (mainActivity.mTransIndex == i) {
                mTabFragments.get(i).onPause();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: trans fragment");
    }

    @Override
    public void onStart() {
        // Logs the saved index before the base onStart runs.
        Log.d(TAG, "onStart: mTransIndex is " + mainActivity.mTransIndex);
        super.onStart();

        // Restores the saved tab: the matching child gets onStart and the tab layout selects it;
        // for example mTransIndex 1 starts DownloadFragment and shows the download tab, while an
        // index outside 0 to 2 changes nothing.
        for (int i = 0; i < mTabFragments.size(); i++) {
            if (mainActivity.mTransIndex == i) {
                mTabFragments.get(i).onStart();
                mTabLayout.setCurrentTab(i);
                break;
            }
        }
    }
}
