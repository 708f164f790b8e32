package com.lenovo.homeedgeserver.ui.mine.about;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.mine.WebViewActivity;
import com.lenovo.homeedgeserver.utils.AppVersionUtils;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;

public class AboutUsActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Makes the back control call finish, so the overridden slide transition also plays when the
     * user leaves through the title bar.
     */
    private void initTitleLayout() {
        final TitleBackLayout titleLayout = $(R.id.layout_title);
        titleLayout.setTitle(R.string.mine_about);
        titleLayout.addBackClickListener(v -> AboutUsActivity.this.finish());
        mRootView = titleLayout;
        titleLayout.setLeftTextVisible(false);

    }

    private void initViews() {
        initTitleLayout();
        TextView app_version = $(R.id.app_version);
        // The label resource comes first and the formatted version is appended directly, with no
        // separator added in code.
        String appVersion = getString(R.string.txt_app_cur_version) + AppVersionUtils.formatAppVersion(AppVersionUtils.getAppVersion());
        app_version.setText(appVersion);

        Button btn_privacy_policy = $(R.id.btn_about_privacy_policy, this);
        Button btn_setting_about_licenses = $(R.id.btn_about_licenses, this);
        Button btn_setting_open_licenses = $(R.id.btn_about_open_licenses, this);
        Button btn_user_experience = $(R.id.btn_about_user_experience, this);
        Button btn_app_update = $(R.id.btn_about_app_update, this);
        TextView btn_copyright = $(R.id.btn_about_copyright, this);

        String copyright = getResources().getString(R.string.txt_about_copy_right);
        btn_copyright.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  ?
                Html.fromHtml(copyright, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(copyright));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default one each time the
        // activity closes this way.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id not matched below, in which case the method returns without
        // starting anything.
        Intent intent = null;
        if (v.getId() == R.id.btn_about_privacy_policy) {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("mLoadId", 0);
            intent.putExtra("Title", getString(R.string.txt_about_privacy_policy));
        } else if (v.getId() == R.id.btn_about_licenses) {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("mLoadId", 1);
            intent.putExtra("Title", getString(R.string.txt_about_licenses));
        } else if (v.getId() == R.id.btn_about_open_licenses) {
            // These entries open dedicated screens and pass no extras.
            intent = new Intent(this, OpenSourceNoticeActivity.class);
        } else if (v.getId() == R.id.btn_about_user_experience) {
            intent = new Intent(this, UserExperienceActivity.class);
        } else if (v.getId() == R.id.btn_about_app_update) {
            intent = new Intent(this, AppUpdateActivity.class);
        } else if (v.getId() == R.id.btn_about_copyright) {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("mLoadId", 2);
            intent.putExtra("Title", getString(R.string.title_about_copy_right));
        }
        if (intent == null) {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about_us);
        initViews();
    }
}
