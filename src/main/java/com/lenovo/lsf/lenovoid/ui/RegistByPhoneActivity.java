/*
 * First screen of phone registration: reads rid and appPackageName from the intent and builds the
 * linked terms text. On "next" it checks the number and starts one AccountCheckTask. A RESULT_OK
 * from a later screen is passed up with its data, and this screen closes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;

/**
 * First step of registering by phone: the number, checked to be free, with the terms and the
 * privacy policy linked. The finished registration goes up to the sign-in screen.
 */
public class RegistByPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caller's realm, kept from the starting intent.
     */
    String rid;
    String appPackageName;
    EditText accountEdit;
    /**
     * While this is non-null, further clicks on next start no new check.
     */
    AccountCheckTask checkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        this.<TextView>view("tv_title").setText(stringId("regist"));
        view("iv_back").setOnClickListener(this);
        view("iv_common_img").setOnClickListener(this);
        accountEdit = view("et_common_input");
        accountEdit.setHint(stringId("new_phone_number"));
        accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        this.<TextView>view("bt_common_button").setText(stringId("login_entrance_next_text"));
        view("bt_common_button").setOnClickListener(this);
        String tip = getString(stringId("string_login_provicy_tip"));
        String terms = getString(stringId("lenovouser_userinfo_registerlegalt"));
        String and = getString(stringId("lenovouser_userinfo_and"));
        // The spans rely on this join order: terms start right after the tip, and privacy starts
        // right after "and" and runs to the end.
        SpannableString text = new SpannableString(tip + terms + and + getString(stringId("lenovouser_userinfo_privacy")));
        text.setSpan(new ClickableColorSpan(new ProtocolLinkClickListener(this), "#2196F3"),
                tip.length(), tip.length() + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableColorSpan(new PrivacyLinkClickListener(this), "#2196F3"),
                tip.length() + terms.length() + and.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView subtitle = view("tv_subtitle");
        subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        subtitle.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by resource ids looked up at each click. The next button matches
        // neither id, so it falls through to the network and phone checks.
        if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_common_img")) {
            accountEdit.setText("");
        } else if (!ResourceUtil.isNetworkAvailable(this)) {
            ResourceUtil.showNetworkError(this);
        } else if (!ResourceUtil.isValidPhone(accountEdit.getText().toString().trim())) {
            ResourceUtil.showPhoneError(this);
        } else if (checkTask == null) {
            checkTask = new AccountCheckTask(this);
            checkTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this screen open, so the number can be edited.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
