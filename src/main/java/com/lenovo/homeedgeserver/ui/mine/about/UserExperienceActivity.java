/*
 * Lets the user turn usage reporting on or off with one switch. The stored "ludp" preference,
 * false by default, sets the switch's starting state; each later toggle enables or disables
 * reporting in AnalyticsTracker and writes the new value back under the same key.
 */
package com.lenovo.homeedgeserver.ui.mine.about;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.widget.SwitchButton;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class UserExperienceActivity extends MyBaseActivity {
    /**
     * Each toggle calls AnalyticsTracker and stores the result, so the preference and the tracker
     * change together.
     */
    private CompoundButton.OnCheckedChangeListener mListener = (buttonView, isChecked) -> {
        boolean enabled = true;
        if (isChecked) {
            AnalyticsTracker.getInstance().enableReport();
            enabled = true;
        } else {
            AnalyticsTracker.getInstance().disableReport();
            enabled = false;
        }
        // Uses the same "ludp" key that initViews reads, so a later visit shows the saved state.
        SharedPreferencesHelper.put("ludp", enabled);
    };

    private void initTitleLayout() {
        final TitleBackLayout titleLayout = $(R.id.layout_title);
        titleLayout.setTitle(R.string.txt_about_user_experience);
        titleLayout.addBackClickListener(v -> UserExperienceActivity.this.finish());
        mRootView = titleLayout;
        titleLayout.setLeftTextVisible(false);
    }

    private void initViews() {
        initTitleLayout();
        SwitchButton button = $(R.id.switch_user_experience);
        // A missing value reads as false, leaving the switch off and reporting untouched.
        boolean enabled = SharedPreferencesHelper.get("ludp", false);
        if (enabled) {
            button.setChecked(true);
        }
        // The listener is attached after the stored state is applied, so restoring the switch
        // neither calls the tracker nor rewrites the preference.
        button.setOnCheckedChangeListener(mListener);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }
}
