/*
 * Runs the first identity step before security questions are set. The code goes to the "subUname"
 * extra when present, otherwise to the signed-in account. A tap checks the network and starts one
 * IdAuthCaptchaTask. onCodeSent then opens IdAuthActivtySecond for a result, and a RESULT_OK from
 * it closes this screen as well.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;

/**
 * Proving the account's owner before the security questions are set: a code goes to the bound
 * account (or the account itself) and is checked on the next step.
 */
public class IdAuthActivty extends BaseActivity implements View.OnClickListener {
    String accountName;
    String captchaKey;
    String captchaValue;
    CaptchaDialog captchaHelper;
    IdAuthCaptchaTask sendCodeTask;
    /**
     * Where the code is sent: the sub-account name if one was passed, else accountName.
     */
    private String target;

    void sendCode(String account) {
        // Only one send task may exist at a time, so repeated taps while it is set do nothing.
        if (sendCodeTask == null) {
            sendCodeTask = new IdAuthCaptchaTask(this);
            sendCodeTask.execute(account);
        }
    }

    void onCodeSent() {
        Intent intent = new Intent(this, IdAuthActivtySecond.class);
        intent.putExtra("current_account", accountName);
        // Both names travel on, so the next screen can tell whether the code went to a
        // sub-account.
        intent.putExtra("account", target);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        accountName = getIntent().getStringExtra("current_account");
        String sub = getIntent().getStringExtra("subUname");
        target = sub != null ? sub : accountName;
        captchaHelper = new CaptchaDialog(this);
        this.<TextView>view("tv_title").setText(stringId("idauth_title"));
        this.<TextView>view("tv_subtitle").setText(getString(stringId("idauth_subtitle")) + target);
        view("et_common_input").setVisibility(View.GONE);
        view("iv_common_img").setVisibility(View.GONE);
        view("iv_back").setOnClickListener(this);
        this.<TextView>view("bt_common_button").setText(stringId("string_get_smscode"));
        view("bt_common_button").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if (!ResourceUtil.isNetworkAvailable(this)) {
            ResourceUtil.showNetworkError(this);
        } else {
            sendCode(target);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success from the second step closes this screen too, so the whole identity flow leaves
        // the back stack.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
