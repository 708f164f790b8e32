/*
 * Reads and writes the backup settings row for one uid and sn pair through the BackupSettings DAO
 * from DatabaseHelper. getSettings returns null both when no row exists and when the query fails.
 * insertDefault creates a row in which every constructor flag is false. update saves changes by
 * id.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.BackupSettings;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.sql.SQLException;

public class BackupSettingDao {
    private final static String TAG = BackupSettingDao.class.getSimpleName();

    /**
     * Here uid is matched as a string. The first matching row is returned, or null. The result
     * needs a cast because the QueryBuilder is raw.
     */
    public static BackupSettings getSettings(String uid, String sn) {
        BackupSettings backupSettings = null;
        try {
            Dao<BackupSettings, Integer> dao =
                    DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupSettings.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where<BackupSettings, Integer> where = queryBuilder.where();
            where.eq("uid", uid).and().eq("sn", sn);
            backupSettings = (BackupSettings) queryBuilder.queryForFirst();
            if (backupSettings != null)
                LogUtils.log(LogLevel.DEBUG, TAG, "getSettings BackupSettings :" + backupSettings.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return backupSettings;
    }

    /**
     * Builds settings for uid and sn with all six flags false and saves them with createOrUpdate.
     * Returns that object on create or update and null otherwise, so null can also mean a database
     * error.
     */
    public static BackupSettings insertDefault(String uid, String sn) {
        BackupSettings settings = new BackupSettings(uid, sn, false,
                false, false,
                false, false, false);
        try {
            LogUtils.log(LogLevel.DEBUG, TAG, "insertDefault backup setting :" + settings.toString());
            Dao<BackupSettings, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupSettings.class);
            Dao.CreateOrUpdateStatus rt = dao.createOrUpdate(settings);
            if (rt.isCreated() || rt.isUpdated()) {
                return settings;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates by the id held in settings. True means no exception occurred, not that a row
     * changed.
     */
    public static boolean update(BackupSettings settings) {
        if (settings == null) {
            return false;
        }
        LogUtils.log(LogLevel.DEBUG, TAG, "update backup setting :" + settings.toString());
        try {
            Dao<BackupSettings, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupSettings.class);
            dao.update(settings);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
