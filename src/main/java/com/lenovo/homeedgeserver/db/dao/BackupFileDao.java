/*
 * Keeps the record of backed-up files for each uid and sn. Every method gets the BackupFile DAO
 * from DatabaseHelper for the application context and builds an ORMLite where clause that ANDs
 * equality tests on uid and sn, plus type and path when one file is meant. Callers therefore
 * address a file by those four keys rather than by its id. No method throws SQLException: each
 * prints it and reports failure as an empty list, null, false or -1.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BackupFileDao {
    private static final String TAG           = BackupFileDao.class.getSimpleName();

    /**
     * Returns every row whose uid, sn and type all match. On a query error the list is empty
     * rather than null, so an error looks the same as having no rows.
     */
    public static List<BackupFile> all(long uid, String sn, int type) {
        List<BackupFile> list = new ArrayList<>();
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();

            Where<BackupFile, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes all rows for this uid and sn, whatever their type. The rows are read first and then
     * deleted by id in one call. Returns true when neither step throws, including when nothing
     * matched.
     */
    public static boolean clearBackupFile(long uid, String sn) {
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            Where<BackupFile, Integer> where = queryBuilder.where();
            where.eq("uid", uid).and().eq("sn", sn);
            queryBuilder.orderBy("time", false);
            List<BackupFile> temp = queryBuilder.query();
            dao.delete(temp);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes by the id held in item. Returns false for null input or when the delete throws.
     */
    public static boolean delete(BackupFile item) {
        if (item != null) {
            try {
                Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
                dao.delete(item);
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Finds the row with getBackupInfo and deletes it by id. The found object is returned even if
     * the delete then throws, so a non-null result only proves that a match existed. Null means no
     * match or a failed lookup.
     */
    public static BackupFile deleteBackupFile(long uid, String sn, String localPath, int type) {
        BackupFile item = getBackupInfo(uid, sn, localPath, type);
        if (item != null) {
            try {
                Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
                dao.delete(item);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns the first row that matches all four keys, or null when none matches or the query
     * throws. queryForFirst yields one row even if several match.
     */
    public static BackupFile getBackupInfo(long uid, String sn, String localPath, int type) {
        BackupFile backupFile = null;
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            Where<BackupFile, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("path", localPath);

            backupFile = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return backupFile;
    }

    /**
     * createOrUpdate inserts the object, or overwrites the stored row that has the same id. The
     * result is true only when ORMLite reports one of those outcomes. Null input returns false
     * without touching the database.
     */
    public static boolean insertBackupAlbum(BackupFile album) {
        if (album == null) {
            return false;
        }
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            Dao.CreateOrUpdateStatus rt = dao.createOrUpdate(album);
            return rt.isCreated() || rt.isUpdated();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * backupFile must be non-null because its toString is logged first. Returns 1 when a row
     * already exists for the same uid, sn, type and path, or when the write succeeds. Returns -1
     * otherwise. For example, two calls with the same four keys write once and return 1 both
     * times, and the second call leaves the stored time and status unchanged.
     */
    public static int insertBackupFile(BackupFile backupFile) {
        LogUtils.log(LogLevel.DEBUG, TAG, "backupFile info :" + backupFile.toString());
        try {
            Dao<BackupFile, Integer> backupFileDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = backupFileDao.queryBuilder();

            Where<BackupFile, Integer> where = queryBuilder.where();
            where
                    .eq("uid", backupFile.getUid())
                    .and()
                    .eq("sn", backupFile.getSn())
                    .and()
                    .eq("type", backupFile.getType())
                    .and()
                    .eq("path", backupFile.getPath());
            // Returning here when a match is found means this method never adds a second row for
            // the same key.
            BackupFile temp = queryBuilder.queryForFirst();
            if (temp != null) {
                return 1;
            } else {
                Dao.CreateOrUpdateStatus rt = backupFileDao.createOrUpdate(backupFile);
                if (rt.isCreated() || rt.isUpdated()) {
                    return 1;
                } else {
                    LogUtils.log(LogLevel.DEBUG, TAG, "backupFile add backup failed" + rt);
                }
            }
        } catch (SQLException e) {
            LogUtils.log(LogLevel.DEBUG, TAG, "backupFile add backup failed SQLException is" + e);
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sets time to 0 on every row of this type for this uid and sn, one update per row and outside
     * a batch.
     */
    public static boolean resetBackupAlbum(long uid, String sn, int type) {
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            Where<BackupFile, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type);

            List<BackupFile> list = queryBuilder.query();
            if (list != null) {
                for (BackupFile e : list) {
                    e.setTime(0L);
                    // Each write goes through update(BackupFile). Its boolean result is not read,
                    // so true comes back once the query succeeds.
                    update(e);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sets status on every row matching uid, sn and type. Rows are loaded first, then changed and
     * written inside one callBatchTasks call. A row that fails is printed and skipped, so the
     * remaining rows still update. The outer catch takes Exception because callBatchTasks declares
     * it. True means nothing escaped the query or the batch.
     */
    public static boolean update(long uid, String sn, int type, int status) {
        ArrayList<BackupFile> list = new ArrayList<>();
        try {
            final Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            Where<BackupFile, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type);
            list.addAll(queryBuilder.query());
            dao.callBatchTasks(() -> {
                for (BackupFile item : list) {
                    try {
                        item.setStatus(status);
                        dao.update(item);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes all columns of album to the row with its id. True means no exception was thrown; the
     * updated-row count is not checked.
     */
    public static boolean update(BackupFile album) {
        if (album == null) {
            return false;
        }
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            dao.update(album);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
