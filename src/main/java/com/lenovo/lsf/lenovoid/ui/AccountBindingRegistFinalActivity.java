/*
 * Reads the account, the third-party name, the halfName and rid extras from the starting intent,
 * then shows one password field. On submit it starts AccountBindingFinalTask, which reads the
 * fields declared here and sets this activity's result before finishing it. The submit button
 * starts disabled.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/**
 * Last step of binding a third-party sign-in to a new account: its password. With a realm
 * waiting (rid), the binding hands the realm's ticket back.
 */
public class AccountBindingRegistFinalActivity extends BaseActivity implements View.OnClickListener {
    String userName;
    String password;
    String loginType;
    /**
     * Nothing in this activity changes it; the task passes it to LoginManager.performBinding as
     * is.
     */
    boolean isBindingFlow = true;
    String clientType;
    /**
     * Taken from the "halfName" extra. The task uses it as the account whose cached TgtData it
     * loads.
     */
    String userId;
    /** The realm that waits for a ticket, if any. */
    String resultCallback;
    EditText inputEdit;
    Button submitButton;
    /**
     * Non-null while a binding runs. The task sets it back to null in onPostExecute, and until
     * then onClick starts no second task.
     */
    AccountBindingFinalTask bindingTask;

    static void showErrorMessage(AccountBindingRegistFinalActivity activity, int resId) {
        ResourceUtil.showToast(activity, resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        Intent intent = getIntent();
        userName = intent.getStringExtra("current_account");
        loginType = String.valueOf(StringUtil.getAccountType(userName));
        clientType = intent.getStringExtra("thirdPartyName");
        userId = intent.getStringExtra("halfName");
        resultCallback = intent.getStringExtra("rid");
        this.<TextView>view("tv_title").setText(stringId("thirdbind_phone_email"));
        this.<TextView>view("tv_subtitle").setText(stringId("findpwd_subtitle3"));
        view("iv_back").setOnClickListener(this);
        view("iv_common_img").setVisibility(View.GONE);
        inputEdit = view("et_common_input");
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputEdit.setHint(stringId("findpwd_pwd_hint"));
        inputEdit.addTextChangedListener(new AccountBindingTextWatcher(this));
        submitButton = view("bt_common_button");
        submitButton.setText(stringId("thirdbind_bind_reg"));
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        // Set last, after the text watcher is attached, so a password passed in "pwd" goes through
        // the watcher just like typed text.
        inputEdit.setText(intent.getStringExtra("pwd"));
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, such as iv_back, just closes the screen.
        if (v != submitButton) {
            finish();
            return;
        }
        // Stored in the field before the checks because the task reads activity.password, both for
        // the request and for the USS-0140 result.
        password = inputEdit.getText().toString();
        // Checks run in this order: network, password format, then whether a task is already
        // running. Each failure shows a toast, and a tap while a task is running does nothing.
        if (!ResourceUtil.isNetworkAvailable(this)) {
            ResourceUtil.showNetworkError(this);
        } else if (!ResourceUtil.isValidPassword(password)) {
            ResourceUtil.showInvalidPasswordError(this);
        } else if (bindingTask == null) {
            bindingTask = new AccountBindingFinalTask(this);
            bindingTask.execute();
        }
    }
}
