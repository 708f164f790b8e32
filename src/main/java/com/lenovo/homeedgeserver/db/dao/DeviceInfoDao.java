/*
 * Stores known devices in the DeviceInfo table through the DAO from DatabaseHelper. sn is the
 * lookup key and time sets the recency order. all and lastDevice both sort by time descending, so
 * lastDevice returns the head of the list that all returns. Errors are printed and turned into an
 * empty list, null, false or -1.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备表数据操作类
 */

public class DeviceInfoDao {
    private static final String TAG           = DeviceInfoDao.class.getSimpleName();

    /**
     * Newest first by time. The list is empty on error as well as when the table is empty.
     */
    public static List<DeviceInfo> all() {
        List<DeviceInfo> list = new ArrayList<>();
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            QueryBuilder<DeviceInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean delete(DeviceInfo item) {
        if (item == null) {
            return false;
        }
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            dao.delete(item);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns what Dao.create reports, which is the number of rows inserted (1 on success), not a
     * database id. -1 signals an SQLException. deviceInfo must be non-null because it is logged
     * before the insert.
     */
    public static long insert(DeviceInfo deviceInfo) {
        LogUtils.log(LogLevel.DEBUG, TAG, "Insert deviceInfo: " + deviceInfo.toString());
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            return dao.create(deviceInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Returns the device with the latest time, or null when the table is empty or the query fails.
     */
    public static DeviceInfo lastDevice() {
        DeviceInfo deviceInfo = null;
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            QueryBuilder<DeviceInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("time", false);
            deviceInfo = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }


    /**
     * Returns the first row whose sn equals the argument, or null. queryForFirst returns at most
     * one row.
     */
    public static DeviceInfo query(String sn) {
        DeviceInfo deviceInfo = null;
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            QueryBuilder<DeviceInfo, Integer> queryBuilder = dao.queryBuilder();
            Where<DeviceInfo, Integer> where = queryBuilder.where();
            where.eq("sn", sn);
            deviceInfo = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Updates by the id held in deviceInfo. Returns true whenever no exception is thrown, without
     * checking how many rows changed.
     */
    public static boolean update(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        LogUtils.log(LogLevel.DEBUG, TAG, "Update deviceInfo deviceInfo: " + deviceInfo.toString());
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            dao.update(deviceInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
