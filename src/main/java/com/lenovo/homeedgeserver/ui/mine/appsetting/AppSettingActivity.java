/*
 * Settings screen with two switches bound to the logged-in user's UserSettings. Each switch starts
 * from the stored value, and every toggle writes the changed object back through UserSettingDao at
 * once.
 */
package com.lenovo.homeedgeserver.ui.mine.appsetting;

import android.os.Bundle;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.widget.SwitchButton;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;

/**
 * App settings of the logged-in user that other screens follow: whether file lists show hidden
 * files, and whether a transfer over mobile data asks first.
 */
public class AppSettingActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        TitleBackLayout titleLayout = $(R.id.layout_title);
        titleLayout.setTitle(R.string.txt_setting);
        titleLayout.addBackClickListener(v -> finish());
        titleLayout.setLeftTextVisible(false);
        mRootView = titleLayout;

        // Needs a logged-in session; both switches share this one settings object, so each save
        // also carries the other switch's current value.
        UserSettings settings = LoginManage.getInstance().getLoginSession().getUserSettings();
        SwitchButton hidden = $(R.id.switch_show_hidden);
        // Boolean.TRUE.equals treats a null setting as off.
        hidden.setChecked(Boolean.TRUE.equals(settings.getShowHiddenFiles()));
        // The listener is attached after setChecked, so showing the stored value does not trigger
        // a write.
        hidden.setOnCheckedChangeListener((button, checked) -> {
            settings.setShowHiddenFiles(checked);
            UserSettingDao.update(settings);
        });
        SwitchButton mobileData = $(R.id.switch_tip_not_wifi);
        mobileData.setChecked(Boolean.TRUE.equals(settings.getIsTipTransferNotWifi()));
        mobileData.setOnCheckedChangeListener((button, checked) -> {
            settings.setIsTipTransferNotWifi(checked);
            UserSettingDao.update(settings);
        });
    }
}
