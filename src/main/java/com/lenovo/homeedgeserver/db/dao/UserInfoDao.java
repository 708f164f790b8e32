package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.UserInfo;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;

/**
 * Static helpers for the device users that have logged in on this phone.
 */
public class UserInfoDao {

    private static Dao<UserInfo, Integer> dao() {
        return DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(UserInfo.class);
    }

    /** The user with this name on the device with this sn, or null. */
    public static UserInfo getUserInfo(String name, String sn) {
        try {
            return dao().queryBuilder().where().eq("name", name).and().eq("sn", sn).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Stores a new user; returns its generated id, or -1 on failure. */
    public static long insert(UserInfo userInfo) {
        try {
            dao().create(userInfo);
            return userInfo.getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** The most recently active user that has not logged out, or null. */
    public static UserInfo lastUser() {
        try {
            QueryBuilder<UserInfo, Integer> queryBuilder = dao().queryBuilder();
            queryBuilder.where().eq("isLogout", false);
            queryBuilder.orderBy("time", false);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean update(UserInfo userInfo) {
        try {
            dao().update(userInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
