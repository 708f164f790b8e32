/*
 * Screen for WeChat backup settings. Each time it resumes, it loads five per-type backup records
 * (picture, video, document, other, WeChat cache) for the logged-in user and device, creating any
 * that are missing, and shows them on the switches together with the auto-backup and Wi-Fi flags
 * from the login session. Switch taps go through one shared listener, which saves the change
 * through the matching DAO and then starts or stops the backup in OneSpaceService. onCreate must
 * run initViews before onResume calls initData, because initData writes to the switches that
 * initViews looks up.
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
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.widget.SwitchButton;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

public class WechatSettingActivity extends MyBaseActivity {

    private static final String TAG = WechatSettingActivity.class.getSimpleName();
    /**
     * The per-type records that the listener edits and writes back with WechatBackupDao.update.
     * Each is replaced in initData on every resume.
     */
    private WechatBackup mPicBackupInfo;
    private WechatBackup mVideoBackupInfo;
    private WechatBackup mDocBackupInfo;
    private WechatBackup mOtherBackupInfo;
    private WechatBackup mCacheBackupInfo;
    private LinearLayout mSelectLayout;
    private SwitchButton mAutoBackupSwitch;
    private SwitchButton mBackupPicSwitch;
    private SwitchButton mBackupVideoSwitch;
    private SwitchButton mBackupDocSwitch;
    private SwitchButton mBackupOtherSwitch;
    private SwitchButton mBackupCacheSwitch;
    private SwitchButton mBackupWifiSwitch;
    private boolean isWifiBackup = true;
    /**
     * Gates the five per-type switches. It is read from the backup settings in initData and
     * changed by the auto-backup switch.
     */
    private boolean isAutoBackup = false;
    private OneSpaceService mService;
    private LoginSession mLoginSession;

    /**
     * Looks up the title bar and the seven switches and gives every switch the same listener,
     * which tells them apart by view id. The selection layout is passed View.GONE here; it is
     * shown only when auto backup is on.
     */
    private void initViews() {
        TitleBackLayout mTitle = $(R.id.layout_title);
        mTitle.setTitle(R.string.wechat_backup_setting);
        mTitle.setOnClickBack(this);

        mSelectLayout = $(R.id.layout_select_backup, View.GONE);

        //自动备份开关
        mAutoBackupSwitch = $(R.id.switch_auto_backup);
        mAutoBackupSwitch.setOnCheckedChangeListener(checkedChangeListener);

        //图片备份开关
        mBackupPicSwitch = $(R.id.switch_backup_pic);
        mBackupPicSwitch.setOnCheckedChangeListener(checkedChangeListener);

        //视频备份开关
        mBackupVideoSwitch = $(R.id.switch_backup_video);
        mBackupVideoSwitch.setOnCheckedChangeListener(checkedChangeListener);

        //文档备份开关
        mBackupDocSwitch = $(R.id.switch_backup_doc);
        mBackupDocSwitch.setOnCheckedChangeListener(checkedChangeListener);

        //其他备份开关
        mBackupOtherSwitch = $(R.id.switch_backup_other);
        mBackupOtherSwitch.setOnCheckedChangeListener(checkedChangeListener);

        //WIFI备份开关
        mBackupWifiSwitch = $(R.id.switch_backup_net);
        mBackupWifiSwitch.setOnCheckedChangeListener(checkedChangeListener);

        //是否备份缓存文件开关
        mBackupCacheSwitch = $(R.id.switch_backup_cache);
        mBackupCacheSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * A change is saved first and the service is told afterwards, so the stored state matches what
     * the service was asked to do.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Changes made while the button is not pressed return here, so initData's setChecked
            // calls do not write settings or start and stop the service.
            if(!compoundButton.isPressed()){
                return;
            }

            switch (compoundButton.getId()) {
                // Turning auto backup on or off also shows or hides the per-type layout. It saves
                // the flag in the session's backup settings and starts or stops the whole WeChat
                // backup.
                case R.id.switch_auto_backup://自动备份开关
                    isAutoBackup = checked;
                    mSelectLayout.setVisibility(isAutoBackup ? View.VISIBLE : View.GONE);
                    mLoginSession.getBackupSettings().setAutoBackupWechat(checked);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());

                    if (checked) {
                        mService.startBackupWechat();
                    } else {
                        mService.stopBackupWechat();
                    }
                    break;
                case R.id.switch_backup_pic://图片备份开关
                    // When auto backup is off, the tap is undone. For example, if auto is off and
                    // the user turns pictures on, checked is true, so setChecked(false) puts the
                    // switch back and a toast is shown.
                    if (isAutoBackup) {
                        mPicBackupInfo.setOpen(checked);
                        if (!checked){
                            // Turning a type off sets its stored time to 0L before saving, so
                            // turning it on again starts from a zero time value.
                            mPicBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mPicBackupInfo);

                        if (checked){
                            // Turning a type on adds just that type to the running service.
                            // Turning it off stops only that type and leaves the other types
                            // running.
                            mService.addBackupWechatType(LocalFileType.PICTURE);
                        } else {
                            mService.stopBackupWechat(LocalFileType.PICTURE);
                        }
                    } else {
                        mBackupPicSwitch.setChecked(!checked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Works like the picture case, for the video record and LocalFileType.VIDEO.
                case R.id.switch_backup_video://视频备份开关
                    if (isAutoBackup) {
                        mVideoBackupInfo.setOpen(checked);
                        if (!checked){
                            mVideoBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mVideoBackupInfo);

                        if (checked){
                            mService.addBackupWechatType(LocalFileType.VIDEO);
                        } else {
                            mService.stopBackupWechat(LocalFileType.VIDEO);
                        }
                    } else {
                        mBackupVideoSwitch.setChecked(!checked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Works like the picture case, for the document record and LocalFileType.DOC.
                case R.id.switch_backup_doc://文档备份开关
                    if (isAutoBackup) {
                        mDocBackupInfo.setOpen(checked);
                        if (!checked){
                            mDocBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mDocBackupInfo);

                        if (checked){
                            mService.addBackupWechatType(LocalFileType.DOC);
                        } else {
                            mService.stopBackupWechat(LocalFileType.DOC);
                        }
                    } else {
                        mBackupDocSwitch.setChecked(!checked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Works like the picture case, for the other-files record and LocalFileType.OTHER.
                case R.id.switch_backup_other://其他备份开关
                    if (isAutoBackup) {
                        mOtherBackupInfo.setOpen(checked);
                        if (!checked){
                            mOtherBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mOtherBackupInfo);

                        if (checked){
                            mService.addBackupWechatType(LocalFileType.OTHER);
                        } else {
                            mService.stopBackupWechat(LocalFileType.OTHER);
                        }
                    } else {
                        mBackupOtherSwitch.setChecked(!checked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Works like the picture case; record type 5 maps to LocalFileType.WECHAT_CACHE.
                case R.id.switch_backup_cache://缓存备份开关
                    if (isAutoBackup) {
                        mCacheBackupInfo.setOpen(checked);
                        if (!checked){
                            mCacheBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mCacheBackupInfo);

                        if (checked){
                            mService.addBackupWechatType(LocalFileType.WECHAT_CACHE);
                        } else {
                            mService.stopBackupWechat(LocalFileType.WECHAT_CACHE);
                        }
                    } else {
                        mBackupCacheSwitch.setChecked(!checked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // The stored only-Wi-Fi flag is the opposite of this switch. For example,
                // switching it on (checked true) stores false, and initData then shows !false, so
                // the switch is on again after a reload.
                case R.id.switch_backup_net://通过Wi-Fi备份开关
                    isWifiBackup = checked;
                    mLoginSession.getUserSettings().setIsBackupAlbumOnlyWifi(!isWifiBackup);
                    UserSettingDao.update(mLoginSession.getUserSettings());
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_wechat_setting);
        // The service is fetched once here; the listener uses it for every start, stop and add
        // call.
        mService = MyApplication.getService();
        initViews();
    }

    @Override
    protected void onResume() {
        // initData runs on every resume, so coming back to this screen reloads the records and
        // switch states from storage.
        super.onResume();

        //获取本地备份信息
        initData();
    }

    private void initData() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // getUid() is turned into an int and then widened to long; this uid and the device SN are
        // the key for all five queries.
        long uid = mLoginSession.getUserInfo().getUid().intValue();  //用户ID
        String sn = mLoginSession.getDeviceInfo().getSn();  //设备SN
        // Reused for each of the five inserts; a result greater than 0 counts as success.
        long addBackupResult = 0;

        // backup types: 1 picture, 2 video, 3 document, 4 other, 5 wechat cache
        mPicBackupInfo = WechatBackupDao.query(uid, sn, 1);
        // Creates the record if it is missing: a default with path Constants.WECHATPATH_DOWNLOAD,
        // type 1, the value 2, time 0L and open false. After a successful insert it is queried
        // again so the field holds the stored row. If the insert fails, the field keeps the
        // unsaved object and the failure result is logged.
        if (mPicBackupInfo == null) {
            mPicBackupInfo = new WechatBackup(uid,
                sn,
                Constants.WECHATPATH_DOWNLOAD,
                1,
                2,
                0L,
                false);

            addBackupResult = WechatBackupDao.insert(mPicBackupInfo);
            if (addBackupResult > 0) {
                mPicBackupInfo = WechatBackupDao.query(uid, sn, 1);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + addBackupResult);
            }
        }
        // Only the picture record is logged after loading.
        Log.d(TAG, "initData mPicBackupInfo : " + mPicBackupInfo.toString());

        // Same create-if-missing steps as for pictures, with type 2.
        mVideoBackupInfo = WechatBackupDao.query(uid, sn, 2);
        if (mVideoBackupInfo == null) {
            mVideoBackupInfo = new WechatBackup(uid,
                sn,
                Constants.WECHATPATH_DOWNLOAD,
                2,
                2,
                0L,
                false);

            addBackupResult = WechatBackupDao.insert(mVideoBackupInfo);
            if (addBackupResult > 0) {
                mVideoBackupInfo = WechatBackupDao.query(uid, sn, 2);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + addBackupResult);
            }
        }

        // Same create-if-missing steps, with type 3.
        mDocBackupInfo = WechatBackupDao.query(uid, sn, 3);
        if (mDocBackupInfo == null) {
            mDocBackupInfo = new WechatBackup(uid,
                sn,
                Constants.WECHATPATH_DOWNLOAD,
                3,
                2,
                0L,
                false);

            addBackupResult = WechatBackupDao.insert(mDocBackupInfo);
            if (addBackupResult > 0) {
                mDocBackupInfo = WechatBackupDao.query(uid, sn, 3);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + addBackupResult);
            }
        }

        // Same create-if-missing steps, with type 4.
        mOtherBackupInfo = WechatBackupDao.query(uid, sn, 4);
        if (mOtherBackupInfo == null) {
            mOtherBackupInfo = new WechatBackup(uid,
                sn,
                Constants.WECHATPATH_DOWNLOAD,
                4,
                2,
                0L,
                false);

            addBackupResult = WechatBackupDao.insert(mOtherBackupInfo);
            if (addBackupResult > 0) {
                mOtherBackupInfo = WechatBackupDao.query(uid, sn, 4);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + addBackupResult);
            }
        }

        // Same create-if-missing steps, with type 5, the WeChat cache.
        mCacheBackupInfo = WechatBackupDao.query(uid, sn, 5);
        if (mCacheBackupInfo == null) {
            mCacheBackupInfo = new WechatBackup(uid,
                sn,
                Constants.WECHATPATH_DOWNLOAD,
                5,
                2,
                0L,
                false);

            addBackupResult = WechatBackupDao.insert(mCacheBackupInfo);
            if (addBackupResult > 0) {
                mCacheBackupInfo = WechatBackupDao.query(uid, sn, 5);
            } else {
                Log.d(TAG, "wechat addBackupFile: failed id is " + addBackupResult);
            }
        }

        // Here the field holds the stored only-Wi-Fi value, and the switch shows its opposite,
        // matching the inverted write in the listener.
        isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
        mBackupWifiSwitch.setChecked(!isWifiBackup);

        // setChecked here does not save anything or call the service, because the listener skips
        // changes made while the button is not pressed.
        isAutoBackup = mLoginSession.getBackupSettings().getAutoBackupWechat();
        mAutoBackupSwitch.setChecked(isAutoBackup);
        mSelectLayout.setVisibility(isAutoBackup ? View.VISIBLE : View.GONE);

        // The per-type switches show each record's stored open flag even when auto backup is off
        // and their layout is hidden.
        mBackupPicSwitch.setChecked(mPicBackupInfo.getOpen());
        mBackupVideoSwitch.setChecked(mVideoBackupInfo.getOpen());
        mBackupDocSwitch.setChecked(mDocBackupInfo.getOpen());
        mBackupOtherSwitch.setChecked(mOtherBackupInfo.getOpen());
        mBackupCacheSwitch.setChecked(mCacheBackupInfo.getOpen());
    }
}
