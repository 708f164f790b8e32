/*
 * Lets the user rename either a terminal (backup) name or the host device name, with the mode
 * taken from the "nameType" intent extra in onCreate. onResume fills the edit box: terminal mode
 * fetches the current backup name from the device, and device mode copies the session's device
 * name. A TextWatcher mirrors the text into newName, which the Save button checks against per-mode
 * rules before calling updateTerminalName or setDeviceName. A device rename goes to the server
 * first; only on success is the local DeviceInfo row updated and the new name sent to the device.
 */
package com.lenovo.homeedgeserver.ui.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.SentDeviceNameMsgOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.backup.UpdateBackUpInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerDeviceNameApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改终端名字
 */
public class UpdateNameActivity extends MyBaseActivity {
    private static final String TAG = UpdateNameActivity.class.getSimpleName();
    private EditText mInputNameEdit;
    private ImageView mClearContentIv;
    private LoginSession mLoginSession;
    /**
     * Mirrors the edit box text; the TextWatcher and the clear button keep it in sync, and the
     * save handler and both update calls read it.
     */
    private String newName = "";
    private TextView mNameFormatTv;
    /**
     * Holds "terminalName" or "deviceName" from the launching intent; any other value, including
     * the default empty string, means no prefill and a Save button that does nothing.
     */
    private String nameType = "";

    /**
     * Runs asynchronously; on success the edit box is replaced with the backup name, which also
     * sets newName through the TextWatcher.
     */
    private void getBackupInfo() {
        GetBackUpInfoOneDeviceApi getBackUpInfoOneDeviceApi = new GetBackUpInfoOneDeviceApi(mLoginSession);
        getBackUpInfoOneDeviceApi.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String mark) {
            }

            @Override
            public void onSuccess(String mark, String backupId, String backupName) {
                mInputNameEdit.setText(backupName);
            }

