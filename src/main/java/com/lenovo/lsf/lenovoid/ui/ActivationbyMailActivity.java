package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/**
 * Activating an e-mail account: after following the mail's link the user taps the button, and
 * the account is checked; an activated account closes the screen.
 */
public class ActivationbyMailActivity extends BaseActivity {
    /** Told the result code of each activation check ("0": activated). */
    interface VerifyListener {
        void OnVerify(String result);
    }

    VerifyListener verifyListener;
    ActivationCheckTask activationTask;

    static void handleClick(ActivationbyMailActivity activity, View view) {
        if (view.getId() != ResourceUtil.getIdentifier(activity, "id", "bt_common_button")) {
            activity.finish();
        } else if (!ResourceUtil.isNetworkAvailable(activity)) {
            ResourceUtil.showNetworkError(activity);
        } else if (activity.activationTask == null) {
            activity.activationTask = new ActivationCheckTask(activity, activity);
            activity.activationTask.execute();
        }
    }

    /** Shows the activation screen of an account; "0" from a check closes it. */
    static void setUp(BaseActivity activity, String subtitle, View.OnClickListener listener) {
        String account = activity.getIntent().getStringExtra("current_account");
        activity.<TextView>view("tv_title").setText(activity.stringId("activation_title"));
        activity.<TextView>view("tv_subtitle").setText(activity.getString(activity.stringId(subtitle)) + account);
        activity.view("et_common_input").setVisibility(View.GONE);
        activity.view("iv_common_img").setVisibility(View.GONE);
        activity.<TextView>view("bt_common_button").setText(activity.stringId("activation_check"));
        activity.view("bt_common_button").setOnClickListener(listener);
        activity.view("iv_back").setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        setUp(this, "activation_mail_subtitle", new ActivationMailClickListener(this));
        verifyListener = result -> {
            if ("0".equals(result)) {
                ResourceUtil.showToast(this, "activation_done");
                finish();
            }
        };
    }
}
