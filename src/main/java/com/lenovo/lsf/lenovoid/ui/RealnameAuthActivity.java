/*
 * Runs the first real-name step: the user enters a mobile number. A tap on next checks it with
 * ResourceUtil.isValidPhone and opens RealnameAuthSecondActivity for a result, with the signed-in
 * account name and the trimmed number. RESULT_OK from that step is passed on to this screen's
 * caller and closes it.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

/** First step of the real-name check: the mobile number registered to the owner's name. */
public class RealnameAuthActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        this.<TextView>view("tv_title").setText(stringId("realname_title"));
        this.<TextView>view("tv_subtitle").setText(stringId("realname_subtitle"));
        view("iv_back").setOnClickListener(this);
        view("iv_common_img").setVisibility(View.GONE);
        phoneInput = view("et_common_input");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint(stringId("new_phone_number"));
        this.<TextView>view("bt_common_button").setText(stringId("login_entrance_next_text"));
        view("bt_common_button").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if (!ResourceUtil.isValidPhone(phoneInput.getText().toString().trim())) {
            ResourceUtil.showPhoneError(this);
        } else {
            Intent intent = new Intent(this, RealnameAuthSecondActivity.class);
            // The account comes from SingleUserAuth, not from an incoming extra.
            intent.putExtra("current_account", SingleUserAuth.getAccountName(this));
            intent.putExtra("phone", phoneInput.getText().toString().trim());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only success is passed up. A cancelled second step leaves this screen open to change the
        // number.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
