/*
 * Shows and applies the user's automatic-backup settings for album, video, audio, document and
 * WeChat files, plus a Wi-Fi switch. Switch states come from the login session's backup and user
 * settings. A user tap saves the new value through the settings DAOs and starts or stops the
 * matching job on the shared OneSpaceService. Each onResume reloads the switches and asks the
 * device for disk usage; at 90% or more, every switch is forced off and locked and the service's
 * transfers are paused. Tapping an enabled category's directory row leads to directory selection
 * after a storage-permission check, or, for WeChat, to a safe-box PIN check.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.bosphere.filelogger.FL;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.dao.BackupFileDao;
import com.lenovo.homeedgeserver.db.dao.BackupSettingDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.system.GetDiskSpaceOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.glide.DisplayUtil;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.ui.main.guide.FreshmanGuideComponent;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.SwitchButton;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.List;

public class BackupActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Tag for both Logcat and the FL file logger.
     */
    private static final String TAG = BackupActivity.class.getSimpleName();

    /**
     * Low-disk warning; made visible only when device usage reaches 90%.
     */
    private TextView tvTipsDiskSpace;

    private SwitchButton mPhotoBackupSBtn;
    private RelativeLayout mPhotoBackupDirLayout;
    /**
     * Mirrors the saved album setting; used to drop repeated toggle events and to gate taps on the
     * photo directory row.
     */
    private boolean isAutoBackupPhoto = false;

    private SwitchButton mVideoBackupSBtn;
    private RelativeLayout mVideoBackupDirLayout;
    private boolean isAutoBackupVideo = false;

    private SwitchButton mAudioBackupSBtn;
    private RelativeLayout mAudioBackupDirLayout;
    private boolean isAutoBackupAudio = false;

    private SwitchButton mDocBackupSBtn;
    private RelativeLayout mDocBackupDirLayout;
    private boolean isAutoBackupDoc = false;

    private SwitchButton mWechatBackupSBtn;
    private RelativeLayout mWechatBackupDirLayout;
    private boolean isAutoBackupWechat = false;

    /**
     * Stored settings keep an "album only over Wi-Fi" flag, and this switch always shows the
     * negation of that flag.
     */
    private SwitchButton mWifiBackupSBtn;
    /**
     * After a tap this holds the switch state, but after initData or the disk check it holds the
     * stored only-Wi-Fi flag itself.
     */
    private boolean isWifiBackup = true;

    /**
     * Shared service from MyApplication; starts, stops and feeds the per-category backup jobs.
     */
    private OneSpaceService mBackupService;
    /**
     * Assigned only on the low-disk path, from the same application accessor, to pause every
     * transfer queue.
     */
    private OneSpaceService mTransferService = null;
    private LoginSession mLoginSession;

    private RelativeLayout mGuideLayout;
    /**
     * The string "yes" from the launching Intent turns on the first-run guide overlay.
     */
    private String isFreshmanGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before initViews because initViews decides on it whether to show the
        // guide.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool_backup);
        Intent intent = getIntent();
        if (intent != null) {
            isFreshmanGuide = intent.getStringExtra("isFreshmanGuide");
        }
        // Session captured once here; the disable paths of the listener instead fetch a fresh
        // session from LoginManage for uid and device serial.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mBackupService = MyApplication.getService();
        initViews();

    }

    @Override
    protected void onResume() {
        // getDiskSpace is asynchronous, so initData first sets the switches from settings, and the
        // disk reply, arriving later, may then override them.
        super.onResume();
        getDiskSpace();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * One listener shared by all six switches, dispatched on the view id.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Programmatic setChecked calls from initData, getDiskSpace and the guide leave the
            // button unpressed, so they are ignored here and never save settings or start a
            // service job.
            if (!buttonView.isPressed()) {
                return;
            }
            // Without user and backup settings there is nothing to save, so the tap changes only
            // the switch visually.
            if (mLoginSession == null || mLoginSession.getUserSettings() == null ||
                    mLoginSession.getBackupSettings() == null) {
                return;
            }
            switch (buttonView.getId()) {
                case R.id.btn_auto_backup_pic:   //相册备份开关
                    // Guards against an event that does not change the stored value, so the
                    // service job is not started or stopped twice.
                    if (isAutoBackupPhoto == isChecked) {
                        return;
                    }
                    isAutoBackupPhoto = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupAlbum(isAutoBackupPhoto);
                    // Saved at once so that the next initData, which reads the session settings,
                    // shows the same state.
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    long uid;
                    String deviceSn;
                    // Enabling shows the directory row, starts album backup and registers the
                    // camera folder as a default backup directory.
                    if (isAutoBackupPhoto) {
                        updateButtonView(mPhotoBackupDirLayout, true);

                        mBackupService.startBackupAlbum();
                        addDefaultDir(1);
                    } else {

                        updateButtonView(mPhotoBackupDirLayout, false);

                        mBackupService.stopBackupAlbum();
                        // Disabling also deletes this user's backup transfer history for pictures
                        // on this device.
                        uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                        deviceSn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                        TransferHistoryDao.deleteBackup(uid, deviceSn, OneFileType.getServerTypeName
                                (OneFileType.PICTURE));
                    }
                    break;
                case R.id.btn_auto_backup_video:
                    Log.d(TAG, "onCheckedChanged: video = " + isChecked);
                    if (isAutoBackupVideo == isChecked) {
                        return;
                    }
                    isAutoBackupVideo = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupVideo(isAutoBackupVideo);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    if (isAutoBackupVideo) {
                        mBackupService.startBackupVideo();
                        // Video also gets the camera folder as its default directory, through
                        // backup type 2.
                        addDefaultDir(2);
                        updateButtonView(mVideoBackupDirLayout, true);
                    } else {
                        mBackupService.stopBackupVideo();
                        updateButtonView(mVideoBackupDirLayout, false);
                        uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                        deviceSn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                        TransferHistoryDao.deleteBackup(uid, deviceSn, OneFileType.getServerTypeName(OneFileType
                                .VIDEO));
                    }
                    break;
                case R.id.btn_auto_backup_audio:
                    Log.d(TAG, "onCheckedChanged: audio = " + isChecked);
                    if (isAutoBackupAudio == isChecked) {
                        return;
                    }
                    isAutoBackupAudio = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupAudio(isAutoBackupAudio);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    // Audio has no default directory; the user adds one through its directory row.
                    if (isAutoBackupAudio) {
                        mBackupService.startBackupAudio();
                        updateButtonView(mAudioBackupDirLayout, true);
                    } else {
                        mBackupService.stopBackupAudio();
                        updateButtonView(mAudioBackupDirLayout, false);
                        uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                        deviceSn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                        TransferHistoryDao.deleteBackup(uid, deviceSn, OneFileType.getServerTypeName(OneFileType
                                .AUDIO));
                    }
                    break;
                case R.id.btn_auto_backup_doc:
                    Log.d(TAG, "onCheckedChanged: dco = " + isChecked);
                    if (isAutoBackupDoc == isChecked) {
                        return;
                    }
                    isAutoBackupDoc = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupDoc(isAutoBackupDoc);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    // Documents, like audio, get no default directory here.
                    if (isAutoBackupDoc) {
                        mBackupService.startBackupDoc();
                        updateButtonView(mDocBackupDirLayout, true);
                    } else {
                        mBackupService.stopBackupDoc();
                        updateButtonView(mDocBackupDirLayout, false);
                        uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                        deviceSn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                        TransferHistoryDao.deleteBackup(uid, deviceSn, OneFileType.getServerTypeName(OneFileType.DOC));
                    }
                    break;
                case R.id.btn_auto_backup_wechat:
                    Log.d(TAG, "onCheckedChanged: wechat = " + isChecked);
                    // No repeat guard for WeChat; each tapped event saves and starts or stops the
                    // job again.
                    isAutoBackupWechat = isChecked;
                    // Row visibility is set directly here instead of through updateButtonView,
                    // with the same effect.
                    mWechatBackupDirLayout.setVisibility(isAutoBackupWechat ? View.VISIBLE : View.GONE);
                    mLoginSession.getBackupSettings().setAutoBackupWechat(isChecked);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    if (isChecked) {
                        mBackupService.startBackupWechat();
                    } else {
                        mBackupService.stopBackupWechat();
                    }
                    break;
                case R.id.btn_wifi_backup:
                    Log.d(TAG, "onCheckedChanged: wifi = " + isChecked);
                    isWifiBackup = isChecked;
                    // Checked means backup is allowed off Wi-Fi, so the negation is stored as the
                    // only-Wi-Fi flag in the user settings.
                    mLoginSession.getUserSettings().setIsBackupAlbumOnlyWifi(!isWifiBackup);
                    UserSettingDao.update(mLoginSession.getUserSettings());
                // The Wi-Fi case has no break and falls through to default, which only breaks.
                default:
                    break;
            }
        }
    };

    /**
     * Inserts a default backup-directory row for type 1 (pictures) or type 2 (video) and hands
     * that directory to the service; any other type does nothing.
     */
    private void addDefaultDir(int backupType) {
        String deviceSn;
        long uid;
        String dirPath;
        long backupDirId;
        com.lenovo.homeedgeserver.db.bean.BackupFile backupFile;
        if (backupType == 1) {
            uid = mLoginSession.getUserInfo().getUid();
            deviceSn = mLoginSession.getDeviceInfo().getSn();
            dirPath = Constants.PHONE_CAMERA_DIR;
            // New row with a null id so the DAO assigns one; the fifth and sixth arguments repeat
            // true and the type code passed in.
            backupFile = new BackupFile(null, uid, deviceSn
                    , dirPath, true, 1
                    , 2
                    , 0L, 0L);
            // A returned id above zero counts as success and is written back into the bean;
            // otherwise only a log line is written and nothing is added to the service.
            backupDirId = BackupFileDao.insertBackupFile(backupFile);
            if (backupDirId > 0) {
                Log.d(TAG, "addBackupFile picture success");
                backupFile.setId(backupDirId);
                // Album registration runs on a separate thread, while the video branch below calls
                // the service on the caller's thread.
                new Thread(() -> {
                    mBackupService.addBackupAlbum(dirPath);
                }).start();
            } else {
                FL.d(TAG, "addBackupFile picture failed path is " + dirPath);
            }
        } else if (backupType == 2) {
            uid = mLoginSession.getUserInfo().getUid();
            deviceSn = mLoginSession.getDeviceInfo().getSn();
            dirPath = Constants.PHONE_CAMERA_DIR;
            backupFile = new BackupFile(null, uid, deviceSn
                    , dirPath, true, 2
                    , 2
                    , 0L, 0L);
            backupDirId = BackupFileDao.insertBackupFile(backupFile);
            if (backupDirId > 0) {
                FL.d(TAG, "addBackupFile video success");
                backupFile.setId(backupDirId);
                mBackupService.addBackupVideo(dirPath);
            } else {
                FL.d(TAG, "addBackupFile video failed path is " + dirPath);
            }
        }
    }

    /**
     * From Android 6.0 storage access is requested at runtime through Dexter, and the selection
     * screen opens only once both read and write are granted; on older versions the install-time
     * grant is enough and it opens directly.
     */
    private void checkStoragePermission(int backupType){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // If either permission is refused, a dialog offers the app's system
                            // settings page, and the selection screen does not open.
                            if (!report.areAllPermissionsGranted()) {
                                new LenovoDialog.Builder(BackupActivity.this)
                                        .title(R.string.permission_denied)
                                        .content(R.string.permission_denied_storage)
                                        .positive(R.string.txt_setting)
                                        .onPositive((dialog, which) -> {
                                            Utils.gotoAppDetailsSettings(BackupActivity.this);
                                            dialog.dismiss();
                                        })
                                        .negative(R.string.cancel)
                                        .onNegative((dialog, which) -> dialog.dismiss())
                                        .show();
                            }else {
                                gotoSelectActivity(backupType);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest>
                                                                               list, PermissionToken
                                                                               permissionToken) {
                            // The request is continued without any rationale screen, so the system
                            // prompt is shown again.
                            permissionToken.continuePermissionRequest();
                        }
                    })
                    .check();
        }else {
            gotoSelectActivity(backupType);
        }
    }

    /**
     * Asks the server whether a safe-box PIN exists for this device and opens the matching next
     * screen; with no session it returns silently.
     */
    private void getBoxPin() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            return;
        }
        String session = loginSession.getSession();
        String deviceSn = loginSession.getDeviceInfo().getSn();
        OneServerGetSafePinApi getPinApi = new OneServerGetSafePinApi(session, deviceSn);
        getPinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onFailure(String requestId, int errorNo, String errorMsg) {
                // A not-found reply opens password setup marked "needBuild"; any other error shows
                // the server's message as a toast and opens nothing.
                if (errorNo == HttpErrorNo.ERR_ONE_NO_FOUND) {
                    Intent intent = new Intent(BackupActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "wechat");
                    BackupActivity.this.startActivity(intent);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, errorMsg));
                }
            }

            @Override
            public void onSuccess(String requestId, String salt, String initSalt) {
                Intent intent;
                Log.d(TAG, "onSuccess: salt" + salt + "initUid:" + initSalt);
                // An empty salt means no PIN has been set, so password setup opens marked "noPin";
                // a non-empty salt goes straight to the WeChat backup settings screen.
                if (EmptyUtils.isEmpty(salt)) {
                    intent = new Intent(BackupActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "wechat");
                } else {
                    intent = new Intent(BackupActivity.this, WechatSettingActivity.class);
                }
                BackupActivity.this.startActivity(intent);

            }
        });
        getPinApi.getPin();
    }

    /**
     * While the base class's isNeedRefreshToken reports true, the method reposts itself on this
     * thread every 2 seconds, so the disk request is sent only once a usable token exists.
     */
    private void getDiskSpace(){
        if (isNeedRefreshToken()) {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                getDiskSpace();
            }, 2000);
        } else {
            GetDiskSpaceOneDeviceApi deviceApi = new GetDiskSpaceOneDeviceApi(mLoginSession);
            deviceApi.setOnGetDiskSpaceListener(new GetDiskSpaceOneDeviceApi.OnGetDiskSpaceListener() {
                @Override
                public void onStart(String requestId) {

                }

                @Override
                public void onFailure(String requestId, int httpCode, String msg) {
                }

                @Override
                public void onSuccess(String requestId, long total, long used, long free) {

                    // A total of zero is reported as an error, and this also keeps the percentage
                    // below from dividing by zero.
                    if (total == 0) {
                        ToastHelper.showToast(R.string.tip_get_error);
                    } else {
                        // Integer percentage with the multiply done in long before the divide,
                        // e.g. used 449 of total 500 gives 44900 / 500 = 89 (normal), while 450
                        // gives exactly 90 and locks the screen.
                        int usedPro = (int) (used * 100 / total);
                        if (usedPro >= 90) {
                            tvTipsDiskSpace.setVisibility(View.VISIBLE);

                            // These setChecked calls are not presses, so the listener ignores them
                            // and the saved settings stay as they were; only the screen and the
                            // running jobs change.
                            mPhotoBackupSBtn.setChecked(false);
                            mWifiBackupSBtn.setChecked(false);
                            mVideoBackupSBtn.setChecked(false);
                            mAudioBackupSBtn.setChecked(false);
                            mDocBackupSBtn.setChecked(false);
                            mWechatBackupSBtn.setChecked(false);

                            // Made unclickable so the user cannot turn backups back on while space
                            // is low.
                            mPhotoBackupSBtn.setClickable(false);
                            mWifiBackupSBtn.setClickable(false);
                            mVideoBackupSBtn.setClickable(false);
                            mAudioBackupSBtn.setClickable(false);
                            mDocBackupSBtn.setClickable(false);
                            mWechatBackupSBtn.setClickable(false);
                            mBackupService.stopBackupVideo();
                            mBackupService.stopBackupAlbum();
                            mBackupService.stopBackupAudio();
                            mBackupService.stopBackupDoc();
                            updateButtonView(mDocBackupDirLayout, false);
                            updateButtonView(mAudioBackupDirLayout, false);
                            updateButtonView(mPhotoBackupDirLayout, false);
                            updateButtonView(mVideoBackupDirLayout, false);
                            updateButtonView(mVideoBackupDirLayout, false);
                            updateButtonView(mWechatBackupDirLayout, false);
                            // The service is fetched again here and every upload, download and
                            // backup queue on it is paused.
                            mTransferService = MyApplication.getService();
                            mTransferService.pauseDownload();
                            mTransferService.pauseUpload();
                            mTransferService.pauseBackup();
                            mTransferService.pauseBackupVideo();
                            mTransferService.pauseBackupAudio();
                            mTransferService.pauseBackupWechat();
                            mTransferService.pauseBackupDoc();
                            mTransferService.pauseBackupWechat();
                        } else {
                            tvTipsDiskSpace.setVisibility(View.GONE);
                            // Clickability is restored before the settings null check, so the
                            // switches unlock even when no settings exist.
                            mPhotoBackupSBtn.setClickable(true);
                            mWifiBackupSBtn.setClickable(true);
                            mVideoBackupSBtn.setClickable(true);
                            mAudioBackupSBtn.setClickable(true);
                            mDocBackupSBtn.setClickable(true);
                            mWechatBackupSBtn.setClickable(true);

                            if (mLoginSession == null || mLoginSession.getUserSettings() == null ||
                                    mLoginSession.getBackupSettings() == null) {
                                return;
                            }
                            // Switches are restored from the untouched saved settings, so backups
                            // turned off by a low-disk pass show up again once space is freed.
                            isAutoBackupPhoto = mLoginSession.getBackupSettings().getAutoBackupAlbum();
                            mPhotoBackupSBtn.setChecked(isAutoBackupPhoto);
                            isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                            // Same inversion as in initData: the switch shows the opposite of the
                            // only-Wi-Fi flag.
                            mWifiBackupSBtn.setChecked(!isWifiBackup);
                            isAutoBackupVideo = mLoginSession.getBackupSettings().getAutoBackupVideo();
                            mVideoBackupSBtn.setChecked(isAutoBackupVideo);
                            isAutoBackupAudio = mLoginSession.getBackupSettings().getAutoBackupAudio();
                            mAudioBackupSBtn.setChecked(isAutoBackupAudio);
                            isAutoBackupDoc = mLoginSession.getBackupSettings().getAutoBackupDoc();
                            mDocBackupSBtn.setChecked(isAutoBackupDoc);
                            isAutoBackupWechat = mLoginSession.getBackupSettings().getAutoBackupWechat();
                            mWechatBackupSBtn.setChecked(isAutoBackupWechat);
                        }
                    }
                }
            });
            deviceApi.getSpace();
        }
    }

    /**
     * Opens directory selection with the category code from onClick: 1 photo, 2 video, 3 audio, 4
     * documents.
     */
    final void gotoSelectActivity(int backupType) {
        FL.d(TAG, "backup type is " + backupType + ", go to select dir activity...");
        Intent intent = new Intent(BackupActivity.this, SelectPhotoDirActivity.class);
        intent.putExtra("backupType", backupType);
        startActivity(intent);
    }

    /**
     * Copies the saved settings into the fields, switches and directory-row visibility; it does
     * nothing when the session or either settings object is missing.
     */
    private void initData() {
        if (mLoginSession != null && mLoginSession.getUserSettings() != null &&
                mLoginSession.getBackupSettings() != null) {
            // Both settings objects are written to the file log on each resume.
            FL.d(TAG, mLoginSession.getUserSettings().toString());
            FL.d(TAG, mLoginSession.getBackupSettings().toString());
            isAutoBackupPhoto = mLoginSession.getBackupSettings().getAutoBackupAlbum();
            // Set without a press, so the shared listener does not save it or start the service
            // job again.
            mPhotoBackupSBtn.setChecked(isAutoBackupPhoto);
            isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
            mWifiBackupSBtn.setChecked(!isWifiBackup);
            isAutoBackupVideo = mLoginSession.getBackupSettings().getAutoBackupVideo();
            mVideoBackupSBtn.setChecked(isAutoBackupVideo);
            isAutoBackupAudio = mLoginSession.getBackupSettings().getAutoBackupAudio();
            mAudioBackupSBtn.setChecked(isAutoBackupAudio);
            isAutoBackupDoc = mLoginSession.getBackupSettings().getAutoBackupDoc();
            mDocBackupSBtn.setChecked(isAutoBackupDoc);
            isAutoBackupWechat = mLoginSession.getBackupSettings().getAutoBackupWechat();
            mWechatBackupSBtn.setChecked(isAutoBackupWechat);
            // Each directory row is visible exactly when its category is enabled.
            if (isAutoBackupVideo) {
                updateButtonView(mVideoBackupDirLayout,true);
            }else {
                updateButtonView(mVideoBackupDirLayout,false);
            }
            if (isAutoBackupPhoto) {
                updateButtonView(mPhotoBackupDirLayout,true);
            }else {
                updateButtonView(mPhotoBackupDirLayout,false);
            }
            if (isAutoBackupAudio) {
                updateButtonView(mAudioBackupDirLayout,true);
            }else {
                updateButtonView(mAudioBackupDirLayout,false);
            }
            if (isAutoBackupDoc) {
                updateButtonView(mDocBackupDirLayout,true);
            }else {
                updateButtonView(mDocBackupDirLayout,false);
            }
            if (isAutoBackupWechat) {
                updateButtonView(mWechatBackupDirLayout,true);
            }else {
                updateButtonView(mWechatBackupDirLayout,false);
            }
        }
    }

    private void initViews() {
        // 标题栏
        TitleBackLayout titleBackLayout = $(R.id.layout_title);
        titleBackLayout.setLeftTextVisible(false);
        titleBackLayout.setOnClickBack(this);
        titleBackLayout.setTitle(R.string.title_backup_setting);

        // The disk warning starts hidden, and only getDiskSpace changes that.
        tvTipsDiskSpace = $(R.id.tv_tips_disk_space, View.GONE);
        mPhotoBackupSBtn = $(R.id.btn_auto_backup_pic);
        mVideoBackupSBtn = $(R.id.btn_auto_backup_video);
        mAudioBackupSBtn = $(R.id.btn_auto_backup_audio);
        mWifiBackupSBtn = $(R.id.btn_wifi_backup);
        mDocBackupSBtn = $(R.id.btn_auto_backup_doc);
        mGuideLayout = $(R.id.layout_guide_photo);
        mWechatBackupSBtn = $(R.id.btn_auto_backup_wechat);
        // All switches share one listener, and its isPressed check means it reacts only to taps by
        // the user.
        mPhotoBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mVideoBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mAudioBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mWifiBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mDocBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mWechatBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);

        // The rows are looked up with this activity as the second argument, and onClick handles
        // their ids.
        mPhotoBackupDirLayout = $(R.id.layout_backup_photo, this);
        mVideoBackupDirLayout = $(R.id.layout_backup_video, this);
        mAudioBackupDirLayout = $(R.id.layout_backup_audio, this);
        mDocBackupDirLayout = $(R.id.layout_backup_doc, this);
        mWechatBackupDirLayout = $(R.id.layout_backup_wechat, this);

        // For the first-run guide, the photo switch is shown as checked, and the overlay is built
        // only after the delay plus a post on the guide layout, once the views have been laid out.
        if ("yes".equals(isFreshmanGuide)) {
            mPhotoBackupSBtn.setChecked(true);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // A post runs after layout, so getLeft and getWidth in showGuideView no longer
                // return zero.
                mGuideLayout.post(() -> {
                    isFreshmanGuide = "no";
                    showGuideView();
                });
            }, 100);
        }
    }

    /**
     * Shows an overlay with a hole around the photo switch and a tip component placed relative to
     * it.
     */
    private void showGuideView() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(mPhotoBackupSBtn)
                .setAlpha(150)
                .setHighTargetCorner(50)
                .setHighTargetPadding(20);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

            @Override
            public void onDismiss() {
                mPhotoBackupSBtn.setChecked(false);
            }

            @Override
            public void onShown() {
                mPhotoBackupSBtn.setChecked(true);
            }
        });
        // The tip is shifted by the distance from screen centre to the switch's centre, e.g. left
        // 900 and width 100 give 950; with a 1080-pixel screen the middle is 540, so 410 px is
        // converted to dp; getLeft is measured inside the parent.
        int left = mPhotoBackupSBtn.getLeft() + (mPhotoBackupSBtn.getWidth() / 2);
        int middleX = getResources().getDisplayMetrics().widthPixels / 2;
        FreshmanGuideComponent freshmanGuideComponent = new FreshmanGuideComponent(this,
                getString(R.string.txt_guide_photo_backup), false,
                DisplayUtil.px2dip(this, (left - middleX)));
        builder.addComponent(freshmanGuideComponent);
        Guide guide = builder.createGuide();
        guide.show(this);
    }


    /**
     * GONE also frees the row's space in the layout, unlike INVISIBLE.
     */
    private void updateButtonView(RelativeLayout view, boolean merge) {
        view.setVisibility(merge ? View.VISIBLE : View.GONE);
    }

    /**
     * Row taps do something only while their category is enabled; otherwise the handler just logs
     * and returns.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.layout_backup_photo: {
                FL.d(TAG, "Click backup photo, isAutoBackupPhoto is " + isAutoBackupPhoto);
                if (!isAutoBackupPhoto) {
                    return;
                }

                // Photo rows use code 1, matching gotoSelectActivity's backupType extra.
                checkStoragePermission(1);
            }
            break;
            case R.id.layout_backup_video: {
                FL.d(TAG, "click backup video, isAutoBackupVideo is " + isAutoBackupVideo);
                if (!isAutoBackupVideo) {
                    return;
                }
                checkStoragePermission(2);
            }
            break;
            case R.id.layout_backup_audio: {
                FL.d(TAG, "click backup audio, isAutoBackupAudio is " + isAutoBackupAudio);
                if (!isAutoBackupAudio) {
                    return;
                }
                checkStoragePermission(3);
            }
            break;
            case R.id.layout_backup_doc: {
                FL.d(TAG, "click backup doc, isAutoBackupDoc is " + isAutoBackupDoc);
                if (!isAutoBackupDoc) {
                    return;
                }
                checkStoragePermission(4);
            }
            break;
            case R.id.layout_backup_wechat: {
                FL.d(TAG, "click backup doc, isAutoBackupDoc is " + isAutoBackupWechat);
                if (!isAutoBackupWechat) {
                    return;
                }
                // WeChat skips the storage check and instead goes through the safe-box PIN lookup.
                getBoxPin();
            }
            break;
        }
    }
}
