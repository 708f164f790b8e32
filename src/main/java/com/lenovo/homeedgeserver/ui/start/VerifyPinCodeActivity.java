/*
 * Asks for a six-character PIN for the current device and checks it with the server. Each resume
 * requests the device's PIN info using the login session and the device serial number. The
 * returned salt is kept in mSalt and sent with the typed PIN to OneServerVerifyPinApi. A
 * successful check, or an empty salt, closes the screen; a failed info request or the back key
 * leads to the device screen instead.
 */
package com.lenovo.homeedgeserver.ui.start;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chaos.view.PinView;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetPinInfoApi;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerVerifyPinApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.InputMethodUtils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

public class VerifyPinCodeActivity extends MyBaseActivity {
    private PinView mPinCodeEdit;
    /**
     * Resolved once in onCreate: red marks errors, and the 40 text color marks the in-progress
     * tip.
     */
    private int redColor;
    private int textMain40Color;
    private TextView mErrorTips;
    /**
     * Set only when the PIN info request succeeds with a non-empty salt; null until then.
     */
    private String mSalt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin_code);
        redColor = ContextCompat.getColor(this, R.color.red);
        textMain40Color = ContextCompat.getColor(this, R.color.text_main_color_40);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the salt is fetched again after returning from another screen.
        getPinCode();
    }

    private void getPinCode() {
        final String session = mLoginSession.getSession();
        final String deviceSn = mLoginSession.getDeviceInfo().getSn();
        final OneServerGetPinInfoApi getPinInfoApi = new OneServerGetPinInfoApi(session, deviceSn);
        getPinInfoApi.setGetPinListener(new OneServerGetPinInfoApi.OnGetPinListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onSuccess(String s, String salt) {
                // An empty salt closes the screen without asking for a PIN; otherwise the salt is
                // kept for modify.
                if (EmptyUtils.isEmpty(salt)) {
                    finish();
                } else {
                    mSalt = salt;
                }
            }

            @Override
            public void onFailure(String s, int i, String s1) {
                // A failed info request leaves for the device screen rather than staying here.
                gotoDeviceActivity(false);
            }
        });
        getPinInfoApi.getPin();
    }

    private void initViews() {
        mErrorTips = $(R.id.tips_error_msg);
        Button mPinCodeConfirm = $(R.id.btn_pin_confirm);
        // The tip turns red first, so every error path shows in red. Empty text asks for input.
        // Exactly six characters, e.g. "123456", switch to the muted checking tip and call modify.
        // Five or seven characters show the length tip.
        mPinCodeConfirm.setOnClickListener(v -> {
            final String pwdText = String.valueOf(mPinCodeEdit.getText());
            mErrorTips.setTextColor(redColor);
            if (EmptyUtils.isEmpty(pwdText)) {
                mErrorTips.setText(R.string.please_input_password);
            } else if (pwdText.length() == 6) {
                mErrorTips.setText(R.string.tip_pwd_checking);
                mErrorTips.setTextColor(textMain40Color);
                modify(pwdText, mSalt);
            } else {
                mErrorTips.setText(R.string.tip_pwd_limit);
            }
        });

        mPinCodeEdit = $(R.id.pin_code_edit);
        mPinCodeEdit.requestFocus();
        InputMethodUtils.showKeyboard(this, mPinCodeEdit, 200);
        mPinCodeEdit.setAnimationEnable(true);
        mPinCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the tip, so a stale error disappears as soon as the user types.
                mErrorTips.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPinCodeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-up runs the same checks as the confirm button. Both branches return
                // false, so the key event is never consumed here.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    final String pwdText = String.valueOf(mPinCodeEdit.getText());
                    mErrorTips.setTextColor(redColor);
                    if (EmptyUtils.isEmpty(pwdText)) {
                        mErrorTips.setText(R.string.please_input_password);
                    } else if (pwdText.length() == 6) {
                        mErrorTips.setText(R.string.tip_pwd_checking);
                        mErrorTips.setTextColor(textMain40Color);
                        modify(pwdText, mSalt);
                    } else {
                        mErrorTips.setText(R.string.tip_pwd_limit);
                    }
                    return false;
                }
                return false;
            }
        });
    }

    private void modify(String pwdText, String salt) {
        final String session = mLoginSession.getSession();
        final String deviceSn = mLoginSession.getDeviceInfo().getSn();
        // Uses the same session and device serial as the info request, together with the salt it
        // returned.
        final OneServerVerifyPinApi verifyPinApi = new OneServerVerifyPinApi(session, deviceSn);
        verifyPinApi.setVerifyPinListener(new OneServerVerifyPinApi.OnVerifyPinListener() {
            @Override
            public void onStart(String s) {}

            @Override
            public void onSuccess(String s) {
                finish();
            }

            @Override
            public void onFailure(String s, int errorNo, String errorMsg) {
                mErrorTips.setTextColor(redColor);
                // A wrong-PIN error gets only the inline PIN message. Any other error is mapped by
                // HttpErrorNo and shown both as a toast and in the tip line.
                if (errorNo == HttpErrorNo.ERR_ONE_SERVER_ERROR_PIN_KEY) {
                    mErrorTips.setText(R.string.error_pwd_0);
                } else {
                    String error = HttpErrorNo.getServerMsg(errorNo, errorMsg);
                    ToastHelper.showToast(error);
                    mErrorTips.setText(error);
                }
            }
        });
        verifyPinApi.verifyPin(pwdText, salt);
    }

    @Override
    public void onBackPressed() {
        // Back does not just close this screen; it goes to the device screen, the same as a failed
        // info request.
        gotoDeviceActivity(false);
    }
}
