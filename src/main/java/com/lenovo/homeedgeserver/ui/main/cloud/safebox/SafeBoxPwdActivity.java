/*
 * Collects a password for the encrypted box and either sets it (first setup, reset, or the wechat
 * entry points) or verifies it against the server. onCreate copies the launch extras into fields,
 * and initViews reads them to pick labels and to wire three identical submit paths: the confirm
 * button and the Enter key on each field. Input that passes local validation goes to verifySafePin
 * when isInitialized is true. Otherwise it goes to modifySafePin, preceded by buildBoxInfo when
 * the salt extra is "needBuild". Validation errors, progress and server errors all share the
 * single tip line mBottomTipTv.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.safebox;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.CreateBoxInfoOneDeviceApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerModifySafePinApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerVerifySafePinApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.InputMethodUtils;
import com.lenovo.homeedgeserver.utils.VerifyUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 加密箱创建密码界面
 */

public class SafeBoxPwdActivity extends MyBaseActivity {
    private static final String TAG = "SafeBoxPwdActivity";
    /**
     * Single status line shared by the validation code and all network callbacks; each path sets
     * both its text and its color, red for errors and gray for progress or hints.
     */
    private TextView mBottomTipTv;
    private int redColor;
    private int txtGrayColor;
    private EditText mInputEdit;
    private EditText mInputAgainEdit;
    /**
     * Chooses the submit branch: true verifies the entered password, false sets it and requires
     * the confirmation field to match.
     */
    private boolean isInitialized = false;
    /**
     * Selects the label set in initViews; the value "manage" also makes a successful modify return
     * a result to the caller instead of showing a toast.
     */
    private String fromWhere;
    /**
     * Sent to the verify request; the literal value "needBuild" instead flags that the box must be
     * created on the device before the PIN is set.
     */
    private String salt;
    /**
     * Sent with the modify request; it stays empty unless the launch intent carries a "code"
     * extra.
     */
    private String code = "";
    private boolean isNeedBuildBox = false;
    /**
     * Client id sent with the modify request; it falls back to Constants.DEVICE_UUID when the
     * extra is missing or empty.
     */
    private String resetClientUuid = Constants.DEVICE_UUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box_pwd);
        LoginManage.getInstance().getLoginSession();

        // Colors are resolved once here so the tip line can switch between error red and progress
        // gray without further lookups.
        redColor = ContextCompat.getColor(this, R.color.red);
        txtGrayColor = ContextCompat.getColor(this, R.color.txt_gray);
        Intent intent = getIntent();
        if (intent != null) {
            isInitialized = getIntent().getBooleanExtra("isInitialized", false);
            fromWhere = getIntent().getStringExtra("fromWhere");
            salt = getIntent().getStringExtra("salt");
            // The literal is on the left, so a missing salt extra (null) gives false rather than
            // throwing.
            isNeedBuildBox = "needBuild".equals(salt);
            if (intent.hasExtra("code")) {
                code = intent.getStringExtra("code");
            }
            if (intent.hasExtra("resetUuid")) {
                resetClientUuid = intent.getStringExtra("resetUuid");
                // An extra that is present but null or empty is treated the same as an absent one.
                resetClientUuid = EmptyUtils.isEmpty(resetClientUuid) ?
                        Constants.DEVICE_UUID : resetClientUuid;
            } else {
                resetClientUuid = Constants.DEVICE_UUID;
            }
        }
        // Must run after the extras are read, because initViews branches on fromWhere and
        // isInitialized.
        initViews();
    }

    /**
     * Creates the box record on the device first, then sets the PIN only from onSuccess, so the
     * PIN is never sent for a box that failed to be created. With no login session it returns
     * silently and the tip keeps its "setting" text.
     */
    private void buildBoxInfo(String pwd) {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            return;
        }
        CreateBoxInfoOneDeviceApi api = new CreateBoxInfoOneDeviceApi(loginSession);
        api.setOnRequestListener(new CreateBoxInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId) {
                modifySafePin(pwd);
            }

            @Override
            public void onFailure(String requestId, int code, String msg) {
                // Device-side failures are shown as a toast, not in the tip line, and
                // modifySafePin is not called.
                String message = HttpErrorNo.getDeviceMsg(code, msg);
                ToastHelper.showToast(message);
            }
        });
        // The listener is attached before create() so no callback can be missed.
        api.create();
    }

    private void initViews() {
        ImageView imgTip = $(R.id.img_tip, View.GONE);
        TextView prePwdEdit = $(R.id.tv_pre_pwd_edit);
        TextView prePwdEditAgain = $(R.id.tv_pre_pwd_edit_again);
        LinearLayout llPwdAgain = $(R.id.Ll_pwd_again, View.GONE);
        TextView tipsWordTv = $(R.id.tv_tips_word);
        mBottomTipTv = $(R.id.tv_tips_pwd_format);

        TitleBackLayout titleLayout = $(R.id.layout_title);
        titleLayout.setOnClickBack(this);
        titleLayout.setTitle(R.string.txt_box_pwd);

        // First setup and the wechat and manage entries show the confirmation row; verifying an
        // existing box hides it. Any other fromWhere value leaves the layout's own defaults.
        if (fromWhere.equals("safeBox") && !isInitialized) {
            prePwdEdit.setText(R.string.txt_input_pwd);
            prePwdEditAgain.setText(R.string.txt_confirm_pwd);
            tipsWordTv.setText(R.string.tips_safe_box_first);
            llPwdAgain.setVisibility(View.VISIBLE);
        } else if (fromWhere.equals("safeBox") && isInitialized) {
            prePwdEdit.setText(R.string.txt_input_pwd);
            prePwdEditAgain.setText(R.string.txt_confirm_pwd);
            tipsWordTv.setText(R.string.tips_safe_box_check);
            llPwdAgain.setVisibility(View.GONE);
        } else if (fromWhere.equals("wechat")) {
            prePwdEdit.setText(R.string.txt_input_pwd);
            prePwdEditAgain.setText(R.string.txt_confirm_pwd);
            tipsWordTv.setText(R.string.tips_safe_box_wechat);
            llPwdAgain.setVisibility(View.VISIBLE);
        } else if (fromWhere.equals("wechatupload")) {
            prePwdEdit.setText(R.string.txt_input_pwd);
            prePwdEditAgain.setText(R.string.txt_confirm_pwd);
            tipsWordTv.setText(R.string.tips_safe_box_wechat_upload);
            llPwdAgain.setVisibility(View.VISIBLE);
        } else if (fromWhere.equals("manage")) {
            tipsWordTv.setText(R.string.tips_safe_box_reset);
            prePwdEdit.setText(R.string.txt_input_new_pwd);
            prePwdEditAgain.setText(R.string.txt_confirm_new_pwd);
            imgTip.setVisibility(View.VISIBLE);
            llPwdAgain.setVisibility(View.VISIBLE);
        }

        mInputEdit = $(R.id.password_edit);
        // Focusing the first field and using IME_ACTION_SEND makes the keyboard action trigger the
        // Enter handling below.
        mInputEdit.requestFocus();
        mInputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        InputMethodUtils.showKeyboard(this, mInputEdit, 200);
        //点击回车键
        mInputEdit.setOnKeyListener((v, keyCode, event) ->
        {
            // Acting only on ACTION_UP handles each key press once instead of on both down and up.
            // Returning false leaves the event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER && (event.getAction() == KeyEvent.ACTION_UP)) {

                // Checks run in this order: empty, length 6 to 20, spaces, special characters or
                // quote and backslash, then isConfirmPwd. For example, "ab" fails the length check
                // and "abcdef" fails isConfirmPwd; both end with the format hint shown in red.
                String pwd = String.valueOf(mInputEdit.getText());
                // mInputAgainEdit is assigned later in initViews, but this handler only runs after
                // initViews has returned, so the field is set by then.
                String againPwd = String.valueOf(mInputAgainEdit.getText());
                if (pwd.length() == 0) {
                    mBottomTipTv.setText(R.string.please_input_password);
                } else if (!(pwd.length() > 20 || pwd.length() < 6)) {
                    if (pwd.contains(" ")) {
                        mBottomTipTv.setText(R.string.pwd_contains_empty);
                    } else if (isSpecialChar(pwd) || pwd.contains("\"") || pwd.contains("\\")) {
                        mBottomTipTv.setText(R.string.txt_safe_pwd_special);
                    } else if (isConfirmPwd(pwd)) {
                        // When verifying, the confirmation field is never read, even if the user
                        // typed into it.
                        if (isInitialized) {
                            mBottomTipTv.setText(R.string.tip_pwd_checking);
                            mBottomTipTv.setTextColor(txtGrayColor);
                            verifySafePin(pwd);
                            return false;
                        } else {
                            // In setup mode both fields must match exactly. "abc123" against
                            // "abc124" shows the mismatch message in red and sends nothing.
                            if (pwd.equals(againPwd)) {
                                mBottomTipTv.setText(R.string.tip_pwd_setting);
                                mBottomTipTv.setTextColor(txtGrayColor);
                                if (isNeedBuildBox) {
                                    buildBoxInfo(pwd);
                                } else {
                                    modifySafePin(pwd);
                                }
                                return false;
                            } else {
                                mBottomTipTv.setText(R.string.box_password_not_same);
                                mBottomTipTv.setTextColor(redColor);
                                return false;
                            }
                        }
                    } else {
                        mBottomTipTv.setText(R.string.hint_please_input_password);
                    }
                } else {
                    mBottomTipTv.setText(R.string.hint_please_input_password);
                }
                // Every validation-error branch falls through to here, so the red color is applied
                // in one place.
                mBottomTipTv.setTextColor(redColor);
                return false;
            }
            return false;
        });

        // The filter only stops a typed single space. Pasted text containing spaces gets through,
        // which is why the contains(" ") check above is still needed.
        mInputEdit.setFilters(new InputFilter[]{filter});
        // Tapping a field resets the tip line to the gray format hint, clearing any earlier error.
        mInputEdit.setOnClickListener(v -> {
            mBottomTipTv.setText(R.string.txt_safe_pwd_format);
            mBottomTipTv.setTextColor(txtGrayColor);
        });

        mInputAgainEdit = $(R.id.password_edit_again);
        mInputAgainEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mInputAgainEdit.setFilters(new InputFilter[]{filter});
        mInputAgainEdit.setOnClickListener(v -> {
            mBottomTipTv.setText(R.string.txt_safe_pwd_format);
            mBottomTipTv.setTextColor(txtGrayColor);
        });

        TextView btConfirm = $(R.id.btn_confirm);
        // Same validation sequence as the Enter handlers, so the button and the keyboard give
        // identical outcomes.
        btConfirm.setOnClickListener(v -> {
            String pwd = String.valueOf(mInputEdit.getText());
            String againPwd = String.valueOf(mInputAgainEdit.getText());
            if (pwd.length() == 0) {
                mBottomTipTv.setText(R.string.please_input_password);
            } else if (!(pwd.length() > 20 || pwd.length() < 6)) {
                if (pwd.contains(" ")) {
                    mBottomTipTv.setText(R.string.pwd_contains_empty);
                } else if (isSpecialChar(pwd) || pwd.contains("\"") || pwd.contains("\\")) {
                    mBottomTipTv.setText(R.string.txt_safe_pwd_special);
                } else if (isConfirmPwd(pwd)) {
                    if (isInitialized) {
                        mBottomTipTv.setText(R.string.tip_pwd_checking);
                        mBottomTipTv.setTextColor(txtGrayColor);
                        verifySafePin(pwd);
                        return;
                    } else {
                        if (pwd.equals(againPwd)) {
                            mBottomTipTv.setText(R.string.tip_pwd_setting);
                            mBottomTipTv.setTextColor(txtGrayColor);
                            if (isNeedBuildBox) {
                                buildBoxInfo(pwd);
                            } else {
                                modifySafePin(pwd);
                            }
                            return;
                        } else {
                            mBottomTipTv.setText(R.string.box_password_not_same);
                            mBottomTipTv.setTextColor(redColor);
                            return;
                        }
                    }
                } else {
                    mBottomTipTv.setText(R.string.hint_please_input_password);
                }
            } else {
                mBottomTipTv.setText(R.string.hint_please_input_password);
            }
            mBottomTipTv.setTextColor(redColor);
        });

        //点击回车键
        mInputAgainEdit.setOnKeyListener((v, keyCode, event) ->
        {
            if (keyCode == KeyEvent.KEYCODE_ENTER && (event.getAction() == KeyEvent.ACTION_UP)) {
                String pwd = String.valueOf(mInputEdit.getText());
                String againPwd = String.valueOf(mInputAgainEdit.getText());
                if (pwd.length() == 0) {
                    mBottomTipTv.setText(R.string.please_input_password);
                } else if (!(pwd.length() > 20 || pwd.length() < 6)) {
                    if (pwd.contains(" ")) {
                        mBottomTipTv.setText(R.string.pwd_contains_empty);
                    } else if (isSpecialChar(pwd) || pwd.contains("\"") || pwd.contains("\\")) {
                        mBottomTipTv.setText(R.string.txt_safe_pwd_special);
                    } else if (isConfirmPwd(pwd)) {
                        if (isInitialized) {
                            mBottomTipTv.setText(R.string.tip_pwd_checking);
                            mBottomTipTv.setTextColor(txtGrayColor);
                            verifySafePin(pwd);
                            return false;
                        } else {
                            if (pwd.equals(againPwd)) {
                                mBottomTipTv.setText(R.string.tip_pwd_setting);
                                mBottomTipTv.setTextColor(txtGrayColor);
                                if (isNeedBuildBox) {
                                    buildBoxInfo(pwd);
                                } else {
                                    modifySafePin(pwd);
                                }
                                return false;
                            } else {
                                mBottomTipTv.setText(R.string.box_password_not_same);
                                mBottomTipTv.setTextColor(redColor);
                                return false;
                            }
                        }
                    } else {
                        mBottomTipTv.setText(R.string.hint_please_input_password);
                    }
                } else {
                    mBottomTipTv.setText(R.string.hint_please_input_password);
                }
                mBottomTipTv.setTextColor(redColor);
                return false;
            }
            return false;
        });
    }

    /**
     * 禁止输入空格
     */
    private final InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // Returning "" replaces the inserted text with nothing; returning null accepts the input
        // unchanged.
        if (" ".equals(source)) {
            return "";
        }
        return null;
    };

    /*
     * 判断是否是特殊字符
     * @param str 输入字符
     * @return true包含特殊字符
     */
    public static boolean isSpecialChar(String str) {
        // The character class lists ASCII punctuation, including space and underscore, plus more
        // characters given as Unicode escapes. Newline, carriage return and tab are added as
        // alternatives.
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\uff3c\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find() succeeds on any single occurrence anywhere in the string; for example, "abc_12"
        // returns true because of the underscore.
        return m.find();
    }

    /*
     * 是否符合密码要求
     * @ 输入字符串
     */
    public static boolean isConfirmPwd(String str) {
        // The two lookaheads reject all-digit and all-letter strings, and the class allows only
        // ASCII letters and digits, 6 to 20 long. "123456" and "abcdef" give false, while "abc123"
        // gives true.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        Pattern p = Pattern.compile(regex);
        // matches() must cover the whole string, unlike the find() used in isSpecialChar.
        return p.matcher(str).matches();
    }


    /*
     * 设置安全箱根密码
     * @param password 密码
     */
    private void modifySafePin(String password) {

        // A fresh random token is made on each call and sent with the request.
        String token = VerifyUtils.generateRandomHexToken(7);
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();

        // Without a login session nothing is sent, and the tip line keeps whatever progress text
        // the caller set.
        if (loginSession == null) {
            return;
        }

        String session = loginSession.getSession();
        String sn = loginSession.getDeviceInfo().getSn();

        LenovoIDApi.getStData(this, "smart.storage.pcsd.com");

        OneServerModifySafePinApi api = new OneServerModifySafePinApi(session, sn);
        api.setModifySafePinListener(new OneServerModifySafePinApi.OnModifySafePinListener() {
            @Override
            public void onStart(String requestId) {
                SafeBoxPwdActivity.this.showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(String requestId) {
                // For "manage" the caller receives RESULT_OK with result=success; other entries
                // show a toast. Both paths then close this screen.
                SafeBoxPwdActivity.this.dismissLoading();
                if ("manage".equals(fromWhere)) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "success");
                    setResult(RESULT_OK, intent);
                } else {
                    ToastHelper.showToast(R.string.setting_success);
                }
                finish();
            }

            @Override
            public void onFailure(String requestId, int code, String msg) {
                // On failure the screen stays open with the server message in red, so the user can
                // correct the input and resubmit.
                SafeBoxPwdActivity.this.dismissLoading();
                String message = HttpErrorNo.getServerMsg(code, msg);
                mBottomTipTv.setText(message);
                mBottomTipTv.setTextColor(redColor);
            }
        });
        // Sends the password with the token, the resolved client id and the code from the launch
        // extras.
        api.modifySafePin(password, token, resetClientUuid, code);
    }

    /*
     * 登录加密箱
     * @param password 密码
     */
    private void verifySafePin(String password) {
        // Checks the entered password against the server using the salt from the launch intent.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();

        if (loginSession == null) {
            return;
        }

        String session = loginSession.getSession();
        String sn = loginSession.getDeviceInfo().getSn();

        OneServerVerifySafePinApi api = new OneServerVerifySafePinApi(session, sn);
        api.setVerifySafePinListener(new OneServerVerifySafePinApi.OnVerifySafePinListener() {
            @Override
            public void onStart(String requestId) {
                SafeBoxPwdActivity.this.showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(String requestId) {
                SafeBoxPwdActivity.this.dismissLoading();

                // Success opens the file list without finishing this activity, so going back
                // returns to the password screen.
                Intent intent = new Intent(SafeBoxPwdActivity.this, SafeBoxFileActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String requestId, int code, String msg) {
                SafeBoxPwdActivity.this.dismissLoading();
                // Server errors go to the tip line, not to a toast as in buildBoxInfo.
                String message = HttpErrorNo.getServerMsg(code, msg);
                mBottomTipTv.setText(message);
                mBottomTipTv.setTextColor(redColor);
            }
        });
        api.verifySafePin(password, salt);
    }
}
