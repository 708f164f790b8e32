/*
 * Shows the shared activation screen for a phone account. The button runs
 * ActivationPhoneCheckTask, and the result comes back through verifyListener. A result of "0"
 * shows a toast and closes the screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/** Activating a phone account: the button checks the account; an activated account closes the screen. */
public class ActivationbyPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Uses the same result interface as the mail activation screen.
     */
    ActivationbyMailActivity.VerifyListener verifyListener;
    ActivationPhoneCheckTask checkTask;
    Button verifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        ActivationbyMailActivity.setUp(this, "activation_phone_subtitle", this);
        verifyButton = view("bt_common_button");
        // The button is enabled again for every result, so a check that does not return "0" can be
        // retried.
        verifyListener = result -> {
            verifyButton.setEnabled(true);
            if ("0".equals(result)) {
                ResourceUtil.showToast(this, "activation_done");
                finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Back and every other view routed here close the screen.
        if (v != verifyButton) {
            finish();
        } else if (!ResourceUtil.isNetworkAvailable(this)) {
            ResourceUtil.showNetworkError(this);
        } else if (checkTask == null) {
            checkTask = new ActivationPhoneCheckTask(this, this);
            checkTask.execute();
        }
    }
}
