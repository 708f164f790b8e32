/*
 * Shows and stores the per-user, per-device settings for automatic WeChat backup: one master
 * switch, four file-type switches and a network switch. onCreate binds the views and attaches one
 * shared listener. onResume then calls initData, which loads or creates the four per-type records
 * and copies the stored values into the switches. The listener handles only user presses, writes
 * each change back through the matching DAO and tells the shared OneSpaceService to start, add or
 * stop backup. Two helpers call device file APIs to look up a fixed folder and register it with
 * the gallery API.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.WechatBackup;
import com.lenovo.homeedgeserver.db.dao.BackupSettingDao;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.db.dao.WechatBackupDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.FileInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.MangeGalleryOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.BaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.SwitchButton;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class WechatSettingActivty extends BaseActivity {
    private static final String TAG = WechatSettingActivty.class.getSimpleName();

    private TitleBackLayout mTitleBackLayout;
    private LinearLayout mSelectLayout;
    private SwitchButton mAutoBackupSwitch;
    private SwitchButton mBackupDocSwitch;
    private SwitchButton mBackupOtherSwitch;
    private SwitchButton mBackupPicSwitch;
    private SwitchButton mBackupVideoSwitch;
    private SwitchButton mBackupWifiSwitch;
    private LoginSession mLoginSession;

    private OneSpaceService mService;

    private boolean isWifiBackup = true;
    /**
     * One record for each type code from 1 to 4 (picture, video, doc, other); they are assigned in
     * initData and read by the listener, so they are null until onResume has run.
     */
    private WechatBackup mDocBackupInfo;
    private WechatBackup mOtherBackupInfo;
    private WechatBackup mPicBackupInfo;
    private WechatBackup mVideoBackupInfo;

    private List<WechatBackup> backupLists = new ArrayList<>();
    /**
     * Gates the four type switches: while it is false, the listener turns down any type change.
     */
    private boolean isAutoBackup = false;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only changes made by a user press are handled; the setChecked calls in initData run
            // without a press, so loading stored values neither writes them back nor starts
            // backups.
            if (buttonView.isPressed()) {
                switch (buttonView.getId()) {
                    case R.id.switch_auto_backup:
                        // Saves the master flag on the backup settings and starts or stops all
                        // WeChat backup in the service; the type panel is shown only while the
                        // flag is on.
                        isAutoBackup = isChecked;
                        mSelectLayout.setVisibility(isAutoBackup ? View.VISIBLE : View.GONE);
                        mLoginSession.getBackupSettings().setAutoBackupWechat(isChecked);
                        BackupSettingDao.update(mLoginSession.getBackupSettings());
                        if (isChecked) {
                            mService.startBackupWechat();
                        } else {
                            mService.stopBackupWechat();
                        }
                        break;
                    case R.id.switch_backup_pic:
                        // With auto backup on, the picture record's open flag is saved and the
                        // service adds or stops only the picture type; turning it off also resets
                        // the record's time to 0 before the save.
                        if(isAutoBackup){
                            mPicBackupInfo.setOpen(isChecked);
                            if(!isChecked){
                                mPicBackupInfo.setTime(0L);
                            }
                            WechatBackupDao.update(mPicBackupInfo);
                            if (isChecked) {
                                mService.addBackupWechatType(LocalFileType.PICTURE);
                            } else {
                                mService.stopBackupWechat(LocalFileType.PICTURE);
                            }
                        }else{
                            // With auto backup off, the switch is set back to its previous state
                            // and the tip_backup_enable_wx toast is shown; nothing is stored.
                            mBackupPicSwitch.setChecked(!isChecked);
                            ToastHelper.showToast(R.string.tip_backup_enable_wx);
                        }
                        break;
                    case R.id.switch_backup_video:
                        // Same handling as the picture case, using mVideoBackupInfo and
                        // LocalFileType.VIDEO.
                        if(isAutoBackup){
                            mVideoBackupInfo.setOpen(isChecked);
                            if(!isChecked){
                                mVideoBackupInfo.setTime(0L);
                            }
                            WechatBackupDao.update(mVideoBackupInfo);
                            if (isChecked) {
                                mService.addBackupWechatType(LocalFileType.VIDEO);
                            } else {
                                mService.stopBackupWechat(LocalFileType.VIDEO);
                            }
                        }else{
                            mBackupVideoSwitch.setChecked(!isChecked);
                            ToastHelper.showToast(R.string.tip_backup_enable_wx);
                        }
                        break;
                    case R.id.switch_backup_doc:
                        // Same handling again for documents here and for other files in the next
                        // case, each tied to its own record and LocalFileType.
                        if(isAutoBackup){
                            mDocBackupInfo.setOpen(isChecked);
                            if(!isChecked){
                                mDocBackupInfo.setTime(0L);
                            }
                            WechatBackupDao.update(mDocBackupInfo);
                            if (isChecked) {
                                mService.addBackupWechatType(LocalFileType.DOC);
                            } else {
                                mService.stopBackupWechat(LocalFileType.DOC);
                            }
                        }else{
                            mBackupDocSwitch.setChecked(!isChecked);
                            ToastHelper.showToast(R.string.tip_backup_enable_wx);
                        }
                        break;
                    case R.id.switch_backup_other:
                        if(isAutoBackup){
                            mOtherBackupInfo.setOpen(isChecked);
                            if(!isChecked){
                                mOtherBackupInfo.setTime(0L);
                            }
                            WechatBackupDao.update(mOtherBackupInfo);
                            if (isChecked) {
                                mService.addBackupWechatType(LocalFileType.OTHER);
                            } else {
                                mService.stopBackupWechat(LocalFileType.OTHER);
                            }
                        }else{
                            mBackupOtherSwitch.setChecked(!isChecked);
                            ToastHelper.showToast(R.string.tip_backup_enable_wx);
                        }
                        break;
                    case R.id.switch_backup_net:
                        // The stored flag is the inverse of the switch: checking it saves
                        // setIsBackupAlbumOnlyWifi(false), and unchecking it saves true.
                        isWifiBackup = isChecked;
                        mLoginSession.getUserSettings().setIsBackupAlbumOnlyWifi(!isWifiBackup);
                        UserSettingDao.update(mLoginSession.getUserSettings());
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so that its lookups find the switches.
        setContentView(R.layout.activity_backup_wechat_setting);
        // The service is fetched once here and used by the listener for every start, add and stop
        // call.
        mService = MyApplication.getService();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the switches are refreshed from the stored values each time the
        // screen comes back.
        initData();
    }

    private void initData() {
        // uid and sn key every record query below; uid is narrowed with intValue and then widened
        // back to long.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        long uid = mLoginSession.getUserInfo().getUid().intValue();
        String sn = mLoginSession.getDeviceInfo().getSn();

        // Looks up the type 1 record. If none exists, a closed record with time 0 is created and
        // inserted. A positive insert id is stored on it; otherwise the failure is only logged and
        // the object is still used.
        mPicBackupInfo = WechatBackupDao.query(uid, sn, 1);
        if (mPicBackupInfo == null) {
            mPicBackupInfo = new WechatBackup(uid, sn, Constants.WECHATPATH_DOWNLOAD, 1, 2, 0L, false);
            long id = WechatBackupDao.insert(mPicBackupInfo);
            if (id > 0) {
                mPicBackupInfo.setId(id);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + id);
            }
        }
        Log.d(TAG, "initData mPicBackupInfo : " + mPicBackupInfo.toString());

        // Same lookup-or-create for type code 2, the video record.
        mVideoBackupInfo = WechatBackupDao.query(uid, sn, 2);
        if (mVideoBackupInfo == null) {
            mVideoBackupInfo = new WechatBackup(uid, sn, Constants.WECHATPATH_DOWNLOAD, 2, 2, 0L, false);
            long id = WechatBackupDao.insert(mVideoBackupInfo);
            if (id > 0) {
                mVideoBackupInfo.setId(id);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + id);
            }
        }

        // Same lookup-or-create for type code 3, the document record.
        mDocBackupInfo = WechatBackupDao.query(uid, sn, 3);
        if (mDocBackupInfo == null) {
            mDocBackupInfo = new WechatBackup(uid, sn, Constants.WECHATPATH_DOWNLOAD, 3, 2, 0L, false);
            long id = WechatBackupDao.insert(mDocBackupInfo);
            if (id > 0) {
                mDocBackupInfo.setId(id);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + id);
            }
        }

        // Same lookup-or-create for type code 4, the other-files record.
        mOtherBackupInfo = WechatBackupDao.query(uid, sn, 4);
        if (mOtherBackupInfo == null) {
            mOtherBackupInfo = new WechatBackup(uid, sn, Constants.WECHATPATH_DOWNLOAD, 4, 2, 0L, false);
            long id = WechatBackupDao.insert(mOtherBackupInfo);
            if (id > 0) {
                mOtherBackupInfo.setId(id);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + id);
            }
        }

        // Here isWifiBackup holds the stored only-Wi-Fi flag, and the switch shows its inverse;
        // for example, a stored true leaves the network switch unchecked.
        isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
        mBackupWifiSwitch.setChecked(!isWifiBackup);
        isAutoBackup = mLoginSession.getBackupSettings().getAutoBackupWechat();
        mAutoBackupSwitch.setChecked(isAutoBackup);
        // Panel visibility follows the stored master flag, matching what the listener does when
        // the switch is pressed.
        mSelectLayout.setVisibility(isAutoBackup ? View.VISIBLE : View.GONE);

        // Each type switch takes its record's open flag; records just created are closed, so their
        // switches start unchecked.
        mBackupPicSwitch.setChecked(mPicBackupInfo.getOpen());
        mBackupVideoSwitch.setChecked(mVideoBackupInfo.getOpen());
        mBackupDocSwitch.setChecked(mDocBackupInfo.getOpen());
        mBackupOtherSwitch.setChecked(mOtherBackupInfo.getOpen());
    }

    private void initSwitch(final boolean isChecked) {
        // Sets all four type switches to one value on the UI thread, so callers on other threads
        // can use it; these calls are not presses, so the listener ignores them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackupPicSwitch.setChecked(isChecked);
                mBackupVideoSwitch.setChecked(isChecked);
                mBackupDocSwitch.setChecked(isChecked);
                mBackupOtherSwitch.setChecked(isChecked);
            }
        });
    }

    private void initViews() {
        mTitleBackLayout = $(R.id.layout_title);
        mTitleBackLayout.setTitle(R.string.wechat_backup_setting);
        mTitleBackLayout.setOnClickBack(this);

        // The panel starts hidden, and initData sets its real visibility from the stored master
        // flag.
        mSelectLayout = $(R.id.layout_select_backup, View.GONE);
        mAutoBackupSwitch = $(R.id.switch_auto_backup);
        // All six switches share this listener, which tells them apart by view id.
        mAutoBackupSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupPicSwitch = $(R.id.switch_backup_pic);
        mBackupPicSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupVideoSwitch = $(R.id.switch_backup_video);
        mBackupVideoSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupDocSwitch = $(R.id.switch_backup_doc);
        mBackupDocSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupOtherSwitch = $(R.id.switch_backup_other);
        mBackupOtherSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupWifiSwitch = $(R.id.switch_backup_net);
        mBackupWifiSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }
    private void addPrefre(int fileId,String path){
        // Wraps the single fileId in a list and passes it to the gallery API with the given path
        // and the fixed arguments "pic" and "backup".
        MangeGalleryOneDeviceApi api = new MangeGalleryOneDeviceApi(mLoginSession);
        ArrayList<Integer> fileIds = new ArrayList<>();
        fileIds.add(fileId);
        api.add(fileIds,"pic",path,"backup");
    }
    private void setPrefreDir() {
        FileInfoOneDeviceApi mFileInfoOneDeviceApi = new FileInfoOneDeviceApi(mLoginSession);
        // On success, the id of the first returned file is passed to addPrefre together with the
        // same fixed path after all slashes are removed; an empty or null list and any failure do
        // nothing.
        mFileInfoOneDeviceApi.setOnListener(new FileInfoOneDeviceApi.OnListListener() {
            @Override
            public void onStart(String mediaType) {

            }

            @Override
            public void onSuccess(String mediaType, ArrayList<OneFile> list) {
                if(!EmptyUtils.isEmpty(list)){
                    int fileId = list.get(0).getId();
                    addPrefre(fileId,("/\u6765\u81ea\uff1a\u5fae\u4fe1\u5907\u4efd/").replaceAll("/", ""));
                }
            }

            @Override
            public void onFailure(String mediaType, int errorNo, String errorMsg) {

            }
        });

        ArrayList<String> paths = new ArrayList<>();
        paths.add("/\u6765\u81ea\uff1a\u5fae\u4fe1\u5907\u4efd/");
        // The listener is attached before checkPath runs, so the result of this single-path check
        // is delivered to it.
        mFileInfoOneDeviceApi.checkPath(true,paths);
    }
}
