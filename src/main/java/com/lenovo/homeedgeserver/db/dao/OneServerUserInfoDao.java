/*
 * Persists OneServerUserInfo rows. Each method gets the DAO from DatabaseHelper, runs one ORMLite
 * operation and logs the rows involved at debug level. Users are looked up by uid and listed with
 * the highest id first. The most recent user is chosen by the login_at column. Failures become an
 * empty list, null, false or -1, and update also returns false when no stored row has the object's
 * id.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * OneServer用户信息表数据操作类
 */

public class OneServerUserInfoDao {
    private static final String TAG           = OneServerUserInfoDao.class.getSimpleName();

    /**
     * Sorted by id descending. Each row is written to the debug log, so the log gets one line per
     * stored user.
     */
    public static List<OneServerUserInfo> all() {
        List<OneServerUserInfo> list = new ArrayList<>();
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            list.addAll(queryBuilder.query());
            for(OneServerUserInfo item : list){
                LogUtils.log(LogLevel.DEBUG, TAG, "oneserver user info item:"+ item.toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean delete(OneServerUserInfo item) {
        if (item == null) {
            return false;
        }

        // Logs item before the delete, so the log line appears even when the delete fails.
        LogUtils.log(LogLevel.DEBUG, TAG, "delete oneserver user:" +item.toString());

        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * userInfo must be non-null because it is logged first. Two exception types are caught:
     * java.sql.SQLException from the DAO, and the unchecked android.database.SQLException from the
     * Android SQLite layer, which would otherwise escape. Either one yields -1. On success the
     * value is the inserted-row count from Dao.create, not an id.
     */
    public static long insert(OneServerUserInfo userInfo) {
        LogUtils.log(LogLevel.DEBUG, TAG, "Insert oneserver user:" +userInfo.toString());
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            return dao.create(userInfo);
        }catch(android.database.SQLException e){
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Picks the row with the greatest login_at, not the highest id. A user saved earlier but with
     * a newer login_at therefore counts as last.
     */
    public static OneServerUserInfo lastUser() {
        OneServerUserInfo userInfo = null;
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("login_at", false);
            userInfo = queryBuilder.queryForFirst();
            if(userInfo != null){
                LogUtils.log(LogLevel.DEBUG, TAG, "last oneserver user: "+userInfo.toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }


    /**
     * uid is compared as a string. Returns the first match, or null when none matches or the query
     * fails.
     */
    public static OneServerUserInfo query(String uid) {
        OneServerUserInfo userInfo = null;
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> queryBuilder = dao.queryBuilder();
            Where<OneServerUserInfo, Integer> where = queryBuilder.where();
            where.eq("uid", uid);
            userInfo = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static boolean update(OneServerUserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        LogUtils.log(LogLevel.DEBUG, TAG, "Update oneserver user:" +userInfo.toString());
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            // Dao.update returns the number of rows changed. A count of 0 means no stored row has
            // this object's id, and that case returns false just as an exception does.
            int rt = dao.update(userInfo);
            if (rt == 0) {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
