/*
 * Lists the phone's local directories for one backup type and lets the user switch automatic
 * backup on or off per directory. onCreate reads the type from the intent, builds the title, empty
 * view and adapter, then getPhotoDir loads the enabled paths from BackupFileDao for the current
 * user id and device serial into mBackupPathList and fills directories, from MediaStoreHelper or,
 * for type 4, from an asynchronous LocalDocSortTask. Toggling a row's switch first changes
 * mBackupPathList, then inserts or deletes a BackupFile row and tells OneSpaceService to queue or
 * stop that directory; a failed database call undoes the list change. A loading dialog covers each
 * load and each toggle, dismissed by the callbacks or 200 ms after a toggle.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.dao.BackupFileDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.adapter.PhotoDirAdapter;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.phone.LocalDocSortTask;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.model.phone.PhotoDirectory;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.MediaStoreHelper;
import com.lenovo.homeedgeserver.widget.EmptyLayout;
import com.lenovo.homeedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.homeedgeserver.widget.SwitchButton;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择备份目录
 *
 */
public class SelectPhotoDirActivity extends MyBaseActivity {
    private static final String TAG = SelectPhotoDirActivity.class.getSimpleName();
    /**
     * Selected media kind: 1 picture, 2 video, 3 audio, 4 document, as the titles, empty images
     * and log texts show; any other value sets no title and makes add and delete do nothing in the
     * database.
     */
    private int backupType;
    private LoginSession mLoginSession;
    private PhotoDirAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private RecyclerView dirListView;
    /**
     * Rows shown by the adapter; cleared and refilled on every load, and indexed by the click
     * position to find a row's cover path.
     */
    private final List<PhotoDirectory> directories = new ArrayList<>();
    /**
     * Directory paths currently enabled for backup, handed to the adapter together with
     * directories; the click listener changes it before the database write so the switch reflects
     * the choice at once.
     */
    private final ArrayList<String> mBackupPathList = new ArrayList<>();
    /**
     * Taken once from the application; every queue and stop call in add and delete goes through
     * it.
     */
    private OneSpaceService mBackupService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_select_dir);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mBackupService = MyApplication.getService();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 1, so the screen defaults to picture directories.
            backupType = intent.getIntExtra("backupType", 1);
        }
        // Stays up until a load callback calls dismissLoading, covering the 2000 ms wait below as
        // well.
        showLoading(R.string.loading);
        initViews();
        // When isNeedRefreshToken reports true, getPhotoDir, which reads the login session, runs
        // 2000 ms later on this thread's looper instead of immediately.
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(this::getPhotoDir, 2000);
        } else {
            getPhotoDir();
        }
    }

    /**
     * Does nothing beyond super, so the list is not reloaded when the user comes back to this
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initViews() {
        initTitleLayout();
        initEmptyLayout();
        initAdapter();
    }

    private void initTitleLayout(){
        TitleBackLayout backLayout = $(R.id.layout_title);
        backLayout.setLeftTextVisible(false);
        backLayout.setOnClickBack(this);
        // The title string follows backupType; a value outside 1 to 4 keeps the layout's default
        // title.
        switch (backupType){
            case 1:
                backLayout.setTitle(R.string.txt_select_photo_backup_dir);
                break;
            case 2:
                backLayout.setTitle(R.string.txt_select_video_backup_dir);
                break;
            case 3:
                backLayout.setTitle(R.string.txt_select_audio_backup_dir);
                break;
            case 4:
                backLayout.setTitle(R.string.txt_select_doc_backup_dir);
                break;
        }
    }

    private void initEmptyLayout(){
        // Passed GONE at start; the load callbacks make it visible only when the loaded directory
        // list is empty.
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        switch (backupType){
            case 1:
                mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
                break;
            case 2:
                mEmptyLayout.setEmptyImage(R.drawable.empty_video);
                break;
            case 3:
                mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
                break;
            case 4:
                mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
                break;
        }
    }

    private void initAdapter(){
        mAdapter = new PhotoDirAdapter(this, directories, mBackupPathList, true);
        dirListView = $(R.id.listview_photo_dir);
        dirListView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        dirListView.setAdapter(mAdapter);

        // Only taps on the row's switch view reach the listener below.
        mAdapter.addChildClickViewIds(R.id.btn_state);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.btn_state) {
                SwitchButton button = (SwitchButton) view;
                String coverPath = directories.get(position).getCoverPath();
                // The directory is the cover path without its last segment, for example
                // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera; a cover path with no slash
                // would make substring(0, -1) throw.
                String photoDir = coverPath.substring(0, coverPath.lastIndexOf("/"));
                // A checked switch enables backup of the directory, an unchecked one disables it;
                // each branch shows a matching opening or closing message before the database
                // work.
                if (button.isChecked()) {
                    showLoadingUI(true);
                    mBackupPathList.add(photoDir);
                    addBackupFile(photoDir);
                } else if (!button.isChecked()) {
                    showLoadingUI(false);
                    // remove(Object) drops only the first equal entry, so a duplicated path would
                    // leave one copy enabled.
                    mBackupPathList.remove(photoDir);
                    deleteBackupFile(photoDir);
                }
            }
        });
    }

    /**
     * 备份服务层文件有变动，延迟后关闭刷新状态
     */
    private void refreshListDelayed() {
        //延迟 200 毫秒
        new Handler().postDelayed(this::dismissLoading, 200);
    }

    /**
     * 读取已备份目录并加载本地目录列表
     */
    private void getPhotoDir() {
        // Cleared first so that a repeated call does not add the stored paths twice.
        mBackupPathList.clear();
        List<String> dirs = new ArrayList<>();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // The uid is narrowed with intValue, the same way addBackupFile builds its rows, so
        // queries match the stored values.
        long uid = loginSession.getUserInfo().getUid().intValue();
        String sn = loginSession.getDeviceInfo().getSn();
        // Picture rows are fetched first and kept for backupType 1 or any unmatched value; types 2
        // to 4 replace them with their own query.
        List<BackupFile> backupFiles = BackupFileDao.all(uid, sn, 1);
        int len = backupFiles.size();
        switch (backupType) {
            case 2:
                backupFiles.clear();
                backupFiles = BackupFileDao.all(uid, sn, 2);
                len = backupFiles.size();
                break;
            case 3:
                backupFiles.clear();
                backupFiles = BackupFileDao.all(uid, sn, 3);
                len = backupFiles.size();
                break;
            case 4:
                backupFiles.clear();
                backupFiles = BackupFileDao.all(uid, sn, 4);
                len = backupFiles.size();
                break;
        }
        for (int i = 0; i < len; i++) {
            mBackupPathList.add(backupFiles.get(i).getPath());
        }
        Collections.sort(dirs);
        // Documents come from a local file scan; every other type asks the media store, filtered
        // by the backupType in the bundle and with SHOW_GIF false.
        if (backupType == 4) {
            getDocFileList();
        } else {
            Bundle b = new Bundle();
            b.putBoolean("SHOW_GIF",false);
            b.putInt("backupType",backupType);
            // The callback swaps the whole directory list, redraws, closes the loading dialog and
            // shows either the list or the empty view.
            MediaStoreHelper.getPhotoDirs(SelectPhotoDirActivity.this,b, bucketList -> {
                directories.clear();
                directories.addAll(bucketList);
                mAdapter.notifyDataSetChanged();
                dismissLoading();
                Log.d(TAG,"onResultCallback: dirs is " + bucketList.toString());
                if(EmptyUtils.isEmpty(directories)){
                    dirListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }else {
                    dirListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            });
        }

    }
    //获取本地所有的文档列表
    private void getDocFileList() {
        LocalDocSortTask mDocSortTask = new LocalDocSortTask(this, LocalFileType.DOC,
                new LocalDocSortTask.onLocalSortListener() {
                    @Override
                    public void onStart(LocalFileType type) {
                        showLoading(R.string.loading, true);
                    }

                    @Override
                    public void onComplete(LocalFileType type, List<PhotoDirectory> data) {
                        // Same result handling as the media store callback: replace the rows,
                        // redraw, then pick list or empty view.
                        dismissLoading();
                        directories.clear();
                        directories.addAll(data);
                        mAdapter.notifyDataSetChanged();
                        if (EmptyUtils.isEmpty(directories)) {
                            dirListView.setVisibility(View.GONE);
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            dirListView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
        mDocSortTask.execute(0);//异步获取本地文档
    }

    /**
     * For each type a BackupFile row is built with null id, the session uid and serial, the path,
     * true, the type number, 2 and two zero longs; an insert result above 0 counts as success, the
     * row id is stored on the object and the path is handed to the service for that type. A result
     * of 0 or less marks failure, which removes the path added by the click listener and redraws
     * so the switch returns to off. The loading dialog is dismissed 200 ms later whatever the
     * outcome.
     */
    private void addBackupFile(String path) {
        boolean isAddFailed = false;
        // Stays -1 when backupType is outside 1 to 4; isAddFailed then stays false, so nothing is
        // undone.
        long result = -1;
        if (this.backupType == 2) { //备份视频
            BackupFile backupFile = new BackupFile(null, mLoginSession.getUserInfo().getUid().intValue(),
                    mLoginSession.getDeviceInfo().getSn(), path, true,
                    2,2,0L,0L);
            result = BackupFileDao.insertBackupFile(backupFile);
            if (result > 0) {
                FL.d(TAG, "addBackupFile video success");
                backupFile.setId(result);
                //备份文件放入备份队列中
                mBackupService.addBackupVideo(path);
            }else {
                isAddFailed = true;
                FL.d(TAG, "addBackupFile video failed path is " +path);
            }
        } else if (this.backupType == 1) { //备份图片
            BackupFile backupFile = new BackupFile(null, mLoginSession.getUserInfo().getUid().intValue(),
                    mLoginSession.getDeviceInfo().getSn(), path, true,
                    1,2,0L,0L);
            result = BackupFileDao.insertBackupFile(backupFile);
            if (result > 0) {
                Log.d(TAG, "addBackupFile picture success");
                backupFile.setId(result);
                // Only the picture queue call runs on a new thread; the video, audio and document
                // calls run on the calling thread.
                new Thread(()->{
                    //备份文件放入备份队列中
                    mBackupService.addBackupAlbum(path);
                }).start();
            }else {
                isAddFailed = true;
                FL.d(TAG, "addBackupFile picture failed path is " +path);
            }
        } else if (this.backupType == 3) { //备份音频
            BackupFile backupFile = new BackupFile(null, mLoginSession.getUserInfo().getUid().intValue(),
                    mLoginSession.getDeviceInfo().getSn(), path, true,
                    3,2,0L,0L);
            result = BackupFileDao.insertBackupFile(backupFile);
            if (result > 0) {
                Log.d(TAG, "addBackupFile audio success");
                backupFile.setId(result);
                //备份文件放入备份队列中
                mBackupService.addBackupAudio(path);
            }else {
                isAddFailed = true;
                Log.d(TAG, "addBackupFile audio failed path is " +path);
            }
        } else if (this.backupType == 4) { //备份文档
            BackupFile backupFile = new BackupFile(null, mLoginSession.getUserInfo().getUid().intValue(),
                    mLoginSession.getDeviceInfo().getSn(), path, true,
                    4,2,0L,0L);
            result = BackupFileDao.insertBackupFile(backupFile);
            if (result > 0) {
                Log.d(TAG, "addBackupFile doc success");
                backupFile.setId(result);
                //备份文件放入备份队列中
                mBackupService.addBackupDoc(path);
            }else {
                isAddFailed = true;
                Log.d(TAG, "addBackupFile doc failed path is " +path);
            }
        }
        // Undoes the optimistic add from the click listener.
        if (isAddFailed) {
            mBackupPathList.remove(path);
            mAdapter.notifyDataSetChanged();
        }
        refreshListDelayed();
    }

    /**
     * BackupFileDao.deleteBackupFile returns the removed row or null; with a row, the service
     * stops that directory's backup using the row and the transfer history for the path and the
     * server name of the matching file type is deleted. With null the path is put back into
     * mBackupPathList so the switch redraws as on.
     */
    private void deleteBackupFile(String path) {
        boolean isDeleteFailed = false;
        BackupFile file = null;
        // The session is read again from LoginManage here instead of using mLoginSession kept in
        // onCreate.
        long uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue();
        String sn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
        if (this.backupType == 2) {//取消备份视频
            file = BackupFileDao.deleteBackupFile(uid, sn,path, 2);
            if (null != file) {
                mBackupService.stopBackupVideo(file);
                TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.VIDEO));
                Log.d(TAG, "deleteBackupFile: success");
            }else {
                isDeleteFailed = true;
                Log.d(TAG, "deleteBackupFile: failed");
            }
        } else if(this.backupType == 1){ //取消备份图片
            file = BackupFileDao.deleteBackupFile(uid, sn, path, 1);
            if (null != file) {
                mBackupService.stopBackupAlbum(file);
                TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.PICTURE));
                Log.d(TAG, "deleteBackupFile: success");
            }else {
                isDeleteFailed = true;
                Log.d(TAG, "deleteBackupFile: failed");
            }
        }else if(this.backupType == 3){ //取消备份音频
            file = BackupFileDao.deleteBackupFile(uid, sn, path, 3);
            if (null != file) {
                mBackupService.stopBackupAudio(file);
                TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.AUDIO));
                Log.d(TAG, "deleteBackupFile: success");
            }
            else {
                isDeleteFailed = true;
                Log.d(TAG, "deleteBackupFile: failed");
            }
        }else if(this.backupType == 4){ //取消备份文档
            file = BackupFileDao.deleteBackupFile(uid, sn, path, 4);
            if (null != file) {
                mBackupService.stopBackupDoc(file);
                TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.DOC));
                Log.d(TAG, "deleteBackupFile: success");
            }
            else {
                isDeleteFailed = true;
                Log.d(TAG, "deleteBackupFile: failed");
            }
        }
        // Restores the entry the click listener removed, reversing the switch change.
        if(isDeleteFailed){
            mBackupPathList.add(path);
            mAdapter.notifyDataSetChanged();
        }
        refreshListDelayed();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; true shows the opening text and
     * false the closing text.
     */
    private void showLoadingUI(final boolean isOpen) {
        runOnUiThread(() -> showLoading(isOpen ? R.string.tip_opening_plugin : R.string.tip_closing_plugin));
    }
}