            @Override
            public void onFailure(String mark, int code, String msg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });
        getBackUpInfoOneDeviceApi.getInfo();
    }

    private void initTitleLayout() {
        mRootView = $(R.id.layout_title);
        TitleBackLayout tbl = (TitleBackLayout) mRootView;
        tbl.setTitle(R.string.title_update_name);
        tbl.setBackBtnVisible(false);
        tbl.setLeftTextVisible(true);
        tbl.setRightTxtVisible(View.VISIBLE);
        tbl.setRightTxt(R.string.txt_save);
        tbl.setLeftTxt(R.string.txt_back);
        tbl.setLeftTextOnClickListener(v -> finish());

        // Each mode checks its own length range plus isSpecialChar, double quotes and backslashes;
        // a failing name shows the same tip text that initViews puts under the box.
        tbl.setOnRightTxtClickListener(v -> {
            if ("terminalName".equals(nameType)) {
                Log.d(TAG, "onClick: length" + newName.length());
                // Terminal names need 3 to 20 characters, so "ab" (2) is rejected, and so is
                // "Home_PC" because underscore is in isSpecialChar's set.
                if (newName.length() <= 20 && newName.length() >=3 && !isSpecialChar(newName)
                        && !newName.contains("\"") && !newName.contains("\\")) {
                    //API 修改智能终端名称
                    updateTerminalName();
                } else {
                    ToastHelper.showToast(R.string.tips_update_terminal_name);
                }
            }
            if ("deviceName".equals(nameType)) {
                Log.d(TAG, "onClick: length" + newName.length());
                // Device names need 1 to 9 characters, so "LivingRoom" (10) gets the tip instead
                // of a request.
                if (newName.length() <= 9 && newName.length() != 0
                        && !isSpecialChar(newName)
                        && !newName.contains("\"") && !newName.contains("\\")) {
                    //云端 修改主机名称
                    setDeviceName();
                } else {
                    ToastHelper.showToast(R.string.tips_modify_device_name);
                }
            }
        });
    }

    private void initViews() {
        initTitleLayout();
        mInputNameEdit = $(R.id.edit_input_name);
        mClearContentIv = $(R.id.iv_clear_content);

        mInputNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                       int count) {
                // Chooses an orange clear icon while the box has text and a gray one when it is
                // empty.
                int resId;

                if (!EmptyUtils.isEmpty(s)) {
                    resId = R.drawable.icon_x_orange;
                    newName = s.toString();
                } else {
                    resId = R.drawable.icon_x_gray;
                    newName = "";
                }
                Drawable drawable = ContextCompat.getDrawable(UpdateNameActivity.this, resId);
                mClearContentIv.setImageDrawable(drawable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Resets the text, newName and the icon together.
        mClearContentIv.setOnClickListener(v -> {
            mInputNameEdit.setText("");
            newName = "";
            Drawable drawable = ContextCompat.getDrawable(UpdateNameActivity.this, R.drawable.icon_x_gray);
            mClearContentIv.setImageDrawable(drawable);
        });
        mNameFormatTv = $(R.id.tips_name_format);
        // onCreate sets nameType before calling initViews, so this tip matches the mode from the
        // intent.
        if (nameType.equals("terminalName")) {
            mNameFormatTv.setText(R.string.tips_update_terminal_name);
        }
        if (nameType.equals("deviceName")) {
            mNameFormatTv.setText(R.string.tips_modify_device_name);
        }
    }

    /**
     * Returns true if any character from the class appears anywhere in str: ASCII and full-width
     * punctuation, space or underscore, or a newline, carriage return or tab. For example, "my
     * box" is true because of the space and "MyBox1" is false. The pattern is compiled again on
     * every call.
     */
    public static boolean isSpecialChar(String str) {
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）＼——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Sends the name to the device over the session; no listener is set, so the result is not
     * checked.
     */
    private void sentDeviceNameMsg(String deviceName) {
        SentDeviceNameMsgOneDeviceApi deviceNameMsgBody = new SentDeviceNameMsgOneDeviceApi(mLoginSession);
        deviceNameMsgBody.sentDeviceName(deviceName);
    }

    /**
     * Order matters: the server rename must succeed before the cached device info is changed and
     * the device is told, so a failure leaves local state and the device untouched.
     */
    private void setDeviceName() {
        String mAccessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        String mDeviceSn = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
        OneServerDeviceNameApi oneServerDeviceNameApi = new OneServerDeviceNameApi(mAccessToken, mDeviceSn,newName);
        oneServerDeviceNameApi.setSetNameListener(new OneServerDeviceNameApi.OnSetNameListener() {
            @Override
            public void onStart(String mark) {
            }

            @Override
            public void onSuccess(String mark) {
                ToastHelper.showToast(getString(R.string.modify_succeed));
                DeviceInfo mDeviceInfo = LoginManage.getInstance().getLoginSession().getDeviceInfo();
                // Writes the name into the session's DeviceInfo and persists it, so later reads of
                // the session's device info show the new name.
                mDeviceInfo.setName(newName);
                DeviceInfoDao.update(mDeviceInfo);
                sentDeviceNameMsg(newName);
                UpdateNameActivity.this.finish();
            }

            @Override
            public void onFailure(String mark, int code, String msg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });

        oneServerDeviceNameApi.setDeviceName();
    }

    /**
     * Saves newName as the backup name on the device; the screen closes only on success and stays
     * open with an error toast on failure.
     */
    private void updateTerminalName() {
        UpdateBackUpInfoOneDeviceApi updateBackUpInfoOneDeviceApi = new UpdateBackUpInfoOneDeviceApi(mLoginSession);
        updateBackUpInfoOneDeviceApi.setOnRequestListener(new UpdateBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String mark) {
            }

            @Override
            public void onSuccess(String mark) {
                ToastHelper.showToast(getString(R.string.modify_succeed));
                UpdateNameActivity.this.finish();
            }

            @Override
            public void onFailure(String mark, int code, String msg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });

        updateBackUpInfoOneDeviceApi.updateInfo(newName);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the ones after a successful save, slides this screen out to the
        // right.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        Intent i = getIntent();
        // Without the extra, nameType stays empty and no mode applies.
        if (i != null && i.hasExtra("nameType")) {
            nameType = i.getStringExtra("nameType");
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen fetches again and overwrites unsaved
        // edits.
        if (nameType.equals("terminalName")) {
            getBackupInfo();
        }
        if (nameType.equals("deviceName")) {
            mInputNameEdit.setText(mLoginSession.getDeviceInfo().getName());
        }
    }
}
