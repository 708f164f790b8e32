package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;

/**
 * Static helpers for each device user's app settings, keyed by the user's name.
 */
public class UserSettingDao {

    private static Dao<UserSettings, Integer> dao() {
        return DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(UserSettings.class);
    }

    /** The settings of this user, or null. */
    public static UserSettings getSettings(String uid) {
        try {
            return dao().queryBuilder().where().eq(UserSettings.COLUMNNAME_UID, uid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores default settings for a new user: downloads go to the user's own folder under the app
     * root, no automatic backup, transfers over mobile data ask first, backups wait for Wi-Fi.
     * Returns the stored settings, or null on failure.
     */
    public static UserSettings insertDefault(long userId, String name) {
        String downloadPath = Constants.DEFAULT_APP_ROOT_DIR_NAME + "Dir" + name + "/Download";
        UserSettings settings = new UserSettings(name, downloadPath, false, false, false, false,
                false, true, true, true, 0, 0, System.currentTimeMillis());
        try {
            dao().create(settings);
            return settings;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean update(UserSettings settings) {
        if (settings == null) {
            return false;
        }
        try {
            dao().update(settings);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
