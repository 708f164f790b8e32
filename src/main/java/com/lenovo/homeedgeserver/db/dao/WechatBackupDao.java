package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.WechatBackup;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the per-kind WeChat backup switches of a user on a device (type 1 pictures,
 * 2 videos, 3 documents, 4 others, 5 cache).
 */
public class WechatBackupDao {

    private static Dao<WechatBackup, Integer> dao() {
        return DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(WechatBackup.class);
    }

    /** Stores a new row; returns its generated id, or -1 on failure. */
    public static long insert(WechatBackup backup) {
        try {
            dao().create(backup);
            return backup.getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean update(WechatBackup backup) {
        try {
            dao().update(backup);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<WechatBackup> query(long uid, String sn) {
        List<WechatBackup> list = new ArrayList<>();
        try {
            list.addAll(dao().queryBuilder().where().eq(WechatBackup.COLUMNNAME_UID, uid)
                    .and().eq(WechatBackup.COLUMNNAME_SN, sn).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Deletes the rows of uid and sn. */
    public static boolean clear(long uid, String sn) {
        try {
            dao().delete(dao().queryBuilder().where().eq(WechatBackup.COLUMNNAME_UID, uid)
                    .and().eq(WechatBackup.COLUMNNAME_SN, sn).query());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The row of one kind, or null. */
    public static WechatBackup query(long uid, String sn, int type) {
        try {
            return dao().queryBuilder().where().eq(WechatBackup.COLUMNNAME_UID, uid)
                    .and().eq(WechatBackup.COLUMNNAME_SN, sn)
                    .and().eq(WechatBackup.COLUMNNAME_TYPE, type).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
