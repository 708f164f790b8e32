/*
 * Singleton ORMLite open helper for the app's SQLite file that hands out per-entity DAOs from a
 * cache and builds or migrates the schema. onCreate creates each entity table if it is missing.
 * onUpgrade applies version-gated steps in ascending order of the stored version and ends by
 * calling onCreate, so any table dropped during migration comes back with its current definition.
 * The last step renames numeric per-user folders under the app root and rewrites the stored
 * download paths through three other DAO classes. getDao caches by simple class name, so all
 * callers share one DAO object per entity.
 */
package com.lenovo.homeedgeserver.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.bean.BackupSettings;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.bean.SearchHistory;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.bean.UserInfo;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.bean.WechatBackup;
import com.lenovo.homeedgeserver.db.bean.WechatBackupInfo;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.phone.api.RenameFileApi;
import com.tencent.open.utils.Util;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the SQLite file the open helper creates and opens.
     */
    public static final String DATABASE_NAME = "SmartPc.db";
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 20;

    /**
     * Created lazily by getInstance and reused from then on.
     */
    private static DatabaseHelper instance;
    /**
     * Keyed by Class.getSimpleName(), so two entity classes with the same simple name in different
     * packages would share one slot.
     */
    private final Map<String, Dao> daos = new HashMap<String, Dao>();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * For each directory under the app root whose name is numeric, it adds the prefix "Dir" (for
     * example "12345" becomes "Dir12345") and points that user's settings, transfer history and
     * safe-box transfer records at root + "Dir12345/Download". userSn keeps the old numeric name,
     * which is the key the three DAO updates look up by.
     */
    private void changeDownloadPath() {
        File dir = new File(Constants.DEFAULT_APP_ROOT_DIR_NAME);
        if (!dir.exists()){
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            String userSn = file.getName();
            if (!file.exists()) {
                continue;
            }
            if (file.isDirectory() && Util.isNumeric(file.getName())) {
                String newDirName = "Dir" + file.getName();
                // The stored paths are rewritten only when renameFile returns null; any other
                // result leaves the records unchanged.
                if (new RenameFileApi().renameFile(file, newDirName) == null) {
                    // Built by plain concatenation, so DEFAULT_APP_ROOT_DIR_NAME must end with a
                    // separator for the path to sit inside the root.
                    String newDownloadPath = Constants.DEFAULT_APP_ROOT_DIR_NAME + newDirName + "/" + "Download";
                    // 更新用户设置表的download
                    UserSettings settings = UserSettingDao.getSettings(userSn);
                    settings.setDownloadPath(newDownloadPath);
                    UserSettingDao.update(settings);
                    // 更新传输记录表的download
                    TransferHistoryDao.update(userSn, newDownloadPath);
                    // 更新保险箱传输表的download
                    SafeBoxTransferDao.update(userSn, newDownloadPath);
                }
            }
        }
    }

    /**
     * Creation is guarded by both the method lock and the class lock, so only one helper is built;
     * the Context passed on the first call is the one given to the open helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            try {
                dao = super.getDao(clazz);
                daos.put(className, dao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Log.d(TAG, "onCreate: SQLiteDatabase");
        try {
            //创建表
            TableUtils.createTableIfNotExists(connectionSource, OneServerUserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, UserSettings.class);
            TableUtils.createTableIfNotExists(connectionSource, TransferHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, BackupFile.class);
            TableUtils.createTableIfNotExists(connectionSource, WechatBackupInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, SafeBoxTrans.class);
            TableUtils.createTableIfNotExists(connectionSource, BackupSettings.class);
            TableUtils.createTableIfNotExists(connectionSource, WechatBackup.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "插入单条数据异常：" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade SQLiteDatabase, cur version is " + database.getVersion());
        if (oldVersion < 11) {
            // version 11 以前
            try {
                // Goes through this class's caching getDao; the DAO only serves as a handle for
                // executeRaw, and the SQL text names the table that changes.
                Dao<TransferHistory, Integer> dao = getDao(TransferHistory.class);
                // 新建一列 pid
                String sql = "ALTER TABLE `trans_history` ADD COLUMN pid STRING DEFAULT null;";
                dao.executeRaw(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 12) {
            // version 12 以前
            try {
                // 保险箱的上传下载记录
                Dao<TransferHistory, Integer> dao = getDao(TransferHistory.class);
                // 新建一列 pid
                String sql = "ALTER TABLE `safebox_trans_history` ADD COLUMN pid STRING DEFAULT null;";
                // The transfer-history DAO only runs the raw SQL here; the statement itself
                // targets the safe-box transfer table.
                dao.executeRaw(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 13) {
            try {
                // 新增备份微信表
                TableUtils.createTableIfNotExists(connectionSource, WechatBackup.class);
                // 新增 是否自动备份微信 字段
                Dao<BackupSettings, Integer> dao = getDao(BackupSettings.class);
                String sql = "ALTER TABLE `backup_setting_info` ADD COLUMN isAutoBackupWechat BOOLEAN DEFAULT false;";
                dao.executeRaw(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The table is dropped with errors ignored and comes back empty from the onCreate call at
        // the end.
        if (oldVersion < 15) {
            try {
                // Remove
                TableUtils.dropTable(connectionSource, SearchHistory.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Both tables lose all their rows; the onCreate call at the end of this method recreates
        // them empty.
        if (oldVersion < 18) {
            try {
                // Remove
                TableUtils.dropTable(connectionSource, BackupFile.class, true);
                TableUtils.dropTable(connectionSource, TransferHistory.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 19) {
            try {
                // Device Info 增加product、model两个字段
                Dao<DeviceInfo, Integer> dao = getDao(DeviceInfo.class);
                String sql = "ALTER TABLE `device_info` ADD COLUMN product STRING DEFAULT null;";
                // Both ALTERs share one try block, so if the first one throws, the second column
                // is not added.
                dao.executeRaw(sql);
                String sql2 = "ALTER TABLE `device_info` ADD COLUMN model STRING DEFAULT null;";
                dao.executeRaw(sql2);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 20) {
            // Only databases stored below version 20 run the folder rename and download-path
            // rewrite.
            changeDownloadPath();
        }
        // Recreates any entity table that is missing after the steps above, including those
        // dropped in the <15 and <18 steps.
        onCreate(database, connectionSource);
    }
}
