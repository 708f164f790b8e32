/*
 * Static helpers that read and write WechatBackupInfo rows through the cached ORMLite DAO held by
 * the DatabaseHelper singleton. Each method fetches that DAO on every call, runs one operation and
 * catches SQLException itself, so callers get a sentinel instead of an exception: -1 from insert,
 * false from delete, update and clear, and an empty list from query. query and clear select the
 * same rows, those whose uid and sn both match.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.WechatBackupInfo;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WechatDao {

    private static final String TAG = WechatDao.class.getSimpleName();

    /**
     * Returns the row count from ORMLite create, normally 1 for one inserted row; it stays -1 when
     * either the Android or the JDBC SQLException is caught. The argument must be non-null, since
     * toString is called on it before anything else.
     */
    public static long insert(WechatBackupInfo wechatBackupInfo) {
        LogUtils.log(LogLevel.DEBUG, TAG, "Insert wechat " + " info: " + wechatBackupInfo.toString());
        long rowNum = -1;
        try {
            Dao<WechatBackupInfo, Integer> wechatDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(WechatBackupInfo.class);
            rowNum = wechatDao.create(wechatBackupInfo);
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowNum;
    }

    /**
     * Returns false for null input or when an SQLException was caught, and true once the delete
     * has completed.
     */
    public static boolean delete(WechatBackupInfo wechatBackupInfo) {
        if (wechatBackupInfo == null)
            return false;
        LogUtils.log(LogLevel.DEBUG, TAG, "Delete wechat info: " + wechatBackupInfo.toString());
        try {
            Dao<WechatBackupInfo, Integer> wechatDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(WechatBackupInfo.class);
            // ORMLite deletes by the object's id field; the returned row count is not checked, so
            // true comes back even when no row had that id.
            wechatDao.delete(wechatBackupInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Returns false for null input or when no row matched the id. A caught SQLException also
     * returns false.
     */
    public static boolean update(WechatBackupInfo wechatBackupInfo) {
        if (wechatBackupInfo == null)
            return false;
        LogUtils.log(LogLevel.DEBUG, TAG, "Update wechat info: " + wechatBackupInfo.toString());
        try {
            Dao<WechatBackupInfo, Integer> backupFileDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(WechatBackupInfo.class);
            // Writes every mapped column of the row whose id equals the object's id; 0 means no
            // row had that id.
            int result = backupFileDao.update(wechatBackupInfo);
            if (result == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static List<WechatBackupInfo> query(long uid, String sn) {
        List<WechatBackupInfo> list = new ArrayList<WechatBackupInfo>();
        try {
            Dao<WechatBackupInfo, Integer> wechatDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(WechatBackupInfo.class);

            QueryBuilder<WechatBackupInfo, Integer> queryBuilder = wechatDao.queryBuilder();
            Where<WechatBackupInfo, Integer> where = queryBuilder.where();
            where.eq("uid",
                    uid).and().eq("sn", sn);
            // query() throws before addAll runs, so a failure returns an empty list rather than
            // null.
            list.addAll(queryBuilder.query());

            LogUtils.log(LogLevel.DEBUG, TAG, "query wechat info: " + list.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Like delete and update, this reports false when an SQLException is caught.
     */
    public static boolean clear(long uid, String sn) {
        try {
            Dao<WechatBackupInfo, Integer> wechatDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(WechatBackupInfo.class);
            QueryBuilder<WechatBackupInfo, Integer> queryBuilder = wechatDao.queryBuilder();
            Where<WechatBackupInfo, Integer> where = queryBuilder.where();
            where.eq("uid",
                    uid).and().eq("sn", sn);
            // The order has no effect on which rows go; the matching rows are loaded first and
            // then passed to delete(Collection), which removes them by id.
            queryBuilder.orderBy("time", false);
            wechatDao.delete(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
