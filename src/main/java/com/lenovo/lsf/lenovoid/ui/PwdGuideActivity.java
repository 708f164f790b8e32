/*
 * Shows a guide telling the user to set security questions before the account's mail or phone can
 * change. The set button opens IdAuthActivty with all of this screen's extras. Any click, on back
 * or on set, closes the guide.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/** Asks for security questions before the account's mail or phone may change, and leads there. */
public class PwdGuideActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "common_layout"));
        this.<TextView>view("tv_title").setText(stringId("pwdguide_title"));
        this.<TextView>view("tv_subtitle").setText(stringId("pwdguide_subtitle"));
        view("et_common_input").setVisibility(View.GONE);
        view("iv_common_img").setVisibility(View.GONE);
        view("iv_back").setOnClickListener(this);
        this.<TextView>view("bt_common_button").setText(stringId("info_set"));
        view("bt_common_button").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Copying the whole caller intent's extras carries "current_account" and any "subUname" on
        // to IdAuthActivty unchanged.
        if (v.getId() == ResourceUtil.getIdentifier(this, "id", "bt_common_button")) {
            Intent intent = new Intent(this, IdAuthActivty.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        // Runs for both back and set, so the guide never stays beneath the identity screens.
        finish();
    }
}
